/*
 * Shows the FAQ text from a string resource in a black WebView, with an OK button and an ad
 * banner. The int extra key chooses between two modes. With key 1 the lock handling is skipped and
 * OK opens SafeActivity. With any other value the screen joins the shared isSafePassed check, so
 * leaving without clearing the flag first sends the user back to the pattern or PIN login. While
 * offline the banner retries every five seconds until onDestroy removes the callback.
 */
package john.safehide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import john.safehide.pattern.LockPatternActivity;
import john.safehide.util.UtilService;

public class Faq extends Activity
{
    int key;
    Button ok;
    WebView faqView;
    Handler handler=new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);
        
        ok=(Button)findViewById(R.id.cancelbtn);
        faqView=(WebView)findViewById(R.id.tcc);
        faqView.setBackgroundColor(Color.BLACK);

        AdBanner();//For Showing Ad

        try
        {
	        Intent i=getIntent();
	        Bundle bd=i.getExtras();
	        key=bd.getInt("key");//key=1 to skip login screen 
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        
        // Missing extras leave key at 0, so the screen then behaves as one opened from inside the
        // safe.
        if(key!=1)
        {
        	SafeActivity.isSafePassed=true;
        }
        
        // The resource string is placed inside html and body tags and rendered as HTML.
        String text="<html><body>"+getString(R.string.Faq)+"</body></html>";
        faqView.loadData(text, "text/html", "utf-8");
        
        ok.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	if(key==1)
            	{
	            	Intent safeIntent=new Intent(getApplicationContext(),SafeActivity.class);
            		safeIntent.putExtra("key", 100);
            		startActivity(safeIntent);
	            	finish();
            	}
            	else
            	{
            		// Clearing the flag first makes the pause caused by finish return to the safe
            		// rather than to login.
            		SafeActivity.isSafePassed=false;
            		finish();
            	}
            }
        });
    }
    
    @Override
    protected void onPause()
    {
    	// With key 1 every lock check is skipped, so pausing this screen opens no login.
    	if(key!=1)
    	{
			if(SafeActivity.isSafePassed)
			{
				if(SafeActivity.isPatternLogin)
				{
					Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, getBaseContext(), LockPatternActivity.class);
				    intent.putExtra("Mode","Login");
				    startActivity(intent);
				}
				else
				{
					Intent intent=new Intent(getApplicationContext(),LoginScreen.class);
					startActivity(intent);
				}
				SafeActivity.safeActivity.finish();
				finish();
			}
			else
				SafeActivity.isSafePassed=true;
    	}
		super.onPause();
	}
	 
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)  
	{
		if(key!=1)
		{
		    // Back clears the flag so the pause that follows returns to the safe instead of
		    // opening login.
		    if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)
		    	SafeActivity.isSafePassed=false;
		}
	    
	    return super.dispatchKeyEvent(event);
	}
 
	@Override
	protected void onUserLeaveHint() 
	{  
		if(key!=1)
		{
			 // Home triggers this before onPause. Clearing the flag means onPause only resets it,
			 // so both screens close without opening login.
			 if(SafeActivity.isSafePassed)
				{
					SafeActivity.isSafePassed=false;
					SafeActivity.safeActivity.finish();
					finish();
				}
		}		
		super.onUserLeaveHint();
	}
	
	@Override
	protected void onResume() 
	{
		// The flag is restored on each resume so the next unplanned pause leads to login again.
		if(key!=1)
    		SafeActivity.isSafePassed=true;
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		// The ad retry must not outlive this screen.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	/*******************Admob************************************/
	public void AdBanner()//Banner Admob
	{
	    UtilService utilService = new UtilService();
	    Boolean isInternetPresent = utilService.isNetworkAvailable(getBaseContext());
	    if(isInternetPresent)
	    {
	        //Loading Admob Ad Banner
	        LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adViewLayoutFaq);
	        AdView adView = new AdView(this);
	        adView.setAdSize(AdSize.SMART_BANNER);
	        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);
	        adViewLayout.addView(adView);
	    }
	    else
	    {
	        // Offline, runnable calls this method again after five seconds, repeating until a
	        // banner is added or onDestroy cancels it.
	        handler.postDelayed(runnable, 5*1000);
	    }
	}
	Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            AdBanner();//Activating Ad after 5secs
        }
    };
}
