/*
 * Runs the keypad screen that sets a decoy PIN for the first time or replaces an existing one,
 * storing it in the fakepin table of the same database that holds the real PIN. Digit buttons
 * append to a masked field, and a text watcher acts each time a button press makes the whole field
 * four characters long. It moves through steps recorded in the next, confirm and change flags. A
 * static flag on SafeActivity is set on resume and cleared before intended exits; onPause reads it
 * to decide whether leaving sends the user back to login. When offline, the ad banner retries
 * every five seconds until onDestroy cancels it.
 */
package john.safehide;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

import john.safehide.pattern.LockPatternActivity;
import john.safehide.util.UtilService;

public class Fakepin extends Activity implements OnClickListener 
{
    ImageButton safehide,backButton;
    TextView pass;
    Button oneButton,twoButton,threeButton,fourButton,fiveButton,sixButton,sevenButton,eightButton,nineButton,zeroButton,clearButton;
    /**
     * At most one of these is true at a time: next waits for a new PIN, confirm waits for its
     * repeat, and change waits for the current fake PIN.
     */
    boolean confirm,next,change;
    String newPin="";
    SQLiteDatabase sdb;
    Cursor cur=null,cur1=null;
    DatabaseHelper db;
    int key;
    Handler handler=new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

		setContentView(R.layout.loginscreen);
		
		// Marks this screen as reached from inside the safe, so a pause that was not cleared
		// beforehand sends the user back to login.
		SafeActivity.isSafePassed=true;
		
		safehide=(ImageButton)findViewById(R.id.lockView);
		pass=(TextView)findViewById(R.id.txt_password);
		pass.setTransformationMethod(new FakePasswordTransformationMethod());
		oneButton = (Button) findViewById(R.id.btn_input01);
        oneButton.setOnClickListener(Fakepin.this);
        
        twoButton = (Button) findViewById(R.id.btn_input02);
        twoButton.setOnClickListener(Fakepin.this);
        
        threeButton = (Button) findViewById(R.id.btn_input03);
        threeButton.setOnClickListener(Fakepin.this);
        
        fourButton = (Button) findViewById(R.id.btn_input04);
        fourButton.setOnClickListener(Fakepin.this);
        
        fiveButton = (Button) findViewById(R.id.btn_input05);
        fiveButton.setOnClickListener(Fakepin.this);
        
        sixButton = (Button) findViewById(R.id.btn_input06);
        sixButton.setOnClickListener(Fakepin.this);
        
        sevenButton = (Button) findViewById(R.id.btn_input07);
        sevenButton.setOnClickListener(Fakepin.this);
        
        eightButton = (Button) findViewById(R.id.btn_input08);
        eightButton.setOnClickListener(Fakepin.this);
        
        nineButton = (Button) findViewById(R.id.btn_input09);
        nineButton.setOnClickListener(Fakepin.this);
        
        clearButton = (Button) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(Fakepin.this);
        
        zeroButton = (Button) findViewById(R.id.btn_input00);
        zeroButton.setOnClickListener(Fakepin.this);
        
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(Fakepin.this);
        
        ImageButton optionMenu=(ImageButton)findViewById(R.id.optionMenu);//Hiding optionMenu while setting fake PIN 
        optionMenu.setVisibility(View.INVISIBLE);
        
        AdBanner();//For Showing Ad

