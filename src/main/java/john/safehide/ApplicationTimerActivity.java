/*
 * Edits a per-day blocking schedule for one app, found by the package name passed in the launching
 * intent, and stores it as one row of the blockListTimer table. onCreate loads that row into seven
 * on/off flags and seven From/To time pairs. fillViews repaints the day buttons and the selected
 * day's times from those fields, while onClick, the time picker listener and saveTimer change
 * them. Each change ends with a fillViews call so the screen follows the fields. The static
 * SafeActivity.isSafePassed flag decides whether a pause sends the user back to a login screen.
 */
package john.safehide;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import john.safehide.pattern.LockPatternActivity;
import john.safehide.util.UtilService;

public class ApplicationTimerActivity extends Activity implements View.OnClickListener {

	Button sunButton, monButton, tueButton, wedButton, thuButton, friButton,
			satButton, buttonFrom, buttonTo, cancelTimer, setTimer;

	TextView textViewFrom, textViewTo, textViewDay, timerTitle;

	LinearLayout sunLayout, monLayout, tueLayout, wedLayout, thuLayout,
			friLayout, satLayout;

	DatabaseHelper db;

	SQLiteDatabase sdb;

	/**
	 * Short day key, "Sun" to "Sat", that picks which day's times are shown and edited; fillViews,
	 * onClick, the picker listener and isBiggestFrom all compare against these exact strings.
	 */
	String selectedDay = "Sun";

	/**
	 * Filled from the intent extras in onCreate. The package name is the key of the blockListTimer
	 * row, and both stay empty if no extras arrive.
	 */
	String appName = "", appPackageName = "";

	/**
	 * Whether each day has a timer. With no stored row all seven start on with 00:00 to 00:00, so
	 * saving straight away stores "00:00,00:00" for every day.
	 */
	boolean sundayTimerStatus = true, mondayTimerStatus = true,
			tuesdayTimerStatus = true, wednesdayTimerStatus = true,
			thursdayTimerStatus = true, fridayTimerStatus = true,
			saturdayTimerStatus = true;

	/**
	 * Times in "HH:mm" form as built by convertTime; an empty string marks a day that was loaded
	 * as off.
	 */
	String sunFromTime = "00:00", monFromTime = "00:00",
			tueFromTime = "00:00", wedFromTime = "00:00",
			thuFromTime = "00:00", friFromTime = "00:00", satFromTime = "00:00";

	String sunToTime = "00:00", monToTime = "00:00", tueToTime = "00:00",
			wedToTime = "00:00", thuToTime = "00:00", friToTime = "00:00",
			satToTime = "00:00";

	/**
	 * Last time picked in either picker. The To picker opens at it, while the From button resets
	 * it to 00:00 first.
	 */
	private int hour;
	private int minute;

	/**
	 * Tells the shared time listener whether the open picker is for From (true) or To (false).
	 */
	boolean isButtomFrom = true;

