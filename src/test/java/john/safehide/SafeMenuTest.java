/*
 * Checks the safe's side menu and when the app locks again. Each item is reached by opening the
 * menu with its button and then tapping the item. Dialogs are taken as the latest AlertDialog
 * Robolectric recorded, and the contact dialog's fields are found by their hints. Results are read
 * from the contact and fakepin tables, shared preferences, toasts and the next started intent.
 * Going home finishes the safe without starting anything, while a pause of the safe or the fake
 * PIN screen finishes it and starts the login.
 */
package john.safehide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The safe's side menu (My Contact, Fake PIN, About, Exit) and the relock. */
public class SafeMenuTest extends AppDriver {

	/** Opens the side menu with its button, then taps the item. */
	private void menu(Activity safe, int item) {
		tap(safe.findViewById(R.id.menuButton));
		tap(safe.findViewById(item));
	}

	/**
	 * Searches the view tree depth first for an EditText with exactly this hint. String.valueOf
	 * turns a null hint into "null", so the comparison never throws. Returns null when nothing
	 * matches.
	 */
	private static EditText field(View view, String hint) {
		if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = field(((ViewGroup) view).getChildAt(i), hint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Fills the contact dialog and presses its first button; the dialog stays open on a refusal. */
	private void submitContact(AlertDialog dialog, String name, String number, String mail) {
		View root = dialog.getWindow().getDecorView();
		field(root, "Contact Name").setText(name);
		field(root, "Mobile Number").setText(number);
		field(root, "Email Address").setText(mail);
		tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void myContactRefusesEachBadFieldThenSavesAndModifies() {
		insert("password", "pass", "1234");
		insert("terms", "term", "accepted");
		// On the first entry the safe opens the contact dialog at once with a Save button. The
		// terms row holds "accepted" rather than "1" here, and it still counts as accepted.
		assertEquals(SafeActivity.class, login("1234").getClass());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		// Each entry holds a name, a number, a mail address and the expected toast. A 7-digit
		// number is refused and an 8-digit one accepted. A mail address needs both an @ and a dot
		// after it.
		String[][] refused = { { "", "12345678", "ann@mail.example", "Name Should not be empty" },
				{ "Ann", "", "ann@mail.example", "Contact Number Should not be empty" },
				{ "Ann", "1234567", "ann@mail.example", "Invalid Contact Number" },
				{ "Ann", "12345678", "", "Email Id Should not be empty" },
				{ "Ann", "12345678", "ann@mail", "Email Id not valid" },
				{ "Ann", "12345678", "ann.mail.example", "Email Id not valid" } };
		for (String[] entry : refused) {
			submitContact(dialog, entry[0], entry[1], entry[2]);
			assertEquals(entry[3], toast());
			assertTrue(dialog.isShowing());
		}
		// None of the refused attempts wrote a contact row.
		assertNull(value("contact", "number"));

		submitContact(dialog, "Ann", "12345678", "ann@mail.example");
		assertEquals("Contact Detail Saved Successfully", toast());
		assertFalse(dialog.isShowing());
		assertEquals("12345678", value("contact", "number"));
		// The contact name is kept in the "myContact" preferences, while the number is kept in the
		// table.
		assertEquals("Ann", RuntimeEnvironment.getApplication().getSharedPreferences("myContact", Context.MODE_PRIVATE)
				.getString("contactName", null));

		Activity safe = SafeActivity.safeActivity;
		menu(safe, R.id.buttonMyContact);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		View root = dialog.getWindow().getDecorView();
		assertEquals("Modify", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Ann", field(root, "Contact Name").getText().toString());
		assertEquals("12345678", field(root, "Mobile Number").getText().toString());
		assertEquals("ann@mail.example", field(root, "Email Address").getText().toString());

		// Modify rewrites the single contact row rather than adding another one.
		submitContact(dialog, "Ann", "87654321", "ann@mail.example");
		assertEquals("Contact Detail Modified Successfully", toast());
		assertEquals(1, count("contact"));
		assertEquals("87654321", value("contact", "number"));
	}

	@Test
	public void fakePinIsCreatedThenChangedAndOpensTheDecoySafe() {
		Activity safe = enterSafe();
		TextView fakePinItem = (TextView) safe.findViewById(R.id.textViewFakePin);
		assertEquals("Create Fake PIN", fakePinItem.getText().toString());

		menu(safe, R.id.buttonFakePin);
		Activity fakepin = follow(safe);
		// Key 44 opens creation because no fake PIN exists yet. Eight digits are the new PIN
		// followed by its confirmation, and a fake PIN equal to the real 1234 is refused.
		assertEquals(44, fakepin.getIntent().getIntExtra("key", 0));
		typePin(fakepin, "12341234");
		assertEquals("Original PIN & Fake PIN does not same, try another PIN", toast());
		typePin(fakepin, "56785679");
		assertEquals("PIN does not match", toast());
		assertNull(value("fakepin", "fakepass"));
		typePin(fakepin, "56785678");
		assertTrue(fakepin.isFinishing());
		assertEquals("5678", value("fakepin", "fakepass"));
		close(fakepin, safe);
		assertFalse(safe.isFinishing());
		assertNull(nextStarted());
		assertEquals("Change Fake PIN", fakePinItem.getText().toString());

		menu(safe, R.id.buttonFakePin);
		fakepin = follow(safe);
		// Key 55 is the change flow: the old fake PIN 5678, then the new 2468 twice, twelve digits
		// in all.
		assertEquals(55, fakepin.getIntent().getIntExtra("key", 0));
		typePin(fakepin, "1111");
		assertEquals("Wrong PIN", toast());
		typePin(fakepin, "567824682468");
		assertEquals("PIN Changed Successfully", toast());
		assertTrue(fakepin.isFinishing());
		assertEquals("2468", value("fakepin", "fakepass"));
		close(fakepin, safe);
		assertFalse(safe.isFinishing());

		home(safe);
		Activity login = launchApp();
		typePin(login, "2468");
		// A fresh login with the new fake PIN starts the decoy safe with key 101.
		assertEquals(101, nextStarted().getIntExtra("key", 0));
	}

	@Test
	public void homeClosesTheSafeAndAnUnexpectedPauseOpensTheLogin() {
		Activity safe = enterSafe();
		back(safe, null);
		// Back asks first, and the negative button keeps the safe open. Home then finishes it
		// without starting the login.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		home(safe);
		assertTrue(safe.isFinishing());
		assertNull(nextStarted());

		Activity login = launchApp();
		typePin(login, "1234");
		safe = follow(login);
		// A pause without home finishes the safe and starts LoginScreen.
		pause(safe);
		assertTrue(safe.isFinishing());
		login = follow(safe);
		assertEquals(LoginScreen.class, login.getClass());
	}

	@Test
	public void fakePinScreenBackReturnsToTheSafeAnUnexpectedPauseRelocks() {
		Activity safe = enterSafe();
		// opened without network, the screen's banner waits for one
		ConnectivityManager connectivity = (ConnectivityManager) safe.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Keeps the current network so it can be restored after the screen is gone.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		menu(safe, R.id.buttonFakePin);
		Activity fakepin = follow(safe);
		back(fakepin, safe);
		assertTrue(fakepin.isFinishing());
		assertFalse(safe.isFinishing());
		assertNull(nextStarted());
		// the network comes back after the screen closed: its banner waits no more
		shadowOf(connectivity).setActiveNetworkInfo(network);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Five seconds later the banner container of the closed screen is still empty.
		assertEquals(0, ((ViewGroup) fakepin.findViewById(R.id.adViewLayoutLogin)).getChildCount());

		menu(safe, R.id.buttonFakePin);
		fakepin = follow(safe);
		// Pausing the fake PIN screen finishes both it and the safe under it, and starts the
		// login.
		pause(fakepin);
		assertTrue(fakepin.isFinishing());
		assertTrue(safe.isFinishing());
		assertEquals(LoginScreen.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aboutShowsItsDialogExitAsksAndYesClosesTheSafe() {
		Activity safe = enterSafe();
		menu(safe, R.id.buttonAbout);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		// The About dialog closes with its positive button. Exit asks first: No keeps the safe,
		// and Yes finishes it without starting anything.
		assertEquals("About Us", shadowOf(about).getTitle().toString());
		assertTrue(shadowOf(about).getMessage().toString().startsWith("Developed by"));
		tap(about.getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(about.isShowing());

		menu(safe, R.id.buttonExit);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to exit?", shadowOf(exit).getMessage().toString());
		tap(exit.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(safe.isFinishing());

		menu(safe, R.id.buttonExit);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(safe.isFinishing());
		close(safe, null);
		assertNull(nextStarted());
	}
}
