/*
 * Runs the four-digit PIN keypad that guards the app: it creates a PIN on first use, checks it or
 * a decoy PIN on later launches, lets the user change it, and can mail the stored secrets to a
 * saved address. Keypad clicks only rewrite the text of pass. A TextWatcher on that field acts
 * each time the text becomes four characters, and four boolean flags decide whether those digits
 * are a login attempt, a new PIN, its confirmation, or the old PIN before a change. The shared
 * cursor cur is closed and re-queried before each read. onCreate also makes the storage folders
 * and starts an ad banner that retries every five seconds while offline.
 */
package john.safehide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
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

import john.safehide.util.GMailSender;
import john.safehide.util.UtilService;

public class LoginScreen extends Activity implements View.OnClickListener
{

	ImageButton lockView;
	TextView pass;
	Button digit1Button;
	Button digit2Button;
	Button digit3Button;
	Button digit4Button;
	Button digit5Button;
	Button digit6Button;
	Button digit7Button;
	Button digit8Button;
	Button digit9Button;
	Button clearButton;
	Button digit0Button;
	ImageButton backButton;
	/**
	 * Holds the first entry of a new PIN until the confirm step compares the second entry against
	 * it; it is cleared whenever that flow restarts or ends.
	 */
	String newPin = "";
	/**
	 * Every transition below sets exactly one of these four flags: next expects a new PIN, confirm
	 * its repeat, login a PIN to check, and change the current PIN before a new one.
	 */
	boolean next;
	boolean confirm;
	boolean login;
	boolean change;
	/**
	 * Shared by onCreate, the text watcher, sendmail, onPrepareOptionsMenu and onDestroy; each
	 * reader closes it and runs a fresh query first, so it holds whichever table was queried last.
	 */
	Cursor cur = null;
	DatabaseHelper db;
	SQLiteDatabase sdb;
	ImageButton optionMenu;
	/**
	 * Main-thread handler used only to repost the ad retry runnable.
	 */
	Handler handler = new Handler();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginscreen);
		lockView = (ImageButton) findViewById(R.id.lockView);
		pass = (TextView) findViewById(R.id.txt_password);
		// Shows each digit as an asterisk; see LoginPasswordTransformationMethod.
		pass.setTransformationMethod(new LoginPasswordTransformationMethod());
		digit1Button = (Button) findViewById(R.id.btn_input01);
		// Every keypad button shares this activity's onClick, which switches on the view id.
		digit1Button.setOnClickListener(this);
		digit2Button = (Button) findViewById(R.id.btn_input02);
		digit2Button.setOnClickListener(this);
		digit3Button = (Button) findViewById(R.id.btn_input03);
		digit3Button.setOnClickListener(this);
		digit4Button = (Button) findViewById(R.id.btn_input04);
		digit4Button.setOnClickListener(this);
		digit5Button = (Button) findViewById(R.id.btn_input05);
		digit5Button.setOnClickListener(this);
		digit6Button = (Button) findViewById(R.id.btn_input06);
		digit6Button.setOnClickListener(this);
		digit7Button = (Button) findViewById(R.id.btn_input07);
		digit7Button.setOnClickListener(this);
		digit8Button = (Button) findViewById(R.id.btn_input08);
		digit8Button.setOnClickListener(this);
		digit9Button = (Button) findViewById(R.id.btn_input09);
		digit9Button.setOnClickListener(this);
		clearButton = (Button) findViewById(R.id.btn_clear);
		clearButton.setOnClickListener(this);
		digit0Button = (Button) findViewById(R.id.btn_input00);
		digit0Button.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		optionMenu = (ImageButton)findViewById(R.id.optionMenu);
	    // The on-screen menu button is hidden before Honeycomb and on devices with a hardware menu
	    // key, where the system menu already opens the Change PIN option.
	    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
	    {
	    	optionMenu.setVisibility(View.INVISIBLE);
	    }
	    else
	    {
	    	if(ViewConfiguration.get(this).hasPermanentMenuKey())
	    	{
	    		optionMenu.setVisibility(View.INVISIBLE);
	    	}
	    }
	    optionMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				openOptionsMenu();
			}
		});
		AdBanner();
		try
		{
			// Same database name and version as MainActivity; a failure here is only printed.
			db = new DatabaseHelper(getApplicationContext(), "safehide.db", null, 14);
			sdb = db.getWritableDatabase();
			cur = sdb.query("password", null, null, null, null, null, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// A long press on the lock image opens the forgotten-PIN dialog through
		// onCreateContextMenu.
		registerForContextMenu(lockView);
		// The dot-prefixed folder and its Photos, Musics, Videos and Files subfolders are created
		// only when missing; mkdirs also builds any absent parents.
		File folder = new File(Environment.getExternalStorageDirectory()+"/.Safe Hide");
		if(!folder.exists())
		{
			folder.mkdirs();
		}
		File photoFolder = new File(Environment.getExternalStorageDirectory()+"/.Safe Hide/Photos");
		if(!photoFolder.exists())
		{
			photoFolder.mkdirs();
		}
		File musicFolder = new File(Environment.getExternalStorageDirectory()+"/.Safe Hide/Musics");
		if(!musicFolder.exists())
		{
			musicFolder.mkdirs();
		}
		File videoFolder = new File(Environment.getExternalStorageDirectory()+"/.Safe Hide/Videos");
		if(!videoFolder.exists())
		{
			videoFolder.mkdirs();
		}
		File fileFolder = new File(Environment.getExternalStorageDirectory()+"/.Safe Hide/Files");
		if(!fileFolder.exists())
		{
			fileFolder.mkdirs();
		}
		// This folder sits under a name without the leading dot, so it is separate from the tree
		// above.
		File apkFolder = new File(Environment.getExternalStorageDirectory()+"/Safe Hide/Apk Files");
		if(!apkFolder.exists())
		{
			apkFolder.mkdirs();
		}
		// No stored PIN means first run, so the keypad starts in the new-PIN step; otherwise it
		// waits for a login attempt.
		if(cur.getCount()==0)
		{
			pass.setHint("New 4 Digit PIN");
			next = true;
			login = false;
			change = false;
			confirm = false;
		}
		else
		{
			pass.setHint("4 Digit PIN");
			next = false;
			login = true;
			change = false;
			confirm = false;
		}
		pass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// count is the number of characters that replaced the old text. onClick always
				// replaces the whole text, so count equals the new length: 123 plus a 4 gives
				// count 4 and runs a check, while a fifth digit (count 5) or a reset to empty
				// (count 0) does nothing.
				if(count==4)
				{
					if(login)
					{
						cur.close();
						// Only the first row of the password table is compared.
						cur = sdb.query("password", null, null, null, null, null, null);
						cur.moveToFirst();
						if(cur.getString(cur.getColumnIndex("pass")).equals(pass.getText().toString()))
						{
							// An empty terms table sends the user to Terms first with key 1;
							// otherwise the user goes straight into SafeActivity with key 100.
							Cursor curs = sdb.query("terms", null, null, null, null, null, null);
							if(curs.getCount()==0)
							{
								Intent i = new Intent(getApplicationContext(),Terms.class);
								i.putExtra("key", 1);
								startActivity(i);
								curs.close();
								db.close();
								sdb.close();
								finish();
							}
							else
							{	
								Intent i = new Intent(getApplicationContext(),SafeActivity.class);
								i.putExtra("key", 100);
								startActivity(i);
								curs.close();
								db.close();
								sdb.close();
								finish();
							}	
						}
						else
						{
							cur.close();
							// A wrong real PIN is next tried against the decoy PIN, which opens
							// SafeActivity with key 101 instead of 100.
							cur = sdb.query("fakepin", null, null, null, null, null, null);
							cur.moveToFirst();
							// The count check guards getString, since an empty table leaves no row
							// to read.
							if(cur.getCount()!=0)
							{
								if(cur.getString(cur.getColumnIndex("fakepass")).equals(pass.getText().toString()))
								{
									Intent i = new Intent(getApplicationContext(),SafeActivity.class);
									i.putExtra("key", 101);
									startActivity(i);
									db.close();
									sdb.close();
									finish();
								}
								else
								{
									Toast.makeText(getApplicationContext(), "Wrong PIN", Toast.LENGTH_SHORT).show();
									pass.setText("");
									pass.setHint("4 Digit PIN");
								}
							}
							else
							{
								Toast.makeText(getApplicationContext(), "Wrong PIN", Toast.LENGTH_SHORT).show();
								pass.setText("");
								pass.setHint("4 Digit PIN");
							}
						}
					}
					else if(next)
					{	
						// The first entry of a new PIN is kept in newPin, and the field is cleared
						// for the repeat.
						newPin = pass.getText().toString();
						pass.setText("");
						pass.setHint("Confirm PIN");
						confirm = true;
						login = false;
						next = false;
						change = false;
					}
					else if(confirm)
					{	
						cur.close();	
						cur = sdb.query("password", null, null, null, null, null, null);
						cur.moveToFirst();
						// An empty password table means first-time setup, so the PIN is inserted
						// and Terms follows; a filled table means the change flow, so the stored
						// row is overwritten.
						if(cur.getCount()==0)
						{
							if(newPin.equals(pass.getText().toString()))
							{
								ContentValues cv = new ContentValues();
								cv.put("pass",pass.getText().toString());
								sdb.insert("password", null, cv);
								Intent i = new Intent(getApplicationContext(),Terms.class);
								i.putExtra("key", 1);
								startActivity(i);
								db.close();
								sdb.close();
								finish();
							}
							else
							{
								Toast.makeText(getApplicationContext(), "PIN does not match", Toast.LENGTH_SHORT).show();
								// On a mismatch during setup the flow restarts at the first entry.
								newPin = "";
								pass.setText("");
								pass.setHint("New 4 Digit PIN");
								next = true;
								login = false;
								confirm = false;
								change = false;
							}  
						}	
						else
						{
							if(newPin.equals(pass.getText().toString()))	
							{
								ContentValues cv = new ContentValues();
								cv.put("pass",pass.getText().toString());
								// A null where clause updates every row of the password table.
								sdb.update("password", cv, null, null);
								Toast.makeText(getApplicationContext(), "PIN Changed Successfully", Toast.LENGTH_SHORT).show();
								newPin = "";
								pass.setText("");
								pass.setHint("4 Digit PIN");
								next = false;
								login = true;
								confirm = false;
								change = false;
							}
							else
							{
								Toast.makeText(getApplicationContext(),"PIN does not match",Toast.LENGTH_SHORT).show();
								newPin = "";
								pass.setText("");
								// On a mismatch during a change the user must enter the old PIN
								// again, not just repeat the new one.
								pass.setHint("Old PIN");
								next = false;
								login = false;
								confirm = false;
								change = true;
							}	
						}	
					}
					else if(change)
					{
						cur.close();			
						cur = sdb.query("password", null, null, null, null, null, null);
						cur.moveToFirst();
						// The break means the body runs at most once, so only the first row is
						// checked; on an empty table it does not run and the field keeps its four
						// digits.
						while(!cur.isAfterLast())
						{
							if(cur.getString(cur.getColumnIndex("pass")).equals(pass.getText().toString()))
							{
								next = true;
								change = false;
								login = false;
								confirm = false;
								pass.setText("");
								pass.setHint("New 4 Digit PIN");
							}	
							else
							{
								Toast.makeText(getApplicationContext(), "Wrong PIN", Toast.LENGTH_SHORT).show();
								pass.setText("");
								pass.setHint("Old PIN");
							}
							break;
						}
					}	
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
			}
		});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
	{
		// Nothing is added to menu; the long press only shows this dialog, and Ok hands off to
		// sendmail.
		AlertDialog.Builder alb = new AlertDialog.Builder(this);
		alb.setIcon(R.drawable.ic_launcher);
		alb.setInverseBackgroundForced(true);
		alb.setTitle("Forget PIN");
		alb.setMessage("It looks like you forget your PIN! Would you like to have it send to you?");
		alb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				sendmail();
			}
		});
		alb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		AlertDialog  alt = alb.create();
		alt.show();
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	/**
	 * Collects the PIN, decoy PIN, app protector password, pattern and decoy pattern, each from
	 * the first row of its table and left empty when that table has no rows, then mails them to
	 * the address in the contact table.
	 */
	void sendmail()
	{
		String pin = "";
		String fpin = "";
		String pattern = "";
		String fakepattern = "";
		String password = "";
		String email = "";
		
		cur.close();
		cur = sdb.query("password", null, null, null, null, null, null);
		if(cur.getCount()!=0)
		{
			cur.moveToFirst();
			// Values are read by column position: index 0 for password, fakepin and pass, and
			// index 1 for pattern, fakepattern and contact.
			pin = cur.getString(0);
		}
		cur.close();
		cur = sdb.query("fakepin", null, null, null, null, null, null);
		if(cur.getCount()!=0)
		{
			cur.moveToFirst();
			fpin = cur.getString(0);
		}

		cur.close();
		cur = sdb.query("pass", null, null, null, null, null, null);
		if(cur.getCount()!=0)
		{
			cur.moveToFirst();
			password = cur.getString(0);
		}
		cur.close();
		cur = sdb.query("pattern", null, null, null, null, null, null);
		if(cur.getCount()!=0)
		{
			cur.moveToFirst();
			pattern = cur.getString(1);
		}
		cur.close();
		cur = sdb.query("fakepattern", null, null, null, null, null, null);
		if(cur.getCount()!=0)
		{
			cur.moveToFirst();
			fakepattern = cur.getString(1);
		}
		cur.close();
		cur = sdb.query("contact", null, null, null, null, null, null);
		if(cur.getCount()!=0)
		{
			cur.moveToFirst();
			// Trimmed so an address made only of spaces counts as missing.
			email = cur.getString(1).trim();
		}
		
		if(email!=null && !email.equals(""))
		{			
			final GMailSender mailSender = new GMailSender("sender@mail.example","YOUR_MAIL_PASSWORD");
			mailSender.setTo(new String[] {email});
			mailSender.setFrom("sender@mail.example");
			mailSender.setSubject("Safe Hide PIN");
			mailSender.setBody("Safe Hide PIN : " + pin +"\nFake PIN : "+fpin+"\nApps Protector PIN : "+password+"\nPattern Number :"+pattern+"\nFake Pattern Number :"+fakepattern);
			// Sending runs on a new thread to keep network work off the main thread; each outcome
			// comes back through runOnUiThread, because the toasts are shown on the UI thread.
			new Thread(new Runnable()
			{
				public void run()
				{
					try 
					{
						// A false return and a thrown exception give different messages.
						if(mailSender.send())
						{
							LoginScreen.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() 
								{
									Toast.makeText(LoginScreen.this, "PIN & Password was sent your your registered Email address", Toast.LENGTH_LONG).show();
								}
							});
						}
						else
						{
							LoginScreen.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() 
								{
									Toast.makeText(LoginScreen.this, "Failed to sent", Toast.LENGTH_LONG).show();
								}
							});
						}
					} 
					catch(Exception e) 
					{
						LoginScreen.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() 
							{
								Toast.makeText(LoginScreen.this, "There was a problem sending the email.",Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
		}
		else
		{
			Toast.makeText(getBaseContext(), "You are not provide email address in Safe Hide My Contact", Toast.LENGTH_SHORT).show();
		}	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// This is the only item, so onPrepareOptionsMenu can refer to it as index 0 and
		// onOptionsItemSelected does not need to check which item was chosen.
		menu.add("Change PIN");
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Runs each time the menu opens, so Change PIN stays disabled until a PIN has been stored.
		cur.close();
		cur = sdb.query("password", null, null, null, null, null, null);
		if(cur.getCount()==0)
		{
			menu.getItem(0).setEnabled(false);
		}
		else
		{
			menu.getItem(0).setEnabled(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Any selection starts the change flow, and the next four digits are checked as the old
		// PIN.
		newPin = "";
		pass.setText("");
		pass.setHint("Old PIN");
		change = true;
		login = false;
		next = false;
		confirm = false;
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) 
	{		
		switch (v.getId())
		{
			case R.id.btn_input01:
			{
					// Each digit appends to the current text; setText fires the watcher, which
					// acts when the result has four characters.
					pass.setText(pass.getText() + "1");
					break;
			}

			case R.id.btn_input02:
			{
					pass.setText(pass.getText() + "2");
					break;
			} 
			case R.id.btn_input03: 
			{
					pass.setText(pass.getText() + "3");
					break;
			}
			case R.id.btn_input04:
			{
					pass.setText(pass.getText() + "4");
					break;
			}
			case R.id.btn_input05:
			{
					pass.setText(pass.getText() + "5");
					break;
			}
			case R.id.btn_input06:
			{
					pass.setText(pass.getText() + "6");
					break;
			}
			case R.id.btn_input07:
			{
					pass.setText(pass.getText() + "7");
					break;
			}
			case R.id.btn_input08:
			{
					pass.setText(pass.getText() + "8");
					break;
			}
			case R.id.btn_input09:
			{
					pass.setText(pass.getText() + "9");
					break;
			}
			case R.id.btn_clear:
			{
					pass.setText("");
					break;
			}
			case R.id.btn_input00: 
			{
					pass.setText(pass.getText() + "0");
					break;
			}
			case R.id.btn_back: 
			{
				try
				{
					String entered = pass.getText().toString();
					// On an empty field substring(0, -1) throws, and the catch leaves the text
					// unchanged.
					pass.setText(entered.substring(0,entered.length()-1));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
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
	
	/**
	 * Retry task that AdBanner reposts while offline; as a field initializer it already exists
	 * when onCreate first calls AdBanner.
	 */
	Runnable runnable = new Runnable() 
    {
		@Override
		public void run() 
		{
			AdBanner();
		}
	};

	 public void AdBanner()
	    {
	    	UtilService ut = new UtilService();
	    	// With a connection, a smart banner is built and added to the layout once. Without
	    	// one, the check repeats after 5000 ms until a connection appears or onDestroy removes
	    	// the pending retry.
	    	if(ut.isNetworkAvailable(getBaseContext()))
	    	{
		    	LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adViewLayoutLogin);					
				AdView adView = new AdView(this);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId("YOUR_AD_UNIT_ID");
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
				adViewLayout.addView(adView);	
	    	}
	    	else
	    	{
	    		handler.postDelayed(runnable, 5000);
	    	}
	    }
	
	/**
	 * Shows every character of the PIN field as an asterisk while the field keeps the real digits.
	 */
	public class LoginPasswordTransformationMethod extends PasswordTransformationMethod
	{
		@Override
		public CharSequence getTransformation(CharSequence source, View view) 
		{
			return new PasswordCharSequence(source);
		}

		private class PasswordCharSequence implements CharSequence 
		{
			private CharSequence mSource;

			public PasswordCharSequence(CharSequence source) 
			{
				mSource = source; // Store CharSequence
			}

			public char charAt(int index)
			{
				return '*';	
			}

			public int length() 
			{
				// Matches the source length, so four digits show as four asterisks.
				return mSource.length(); // Return default
			}

			public CharSequence subSequence(int start, int end)
			{
				// Returns the source's own characters for the range, not asterisks.
				return mSource.subSequence(start, end); // Return default
			}
		}
	}
}
