/*
 * Checks the pattern side of login: switching the login mode, creating the login pattern, the fake
 * pattern that opens a decoy safe, and the relock when a pattern screen inside the safe is paused
 * unexpectedly. draw() feeds real touch sequences across the 3×3 lock view. The results are read
 * from toasts, the pattern message label, started intents and the pattern, fakepattern and
 * loginmode tables, whose pin column is compared with the SHA-1 hex from sha1().
 */
package john.safehide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.security.MessageDigest;

import org.junit.Test;

import john.safehide.pattern.LockPatternActivity;

/** Login mode, pattern login and the fake pattern, with the pattern legs of the launch and the relock. */
public class PatternLockTest extends AppDriver {

	@Test
	public void patternModeCreatesAPatternAndTurnsPatternLoginOn() {
		Activity safe = enterSafe();

		tap(safe.findViewById(R.id.buttonModePattern));
		Activity create = follow(safe);
		assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.getIntent().getAction());
		assertEquals("Pattern", create.getIntent().getStringExtra("Mode"));
		draw(create, "123");
		// Three dots are refused. Then 1235 followed by 1236 fails as a pair, and nothing is
		// stored until a drawing is confirmed.
		assertEquals("Connect at least 4 dots, try again", toast());
		draw(create, "1235");
		draw(create, "1236");
		assertEquals("Pattern does not match", toast());
		assertEquals(0, count("pattern"));
		draw(create, "1235");
		// After the mismatch, the next 1235 is taken as a first drawing again, and the label asks
		// for the confirmation.
		assertEquals("Draw pattern again to confirm", message(create));
		draw(create, "1235");

		assertTrue(create.isFinishing());
		assertEquals("pattern", value("loginmode", "mode"));
		assertEquals("1235", value("pattern", "pattern_number"));
		// pattern_number keeps the digit string, and pin keeps its lowercase SHA-1 hex.
		assertEquals(sha1("1235"), value("pattern", "pin"));
		close(create, safe);
		assertFalse(safe.isFinishing());
		assertNull(nextStarted());
		// The safe marks pattern mode as the selected one with the list_select background.
		assertEquals(R.drawable.list_select, shadowOf(safe.findViewById(R.id.layoutPattern).getBackground()).getCreatedFromResId());

