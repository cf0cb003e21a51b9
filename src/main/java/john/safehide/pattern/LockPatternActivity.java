package john.safehide.pattern;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;

import john.safehide.DatabaseHelper;
import john.safehide.LoginScreen;
import john.safehide.R;
import john.safehide.SafeActivity;

/**
 * Draws, checks and stores lock patterns. The extra "Mode" picks the job: "Login" (with
 * ACTION_COMPARE_PATTERN) opens the safe for the real pattern and the decoy safe for the fake one;
 * "Pattern" (create) stores the real pattern and turns pattern login on; "FakePattern" creates the
 * fake pattern, or with ACTION_COMPARE_PATTERN asks for the current fake pattern before a new one.
 * <p>
 * Tables pattern and fakepattern hold in pin the SHA-1 hex of the pattern's digits, and in
 * pattern_number the digits themselves: cell (row, column) is 3*row+column+1, in drawing order.
 */
public class LockPatternActivity extends Activity
{
	public static final String ACTION_CREATE_PATTERN="john.safehide.pattern.LockPatternActivity.create_pattern";
	public static final String ACTION_COMPARE_PATTERN="john.safehide.pattern.LockPatternActivity.compare_pattern";
	
	LockPatternView lockPatternView;
	TextView textPatternMessage;
	DatabaseHelper db;
	SQLiteDatabase sdb;
	String mode;
	boolean loginMode;
	// next, confirm and change hold the flow state of the two creating modes, one true at a time.
	boolean next,confirm,change;
	String firstPattern="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_pattern_activity);
		
		mode=getIntent().getStringExtra("Mode");
		loginMode="Login".equals(mode);
		// Inside the safe, leaving this screen other than by back or a finished save sends the
		// user back to login, as in Fakepin. onPause reads it.
		if(!loginMode)
			SafeActivity.isSafePassed=true;
		
		textPatternMessage=(TextView) findViewById(R.id.textPatternMessage);
		lockPatternView=(LockPatternView) findViewById(R.id.lockPatternView);
		
