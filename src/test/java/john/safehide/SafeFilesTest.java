/*
 * Checks the safe's file screens against real files under /sdcard and against the photos table.
 * Hidden files sit in per-category folders with a .hid2 suffix. The safe shows them under their
 * plain names with the suffix removed, and the suffix is put back when the category changes or the
 * safe closes. The helpers build files (a real JPEG, or bytes that are not a picture), read the
 * list rows by their fileName text, wait for the thumbnail thread, and test whether the side menu
 * is on screen after a frame is drawn. Every test logs in with 1234 once setUpSafe has stored the
 * login rows.
 */
package john.safehide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

/** The safe's categories, hiding through the gallery, unhide, delete, share and open. */
public class SafeFilesTest extends AppDriver {

	/**
	 * The trailing slash lets category folders and file names be appended directly.
	 */
	static final String SAFE = "/sdcard/.Safe Hide/";

	@Before
	public void setUpSafe() {
		// Runs before every test, so login("1234") can reach the safe.
		storeLogin();
	}

	@Test
	public void categoriesShowTheirFilesUnderTheirNamesWhileShown() throws Exception {
		// Photos is the category shown first. Its file appears as a.jpg, it exists on disk without
		// the suffix while shown, and its thumbnail is 52 px wide when made from the 160x120
		// picture.
		photo(SAFE + "Photos/a.jpg.hid2");
		write(SAFE + "Files/notes.pdf.hid2");
		write(SAFE + "Files/list.txt.hid2");
		Activity safe = login("1234");
		ListView list = safe.findViewById(R.id.safeList);

		assertEquals(Arrays.asList("a.jpg"), names(list));
		assertTrue(new File(SAFE + "Photos/a.jpg").exists());
		assertEquals(52, thumbnail(list, "a.jpg").getWidth());

		assertFalse(menuShown(safe));
		tap(safe.findViewById(R.id.menuButton));
		assertTrue(menuShown(safe));
		// Switching to Files puts a.jpg back under its suffix (checked below), so only the
		// category on screen is unhidden.
		tap(safe.findViewById(R.id.buttonFile));
		assertFalse(menuShown(safe));
		assertEquals("Safe Hide-Files", ((TextView) safe.findViewById(R.id.safeHeader)).getText().toString());
		assertEquals(Arrays.asList("list.txt", "notes.pdf"), names(list));
		// Each file's icon comes from its extension: a drawable for text files and another for
		// PDFs.
		assertEquals(R.drawable.text, shadowOf(icon(list, "list.txt")).getCreatedFromResId());
		assertEquals(R.drawable.pdf, shadowOf(icon(list, "notes.pdf")).getCreatedFromResId());
		assertTrue(new File(SAFE + "Photos/a.jpg.hid2").exists());

		// One row is selected by a long press and the other by a tap. Going home still restores
		// the suffix on both files, selected or not.
		row(list, "notes.pdf").performLongClick();
		tap(row(list, "list.txt"));
		home(safe);
		assertTrue(safe.isFinishing());
		assertTrue(new File(SAFE + "Files/notes.pdf.hid2").exists());
		assertTrue(new File(SAFE + "Files/list.txt.hid2").exists());
	}

