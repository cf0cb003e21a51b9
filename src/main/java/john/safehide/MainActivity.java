/*
 * Shows the splash animation, reads the saved login mode from the loginmode table, and after 1.5
 * seconds opens either the PIN keypad (LoginScreen) or the pattern screen (LockPatternActivity)
 * before finishing itself. Only a mode of exactly "pattern" selects the pattern screen. Any other
 * value, an empty or null value, or no row at all selects the keypad. Leaving the splash early
 * cancels the delayed launch.
 */
package john.safehide;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import john.safehide.pattern.LockPatternActivity;

public class MainActivity extends Activity 
{
	ImageView imageView;
	AnimationDrawable splashAnimation;
	TextView animation1,animation2, animation3;
	TextView welcomeText;
	Runnable runnable;
	
	DatabaseHelper db;
	 SQLiteDatabase sdb;
	Handler splashHandler= new Handler();
	
	int index = 0;
	Handler mHandler = new Handler();
	boolean isPinPadLogin = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		imageView = (ImageView) findViewById(R.id.animationView);
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackgroundResource(R.anim.flashanimation);
        splashAnimation = (AnimationDrawable)imageView.getBackground();	 
        // Starting is posted so it runs once the view is attached; an AnimationDrawable started
        // directly in onCreate may not play.
        imageView.post(new Runnable() {
		
		@Override
		public void run() 
		{
			splashAnimation.start();
		}
	});
        
        try
		{
			db = new DatabaseHelper(getApplicationContext(), "safehide.db", null, 14);
			sdb = db.getWritableDatabase();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	        
        // Only the first row's mode column is read.
        Cursor cur = sdb.rawQuery("select * from loginmode", null);
        if(cur.getCount()!=0)
        {
        	cur.moveToFirst();
        	String mode = cur.getString(cur.getColumnIndex("mode"));
        	if(mode!=null && !mode.equals(""))
        	{
        		if(mode.equals("pattern"))
        		{
        			isPinPadLogin = false;
        		}
        		else
                {
        			isPinPadLogin = true;	
                }
        	}
        	else
        	{
        		isPinPadLogin = true;
        	}
        }
        else
        {
        	isPinPadLogin = true;
        }
        cur.close();
        
       	// The delay lets the splash play, and finish after either launch removes the splash from
       	// the back stack.
       	splashHandler.postDelayed(new Runnable() {
    		
    		@Override
    		public void run()
    		{	
    			if(isPinPadLogin)
    			{
			        Intent in=new Intent(getApplicationContext(),LoginScreen.class);
			        startActivity(in);
    			}
    			else
    			{
    				// The pattern screen receives the compare-pattern action together with a Mode
    				// extra of Login.
    				Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,getBaseContext(), LockPatternActivity.class);
    		        intent.putExtra("Mode", "Login");
    		        startActivity(intent);
    			}
		        
		        finish();
    		}
    	},1500);

	}
	
	@Override
	protected void onDestroy() 
	{
		// Drops the pending launch, so a splash closed before 1.5 seconds opens nothing.
		splashHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