	/**
	 * The runnable reruns AdBanner, which posts it again after 5 seconds while no network is
	 * found. It repeats until a banner is added or onDestroy removes it.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			AdBanner();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);
		// Marks the screen as reached through the lock, so a later pause asks for login again; see
		// onPause.
		SafeActivity.isSafePassed = true;

		sunButton = (Button) findViewById(R.id.sunButton);
		monButton = (Button) findViewById(R.id.monButton);
		tueButton = (Button) findViewById(R.id.tueButton);
		wedButton = (Button) findViewById(R.id.wedButton);
		thuButton = (Button) findViewById(R.id.thuButton);
		friButton = (Button) findViewById(R.id.friButton);
		satButton = (Button) findViewById(R.id.satButton);

		buttonFrom = (Button) findViewById(R.id.buttonFrom);
		buttonTo = (Button) findViewById(R.id.buttonTo);
		setTimer = (Button) findViewById(R.id.setTimer);
		cancelTimer = (Button) findViewById(R.id.cancelTimer);

		sunLayout = (LinearLayout) findViewById(R.id.sunLayout);
		monLayout = (LinearLayout) findViewById(R.id.monLayout);
		tueLayout = (LinearLayout) findViewById(R.id.tueLayout);
		wedLayout = (LinearLayout) findViewById(R.id.wedLayout);
		thuLayout = (LinearLayout) findViewById(R.id.thuLayout);
		friLayout = (LinearLayout) findViewById(R.id.friLayout);
		satLayout = (LinearLayout) findViewById(R.id.satLayout);

		// Sunday starts as the highlighted day, matching the initial selectedDay.
		sunLayout.setBackgroundResource(R.drawable.selected_layout);

		textViewFrom = (TextView) findViewById(R.id.textViewFrom);
		textViewTo = (TextView) findViewById(R.id.textViewTo);
		textViewDay = (TextView) findViewById(R.id.textViewDay);
		timerTitle = (TextView) findViewById(R.id.timerTitle);

		AdBanner();

		sunButton.setOnClickListener(this);
		monButton.setOnClickListener(this);
		tueButton.setOnClickListener(this);
		wedButton.setOnClickListener(this);
		thuButton.setOnClickListener(this);
		friButton.setOnClickListener(this);
		satButton.setOnClickListener(this);
		buttonFrom.setOnClickListener(this);
		buttonTo.setOnClickListener(this);
		setTimer.setOnClickListener(this);
		cancelTimer.setOnClickListener(this);

		// Missing extras throw here and are only logged, leaving appName and appPackageName empty.
		try {

			Bundle bundle = this.getIntent().getExtras();
			appName = bundle.getString("AppName");
			appPackageName = bundle.getString("PackageName");

		} catch (Exception e) {
			e.printStackTrace();
		}

		timerTitle.setText(appName);

		try {
			// Opens the shared database at schema version 14. The writable handle is kept in sdb
			// for the load below and for saveTimer, and the helper is closed in onDestroy.
			db = new DatabaseHelper(this.getApplicationContext(),
					"safehide.db", null, 14);
			sdb = db.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the first matching row is read. Each day column holds either an empty string for an
		// off day or "From,To", such as "09:00,17:30", which split(",") turns into the two times.
		Cursor cursor = sdb
				.rawQuery("select * from blockListTimer where apps=?",
						new String[] { String.valueOf(appPackageName) });

		// With no row, the field defaults stay in place: every day on, 00:00 to 00:00.
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();

			if (cursor.getString(cursor.getColumnIndex("sunday")).equals("")) {
				sundayTimerStatus = false;
				sunFromTime = "";
				sunToTime = "";
			} else {
				sundayTimerStatus = true;
				String strings[] = cursor.getString(
						cursor.getColumnIndex("sunday")).split(",");
				sunFromTime = strings[0];
				sunToTime = strings[1];
			}

			if (cursor.getString(cursor.getColumnIndex("monday")).equals("")) {
				mondayTimerStatus = false;
				monFromTime = "";
				monToTime = "";
			} else {
				mondayTimerStatus = true;
				String strings[] = cursor.getString(
						cursor.getColumnIndex("monday")).split(",");
				monFromTime = strings[0];
				monToTime = strings[1];
			}

			if (cursor.getString(cursor.getColumnIndex("tuesday")).equals("")) {
				tuesdayTimerStatus = false;
				tueFromTime = "";
				tueToTime = "";
			} else {
				tuesdayTimerStatus = true;
				String strings[] = cursor.getString(
						cursor.getColumnIndex("tuesday")).split(",");
				tueFromTime = strings[0];
				tueToTime = strings[1];
			}

			if (cursor.getString(cursor.getColumnIndex("wednesday")).equals("")) {
				wednesdayTimerStatus = false;
				wedFromTime = "";
				wedToTime = "";
			} else {
				wednesdayTimerStatus = true;
				String strings[] = cursor.getString(
						cursor.getColumnIndex("wednesday")).split(",");
				wedFromTime = strings[0];
				wedToTime = strings[1];
			}

			if (cursor.getString(cursor.getColumnIndex("thursday")).equals("")) {
				thursdayTimerStatus = false;
				thuFromTime = "";
				thuToTime = "";
			} else {
				thursdayTimerStatus = true;
				String strings[] = cursor.getString(
						cursor.getColumnIndex("thursday")).split(",");
				thuFromTime = strings[0];
				thuToTime = strings[1];
			}

			if (cursor.getString(cursor.getColumnIndex("friday")).equals("")) {
				fridayTimerStatus = false;
				friFromTime = "";
				friToTime = "";
			} else {
				fridayTimerStatus = true;
				String strings[] = cursor
						.getString(cursor.getColumnIndex("friday")).split(",");
				friFromTime = strings[0];
				friToTime = strings[1];
			}

			if (cursor.getString(cursor.getColumnIndex("saturday")).equals("")) {
				saturdayTimerStatus = false;
				satFromTime = "";
				satToTime = "";
			} else {
				saturdayTimerStatus = true;
				String strings[] = cursor.getString(
						cursor.getColumnIndex("saturday")).split(",");
				satFromTime = strings[0];
				satToTime = strings[1];
			}

		}
		cursor.close();

		// Paints the day buttons and Sunday's times from the state just loaded.
		fillViews();

	}

	/**
	 * Repaints from the fields only. Each day button gets border_round when its timer is on and
	 * border_round_unselect when it is off. Then the selected day's name, From and To are shown,
	 * and the From/To buttons are enabled only if that day is on. It changes no state, so callers
	 * set the fields first and call it last.
	 */
	private void fillViews() {
		if (sundayTimerStatus) {
			sunButton.setBackgroundResource(R.drawable.border_round);
		} else {
			sunButton.setBackgroundResource(R.drawable.border_round_unselect);
		}
		if (mondayTimerStatus) {
			monButton.setBackgroundResource(R.drawable.border_round);
		} else {
			monButton.setBackgroundResource(R.drawable.border_round_unselect);
		}
		if (tuesdayTimerStatus) {
			tueButton.setBackgroundResource(R.drawable.border_round);
		} else {
			tueButton.setBackgroundResource(R.drawable.border_round_unselect);
		}
		if (wednesdayTimerStatus) {
			wedButton.setBackgroundResource(R.drawable.border_round);
		} else {
			wedButton.setBackgroundResource(R.drawable.border_round_unselect);
		}
		if (thursdayTimerStatus) {
			thuButton.setBackgroundResource(R.drawable.border_round);
		} else {
			thuButton.setBackgroundResource(R.drawable.border_round_unselect);
		}
		if (fridayTimerStatus) {
			friButton.setBackgroundResource(R.drawable.border_round);
		} else {
			friButton.setBackgroundResource(R.drawable.border_round_unselect);
		}
		if (saturdayTimerStatus) {
			satButton.setBackgroundResource(R.drawable.border_round);
		} else {
			satButton.setBackgroundResource(R.drawable.border_round_unselect);
		}

		if (selectedDay.equals("Sun")) {
			textViewFrom.setText(sunFromTime);
			textViewDay.setText(selectedDay);
			textViewTo.setText(sunToTime);

			if (sundayTimerStatus) {
				enableButton(true);
			} else {
				enableButton(false);
			}

		} else if (selectedDay.equals("Mon")) {
			textViewFrom.setText(monFromTime);
			textViewDay.setText(selectedDay);
			textViewTo.setText(monToTime);

			if (mondayTimerStatus) {
				enableButton(true);
			} else {
				enableButton(false);
			}

		} else if (selectedDay.equals("Tue")) {
			textViewFrom.setText(tueFromTime);
			textViewDay.setText(selectedDay);
			textViewTo.setText(tueToTime);

			if (tuesdayTimerStatus) {
				enableButton(true);
			} else {
				enableButton(false);
			}

		} else if (selectedDay.equals("Wed")) {
			textViewFrom.setText(wedFromTime);
			textViewDay.setText(selectedDay);
			textViewTo.setText(wedToTime);

			if (wednesdayTimerStatus) {
				enableButton(true);
			} else {
				enableButton(false);
			}

		} else if (selectedDay.equals("Thu")) {
			textViewFrom.setText(thuFromTime);
			textViewDay.setText(selectedDay);
			textViewTo.setText(thuToTime);

			if (thursdayTimerStatus) {
				enableButton(true);
			} else {
				enableButton(false);
			}

		} else if (selectedDay.equals("Fri")) {
			textViewFrom.setText(friFromTime);
			textViewDay.setText(selectedDay);
			textViewTo.setText(friToTime);

			if (fridayTimerStatus) {
				enableButton(true);
			} else {
				enableButton(false);
			}

		} else if (selectedDay.equals("Sat")) {
			textViewFrom.setText(satFromTime);
			textViewDay.setText(selectedDay);
			textViewTo.setText(satToTime);

			if (saturdayTimerStatus) {
				enableButton(true);
			} else {
				enableButton(false);
			}

		}
	}

