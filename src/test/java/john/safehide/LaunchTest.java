package john.safehide;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

import john.safehide.pattern.LockPatternActivity;

/** The splash leads to the PIN pad, or to the pattern check when pattern login is on. */
public class LaunchTest extends AppDriver {

	@Test
	public void newInstallOpensThePinPad() {
		Activity next = launchApp();

		assertEquals(LoginScreen.class, next.getClass());
	}

	@Test
	public void patternModeOpensThePatternCheck() {
		insert("loginmode", "mode", "pattern");

		Activity next = launchApp();

		assertEquals(LockPatternActivity.class, next.getClass());
		assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, next.getIntent().getAction());
		assertEquals("Login", next.getIntent().getStringExtra("Mode"));
	}
}
