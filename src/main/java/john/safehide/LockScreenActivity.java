package john.safehide;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shown over a protected app. The App Protect PIN sends the "passed" broadcast, so
 * ActivityStartingHandler lets that app through, and closes this screen. Back leaves for the home
 * screen instead of the locked app.
 */
public class LockScreenActivity extends Activity {

	TextView lockAppName;
	EditText lockPinText;
	Button lockOkButton;

	DatabaseHelper db;
	SQLiteDatabase sdb;

	String lockedPackageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_screen);

		lockedPackageName = getIntent().getStringExtra("locked package name");

		lockAppName = (TextView) findViewById(R.id.lockAppName);
		lockPinText = (EditText) findViewById(R.id.lockPinText);
		lockOkButton = (Button) findViewById(R.id.lockOkButton);

		String appName = lockedPackageName;
		try {
			PackageManager packageManager = getPackageManager();
			appName = packageManager.getApplicationInfo(lockedPackageName, 0)
					.loadLabel(packageManager).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		lockAppName.setText(appName + " is locked");

		try {
			db = new DatabaseHelper(getApplicationContext(), "safehide.db",
					null, 14);
			sdb = db.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		lockOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pin = lockPinText.getText().toString();
				Cursor cursor = sdb.rawQuery("select * from pass", null);
				boolean isRightPin = cursor.moveToFirst()
						&& cursor.getString(cursor.getColumnIndex("appspass"))
								.equals(pin);
				cursor.close();
				if (isRightPin) {
					// Explicit to this package: the receiver is not exported from Android 13 on.
					sendBroadcast(new Intent(
							"com.john.safehide.applicationpassedtest").putExtra(
							"com.john.safehide.extra.package.name",
							lockedPackageName).setPackage(getPackageName()));
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "Wrong PIN",
							Toast.LENGTH_SHORT).show();
					lockPinText.setText("");
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The locked app stays closed without the PIN, so Back goes to the home screen.
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);
		finish();
	}
}