		// Pausing the safe unexpectedly finishes it and starts the pattern check, the same screen
		// a new launch opens.
		pause(safe);
		assertTrue(safe.isFinishing());
		assertPatternLogin(nextStarted());
		assertPatternLogin(launchApp().getIntent());
	}

	@Test
	public void patternLoginOpensTheSafeTheDecoyOrIsRefused() {
		storeLogin();
		insert("pattern", "pin", sha1("14789"), "pattern_number", "14789");
		insert("fakepattern", "pin", sha1("3214"), "pattern_number", "3214");
		insert("loginmode", "mode", "pattern");
		// The folders that LoginScreen (when the PIN was made) and the fake pattern's creation made.
		for (String folder : new String[] { "Photos", "Musics", "Videos", "Files" }) {
			new File(SDCARD, ".Safe Hide/" + folder).mkdirs();
			new File(SDCARD, ".Safe Hide 2/" + folder).mkdirs();
		}
		Activity login = launchApp();
		assertPatternLogin(login.getIntent());

		draw(login, "1478");
		assertEquals("Wrong Pattern", toast());
		assertNull(nextStarted());
		assertFalse(login.isFinishing());
		draw(login, "3214");
		Activity decoy = follow(login);
		assertEquals(SafeActivity.class, decoy.getClass());
		// The decoy safe is started with key 101, and the real safe below with 100.
		assertEquals(101, decoy.getIntent().getIntExtra("key", 0));

		// An unexpected pause of the decoy relocks to the pattern check.
		pause(decoy);
		login = follow(decoy);
		assertPatternLogin(login.getIntent());
		draw(login, "14789");
		Activity safe = follow(login);
		assertEquals(SafeActivity.class, safe.getClass());
		assertEquals(100, safe.getIntent().getIntExtra("key", 0));
	}

	@Test
	public void modeButtonsSwitchBetweenPatternAndPinPad() {
		insert("pattern", "pin", sha1("1235"), "pattern_number", "1235");
		Activity safe = enterSafe();

		tap(safe.findViewById(R.id.buttonModePattern));
		// With a pattern already stored, the mode button only switches the mode and opens no
		// creation screen.
		assertNull(nextStarted());
		assertEquals("pattern", value("loginmode", "mode"));
		tap(safe.findViewById(R.id.buttonModePinPad));
		assertEquals("PIN Pad Lock Enabled", toast());
		assertEquals("pinpad", value("loginmode", "mode"));

		pause(safe);
		assertEquals(LoginScreen.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(LoginScreen.class, launchApp().getClass());
	}

	@Test
	public void fakePatternIsCreatedThenChangedWithTheOldOneFirst() {
		insert("pattern", "pin", sha1("1235"), "pattern_number", "1235");
		Activity safe = enterSafe();

		tap(safe.findViewById(R.id.buttonFakePattern));
		Activity create = follow(safe);
		assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.getIntent().getAction());
		assertEquals("FakePattern", create.getIntent().getStringExtra("Mode"));
		draw(create, "1235");
		// A fake pattern equal to the login pattern is refused before any confirmation is asked.
		assertEquals("Original Pattern & Fake Pattern must differ, try another pattern", toast());
		draw(create, "7412");
		draw(create, "7412");
		assertEquals(sha1("7412"), value("fakepattern", "pin"));
		// Creating the fake pattern makes the decoy's folders under .Safe Hide 2.
		assertTrue(new File(SDCARD, ".Safe Hide 2/Files").isDirectory());
		close(create, safe);
		assertEquals("Change Fake Pattern", ((TextView) safe.findViewById(R.id.textViewFakePattern)).getText().toString());

		tap(safe.findViewById(R.id.buttonFakePattern));
		Activity change = follow(safe);
		assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, change.getIntent().getAction());
		// Changing starts with the current fake pattern; the login pattern drawn here is refused.
		draw(change, "1235");
		assertEquals("Wrong Pattern", toast());
		draw(change, "7412");
		assertEquals("Draw a new fake pattern", message(change));
		draw(change, "9856");
		draw(change, "9856");
		assertEquals("Pattern Changed Successfully", toast());
		assertEquals("9856", value("fakepattern", "pattern_number"));
		// The new fake pattern replaces the row instead of adding one.
		assertEquals(1, count("fakepattern"));
		close(change, safe);
		assertFalse(safe.isFinishing());
	}

	@Test
	public void patternScreensInTheSafeRelockOnlyOnAnUnexpectedPause() {
		Activity safe = enterSafe();
		tap(safe.findViewById(R.id.buttonModePattern));
		Activity create = follow(safe);
		// Back finishes the creation screen and leaves the safe open, with no relock started.
		back(create, safe);
		assertTrue(create.isFinishing());
		assertFalse(safe.isFinishing());
		assertNull(nextStarted());

		tap(safe.findViewById(R.id.buttonModePattern));
		create = follow(safe);
		// A pause without Back finishes both screens and opens the PIN pad; the mode is still the
		// PIN pad because no pattern was saved.
		pause(create);
		assertTrue(create.isFinishing());
		assertTrue(safe.isFinishing());
		assertEquals(LoginScreen.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Draws through the cells, given as digits 1-9 row by row, with one finger at their centres. */
	private void draw(Activity activity, String digits) {
		View view = activity.findViewById(R.id.lockPatternView);
		assertTrue("the pattern view is not laid out", view.getWidth() > 0 && view.getHeight() > 0);
		// The padding is subtracted before dividing, so each third is one cell of the 3×3 grid.
		float cellWidth = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
		float cellHeight = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < digits.length(); i++) {
			// Digits 1–9 map to cells 0–8: cell % 3 gives the column and cell / 3 the row. For
			// example, "6" gives cell 5, column 2, row 1, at x = paddingLeft + 2.5 × cellWidth.
			int cell = digits.charAt(i) - '1';
			float x = view.getPaddingLeft() + (cell % 3 + 0.5f) * cellWidth;
			float y = view.getPaddingTop() + (cell / 3 + 0.5f) * cellHeight;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Event times rise by one per point so the moves keep their order, and the final
			// ACTION_UP at the last cell ends the gesture.
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, x, y, 0));
			if (i == digits.length() - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		idle();
	}

	private String message(Activity activity) {
		return ((TextView) activity.findViewById(R.id.textPatternMessage)).getText().toString();
	}

	private static String sha1(String text) {
		try {
			String hex = "";
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
				// For a negative byte, %02x prints the unsigned value, so each byte adds exactly
				// two lowercase hex digits.
				hex += String.format("%02x", b);
			}
			return hex;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
