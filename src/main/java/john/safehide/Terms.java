/*
 * Shows the terms text in a black WebView with OK and Cancel buttons and a banner ad, and its
 * behaviour depends on the int extra "key". With key 1, OK stores a row in the "terms" table and
 * opens Faq with the same key, while Cancel only closes the screen. With any other key, the screen
 * takes part in the shared SafeActivity.isSafePassed flag: resume sets it, and in-app exits clear
 * it. A pause that finds the flag still set sends the user to the pattern or password login and
 * closes SafeActivity as well.
 */
package john.safehide;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import john.safehide.pattern.LockPatternActivity;
import john.safehide.util.UtilService;

public class Terms extends Activity {
	
	Button ok,cancel;
	WebView termsView;
	int key;
	DatabaseHelper db;
	SQLiteDatabase sdb;
	
	Handler handler = new Handler();
	
	Runnable runnable = new Runnable()
	{
		@Override
		public void run() 
		{	
			AdBanner();
		}
	};
	
	@Override
     protected void onCreate(Bundle savedInstanceState) {
		// This has to come before setContentView, because window features can't be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);
		ok=(Button)findViewById(R.id.selectBtn);
		cancel=(Button)findViewById(R.id.cancelbtn);
		termsView=(WebView) findViewById(R.id.tcc);
		termsView.setBackgroundColor(Color.BLACK);
		// If the extras bundle is missing, this line throws and key stays 0, so the screen runs in
		// the flag-tracking mode.
		try {
			Intent i =getIntent();
			key=i.getExtras().getInt("key");
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		AdBanner();
		
		if(key!=1)
		{
			SafeActivity.isSafePassed = true;
		}
		
		String text = "<html><body>"
				+ getString(R.string.Terms)
				+ "</body></html>";
		termsView.loadData(text, "text/html", "utf-8");
		try
		{
			// Opens the app database by the name "safehide.db" and version 14, the same pair
			// AppListAdapter uses.
			db = new DatabaseHelper(getApplicationContext(), "safehide.db", null, 14);
			sdb = db.getWritableDatabase();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		cancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(key==1)
				{
					finish();
				}
				else
				{
					SafeActivity.isSafePassed = false;
					finish();
				}
			}
		});
		ok.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
			if(key==1)
			{
				ContentValues cv = new ContentValues();
				cv.put("term", "1");
				sdb.insert("terms", null, cv);
				Intent faqIntent=new Intent(getApplicationContext(),Faq.class);
				faqIntent.putExtra("key", 1);
				startActivity(faqIntent);
				finish();
			}
			else
			{
				SafeActivity.isSafePassed = false;
				finish();
			}
			}
			
			
		});
	}
	
	@Override
	protected void onPause() 
	{
		// If the flag is still set here, the user left by some route other than the buttons, the
		// back key or Home, all of which clear it first, so the safe is put behind a login. A
		// cleared flag is set again so that the next pause is judged afresh.
		if(key!=1)
		{
			if(SafeActivity.isSafePassed)
			{
				if(SafeActivity.isPatternLogin)
				{
					Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN,
			                null, getBaseContext(), LockPatternActivity.class);
					intent.putExtra("Mode", "Login");
			        startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(getApplicationContext(), LoginScreen.class);
					startActivity(intent);
				}
				SafeActivity.safeActivity.finish();
				finish();
			}
			else
			{
				SafeActivity.isSafePassed = true;
			}
		}
		super.onPause();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if(key!=1)
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				SafeActivity.isSafePassed = false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onUserLeaveHint() 
	{
		// Android calls this before onPause when the user chooses to leave, for example with Home.
		// Clearing the flag here lets onPause skip the login screen while both activities close.
		if(key!=1)
		{
			if(SafeActivity.isSafePassed)
			{
				SafeActivity.isSafePassed = false;
				SafeActivity.safeActivity.finish();
				finish();
			}
		}
		super.onUserLeaveHint();
	}
	
	@Override
	protected void onResume() 
	{
		if(key!=1)
		{
			SafeActivity.isSafePassed = true;
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		// The ad retry stops and the database closes with the screen.
		handler.removeCallbacks(runnable);
		db.close();
		super.onDestroy();
	}
	
	/**
	 * Each call made while offline queues one more try 5 seconds later, so tries repeat until the
	 * network is up or onDestroy removes the post. Each call made while online adds a new AdView
	 * to the layout.
	 */
	public void AdBanner()
	{
		// Create an ad.
		if(new UtilService().isNetworkAvailable(getBaseContext()))
		{
		LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adViewLayoutTerms);
		//Add adView to activity
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad.
		adView.loadAd(adRequest);
		adViewLayout.addView(adView);
		}
		else
		{
			// No network yet: retry later
			handler.postDelayed(runnable, 5000);
		}
	}
}