		try
		{
		    // If the stored file has a lower version than 14, SQLiteOpenHelper calls onUpgrade,
		    // which here only reruns the create-if-missing statements and keeps existing rows.
		    db=new DatabaseHelper(getApplicationContext(), "safehide.db", null,14);
			sdb=db.getWritableDatabase();
			// cur is opened here because every later step closes it before requerying, and
			// onDestroy closes it at the end.
			cur=sdb.query("fakepin", null, null, null, null, null,null);	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// mkdirs also creates missing parent folders, and its false result on failure is not
		// checked, so the screen carries on either way.
		File folder = new File(Environment.getExternalStorageDirectory() +"/.Safe Hide 2");
		if (!folder.exists()) 
		{
			folder.mkdirs();
		}
		
		File photo = new File(Environment.getExternalStorageDirectory() +"/.Safe Hide 2/Photos");
		if (!photo.exists()) 
		{
			photo.mkdirs();
		}

		File music = new File(Environment.getExternalStorageDirectory() +"/.Safe Hide 2/Musics");
		if (!music.exists()) 
		{
			music.mkdirs();
		}
		
		File video = new File(Environment.getExternalStorageDirectory() +"/.Safe Hide 2/Videos");
		if (!video.exists()) 
		{
			video.mkdirs();
		}

		File file = new File(Environment.getExternalStorageDirectory() +"/.Safe Hide 2/Files");
		if (!file.exists()) 
		{
			file.mkdirs();
		}

		try
		{
			Intent i=getIntent();
			Bundle bd=i.getExtras();
			// Without extras, bd is null and the exception is caught, so key stays 0. That matches
			// neither case below, all three flags stay false, and reaching four digits then does
			// nothing.
			key=bd.getInt("key");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// 44 starts a first-time setup at the new PIN step; 55 starts a change by asking for the
		// current fake PIN.
		if(key==44)
		{
			pass.setHint("New Fake PIN");
			next=true;
			change=false;
			confirm=false;
		}
		else if(key==55)
		{
			pass.setHint("Old Fake PIN");
			change=true;
			next=false;
			confirm=false;
		}
		
		pass.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				// setText replaces the whole text, so count is the new length. The step runs when
				// a press turns "123" into "1234"; clearing gives a count of 0 and does not
				// trigger it.
				if(count==4)
				{
					if(next)
					{
						// The first entry is held in newPin until the confirm step.
						newPin=pass.getText().toString();
						pass.setText("");
						pass.setHint("Confirm PIN");
						confirm=true;
						next=false;
						change=false;
					}
					else if(confirm)
					{
						// The table is queried again here so the check sees rows written since the
						// screen opened; the old cursor is closed first.
						cur.close();
						cur=sdb.query("fakepin", null, null, null, null, null,null);
						cur.moveToFirst();
						
						// With no stored fake PIN the confirmed entry is inserted; if a row
						// exists, the branch below overwrites it with an update instead.
						if(cur.getCount()==0)
						{
							cur.close();
							cur=sdb.query("password", null, null, null, null, null,null);
							cur.moveToFirst();
							
							// If the password table has no row, neither branch runs, and the four
							// digits stay in the field with confirm still set.
							if(!cur.isAfterLast())
							{
								String original=cur.getString(cur.getColumnIndex("pass"));
								// The real PIN is checked before the repeat here. With real PIN
								// "1234" and entries "1234" then "1234", the entry is refused and
								// the flow returns to the New Fake PIN step.
								if(original.equals(pass.getText().toString()))
								{
									Toast.makeText(getApplicationContext(), "Original PIN & Fake PIN does not same, try another PIN", Toast.LENGTH_LONG).show();
									pass.setText("");
									pass.setHint("New Fake PIN");
									next=true;
									change=false;
									confirm=false;
								}
								else
								{
									if(newPin.equals(pass.getText().toString()))
									{
										ContentValues cv=new ContentValues();
										cv.put("fakepass", pass.getText().toString());
										sdb.insert("fakepin", null, cv);
										db.close();
										sdb.close();
										// The flag is cleared before finish so the onPause that
										// follows treats this as a planned exit and does not
										// reopen login.
										SafeActivity.isSafePassed=false;
										finish();
									}
									else
									{
										Toast.makeText(getApplicationContext(), "PIN does not match", Toast.LENGTH_SHORT).show();
										// A mismatched repeat discards the first entry, so both
										// digits must be entered again from the new PIN step.
										newPin="";
										pass.setText("");
										pass.setHint("New Fake PIN");
										next=true;
										confirm=false;
										change=false;
									}
								}
							}
						}
						else
						{
							// In the change path, the confirmation must match newPin before it is
							// compared with the real PIN.
							if(newPin.equals(pass.getText().toString()))
							{
								cur.close();
								cur=sdb.query("password", null, null, null, null, null,null);
								cur.moveToFirst();
								
								if(!cur.isAfterLast())
								{
									String original=cur.getString(cur.getColumnIndex("pass"));
									if(original.equals(pass.getText().toString()))
									{
										Toast.makeText(getApplicationContext(), "Original PIN & Fake PIN does not same, try another PIN", Toast.LENGTH_LONG).show();
										pass.setText("");
										// In the change path, a rejected PIN returns to the Old
										// Fake PIN step, so the current fake PIN has to be proven
										// again.
										pass.setHint("Old Fake PIN");
										change=true;
										next=false;
										confirm=false;
									}
									else
									{
										// With no where clause, every row of fakepin gets the new
										// value; in this file rows are inserted only when the
										// table is empty.
										sdb.execSQL("update fakepin set fakepass=?", new Object[]{pass.getText().toString()});
										Toast.makeText(getApplicationContext(), "PIN Changed Successfully", Toast.LENGTH_SHORT).show();
										SafeActivity.isSafePassed=false;
										finish();
									}
								}
							}
							else
							{
								Toast.makeText(getApplicationContext(), "PIN does not match", Toast.LENGTH_SHORT).show();
								newPin="";
								pass.setText("");
								// A mismatch here also goes back to the Old Fake PIN step, not to
								// the new PIN step.
								pass.setHint("Old Fake PIN");
								next=false;
								confirm=false;
								change=true;
							}
						}
					}
					else if(change)
					{
						cur.close();
						cur=sdb.query("fakepin", null, null, null, null, null,null);
						cur.moveToFirst();
						
						// If fakepin is empty, nothing happens and the digits stay in the field
						// with change still set.
						if(!cur.isAfterLast())
						{
							String original=cur.getString(cur.getColumnIndex("fakepass"));
							if(original.equals(pass.getText().toString()))
							{
								// A correct old PIN moves to the new PIN step; confirm will then
								// find the existing row and update it.
								next=true;
								change=false;
								confirm=false;
								pass.setText("");
								pass.setHint("New Fake PIN");
							}
							else
							{
								Toast.makeText(getApplicationContext(), "Wrong PIN", Toast.LENGTH_SHORT).show();
								pass.setText("");
								pass.setHint("Old Fake PIN");
								change=true;
								next=false;
								confirm=false;
							}
						}
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{}
			@Override
			public void afterTextChanged(Editable s) 
			{}
		});
    }

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		
		case R.id.btn_input01:
			pass.setText(pass.getText()+"1");
			break;
		case R.id.btn_input02:
			pass.setText(pass.getText()+"2");
			break;
		case R.id.btn_input03:
			pass.setText(pass.getText()+"3");
			break;
		case R.id.btn_input04:
			pass.setText(pass.getText()+"4");
			break;
		case R.id.btn_input05:
			pass.setText(pass.getText()+"5");
			break;
		case R.id.btn_input06:
			pass.setText(pass.getText()+"6");
			break;
		case R.id.btn_input07:
			pass.setText(pass.getText()+"7");
			break;
		case R.id.btn_input08:
			pass.setText(pass.getText()+"8");
			break;
		case R.id.btn_input09:
			pass.setText(pass.getText()+"9");
			break;
		case R.id.btn_clear:
			pass.setText("");
			break;
		case R.id.btn_input00:
			pass.setText(pass.getText()+"0");
			break;
		case R.id.btn_back:
			try {
					String entered=pass.getText().toString();
					// On an empty field substring(0,-1) throws; the catch below turns that into a
					// no-op.
					pass.setText(entered.substring(0,entered.length()-1));
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows each character as '*' while keeping the length of the real text, so the field displays
	 * one star per digit entered.
	 */
	public class FakePasswordTransformationMethod extends PasswordTransformationMethod 
	{
	    @Override
	    public CharSequence getTransformation(CharSequence source,final View view) 
	    {
	        return new PasswordCharSequence(source);
	    }
	    private class PasswordCharSequence implements CharSequence 
	    {
	        private CharSequence mSource;
	        public PasswordCharSequence(CharSequence source) 
	        {
	            mSource = source; // Store char sequence
	        }
	        @Override
	        public char charAt(int index) 
	        {
	            return '*'; // Mask every character
	        }
	        @Override
	        public int length() { return mSource.length(); } // Return default
	        @Override
	        public CharSequence subSequence(int start, int end) 
	        {
	            return mSource.subSequence(start, end); // Return default
	        }
	    }
	}
	
	@Override
	protected void onPause()
	{
		// If the flag is still set, the screen was left without clearing it first. The login
		// screen for the active mode then opens and both this and the safe screen finish.
		// Otherwise the flag is set back for the next pause.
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
		super.onPause();
	}
	 
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)  
	{
	    // Back clears the flag so the pause caused by closing this screen returns to the safe
	    // instead of opening login.
	    if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)
	    	SafeActivity.isSafePassed=false;		        
	    return super.dispatchKeyEvent(event);
	}
 
	@Override
	protected void onUserLeaveHint() 
	{  
		 // This runs before onPause when the user leaves with Home. Clearing the flag here means
		 // onPause only resets it, so both screens close without opening login.
		 if(SafeActivity.isSafePassed)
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
		// The flag is set again on every return to the foreground, undoing any clear made before
		// an earlier pause.
		SafeActivity.isSafePassed=true;
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		// However the screen is left: the ad retry stops, the cursor and the database close.
		handler.removeCallbacks(runnable);
		cur.close();
		db.close();
		super.onDestroy();
	}
	
	/*****************Admob*************************/
	public void AdBanner()//Banner Admob
	{
	    UtilService utilService = new UtilService();
	    // Without a network the banner is retried every five seconds through runnable, which calls
	    // this method again. The loop ends once a banner is added or onDestroy removes the
	    // callback.
	    Boolean isInternetPresent = utilService.isNetworkAvailable(getBaseContext());
	    if(isInternetPresent)
	    {
	        //Loading Admob Ad Banner
	        LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adViewLayoutLogin);
	        AdView adView = new AdView(this);
	        adView.setAdSize(AdSize.SMART_BANNER);
	        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);
	        adViewLayout.addView(adView);
	    }
	    else
	    {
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