	@Test
	public void hideMovesThePickedFilesIntoTheSafe() throws Exception {
		// The tree mixes matching images, a file that is not an image, two names that differ only
		// in case, and a picture under .thumbnails, so the test can check what the picker lists
		// and counts.
		photo("/sdcard/DCIM/a.jpg");
		photo("/sdcard/DCIM/A.jpg");
		photo("/sdcard/DCIM/b.png");
		write("/sdcard/DCIM/notes.txt");
		photo("/sdcard/Pictures/Camera/c.jpg");
		write("/sdcard/Docs/notes.txt");
		photo("/sdcard/Docs/.thumbnails/d.jpg");
		Activity safe = login("1234");
		tap(safe.findViewById(R.id.buttonHide));
		Activity gallery = follow(safe);
		ListView list = gallery.findViewById(R.id.galleryList);

		assertArrayEquals(new String[] { ".png", ".jpg", ".jpeg", ".gif" }, gallery.getIntent().getStringArrayExtra("fileExtn"));
		// The names helper sorts, so only membership is checked here. Safe Hide appears because it
		// is a folder on the card.
		assertEquals(Arrays.asList("DCIM", "Docs", "Pictures", "Safe Hide"), names(list));
		// a folder holding matching files shows their count drawn on the folder, any other the plain folder
		assertEquals(R.drawable.open_folder, shadowOf(icon(list, "Docs")).getCreatedFromResId());
		assertTrue(R.drawable.open_folder != shadowOf(icon(list, "DCIM")).getCreatedFromResId());
		assertTrue(R.drawable.open_folder != shadowOf(icon(list, "Pictures")).getCreatedFromResId());
		tap(gallery.findViewById(R.id.selectGallery));
		// Select with nothing picked only shows a toast and closes nothing.
		assertEquals("Please select at least one file", toast());

		tap(row(list, "DCIM"));
		// notes.txt is left out because .txt is not in the extension list passed to the gallery.
		assertEquals(Arrays.asList("A.jpg", "a.jpg", "b.png"), names(list));
		// names that differ only in case are two files, each picked on its own
		tap(row(list, "a.jpg"));
		tap(row(list, "A.jpg"));
		// A second tap on A.jpg unpicks it, so only a.jpg and b.png move and A.jpg stays where it
		// was.
		tap(row(list, "A.jpg"));
		tap(row(list, "b.png"));
		tap(gallery.findViewById(R.id.selectGallery));
		close(gallery, safe);

		assertFalse(new File("/sdcard/DCIM/a.jpg").exists());
		assertTrue(new File("/sdcard/DCIM/A.jpg").exists());
		assertFalse(new File("/sdcard/DCIM/b.png").exists());
		assertTrue(new File(SAFE + "Photos/a.jpg").exists());
		assertTrue(new File(SAFE + "Photos/b.png").exists());
		// Each moved file gets a photos row holding its old path, which unhide later uses to put
		// it back.
		assertEquals(Arrays.asList("a.jpg=/sdcard/DCIM/a.jpg", "b.png=/sdcard/DCIM/b.png"), rows("photos"));
		assertEquals(Arrays.asList("a.jpg", "b.png"), names((ListView) safe.findViewById(R.id.safeList)));
	}

	@Test
	public void galleryBackWalksUpCancelAtTheTopClosesAndHomeHidesTheShownFiles() throws Exception {
		// DCIM exists but is empty. The photo held in the safe under its old DCIM path is not
		// listed there.
		new File("/sdcard/DCIM").mkdirs();
		hidden("a.jpg", "/sdcard/DCIM/a.jpg");
		Activity safe = login("1234");
		tap(safe.findViewById(R.id.buttonHide));
		Activity gallery = follow(safe);
		ListView list = gallery.findViewById(R.id.galleryList);
		tap(row(list, "DCIM"));
		assertEquals(Collections.emptyList(), names(list));

		// Back inside a folder climbs one level and leaves the picker open. Cancel at the top
		// level closes the picker without starting anything.
		back(gallery, safe);
		assertFalse(gallery.isFinishing());
		assertEquals(Arrays.asList("DCIM", "Safe Hide"), names(list));
		tap(gallery.findViewById(R.id.cancelGallery));
		assertTrue(gallery.isFinishing());
		close(gallery, safe);
		assertFalse(safe.isFinishing());
		assertNull(nextStarted());

		tap(safe.findViewById(R.id.buttonHide));
		gallery = follow(safe);
		tap(row((ListView) gallery.findViewById(R.id.galleryList), "DCIM"));
		back(gallery, safe);
		// Home from the picker also finishes the safe, and the shown photo gets its .hid2 suffix
		// back.
		home(gallery);
		assertTrue(safe.isFinishing());
		assertNull(nextStarted());
		close(safe, null);
		assertTrue(new File(SAFE + "Photos/a.jpg.hid2").exists());
	}

