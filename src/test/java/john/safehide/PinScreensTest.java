/*
 * Drives the login screen through its PIN flows and checks each result against the database
 * tables, toasts, the hint of the password field and the activity that opens next. On the first
 * run the screen asks for a new PIN and then its confirmation, stores nothing until the two match,
 * and then goes through Terms and FAQ to the safe. On later runs it checks the typed PIN against
 * the stored real PIN or fake PIN. Change PIN is reached from the options menu panel, and Forgot
 * PIN mails the stored PINs to a local SMTP server. Each test inserts its rows before it launches
 * the app.
 */
package john.safehide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.util.ArrayList;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewConfiguration;

/** First run, PIN login, Change PIN, Forgot PIN mail, Terms and FAQ from the safe. */
public class PinScreensTest extends AppDriver {

	/**
	 * Asserts that there is exactly one password row before reading it, so a flow that adds a
	 * second row instead of replacing the first fails here.
	 */
	private String storedPin() {
		assertEquals(1, count("password"));
		return value("password", "pass");
	}

	/**
	 * The screen's current step shows only in the hint of this one field (New 4 Digit PIN, Confirm
	 * PIN or Old PIN), so the tests read the hint to know which step they are on. This method
	 * reads the typed text instead.
	 */
	private static CharSequence field(Activity login) {
		return ((TextView) login.findViewById(R.id.txt_password)).getText();
	}

	private static CharSequence hint(Activity login) {
		return ((TextView) login.findViewById(R.id.txt_password)).getHint();
	}

	/**
	 * Checks the next activity's class and its "key" extra, which defaults to -1 so a missing
	 * extra never matches. It also checks that the screen it came from is finishing, meaning that
	 * screen was replaced and not left underneath.
	 */
	private Activity assertOpens(Activity from, Class<?> type, int key) {
		Activity next = follow(from);
		assertEquals(type, next.getClass());
		assertEquals(key, next.getIntent().getIntExtra("key", -1));
		assertTrue(from.isFinishing());
		return next;
	}

