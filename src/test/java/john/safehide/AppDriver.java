package john.safehide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import john.safehide.pattern.LockPatternActivity;

/**
 * Drives the app as a person would on a phone: from the launcher activity on, each activity that
 * the app starts is opened on top of the one that started it (which pauses, then stops, and is
 * destroyed when it finished), Back and Home go through the real key and leave-hint paths, and
 * a finished screen hands its result to the one below, which resumes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

	static final File SDCARD = new File("/sdcard");

	private static final int RESUMED = 0, PAUSED = 1, STOPPED = 2, DESTROYED = 3;

	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();
	private final Map<Activity, Integer> states = new HashMap<Activity, Integer>();

	@Before
	public void setUpPhone() {
		SDCARD.mkdirs();
		for (File file : SDCARD.listFiles()) {
			delete(file);
		}
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SafeActivity.isSafePassed = false;
		SafeActivity.isPatternLogin = false;
		SafeActivity.safeActivity = null;
	}

	static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Starts the launcher activity (the splash) and returns the screen it opens after 1.5 s. */
	protected Activity launchApp() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0).activityInfo.name;
		Activity splash = start(classOf(name), launcher);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return follow(splash);
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		states.put(controller.get(), RESUMED);
		idle();
		return controller.get();
	}

	/** The next activity the app started, without opening it. */
	protected Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the activity that the app started last on top of from. */
	protected Activity follow(Activity from) {
		Intent intent = nextStarted();
		assertNotNull("nothing was started from " + from.getClass().getSimpleName(), intent);
		return open(intent, from);
	}

	protected Activity open(Intent intent, Activity from) {
		pause(from);
		Activity next = start(classOf(intent.getComponent().getClassName()), intent);
		stop(from);
		return next;
	}

	/** Back, as the key press: down and up. */
	protected void back(Activity activity, Activity below) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		if (activity.isFinishing()) {
			close(activity, below);
		}
	}

	/** After activity finished itself: its result goes to below (if any), which comes back. */
	protected void close(Activity activity, Activity below) {
		pause(activity);
		if (below != null && states.get(below) != DESTROYED && !below.isFinishing()) {
			ActivityController<? extends Activity> controller = controllers.get(below);
			if (states.get(below) == STOPPED) {
				controller.restart();
			}
			if (shadowOf(activity).getResultIntent() != null) {
				shadowOf(below).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			}
			resume(below);
		}
		stop(activity);
	}

	/** Back to a paused or restarted screen. */
	protected void resume(Activity activity) {
		controllers.get(activity).resume();
		states.put(activity, RESUMED);
		idle();
	}

	/** The Home key: the user leaves, the screen pauses and stops. */
	protected void home(Activity activity) {
		controllers.get(activity).userLeaving();
		pause(activity);
		stop(activity);
	}

	/** A pause nobody asked for (another app comes in front). */
	protected void pause(Activity activity) {
		if (states.get(activity) == RESUMED) {
			controllers.get(activity).pause();
			states.put(activity, PAUSED);
			idle();
		}
	}

	protected void stop(Activity activity) {
		if (states.get(activity) == PAUSED) {
			controllers.get(activity).stop();
			states.put(activity, STOPPED);
		}
		if (activity.isFinishing() && states.get(activity) == STOPPED) {
			controllers.get(activity).destroy();
			states.put(activity, DESTROYED);
		}
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the PIN pad's digits. */
	protected void typePin(Activity activity, String digits) {
		int[] keys = { R.id.btn_input00, R.id.btn_input01, R.id.btn_input02, R.id.btn_input03, R.id.btn_input04,
				R.id.btn_input05, R.id.btn_input06, R.id.btn_input07, R.id.btn_input08, R.id.btn_input09 };
		for (char digit : digits.toCharArray()) {
			tap(activity.findViewById(keys[digit - '0']));
		}
	}

	protected void tap(View view) {
		view.performClick();
		idle();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The app's database, safehide.db. */
	protected SQLiteDatabase db() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication(), "safehide.db", null, 14).getWritableDatabase();
	}

	/** Inserts a row of the given columns and values, in pairs. */
	protected void insert(String table, String... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		db().insert(table, null, values);
	}

	/** The column's value in the table's first row, null when the table is empty. */
	protected String value(String table, String column) {
		Cursor cursor = db().query(table, new String[] { column }, null, null, null, null, null);
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}

	protected int count(String table) {
		Cursor cursor = db().query(table, null, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** What earlier screens left: the PIN 1234, the terms accepted and a contact saved. */
	protected void storeLogin() {
		insert("password", "pass", "1234");
		insert("terms", "term", "accepted");
		insert("contact", "number", "12345678", "mail", "me@mail.example");
	}

	/** Launches the app, types the PIN on its pad and opens the screen the PIN leads to. */
	protected Activity login(String pin) {
		Activity login = launchApp();
		typePin(login, pin);
		return follow(login);
	}

	/** With storeLogin()'s rows, the PIN 1234 opens the safe. */
	protected Activity enterSafe() {
		storeLogin();
		Activity safe = login("1234");
		assertEquals(SafeActivity.class, safe.getClass());
		return safe;
	}

	/** The intent opens the pattern check of the login. */
	protected void assertPatternLogin(Intent intent) {
		assertEquals(LockPatternActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, intent.getAction());
		assertEquals("Login", intent.getStringExtra("Mode"));
	}

	static Class<? extends Activity> classOf(String name) {
		try {
			return Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