	@Test
	public void unhideMovesTheSelectedFilesBackToTheirOldPlaces() throws Exception {
		new File("/sdcard/DCIM").mkdirs();
		hidden("a.jpg", "/sdcard/DCIM/a.jpg");
		// The old folder of b.jpg does not exist, so unhide puts the file at the card's root as
		// /sdcard/b.jpg.
		hidden("b.jpg", "/sdcard/Gone/b.jpg");
		hidden("c.jpg", "/sdcard/DCIM/c.jpg");
		Activity safe = login("1234");
		ListView list = safe.findViewById(R.id.safeList);
		View actions = safe.findViewById(R.id.actionLayout);
		// The action bar has zero height until a long press starts a selection. After that, taps
		// add rows, and the bar collapses again once unhide has run.
		assertEquals(0, actions.getHeight());

		row(list, "a.jpg").performLongClick();
		idle();
		assertTrue(actions.getHeight() > 0);
		tap(row(list, "b.jpg"));
		tap(safe.findViewById(R.id.buttonUnHide));

		assertTrue(new File("/sdcard/DCIM/a.jpg").exists());
		assertTrue(new File("/sdcard/b.jpg").exists());
		assertEquals(Arrays.asList("c.jpg"), names(list));
		assertEquals(Arrays.asList("c.jpg=/sdcard/DCIM/c.jpg"), rows("photos"));
		assertEquals(0, actions.getHeight());
	}

	@Test
	public void deleteAsksFirstThenRemovesTheFilesAndTheirRows() throws Exception {
		hidden("a.jpg", "/sdcard/DCIM/a.jpg");
		hidden("b.jpg", "/sdcard/DCIM/b.jpg");
		Activity safe = login("1234");
		ListView list = safe.findViewById(R.id.safeList);
		row(list, "a.jpg").performLongClick();
		idle();

		tap(safe.findViewById(R.id.buttonDelete));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message counts the selected files. Here it is 1.
		assertEquals("Are you sure to delete 1 files permanently?", shadowOf(dialog).getMessage().toString());
		// The negative button keeps the file. Only the positive button deletes both the file and
		// its row.
		tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(new File(SAFE + "Photos/a.jpg").exists());

		tap(safe.findViewById(R.id.buttonDelete));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(new File(SAFE + "Photos/a.jpg").exists());
		assertEquals(Arrays.asList("b.jpg"), names(list));
		assertEquals(Arrays.asList("b.jpg=/sdcard/DCIM/b.jpg"), rows("photos"));
	}

