/*
 * Drives the safe's app-locker features from the user's side: the App Protect PIN dialogs, the
 * tabs that protect, unprotect and share installed apps, the weekly timer of a protected app, and
 * the lock screen that the detector service opens. Each test reaches the safe through enterSafe()
 * or openTabs(), adds fake packages through the shadow package manager, and checks screens, toasts
 * and started intents together with the rows of the pass, blockList and blockListTimer tables.
 * realTabs() and restore() wrap every test: they swap a static feature flag and save and put back
 * the default time zone and locale, which the lock-screen test changes for the whole JVM.
 */
package john.safehide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import john.safehide.service.ActivityStartingHandler;
import john.safehide.service.DetectorService;
import john.safehide.util.TransparentProgressDialog;

/** App Protect PIN, the app locker's tabs, the timer and the lock of protected apps. */
@Config(shadows = { RealTabHost.class, RealTabSpec.class, RealTabActivity.class })
public class AppLockerTest extends AppDriver {

	// The application context that install(), inFront() and the broadcast in the lock-screen test
	// use for the package manager, the files directory and system services.
	private final Context app = RuntimeEnvironment.getApplication();
	// Holds the static FEATURE_FLAGS as it was before the test, so restore() can put it back and
	// the fake does not reach later tests in the same JVM.
	private Object flags;
	// The JVM-wide defaults are saved because lockScreenGuardsProtectedAppsOutsideTheirWindow
	// replaces both, and they would otherwise carry over into later tests.
	private TimeZone zone;
	private Locale locale;

	@Before
	public void realTabs() {
		// An SDK 35 flag that NPEs when a TabActivity starts its tab activities under Robolectric.
		flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		// The fake is built around a real FeatureFlagsImpl, and only the one flag set on the next
		// line is given a value here.
		FakeFeatureFlagsImpl fake = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		fake.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", fake);
		zone = TimeZone.getDefault();
		locale = Locale.getDefault();
	}