	/** Taps an item of the options menu that the window shows in a panel of its own. */
	private void tapMenuItem(String title) {
		// Searches every window root, not only the activity's decor view, because the options menu
		// is shown in a panel window of its own.
		ArrayList<View> found = new ArrayList<View>();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			windows.getRootView(name).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		}
		// The first match is the title's text view. Climbing its parents until one is an
		// AdapterView finds the row that performItemClick needs. If no window shows the title,
		// get(0) throws.
		View item = found.get(0);
		while (!(item.getParent() instanceof AdapterView)) {
			item = (View) item.getParent();
		}
		assertTrue(item.isEnabled());
		AdapterView<?> list = (AdapterView<?>) item.getParent();
		list.performItemClick(item, list.getPositionForView(item), 0);
		idle();
	}

	@Test
	public void firstRunSetsThePinThenTermsAndFaqOpenTheSafe() {
		// With an empty password table the hint starts at New 4 Digit PIN. A confirmation that
		// differs shows a toast, returns to that first step and stores no row.
		Activity login = launchApp();
		assertEquals("New 4 Digit PIN", hint(login));
		typePin(login, "1234");
		assertEquals("Confirm PIN", hint(login));
		typePin(login, "5678");
		assertEquals("PIN does not match", toast());
		assertEquals("New 4 Digit PIN", hint(login));
		assertEquals(0, count("password"));

		// Two equal entries store the PIN. There is no terms row yet, so Terms opens, and its
		// select button writes term = 1 before FAQ opens.
		typePin(login, "2468");
		typePin(login, "2468");
		assertEquals("2468", storedPin());
		Activity terms = follow(login);
		assertEquals(Terms.class, terms.getClass());
		assertEquals(1, terms.getIntent().getIntExtra("key", -1));

		tap(terms.findViewById(R.id.selectBtn));
		assertEquals(1, db().query("terms", null, "term = ?", new String[] { "1" }, null, null, null).getCount());
		Activity faq = follow(terms);
		assertEquals(Faq.class, faq.getClass());
		assertEquals(1, faq.getIntent().getIntExtra("key", -1));

		tap(faq.findViewById(R.id.cancelbtn));
		assertOpens(faq, SafeActivity.class, 100);
	}

	@Test
	public void realPinOpensTheSafeAndAWrongPinClears() {
		// A terms row is inserted so that the right PIN goes straight to the safe. A wrong PIN
		// clears the field and starts nothing.
		insert("password", "pass", "1234");
		insert("terms", "term", "1");
		Activity login = launchApp();
		typePin(login, "4321");
		assertEquals("Wrong PIN", toast());
		assertEquals("", field(login).toString());
		assertNull(nextStarted());

		typePin(login, "1234");
		assertOpens(login, SafeActivity.class, 100);
	}

	@Test
	public void realPinOpensTermsWhileNeverAccepted() {
		insert("password", "pass", "1234");
		Activity login = launchApp();
		typePin(login, "1234");
		assertOpens(login, Terms.class, 1);
	}

	@Test
	public void fakePinOpensTheDecoySafe() throws Exception {
		// Each safe folder gets one file so the test can tell which folder the fake login touches.
		// The decoy file loses its .hid2 suffix while the real file keeps it. The attempt with
		// 9998, one digit off the fake PIN, is refused like any wrong PIN.
		insert("password", "pass", "1234");
		insert("terms", "term", "1");
		insert("fakepin", "fakepass", "9999");
		File decoy = new File(SDCARD, ".Safe Hide 2/Photos");
		decoy.mkdirs();
		new File(decoy, "decoy.jpg.hid2").createNewFile();
		File real = new File(SDCARD, ".Safe Hide/Photos/real.jpg.hid2");
		real.getParentFile().mkdirs();
		real.createNewFile();
		Activity login = launchApp();
		typePin(login, "9998");
		assertEquals("Wrong PIN", toast());
		assertEquals("", field(login).toString());

		typePin(login, "9999");
		assertOpens(login, SafeActivity.class, 101);
		assertTrue(new File(decoy, "decoy.jpg").exists());
		assertTrue(real.exists());
	}

	@Test
	public void changePinFromTheOptionsMenu() {
		insert("password", "pass", "1234");
		// With no hardware menu key reported, the login shows its own optionMenu view, and tapping
		// it opens the panel that tapMenuItem searches.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		Activity login = launchApp();
		typePin(login, "4321");
		View optionMenu = login.findViewById(R.id.optionMenu);
		assertEquals(View.VISIBLE, optionMenu.getVisibility());
		tap(optionMenu);
		tapMenuItem("Change PIN");
		assertEquals("Old PIN", hint(login));

		// A wrong old PIN keeps the screen on Old PIN. A new pair that does not match goes back to
		// Old PIN, not New, and the stored PIN stays 1234.
		typePin(login, "1111");
		assertEquals("Wrong PIN", toast());
		assertEquals("Old PIN", hint(login));
		typePin(login, "1234");
		assertEquals("New 4 Digit PIN", hint(login));
		typePin(login, "5678");
		typePin(login, "5679");
		assertEquals("PIN does not match", toast());
		assertEquals("Old PIN", hint(login));
		assertEquals("1234", storedPin());
		typePin(login, "1234");
		typePin(login, "5678");
		typePin(login, "5678");
		assertEquals("PIN Changed Successfully", toast());
		assertEquals("5678", storedPin());

		// The new PIN works at once. No terms row was inserted in this test, so Terms opens.
		typePin(login, "5678");
		assertOpens(login, Terms.class, 1);
	}

	/** Long press on the lock icon, then Ok in the "Forget PIN" dialog. */
	private void forgotPin(Activity login) {
		// The dialog is the latest one Robolectric recorded after the long press, and its positive
		// button is Ok.
		login.findViewById(R.id.lockView).performLongClick();
		idle();
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void forgotPinMailsThePinsToTheContactMail() throws Exception {
		// Every table the mail body reads gets one row, so the whole body can be compared at once.
		insert("password", "pass", "1234");
		insert("fakepin", "fakepass", "9999");
		insert("pass", "appspass", "5555");
		insert("pattern", "pin", "x", "pattern_number", "1235789");
		insert("fakepattern", "pin", "y", "pattern_number", "3578");
		// Port 0 with dynamicPort picks a free port. The mail.smtp properties point the app's
		// sender at that port, and the finally block stops the server and clears the properties so
		// they do not reach later tests.
		GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		greenMail.setUser("sender@mail.example", "YOUR_MAIL_PASSWORD");
		greenMail.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
		try {
			Activity login = launchApp();
			forgotPin(login);
			// With no contact row, the request ends with a toast and nothing is sent.
			assertEquals("You are not provide email address in Safe Hide My Contact", toast());

			insert("contact", "number", "0123456789", "mail", "owner@mail.example");
			forgotPin(login);
			// The toast arrives after the mail, so the test waits for the server first. It then
			// polls up to 100 times, 50 ms apart (about five seconds), idling the looper each time
			// until the toast is posted.
			assertTrue(greenMail.waitForIncomingEmail(10000, 1));
			String sent = "PIN & Password was sent your your registered Email address";
			for (int i = 0; i < 100 && !sent.equals(toast()); i++) {
				Thread.sleep(50);
				idle();
			}
			assertEquals(sent, toast());
			MimeMessage[] mails = greenMail.getReceivedMessages();
			assertEquals(1, mails.length);
			assertEquals("owner@mail.example", mails[0].getAllRecipients()[0].toString());
			// Line endings are normalized to \n before the body is compared.
			assertEquals("Safe Hide PIN : 1234\nFake PIN : 9999\nApps Protector PIN : 5555\nPattern Number :1235789"
					+ "\nFake Pattern Number :3578", GreenMailUtil.getBody(mails[0]).replace("\r\n", "\n"));
		} finally {
			greenMail.stop();
			System.clearProperty("mail.smtp.host");
			System.clearProperty("mail.smtp.port");
		}
	}

	@Test
	public void termsAndFaqFromTheSafeShowTheirTextAndReturn() {
		insert("password", "pass", "1234");
		insert("terms", "term", "1");
		Activity safe = login("1234");
		// Each row holds the menu button, the button that closes the screen and the string its
		// page must contain. Terms is tried with both select and cancel. Every screen must carry
		// key 2 and return to the same resumed safe without starting anything.
		int[][] screens = { { R.id.buttonTC, R.id.selectBtn, R.string.Terms }, { R.id.buttonTC, R.id.cancelbtn, R.string.Terms },
				{ R.id.buttonFaq, R.id.cancelbtn, R.string.Faq } };
		for (int[] screen : screens) {
			tap(safe.findViewById(R.id.menuButton));
			tap(safe.findViewById(screen[0]));
			Activity shown = follow(safe);
			assertEquals(2, shown.getIntent().getIntExtra("key", -1));
			String data = shadowOf((WebView) shown.findViewById(R.id.tcc)).getLastLoadData().data;
			assertTrue(data.contains(safe.getString(screen[2])));
			tap(shown.findViewById(screen[1]));
			close(shown, safe);
			assertFalse(safe.isFinishing());
			assertNull(nextStarted());
			assertTrue(safe.isResumed());
		}
	}
}