		try
		{
			db=new DatabaseHelper(getApplicationContext(), "safehide.db", null, 14);
			sdb=db.getWritableDatabase();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if(loginMode)
			textPatternMessage.setText("Draw your pattern");
		else if(ACTION_COMPARE_PATTERN.equals(getIntent().getAction()))
		{
			change=true;
			textPatternMessage.setText("Draw your old fake pattern");
		}
		else
			startNewPattern();
		
		lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener()
		{
			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern)
			{
				lockPatternView.clearPattern();
				String number="";
				for(LockPatternView.Cell cell:pattern)
					number+=3*cell.getRow()+cell.getColumn()+1;
				String pin=sha1(number);
				
				if(loginMode)
				{
					int key=0;
					if(pin.equals(getPin("pattern")))
						key=100;
					else if(pin.equals(getPin("fakepattern")))
						key=101;
					if(key!=0)
					{
						Intent i=new Intent(getApplicationContext(),SafeActivity.class);
						i.putExtra("key", key);
						startActivity(i);
						db.close();
						sdb.close();
						finish();
					}
					else
						Toast.makeText(getApplicationContext(), "Wrong Pattern", Toast.LENGTH_SHORT).show();
				}
				else if(change)
				{
					if(pin.equals(getPin("fakepattern")))
					{
						change=false;
						startNewPattern();
					}
					else
						Toast.makeText(getApplicationContext(), "Wrong Pattern", Toast.LENGTH_SHORT).show();
				}
				else if(next)
				{
					if(pattern.size()<4)
						Toast.makeText(getApplicationContext(), "Connect at least 4 dots, try again", Toast.LENGTH_SHORT).show();
					else if(mode.equals("FakePattern")&&pin.equals(getPin("pattern")))
						Toast.makeText(getApplicationContext(), "Original Pattern & Fake Pattern must differ, try another pattern", Toast.LENGTH_LONG).show();
					else
					{
						firstPattern=number;
						next=false;
						confirm=true;
						textPatternMessage.setText("Draw pattern again to confirm");
					}
				}
				else if(confirm)
				{
					if(firstPattern.equals(number))
						savePattern(number,pin);
					else
					{
						Toast.makeText(getApplicationContext(), "Pattern does not match", Toast.LENGTH_SHORT).show();
						startNewPattern();
					}
				}
			}
		});
	}
	
	void startNewPattern()
	{
		firstPattern="";
		next=true;
		confirm=false;
		if(mode.equals("FakePattern"))
			textPatternMessage.setText("Draw a new fake pattern");
		else
			textPatternMessage.setText("Draw an unlock pattern");
	}
	
	/** @return the pin column of the table's first row, or null when it has none. */
	String getPin(String table)
	{
		String pin=null;
		Cursor cur=sdb.query(table, null, null, null, null, null, null);
		if(cur.moveToFirst())
			pin=cur.getString(cur.getColumnIndex("pin"));
		cur.close();
		return pin;
	}
	
	void savePattern(String number,String pin)
	{
		String table=mode.equals("FakePattern")?"fakepattern":"pattern";
		sdb.delete(table, null, null);
		ContentValues cv=new ContentValues();
		cv.put("pin", pin);
		cv.put("pattern_number", number);
		sdb.insert(table, null, cv);
		
		if(table.equals("pattern"))
		{
			// Turns pattern login on as SafeActivity does when a pattern already exists.
			sdb.delete("loginmode", null, null);
			ContentValues values=new ContentValues();
			values.put("mode", "pattern");
			sdb.insert("loginmode", null, values);
			SafeActivity.isPatternLogin=true;
			Toast.makeText(getApplicationContext(), "Pattern Lock Enabled", Toast.LENGTH_LONG).show();
		}
		else
		{
			// The decoy safe's folders, made as Fakepin makes them; existing ones are kept.
			String[] folders={"","/Photos","/Musics","/Videos","/Files"};
			for(String folder:folders)
			{
				File file=new File(Environment.getExternalStorageDirectory()+"/.Safe Hide 2"+folder);
				if(!file.exists())
					file.mkdirs();
			}
			if(ACTION_COMPARE_PATTERN.equals(getIntent().getAction()))
				Toast.makeText(getApplicationContext(), "Pattern Changed Successfully", Toast.LENGTH_SHORT).show();
		}
		db.close();
		sdb.close();
		// Cleared so the onPause caused by finish does not send the user to login.
		SafeActivity.isSafePassed=false;
		finish();
	}
	
	static String sha1(String text)
	{
		try
		{
			byte[] digest=MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			String hex="";
			for(byte b:digest)
				hex+=String.format("%02x", b);
			return hex;
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	@Override
	protected void onPause()
	{
		// Inside the safe the relock rules of Fakepin apply: a still true flag means the screen was
		// left without back or a save, so login is required again and SafeActivity is closed.
		if(!loginMode)
		{
			if(SafeActivity.isSafePassed)
			{
				if(SafeActivity.isPatternLogin)
				{
					Intent intent = new Intent(ACTION_COMPARE_PATTERN, null, getBaseContext(), LockPatternActivity.class);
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
		// Back marks the exit as intended, so the onPause that follows skips the forced login.
		if(!loginMode&&event.getKeyCode()==KeyEvent.KEYCODE_BACK)
			SafeActivity.isSafePassed=false;
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		// Home: both screens close without a login, as in Fakepin.
		if(!loginMode&&SafeActivity.isSafePassed)
		{
			SafeActivity.isSafePassed=false;
			SafeActivity.safeActivity.finish();
			finish();
		}
		super.onUserLeaveHint();
	}
	
	@Override
	protected void onResume()
	{
		// Rearmed on every return, so any later exit is guarded again.
		if(!loginMode)
			SafeActivity.isSafePassed=true;
		super.onResume();
	}
}