	@After
	public void restore() {
		// An @After method also runs when the test failed, so the flag, time zone and locale come
		// back even after a failed assertion.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	@Test
	public void appProtectPinIsCreatedEnteredAndChanged() {
		Activity safe = enterSafe();

		tap(safe.findViewById(R.id.buttonAppPin));
		// The creation dialog has exactly two fields, PIN and confirmation, because okDialog
		// asserts the field count; both left empty are refused first.
		okDialog("", "");
		assertEquals("PIN Should not be empty", toast());
		okDialog("1111", "2222");
		assertEquals("PIN and Confirm PIN does not Match, try again", toast());
		okDialog("5678", "5678");
		// Only a matching pair is stored, in the appspass column of the pass table, and the safe
		// then starts the tabs screen that follow() opens.
		assertEquals("5678", value("pass", "appspass"));
		Activity tabs = follow(safe);
		assertEquals(ApplicationTabActivity.class, tabs.getClass());
		// Home leaves the app, so logging in again goes through the PIN pad, and the safe's label
		// now offers a change because a PIN exists.
		home(tabs);
		safe = login("1234");
		assertEquals("Change App Protect PIN", ((TextView) safe.findViewById(R.id.textViewAppPin)).getText());

		tap(safe.findViewById(R.id.buttonAppsOn));
		// The button that opens the tabs asks for a single field; a wrong PIN gives a toast and
		// nothing is started.
		okDialog("1111");
		assertEquals("Wrong PIN,try again", toast());
		assertNull(nextStarted());
		okDialog("5678");
		// nextStarted() takes the intent off the started queue without opening it, so the safe
		// stays the screen in front for the change dialog below.
		assertEquals(ApplicationTabActivity.class.getName(), nextStarted().getComponent().getClassName());

		tap(safe.findViewById(R.id.textViewAppPin));
		// The change dialog has three fields (old, new, confirm). The first try gives matching new
		// PINs, so its toast can come only from the old-PIN check.
		okDialog("1111", "4321", "4321");
		assertEquals("Wrong Old PIN", toast());
		// With the right old PIN but a confirmation that differs, the mismatch is reported and
		// appspass keeps 5678.
		okDialog("5678", "4321", "1234");
		assertEquals("New PIN and Confirm PIN does not Match", toast());
		okDialog("5678", "4321", "4321");
		assertEquals("PIN Changed Successfully", toast());
		assertEquals("4321", value("pass", "appspass"));
	}

	@Test
	public void tapsProtectAndUnprotectApps() throws Exception {
		install("com.example.alpha", "Alpha");
		install("com.example.beta", "Beta");
		ApplicationTabActivity tabs = openTabs();

		// The app's own package shows as "Safe Hide" next to the two installed apps, and names()
		// reads only the rows that are laid out.
		ListView unprotected = list(tabs, R.id.listApps);
		assertEquals(Arrays.asList("Alpha", "Beta", "Safe Hide"), names(unprotected));
		// Alpha tapped twice and Beta once, all within the rows' delay (their slide runs on)
		unprotected.getChildAt(0).performClick();
		unprotected.getChildAt(0).performClick();
		unprotected.getChildAt(1).performClick();
		// Right after the taps nothing is written yet, because each row's change waits for the
		// row's delay to run out.
		assertNull(value("blockList", "apps"));
		// After 500 ms the table holds two rows, one for Alpha and one for Beta. Alpha's second
		// tap added no third row, and both apps have left the unprotected list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(2, count("blockList"));
		assertEquals(Arrays.asList("Safe Hide"), names(unprotected));

		// Tab index 1 is the protected list, and tab 0 is the unprotected one.
		tap(tabs.getTabWidget().getChildTabViewAt(1));
		ListView protectedApps = list(tabs, R.id.listAppsProtect);
		assertEquals(Arrays.asList("Alpha", "Beta"), names(protectedApps));
		// A timer row is added for Alpha so that unprotecting Alpha can be seen to remove that
		// app's timer as well.
		insert("blockListTimer", "apps", "com.example.alpha");
		tap(protectedApps.getChildAt(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// value() reads the first row, so Beta being first while blockListTimer is empty shows
		// that Alpha's rows are gone from both tables.
		assertEquals("com.example.beta", value("blockList", "apps"));
		assertNull(value("blockListTimer", "apps"));
		tap(tabs.getTabWidget().getChildTabViewAt(0));
		assertEquals(Arrays.asList("Alpha", "Safe Hide"), names(list(tabs, R.id.listApps)));

		// Tabs switched to and fro before their lists have loaded: each load takes its own
		// spinner away.
		List<Runnable> loads = new ArrayList<Runnable>();
		// setUpPhone() runs AsyncTasks inline. Here they are only queued, so the three loads from
		// the tab switches are all still pending when they run one after another below.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		tap(tabs.getTabWidget().getChildTabViewAt(1));
		tap(tabs.getTabWidget().getChildTabViewAt(0));
		tap(tabs.getTabWidget().getChildTabViewAt(1));
		for (Runnable load : loads) {
			load.run();
		}
		idle();
		// Every spinner that was shown must be dismissed by now; a load that took away a spinner
		// other than its own would leave one showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof TransparentProgressDialog && dialog.isShowing());
		}
		// After the back-and-forth the current tab is the protected list again, and it shows Beta.
		assertEquals(Arrays.asList("Beta"), names(list(tabs, R.id.listAppsProtect)));
	}

	@Test
	public void shareCopiesTheCheckedAppsApks() throws Exception {
		install("com.example.alpha", "Alpha");
		install("com.example.beta", "Beta");
		install("com.example.gamma", "Gamma");
		ApplicationTabActivity tabs = openTabs();
		// Tab index 2 is the share list, whose rows carry a check box.
		tap(tabs.getTabWidget().getChildTabViewAt(2));
		ListView share = list(tabs, R.id.listAppsShare);
		// The share button lives in the tab's embedded activity, not in the tab host, so it is
		// found through the local activity manager.
		View shareButton = tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.shareButton);

		// With nothing checked the share is refused and no send intent is started.
		tap(shareButton);
		assertEquals("Select atleast one app to share", toast());
		assertNull(nextStarted());

		// Rows 0 and 2 are Alpha and Gamma; the expected streams below name exactly those two.
		tap(share.getChildAt(0).findViewById(R.id.shareAppCheck));
		tap(share.getChildAt(2).findViewById(R.id.shareAppCheck));
		tap(shareButton);
		Intent sent = nextStarted();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		// The copies go under the external storage root that setUpPhone() points at SDCARD, in
		// "Safe Hide/Apk Files", each named after its package.
		File folder = new File(SDCARD, "Safe Hide/Apk Files");
		File alpha = new File(folder, "com.example.alpha.apk"), gamma = new File(folder, "com.example.gamma.apk");
		// Compared as sets, because the test does not depend on the order of the streams.
		assertEquals(new HashSet<Uri>(Arrays.asList(Uri.fromFile(alpha), Uri.fromFile(gamma))),
				new HashSet<Uri>(sent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
		// install() writes the package name as the APK's bytes, so reading that text back from
		// Gamma's copy shows the file content was copied, not just created.
		assertEquals("com.example.gamma", new String(Files.readAllBytes(gamma.toPath())));
	}

	@Test
	public void timerSavesTheWeekAsOneRow() throws Exception {
		install("com.example.alpha", "Alpha");
		// Alpha is protected before the tabs open, so it is the first row of the protected tab
		// that openTimer() long-presses.
		insert("blockList", "apps", "com.example.alpha");
		ApplicationTabActivity tabs = openTabs();
		tap(tabs.getTabWidget().getChildTabViewAt(1));
		Activity timer = openTimer(tabs);
		assertEquals("Alpha", ((TextView) timer.findViewById(R.id.timerTitle)).getText().toString());

		tap(timer.findViewById(R.id.sunButton));
		tap(timer.findViewById(R.id.monButton));
		pickTime(timer, R.id.buttonFrom, 9, 30);
		// A To time equal to the From time is refused with the toast.
		pickTime(timer, R.id.buttonTo, 9, 30);
		assertEquals("To time must be greater than from time", toast());
		assertEquals("09:30", ((TextView) timer.findViewById(R.id.textViewTo)).getText().toString());
		// Minutes are zero-padded in the saved value: 17:05 is stored as "17:05".
		pickTime(timer, R.id.buttonTo, 17, 5);
		tap(timer.findViewById(R.id.setTimer));
		assertEquals("Alpha Timer Created successfully", toast());
		assertTrue(timer.isFinishing());
		close(timer, tabs);
		// One row flattened: the package, then one "from,to" value per day. Sunday was saved as an
		// empty string, Monday holds the window, and the five other days hold "00:00,00:00".
		List<String> week = Arrays.asList("com.example.alpha", "", "09:30,17:05", "00:00,00:00", "00:00,00:00", "00:00,00:00", "00:00,00:00", "00:00,00:00");
		assertEquals(week, timerRows());

		// Opened again, the timer shows the saved week; Sunday, saved off, is switched on and
		// its To picked before any From, which counts as 00:00. Saving keeps the one row.
		timer = openTimer(tabs);
		assertEquals("", ((TextView) timer.findViewById(R.id.textViewTo)).getText().toString());
		tap(timer.findViewById(R.id.sunButton));
		pickTime(timer, R.id.buttonTo, 8, 0);
		tap(timer.findViewById(R.id.setTimer));
		close(timer, tabs);
		// Index 1 is Sunday's value. Because timerRows() flattens every row, a second row would
		// add eight more values and break the equality, so the save kept a single row.
		week.set(1, "00:00,08:00");
		assertEquals(week, timerRows());
	}

	/** A long press on the first protected app opens its timer. */
	private Activity openTimer(ApplicationTabActivity tabs) {
		// A long press, like the taps, takes effect only after the row's delay, hence the 500 ms
		// advance before the started intent is read.
		list(tabs, R.id.listAppsProtect).getChildAt(0).performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent intent = nextStarted();
		assertEquals(ApplicationTimerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("com.example.alpha", intent.getStringExtra("PackageName"));
		return open(intent, tabs);
	}

	/** All values of blockListTimer, row after row. */
	private List<String> timerRows() {
		// select * returns columns in table order, and the loop appends every column of every row
		// into one list.
		Cursor cursor = db().rawQuery("select * from blockListTimer", null);
		List<String> values = new ArrayList<String>();
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				values.add(cursor.getString(i));
			}
		}
		cursor.close();
		return values;
	}

	@Test
	public void lockScreenGuardsProtectedAppsOutsideTheirWindow() throws Exception {
		// Local time is set to about noon, so the windows below never cross a day's edge; the
		// phone is set to German, whose weekday names are not the columns' names.
		Locale.setDefault(Locale.GERMANY);
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The offset is noon minus the current UTC time of day, so local time is about 12:00. At
		// 03:20 UTC it is 12 h − 200 min = 8 h 40 min; at 20:00 UTC it is −8 h.
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * DateUtils.HOUR_IN_MILLIS - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE)) * DateUtils.MINUTE_IN_MILLIS), "Noon"));
		// DAY_OF_WEEK counts from 1 for Sunday, so subtracting 1 indexes the English column names,
		// whatever the German locale would call the day.
		String today = new String[] { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday" }[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
		for (String name : new String[] { "alpha", "beta", "gamma" }) {
			install("com.example." + name, name);
			insert("blockList", "apps", "com.example." + name);
		}
		// Beta's window, 11:00–13:00, contains the local noon; Gamma's, 09:00–10:00, does not;
		// Alpha has no timer row. The checks below expect Alpha and Gamma locked and Beta let
		// through.
		insert("blockListTimer", "apps", "com.example.beta", today, "11:00,13:00");
		insert("blockListTimer", "apps", "com.example.gamma", today, "09:00,10:00");
		// The tabs screen starts the detector service, here on a phone before Android 13, where
		// the pass receiver is exported; the user then leaves for the other apps.
		ApplicationTabActivity tabs = openTabs();
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is lowered only while the service is created and started, and is set back at
		// once, so the rest of the test runs at the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
		// The service is the one the tabs screen started. It is built from that intent and
		// receives one start command.
		Robolectric.buildService(DetectorService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		home(tabs);

		Intent locked = inFront("com.example.alpha");
		// The count taken after the first check is the baseline that the last line of the test
		// compares against.
		int open = openByDetector();
		assertEquals(LockScreenActivity.class.getName(), locked.getComponent().getClassName());
		// The lock screen is started with FLAG_ACTIVITY_NEW_TASK, because it is started from the
		// service, outside any activity.
		assertTrue((locked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("com.example.alpha", locked.getStringExtra("locked package name"));
		assertEquals("com.example.alpha.Main", locked.getStringExtra("locked activity name"));
		Activity lock = start(LockScreenActivity.class, locked);
		// With the app's own lock screen in front, the detector starts nothing.
		assertNull(inFront(app.getPackageName()));
		assertEquals("alpha is locked", ((TextView) lock.findViewById(R.id.lockAppName)).getText().toString());
		EditText pin = (EditText) lock.findViewById(R.id.lockPinText);
		pin.setText("1111");
		tap(lock.findViewById(R.id.lockOkButton));
		assertEquals("Wrong PIN", toast());
		// A wrong PIN clears the field and leaves the lock screen open.
		assertEquals("", pin.getText().toString());
		assertFalse(lock.isFinishing());
		// Nothing was let through, nor by another app's pass broadcast: back in Alpha, the user
		// meets a new lock screen.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(app.getPackageManager()).installPackage(other);
		// The broadcast is sent from a context of the other package, carrying Alpha's package name
		// as the passed app.
		app.createPackageContext("com.example.other", 0).sendBroadcast(new Intent("com.john.safehide.applicationpassedtest")
				.putExtra("com.john.safehide.extra.package.name", "com.example.alpha"));
		locked = inFront("com.example.alpha");
		assertEquals("com.example.alpha", locked.getStringExtra("locked package name"));
		lock = start(LockScreenActivity.class, locked);
		// Only the lock screen needs to be in front here; what the detector starts is not checked.
		inFront(app.getPackageName());
		pin = (EditText) lock.findViewById(R.id.lockPinText);
		// 5678 is the App Protect PIN that openTabs() created.
		pin.setText("5678");
		tap(lock.findViewById(R.id.lockOkButton));
		assertTrue(lock.isFinishing());
		close(lock, null);
		// After the right PIN, Alpha in front again starts no lock screen.
		assertNull(inFront("com.example.alpha"));

		assertNull(inFront("com.example.beta"));
		assertEquals("com.example.gamma", inFront("com.example.gamma").getStringExtra("locked package name"));
		// each check closes what it opened
		assertEquals(open, openByDetector());
	}

	/** How many cursors and database connections that the detector's checks made are open. */
	private static int openByDetector() {
		int open = 0;
		// Each recorded close-guard error whose stack passes through ActivityStartingHandler
		// counts once; the break keeps a stack with several such frames from counting twice.
		for (Throwable leak : ShadowCloseGuard.getErrors()) {
			for (StackTraceElement frame : leak.getStackTrace()) {
				if (frame.getClassName().equals(ActivityStartingHandler.class.getName())) {
					open++;
					break;
				}
			}
		}
		return open;
	}

	/** Puts an app's task in front and lets the detector look once; returns what it started. */
	private Intent inFront(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Other apps' top activity is packageName + ".Main", the activity install() registers,
		// which the lock intent carries back as "locked activity name".
		task.topActivity = new ComponentName(packageName, packageName.equals(app.getPackageName()) ? LockScreenActivity.class.getName() : packageName + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return nextStarted();
	}

	/** Taps From or To and sets the time in its picker. */
	private void pickTime(Activity timer, int button, int hour, int minute) {
		tap(timer.findViewById(button));
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The positive button delivers the updated time to the dialog's time-set listener, as a
		// user's OK would.
		picker.updateTime(hour, minute);
		tap(picker.getButton(TimePickerDialog.BUTTON_POSITIVE));
	}

	/** Installs a user app from an APK file, with a launcher activity. */
	private void install(String packageName, String label) throws Exception {
		// The APK's content is the package name itself, which shareCopiesTheCheckedAppsApks reads
		// back from the copy.
		File apk = new File(app.getFilesDir(), packageName + ".apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(packageName.getBytes());
		out.close();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		// The activity is registered with a MAIN/LAUNCHER filter, so a query for launchable
		// activities finds the app.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** The current tab's list. */
	private ListView list(ApplicationTabActivity tabs, int id) {
		// Idling first lets a pending tab switch or list load finish before the current tab's list
		// is looked up.
		idle();
		return (ListView) tabs.getLocalActivityManager().getCurrentActivity().findViewById(id);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.appName)).getText().toString());
		}
		return names;
	}

	/** Creates the App Protect PIN 5678 in the safe's dialog and returns the tabs screen. */
	private ApplicationTabActivity openTabs() {
		Activity safe = enterSafe();
		tap(safe.findViewById(R.id.buttonAppPin));
		okDialog("5678", "5678");
		return (ApplicationTabActivity) follow(safe);
	}

	/** Types the texts into the latest dialog's fields, in order, and presses its positive button. */
	private void okDialog(String... texts) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<EditText> fields = new ArrayList<EditText>();
		collect(dialog.getWindow().getDecorView(), fields);
		// The field count must match the number of texts, so a dialog with other fields fails the
		// test instead of being half filled.
		assertEquals(texts.length, fields.size());
		for (int i = 0; i < texts.length; i++) {
			fields.get(i).setText(texts[i]);
		}
		tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	// Walks the view tree depth first in child order, which is the order okDialog fills the
	// fields.
	private static void collect(View view, List<EditText> fields) {
		if (view instanceof EditText) {
			fields.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), fields);
			}
		}
	}
}