	/**
	 * Off days disable both time buttons and tint their text red (#df0024); on days enable them
	 * with blue text (#0099cc).
	 */
	private void enableButton(boolean enabled) {
		if (enabled) {
			buttonFrom.setEnabled(true);
			buttonTo.setEnabled(true);
			buttonFrom.setTextColor(Color.parseColor("#0099cc"));
			buttonTo.setTextColor(Color.parseColor("#0099cc"));
		} else {
			buttonFrom.setEnabled(false);
			buttonTo.setEnabled(false);
			buttonFrom.setTextColor(Color.parseColor("#df0024"));
			buttonTo.setTextColor(Color.parseColor("#df0024"));
		}
	}

	/**
	 * Day buttons work in two steps. Tapping a day that is not selected only selects it and moves
	 * the highlight to its layout, and tapping the selected day again flips its on/off flag. For
	 * example, with Sun selected, tapping Mon selects Monday, and tapping Mon again turns Monday
	 * off.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.sunButton) {

			if (selectedDay.equals("Sun")) {
				sundayTimerStatus = !sundayTimerStatus;
			} else {
				selectedDay = "Sun";

				// Clears the highlight from all seven layouts before the new one is set, so only
				// one stays highlighted.
				removeLayoutFocus();

				sunLayout.setBackgroundResource(R.drawable.selected_layout);
			}

			fillViews();

		} else if (v.getId() == R.id.monButton) {

			if (selectedDay.equals("Mon")) {
				mondayTimerStatus = !mondayTimerStatus;
			} else {
				selectedDay = "Mon";

				removeLayoutFocus();

				monLayout.setBackgroundResource(R.drawable.selected_layout);
			}

			fillViews();

		} else if (v.getId() == R.id.tueButton) {

			if (selectedDay.equals("Tue")) {
				tuesdayTimerStatus = !tuesdayTimerStatus;
			} else {
				selectedDay = "Tue";

				removeLayoutFocus();

				tueLayout.setBackgroundResource(R.drawable.selected_layout);
			}

			fillViews();

		} else if (v.getId() == R.id.wedButton) {

			if (selectedDay.equals("Wed")) {
				wednesdayTimerStatus = !wednesdayTimerStatus;
			} else {
				selectedDay = "Wed";

				removeLayoutFocus();

				wedLayout.setBackgroundResource(R.drawable.selected_layout);
			}

			fillViews();

		} else if (v.getId() == R.id.thuButton) {

			if (selectedDay.equals("Thu")) {
				thursdayTimerStatus = !thursdayTimerStatus;
			} else {
				selectedDay = "Thu";

				removeLayoutFocus();

				thuLayout.setBackgroundResource(R.drawable.selected_layout);
			}

			fillViews();

		} else if (v.getId() == R.id.friButton) {

			if (selectedDay.equals("Fri")) {
				fridayTimerStatus = !fridayTimerStatus;
			} else {
				selectedDay = "Fri";

				removeLayoutFocus();

				friLayout.setBackgroundResource(R.drawable.selected_layout);
			}

			fillViews();

		} else if (v.getId() == R.id.satButton) {

			if (selectedDay.equals("Sat")) {
				saturdayTimerStatus = !saturdayTimerStatus;
			} else {
				selectedDay = "Sat";

				removeLayoutFocus();

				satLayout.setBackgroundResource(R.drawable.selected_layout);
			}

			fillViews();

		} else if (v.getId() == R.id.buttonFrom) {

			// From always opens at 00:00; the listener then copies the picked time into both From
			// and To.
			isButtomFrom = true;
			hour = 0;
			minute = 0;

			// The picker shows a 12-hour clock but still reports hours 0 to 23 to the listener.
			TimePickerDialog mTimePicker = new TimePickerDialog(this,
					timePickerListener, hour, minute, false);
			mTimePicker.show();

		} else if (v.getId() == R.id.buttonTo) {

			// The To picker opens at the last picked time, which is the From time just chosen when
			// From was set first.
			isButtomFrom = false;

			TimePickerDialog mTimePicker = new TimePickerDialog(this,
					timePickerListener, hour, minute, false);
			mTimePicker.show();

		} else if (v.getId() == R.id.setTimer) {

			saveTimer();

		} else if (v.getId() == R.id.cancelTimer) {

			// Clearing the flag before finish keeps the coming onPause from sending the user to
			// login; onPause then sets it back to true.
			SafeActivity.isSafePassed = false;

			finish();

		}

	}

	/**
	 * Clears the highlight on every day layout; callers then set selected_layout on one of them.
	 */
	private void removeLayoutFocus() {
		sunLayout.setBackgroundColor(Color.TRANSPARENT);
		monLayout.setBackgroundColor(Color.TRANSPARENT);
		tueLayout.setBackgroundColor(Color.TRANSPARENT);
		wedLayout.setBackgroundColor(Color.TRANSPARENT);
		thuLayout.setBackgroundColor(Color.TRANSPARENT);
		friLayout.setBackgroundColor(Color.TRANSPARENT);
		satLayout.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Builds one "From,To" string per day that is on and leaves off days as empty strings, the
	 * same format onCreate parses. Blank times of an on day become 00:00. So a day loaded as off
	 * and then switched on saves as "00:00,00:00".
	 */
	private void saveTimer() {
		String sunday = "", monday = "", tuesday = "", wednesday = "", thursday = "", friday = "", saturday = "";

		if (sundayTimerStatus) {
			if (sunFromTime.equals("")) {
				sunFromTime = "00:00";
			}
			if (sunToTime.equals("")) {
				sunToTime = "00:00";
			}
			sunday = sunFromTime + "," + sunToTime;
		}

		if (mondayTimerStatus) {
			if (monFromTime.equals("")) {
				monFromTime = "00:00";
			}
			if (monToTime.equals("")) {
				monToTime = "00:00";
			}
			monday = monFromTime + "," + monToTime;
		}

		if (tuesdayTimerStatus) {
			if (tueFromTime.equals("")) {
				tueFromTime = "00:00";
			}
			if (tueToTime.equals("")) {
				tueToTime = "00:00";
			}
			tuesday = tueFromTime + "," + tueToTime;
		}

		if (wednesdayTimerStatus) {
			if (wedFromTime.equals("")) {
				wedFromTime = "00:00";
			}
			if (wedToTime.equals("")) {
				wedToTime = "00:00";
			}
			wednesday = wedFromTime + "," + wedToTime;
		}

		if (thursdayTimerStatus) {
			if (thuFromTime.equals("")) {
				thuFromTime = "00:00";
			}
			if (thuToTime.equals("")) {
				thuToTime = "00:00";
			}
			thursday = thuFromTime + "," + thuToTime;
		}

		if (fridayTimerStatus) {
			if (friFromTime.equals("")) {
				friFromTime = "00:00";
			}
			if (friToTime.equals("")) {
				friToTime = "00:00";
			}
			friday = friFromTime + "," + friToTime;
		}

		if (saturdayTimerStatus) {
			if (satFromTime.equals("")) {
				satFromTime = "00:00";
			}
			if (satToTime.equals("")) {
				satToTime = "00:00";
			}
			saturday = satFromTime + "," + satToTime;
		}

		ContentValues values = new ContentValues();
		values.put("apps", appPackageName);
		values.put("sunday", sunday);
		values.put("monday", monday);
		values.put("tuesday", tuesday);
		values.put("wednesday", wednesday);
		values.put("thursday", thursday);
		values.put("friday", friday);
		values.put("saturday", saturday);

		// Deleting before inserting makes a save replace this package's earlier row instead of
		// adding a second one.
		sdb.delete("blockListTimer", "apps=?",
				new String[] { String.valueOf(appPackageName) });
		sdb.insert("blockListTimer", null, values);

		Toast.makeText(getBaseContext(),
				appName + " Timer Created successfully", Toast.LENGTH_SHORT)
				.show();

		// As with cancel, the flag is cleared so finishing does not trigger the login in onPause.
		SafeActivity.isSafePassed = false;
		finish();
	}

	/**
	 * Handles both pickers. A From pick sets From and To to the same time, so To must be picked
	 * afterwards. A To pick is kept only if isBiggestFrom finds it after the day's From; otherwise
	 * a toast is shown and To keeps its old value. For example, with From 22:00, a To of 21:00 is
	 * rejected, so a window cannot run past midnight.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {

			String time = convertTime(selectedHour, selectedMinute);

			// Remembered so the next To picker opens at this time.
			hour = selectedHour;
			minute = selectedMinute;

			if (isButtomFrom) {
				if (selectedDay.equals("Sun")) {
					sunFromTime = time;
					sunToTime = time;
				} else if (selectedDay.equals("Mon")) {
					monFromTime = time;
					monToTime = time;
				} else if (selectedDay.equals("Tue")) {
					tueFromTime = time;
					tueToTime = time;
				} else if (selectedDay.equals("Wed")) {
					wedFromTime = time;
					wedToTime = time;
				} else if (selectedDay.equals("Thu")) {
					thuFromTime = time;
					thuToTime = time;
				} else if (selectedDay.equals("Fri")) {
					friFromTime = time;
					friToTime = time;
				} else if (selectedDay.equals("Sat")) {
					satFromTime = time;
					satToTime = time;
				}
			} else {

				if (selectedDay.equals("Sun")) {

					if (isBiggestFrom(selectedHour, selectedMinute, selectedDay)) {

						sunToTime = time;

					} else {
						Toast.makeText(getBaseContext(),
								"To time must be greater than from time",
								Toast.LENGTH_SHORT).show();
					}

				} else if (selectedDay.equals("Mon")) {

					if (isBiggestFrom(selectedHour, selectedMinute, selectedDay)) {

						monToTime = time;

					} else {
						Toast.makeText(getBaseContext(),
								"To time must be greater than from time",
								Toast.LENGTH_SHORT).show();
					}

				} else if (selectedDay.equals("Tue")) {

					if (isBiggestFrom(selectedHour, selectedMinute, selectedDay)) {

						tueToTime = time;

					} else {
						Toast.makeText(getBaseContext(),
								"To time must be greater than from time",
								Toast.LENGTH_SHORT).show();
					}

				} else if (selectedDay.equals("Wed")) {

					if (isBiggestFrom(selectedHour, selectedMinute, selectedDay)) {

						wedToTime = time;

					} else {
						Toast.makeText(getBaseContext(),
								"To time must be greater than from time",
								Toast.LENGTH_SHORT).show();
					}

				} else if (selectedDay.equals("Thu")) {

					if (isBiggestFrom(selectedHour, selectedMinute, selectedDay)) {

						thuToTime = time;

					} else {
						Toast.makeText(getBaseContext(),
								"To time must be greater than from time",
								Toast.LENGTH_SHORT).show();
					}

				} else if (selectedDay.equals("Fri")) {

					if (isBiggestFrom(selectedHour, selectedMinute, selectedDay)) {

						friToTime = time;

					} else {
						Toast.makeText(getBaseContext(),
								"To time must be greater than from time",
								Toast.LENGTH_SHORT).show();
					}

				} else if (selectedDay.equals("Sat")) {

					if (isBiggestFrom(selectedHour, selectedMinute, selectedDay)) {

						satToTime = time;

					} else {
						Toast.makeText(getBaseContext(),
								"To time must be greater than from time",
								Toast.LENGTH_SHORT).show();
					}

				}

			}

			// Repaints so the new time shows at once.
			fillViews();

		}
	};

	/**
	 * Returns true only when the picked time is strictly after the given day's From time. With
	 * From 09:30, a pick of 09:31 gives true, while 09:30 and 08:59 give false. The From time must
	 * be in "HH:mm" form; a blank one (a day that was saved off) counts as 00:00, as saveTimer
	 * stores it.
	 */
	protected boolean isBiggestFrom(int selectedHour, int selectedMinute,
			String day) {
		boolean isBigger = true;
		// If day matches none of the seven keys, From stays 00:00, so any time after midnight
		// passes.
		int fromHour = 0, fromMinutes = 0;

		if (day.equals("Sun")) {
			String strings[] = (sunFromTime.equals("") ? "00:00" : sunFromTime).split(":");
			fromHour = Integer.parseInt(strings[0]);
			fromMinutes = Integer.parseInt(strings[1]);
		} else if (day.equals("Mon")) {
			String strings[] = (monFromTime.equals("") ? "00:00" : monFromTime).split(":");
			fromHour = Integer.parseInt(strings[0]);
			fromMinutes = Integer.parseInt(strings[1]);
		} else if (day.equals("Tue")) {
			String strings[] = (tueFromTime.equals("") ? "00:00" : tueFromTime).split(":");
			fromHour = Integer.parseInt(strings[0]);
			fromMinutes = Integer.parseInt(strings[1]);
		} else if (day.equals("Wed")) {
			String strings[] = (wedFromTime.equals("") ? "00:00" : wedFromTime).split(":");
			fromHour = Integer.parseInt(strings[0]);
			fromMinutes = Integer.parseInt(strings[1]);
		} else if (day.equals("Thu")) {
			String strings[] = (thuFromTime.equals("") ? "00:00" : thuFromTime).split(":");
			fromHour = Integer.parseInt(strings[0]);
			fromMinutes = Integer.parseInt(strings[1]);
		} else if (day.equals("Fri")) {
			String strings[] = (friFromTime.equals("") ? "00:00" : friFromTime).split(":");
			fromHour = Integer.parseInt(strings[0]);
			fromMinutes = Integer.parseInt(strings[1]);
		} else if (day.equals("Sat")) {
			String strings[] = (satFromTime.equals("") ? "00:00" : satFromTime).split(":");
			fromHour = Integer.parseInt(strings[0]);
			fromMinutes = Integer.parseInt(strings[1]);
		}

		// Hours decide first, and minutes are compared only when the hours tie.
		if (selectedHour > fromHour) {
			isBigger = true;
		} else if (selectedHour == fromHour) {
			if (selectedMinute > fromMinutes) {
				isBigger = true;
			} else {
				isBigger = false;
			}
		} else {
			isBigger = false;
		}

		return isBigger;
	}

	/**
	 * While isSafePassed is true, any pause relocks, such as another app coming forward. The user
	 * is sent to the pattern screen in login mode when pattern login is on, or to LoginScreen
	 * otherwise. Then this screen, SafeActivity's instance and the tab activity are finished.
	 * Paths that leave on purpose clear the flag first, and the else branch sets it back to true
	 * for the next time.
	 */
	@Override
	protected void onPause() {
		if (SafeActivity.isSafePassed) {
			if (SafeActivity.isPatternLogin) {
				Intent intent = new Intent(
						LockPatternActivity.ACTION_COMPARE_PATTERN, null,
						getBaseContext(), LockPatternActivity.class);
				intent.putExtra("Mode", "Login");
				startActivity(intent);
			} else {
				Intent intent = new Intent(getApplicationContext(),
						LoginScreen.class);
				startActivity(intent);
			}
			SafeActivity.safeActivity.finish();
			ApplicationTabActivity.tabActivity.finish();
			finish();
		} else {
			SafeActivity.isSafePassed = true;
		}
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back clears the flag so the pause from leaving does not relock.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			SafeActivity.isSafePassed = false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onUserLeaveHint() {
		// When the user leaves by choice, such as by pressing Home, the screens are finished and
		// the flag is cleared. onUserLeaveHint comes before onPause, so that pause takes the else
		// branch and opens no login screen.
		if (SafeActivity.isSafePassed) {
			SafeActivity.isSafePassed = false;
			SafeActivity.safeActivity.finish();
			ApplicationTabActivity.tabActivity.finish();
			finish();
		}
		super.onUserLeaveHint();
	}

	@Override
	protected void onResume() {
		// Coming back to the front re-arms the relock for the next pause.
		SafeActivity.isSafePassed = true;
		super.onResume();
	}

	/**
	 * The ad retry stops and the database closes with the screen.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		db.close();
		super.onDestroy();
	}

	/**
	 * Zero-pads both parts to two digits: (7, 5) gives "07:05" and (13, 45) gives "13:45". This is
	 * the "HH:mm" form that isBiggestFrom and onCreate split.
	 */
	private String convertTime(int hours, int mins) {
		String hourString, minuteString;
		if (hours < 10) {
			hourString = "0" + String.valueOf(hours);
		} else {
			hourString = String.valueOf(hours);
		}
		if (mins < 10) {
			minuteString = "0" + String.valueOf(mins);
		} else {
			minuteString = String.valueOf(mins);
		}

		return new StringBuilder().append(hourString).append(':')
				.append(minuteString).toString();
	}

	/**
	 * Adds a smart-size banner ad to the timer layout when UtilService reports a network;
	 * otherwise it schedules itself again through runnable. It is called from onCreate and from
	 * runnable.
	 */
	public void AdBanner() {

		if (new UtilService().isNetworkAvailable(getBaseContext())) {
			LinearLayout ad_layout;

			ad_layout = (LinearLayout) findViewById(R.id.adViewLayoutTimer);
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			ad_layout.addView(adView);
		} else {
			// retry once the network may be back
			handler.postDelayed(runnable, 5000);
		}

	}
}
