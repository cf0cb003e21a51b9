/*
 * Hosts three tabs (the launcher entries not in blockList, those in blockList, and APK sharing),
 * starts DetectorService and shows an ad banner when a network is available. The static
 * SafeActivity.isSafePassed flag decides what a pause means: when it is true, onPause sends the
 * user to a login screen and closes both this host and SafeActivity's stored instance. The back
 * key, the Home path and the share screen lower the flag beforehand so their pause skips the
 * login; onResume raises it again. The tab-change listener moves the orange background and blue
 * text to the selected indicator.
 */
package john.safehide;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import john.safehide.pattern.LockPatternActivity;
import john.safehide.service.DetectorService;
import john.safehide.util.UtilService;

public class ApplicationTabActivity extends TabActivity {

	View unProtectTabView, protectTabView, shareTabView;
	TextView unProtectTabTextView, protectTabTextView, shareTabTextView;
	ImageView unProtectTabImageView, protectTabImageView, shareTabImageView;

	/**
	 * Set to this host in onCreate so other code can reach it.
	 */
	public static TabActivity tabActivity;
	Handler handler = new Handler();
	/**
	 * Calls AdBanner again; posted only when no network was found.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			AdBanner();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		TabHost tabHost = getTabHost();

		// Raised at start so a pause from then on leads to a login screen unless something lowers
		// the flag first.
		SafeActivity.isSafePassed = true;
		// Full width and equal weight 1 for each of the three tab indicators.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

		tabActivity = this;

		startService(new Intent(getBaseContext(), DetectorService.class));
		AdBanner();

		unProtectTabView = getLayoutInflater().inflate(
				R.layout.custom_tab_unprotected, tabHost, false);
		unProtectTabTextView = (TextView) unProtectTabView
				.findViewById(R.id.tabUnProtectText);
		unProtectTabImageView = (ImageView) unProtectTabView
				.findViewById(R.id.tabUnProtectImage);
		unProtectTabTextView.setTextColor(Color.BLUE);
		unProtectTabView.setLayoutParams(params);
		TabSpec unProtectSpec = tabHost.newTabSpec("UnProtected");
		unProtectSpec.setIndicator(unProtectTabView);
		Intent unProtectIntent = new Intent(this, ApplicationListActivity.class);
		unProtectSpec.setContent(unProtectIntent);

		protectTabView = getLayoutInflater().inflate(
				R.layout.custom_tab_protected, tabHost, false);
		protectTabTextView = (TextView) protectTabView
				.findViewById(R.id.tabProtectText);
		protectTabImageView = (ImageView) protectTabView
				.findViewById(R.id.tabProtectImage);
		protectTabView.setLayoutParams(params);
		TabSpec protectSpec = tabHost.newTabSpec("Protected");
		protectSpec.setIndicator(protectTabView);
		Intent protectIntent = new Intent(this,
				ApplicationProtectActivity.class);
		protectSpec.setContent(protectIntent);

		shareTabView = getLayoutInflater().inflate(R.layout.custom_tab_share,
				tabHost, false);
		shareTabTextView = (TextView) shareTabView
				.findViewById(R.id.tabShareText);
		shareTabImageView = (ImageView) shareTabView
				.findViewById(R.id.tabShareImage);
		shareTabView.setLayoutParams(params);
		TabSpec shareSpec = tabHost.newTabSpec("Share");
		shareSpec.setIndicator(shareTabView);
		Intent shareIntent = new Intent(this, ApplicationShareActivity.class);
		shareSpec.setContent(shareIntent);

		// Tabs are added in this order, which gives the indices the tab-change listener tests: 0
		// not in blockList, 1 in blockList, 2 share.
		tabHost.addTab(unProtectSpec);

		tabHost.addTab(protectSpec);

		tabHost.addTab(shareSpec);

		// Matches the first tab, selected by default when shown, before any tab change fires the
		// listener.
		unProtectTabView.setBackgroundResource(R.drawable.bottom_orenge);
		protectTabView.setBackgroundResource(R.drawable.bottom_transparent);
		shareTabView.setBackgroundResource(R.drawable.bottom_transparent);

		getTabHost().setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// Each branch sets all three indicators, so exactly one has the orange background
				// and blue text after any change.
				int currentTab = getTabHost().getCurrentTab();
				if (currentTab == 0) {
					unProtectTabView
							.setBackgroundResource(R.drawable.bottom_orenge);
					unProtectTabTextView.setTextColor(Color.BLUE);
					protectTabTextView.setTextColor(Color.BLACK);
					shareTabTextView.setTextColor(Color.BLACK);
					protectTabView
							.setBackgroundResource(R.drawable.bottom_transparent);
					shareTabView
							.setBackgroundResource(R.drawable.bottom_transparent);
				} else if (currentTab == 1) {
					protectTabTextView.setTextColor(Color.BLUE);
					unProtectTabTextView.setTextColor(Color.BLACK);
					shareTabTextView.setTextColor(Color.BLACK);
					unProtectTabView
							.setBackgroundResource(R.drawable.bottom_transparent);
					protectTabView
							.setBackgroundResource(R.drawable.bottom_orenge);
					shareTabView
							.setBackgroundResource(R.drawable.bottom_transparent);
				} else if (currentTab == 2) {
					shareTabTextView.setTextColor(Color.BLUE);
					protectTabTextView.setTextColor(Color.BLACK);
					unProtectTabTextView.setTextColor(Color.BLACK);
					unProtectTabView
							.setBackgroundResource(R.drawable.bottom_transparent);
					protectTabView
							.setBackgroundResource(R.drawable.bottom_transparent);
					shareTabView
							.setBackgroundResource(R.drawable.bottom_orenge);
				}

			}
		});

	}

	@Override
	protected void onPause() {
		Intent myIntent = null;
		// A true flag means an unexpected pause: the pattern screen in Login mode or LoginScreen
		// opens, chosen by SafeActivity.isPatternLogin, then SafeActivity's stored instance and
		// this host finish. A false flag marks an expected pause and is only reset to true, so it
		// excuses a single pause.
		if (SafeActivity.isSafePassed) {
			if (SafeActivity.isPatternLogin) {
				myIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN,
						null, getBaseContext(), LockPatternActivity.class);
				myIntent.putExtra("Mode", "Login");
				startActivity(myIntent);
			} else {
				myIntent = new Intent(getApplicationContext(),
						LoginScreen.class);

				startActivity(myIntent);
			}
			SafeActivity.safeActivity.finish();
			finish();
		} else {
			SafeActivity.isSafePassed = true;
		}
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Any back key event, press or release, lowers the flag so the pause caused by leaving
		// with back skips the login screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			SafeActivity.isSafePassed = false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onUserLeaveHint() {
		// Called before onPause when the user leaves by choice, for example with Home: finishes
		// both screens and lowers the flag, so the following onPause opens no login screen.
		if (SafeActivity.isSafePassed) {
			SafeActivity.isSafePassed = false;
			SafeActivity.safeActivity.finish();
			finish();

		}
		super.onUserLeaveHint();
	}

	@Override
	protected void onResume() {
		// Restores the lock for the next pause once this host is visible again.
		SafeActivity.isSafePassed = true;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The ad retry must not outlive this screen.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	public void AdBanner() {
		UtilService util = new UtilService();
		// Each call that finds a network adds a new AdView to the layout. Without one, it re-posts
		// runnable, which calls back here, so it keeps checking every 5 s until a network is found
		// or onDestroy removes the callback.
		if (util.isNetworkAvailable(getBaseContext())) {

			LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adViewLayoutTab);

			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adViewLayout.addView(adView);

		} else {
			// retry once the network may be back
			handler.postDelayed(runnable, 5000);
		}
	}

}