	@Test
	public void shareSendsTheSelectedFilesAndATapOpensAFile() throws Exception {
		hidden("a.jpg", "/sdcard/DCIM/a.jpg");
		write(SAFE + "Files/notes.pdf.hid2");
		Activity safe = login("1234");
		ListView list = safe.findViewById(R.id.safeList);

		row(list, "a.jpg").performLongClick();
		idle();
		tap(safe.findViewById(R.id.buttonShare));
		// Share sends every selected file as a file Uri in one ACTION_SEND_MULTIPLE intent and
		// clears the selection.
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(Arrays.asList(Uri.fromFile(new File(SAFE + "Photos/a.jpg"))), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		assertEquals(0, safe.findViewById(R.id.actionLayout).getHeight());
		// the chooser comes in front; the shared file keeps its name and the safe stays open
		pause(safe);
		resume(safe);
		assertFalse(safe.isFinishing());
		assertNull(nextStarted());
		assertTrue(new File(SAFE + "Photos/a.jpg").exists());

		tap(row(list, "a.jpg"));
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(SAFE + "Photos/a.jpg", view.getData().getPath());
		assertEquals("image/*", view.getType());

		tap(safe.findViewById(R.id.menuButton));
		tap(safe.findViewById(R.id.buttonFile));
		tap(row(list, "notes.pdf"));
		view = nextStarted();
		assertEquals(Uri.fromFile(new File(SAFE + "Files/notes.pdf")), view.getData());
		assertEquals("application/pdf", view.getType());
	}

	@Test
	public void aPhotoThatCannotBeDecodedKeepsItsRowWhenTheListRedraws() throws Exception {
		// as on a phone: BitmapFactory gives null for bytes that are no picture
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		photo(SAFE + "Photos/a.jpg.hid2");
		write(SAFE + "Photos/bad.jpg.hid2");
		Activity safe = login("1234");
		ListView list = safe.findViewById(R.id.safeList);
		// The thumbnail calls wait until a.jpg has its bitmap, both before and after the long
		// press redraws the list. The sleep gives the thread time to reach bad.jpg, which cannot
		// be decoded.
		thumbnail(list, "a.jpg");
		row(list, "a.jpg").performLongClick();
		thumbnail(list, "a.jpg");
		Thread.sleep(200);

		tap(row(list, "bad.jpg"));
		assertEquals(Arrays.asList("a.jpg", "bad.jpg"), names(list));
		// bad.jpg keeps its row but never gets an icon.
		assertNull(icon(list, "bad.jpg"));
	}

	@Test
	public void aSwipeOnTheListSlidesTheMenuInAndOut() {
		Activity safe = login("1234");
		ListView list = safe.findViewById(R.id.safeList);

		// A swipe right from x=40 to x=280 slides the menu out, and the reverse swipe slides it
		// back.
		swipe(list, 40, 280);
		assertTrue(menuShown(safe));
		swipe(list, 280, 40);
		assertFalse(menuShown(safe));

		// left with the menu out, the safe opens again with it in, and its button brings it out
		swipe(list, 40, 280);
		// The menu's open state is not kept. After leaving with the menu out, the next login shows
		// it closed.
		home(safe);
		safe = login("1234");
		assertFalse(menuShown(safe));
		tap(safe.findViewById(R.id.menuButton));
		assertTrue(menuShown(safe));
	}

	/** A file the safe holds (under its shown name) and its row, as hiding it left them. */
	void hidden(String name, String oldPath) throws IOException {
		// The content is a real JPEG, so the thumbnail thread has something to decode.
		photo(SAFE + "Photos/" + name + ".hid2");
		insert("photos", "name", name, "path", oldPath);
	}

	/**
	 * Writes a 160x120 JPEG at quality 90 and creates any missing parent folders first.
	 */
	static void photo(String path) throws IOException {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/**
	 * Writes ten bytes that BitmapFactory cannot read as a picture.
	 */
	static void write(String path) throws IOException {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		out.write("no picture".getBytes());
		out.close();
	}

	List<String> rows(String table) {
		List<String> rows = new ArrayList<String>();
		// The table name is concatenated into the SQL, and rows come back ordered by name so lists
		// compare directly.
		Cursor cursor = db().rawQuery("select name, path from " + table + " order by name", null);
		while (cursor.moveToNext()) {
			rows.add(cursor.getString(0) + "=" + cursor.getString(1));
		}
		cursor.close();
		return rows;
	}

	/**
	 * Idles first so pending list changes are laid out. It reads only the children currently
	 * attached, which are the visible rows, and sorts them so adapter order does not matter.
	 */
	List<String> names(ListView list) {
		idle();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.fileName)).getText().toString());
		}
		Collections.sort(names);
		return names;
	}

	/**
	 * Returns the first visible row whose text matches exactly. If none does, it fails and lists
	 * the rows it saw.
	 */
	View row(ListView list, String name) {
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.fileName)).getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name + " in " + names(list));
	}

	Drawable icon(ListView list, String name) {
		// the gallery's rows give the icon their position as id
		return ((ImageView) ((ViewGroup) row(list, name)).getChildAt(0)).getDrawable();
	}

	/** Waits (a few seconds at most) for the thumbnail thread to put the row's thumbnail in. */
	Bitmap thumbnail(ListView list, String name) throws InterruptedException {
		// Tries 250 times, 20 ms apart, for about five seconds. If the icon is still null, the
		// cast gives null and getBitmap throws.
		for (int i = 0; i < 250 && icon(list, name) == null; i++) {
			Thread.sleep(20);
		}
		return ((BitmapDrawable) icon(list, name)).getBitmap();
	}

	/** Lets the menu's smooth scroll run to its end, as the screen's frames would, then looks. */
	boolean menuShown(Activity safe) {
		// A second of looper time finishes the scroll, and drawing one 480x800 frame settles
		// positions. The menu counts as shown if any part of buttonPhotos lies inside the visible
		// window area.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		safe.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		return safe.findViewById(R.id.buttonPhotos).getGlobalVisibleRect(new Rect());
	}

	void swipe(View view, float fromX, float toX) {
		// Sends down, a move to the midpoint and up, 50 ms apart at y=100, then idles. A fromX
		// smaller than toX is a swipe to the right.
		long start = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, toX, 100, 0));
		idle();
	}
}
