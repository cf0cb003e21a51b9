/*
 * Lists the hidden files of one category (Photos, Musics, Videos or Files) kept under one of two
 * storage roots, and moves files into and out of that area. The "key" extra picks the root: 101 or
 * a missing key gives "/sdcard/.Safe Hide 2", and any other value gives "/sdcard/.Safe Hide".
 * Files of the category on screen carry plain names and the others carry a ".hid2" suffix.
 * CollectFileTask swaps that suffix between the old and new category, rebuilds the SafeWrapper
 * list and installs a fresh SafeAdapter. Hide, unhide and delete run as AsyncTasks that copy or
 * delete files, keep one table per category (the lower-cased category name) of original name and
 * path, and end by calling collectFile again. The static isSafePassed flag decides whether a pause
 * sends the user back to a login screen.
 */
package john.safehide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

import john.safehide.adapter.FileWrapper;
import john.safehide.adapter.SafeAdapter;
import john.safehide.adapter.SafeWrapper;
import john.safehide.pattern.LockPatternActivity;
import john.safehide.util.HorizontalSideScrollView;
import john.safehide.util.OnSwipeTouchListener;
import john.safehide.util.TransparentProgressDialog;
import john.safehide.util.UtilService;

public class SafeActivity extends Activity implements OnClickListener{
	
	/**
	 * Static handle to the running instance, set in onCreate so other screens can reach it.
	 */
	public static Activity safeActivity;
	
	ListView mainListView;
	
	/**
	 * While isSafePassed is true, onPause hides the folder again, opens a login screen and
	 * finishes; code that opens an inner screen clears it first, and onResume sets it again.
	 * isPatternLogin comes from the loginmode table and picks the pattern screen over the PIN
	 * screen.
	 */
	public static boolean isSafePassed=false,isPatternLogin=false;
	/**
	 * The adapter takes the wrapper, category and mode when it is built, so it is replaced rather
	 * than notified whenever any of these change.
	 */
	SafeAdapter adapter;
	SafeWrapper safeWrapper;
	/**
	 * The handler and runnable carry the delayed ad retry from AdBanner; the runnable is kept so
	 * onDestroy can remove it.
	 */
	Handler handler;
	Runnable runnable;
	/**
	 * Static so code outside this activity can reach it; any message it receives moves the list
	 * into selection mode, and onDestroy clears it.
	 */
	public static Handler.Callback callback;
	ImageButton buttonHide,buttonPhotos,buttonMusic,buttonVideo,buttonFile,buttonExit,home,menu;
	ImageButton buttonAppsOn,buttonAppPin,buttonMyContact,buttonFakePin,buttonFaq,buttonTC,buttonAbout;
	ImageButton buttonModePinPad,buttonModePattern;
	ImageButton buttonFakePattern;
	
	TextView textViewPhotos,textViewMusic,textViewVideo,textViewFile,textViewExit;
	TextView textViewAppsOn,textViewAppPin,textViewMyContact,textViewFakePin,textViewFaq,textViewTC,textViewAbout;
	TextView textModePinPad,textModePattern;
	TextView safeHeader;
	TextView textViewFakePattern;
	
	/**
	 * paramsShow gives the unhide/delete/share bar a weight of 0.15 so it appears; paramsHide
	 * gives it weight 0 so it collapses.
	 */
	LinearLayout.LayoutParams paramsShow,paramsHide,paramsLayout;
	LinearLayout actionLayout,layoutPin,layoutPattern;
	
	Button buttonUnHide,buttonDelete,buttonShare;
	
	View menuView, applicationView;
	HorizontalSideScrollView scrollView;
	DatabaseHelper db;
	SQLiteDatabase sdb;
	/**
	 * false selects the root "/sdcard/.Safe Hide", true selects "/sdcard/.Safe Hide 2"; every path
	 * in this class is built from it.
	 */
	Boolean isfake=false;
	/**
	 * Starts at 101, so when the intent has no extras the value stays 101 and the second root is
	 * used.
	 */
	int key=101;
	
	
	/**
	 * Shared by three dialogs with different meanings; each dialog creates them anew before it
	 * shows. In the contact dialog confirmText holds the name, oldText the number and passText the
	 * email.
	 */
	EditText passText,confirmText,oldText;
	AlertDialog.Builder alert;
	LinearLayout linearLayout;
	ScrollView mScrollView;
	TextView mTextView;
	/**
	 * Label of the contact dialog's positive button, "Save" or "Modify"; the click handler reads
	 * it again to choose its toast.
	 */
	String okButton="Save";
	
    TransparentProgressDialog transparentProgressDialog;
	/**
	 * Extension filters handed to GalleryActivity as "fileExtn", one array per category name.
	 */
	String[] extPhotos={".png",".jpg",".jpeg",".gif"},extMusic={".mp3",".amr",".wav"},extVideo={".mp4",".flv",".avi",".mov",".3gp",".wmv"},extFile={".pdf",".doc",".txt",".xls",".ppt",".rar",".apk",".docx",".xlsx",".zip",".pptx"};
	/**
	 * 0 is normal browsing, 1 is selection mode with the action bar shown.
	 */
	int selectedMode=0;
	/**
	 * Names both the folder under the root and, lower-cased, the database table of that category;
	 * it changes only when a CollectFileTask finishes.
	 */
	String selectedView="Photos";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The horizontal scroll view holds the side menu and the main screen next to each other;
		// scrolling it shows or hides the menu.
		scrollView = (HorizontalSideScrollView) inflater.inflate(R.layout.horz_sidemenu_activity_layout, null);
		setContentView(scrollView);
		safeWrapper=new SafeWrapper();
		handler=new Handler();
		// From here on a pause counts as leaving the safe and will relock it.
		safeActivity=this;
		isSafePassed=true;
		
		menuView = inflater.inflate(R.layout.custom_menu, null);
		applicationView=inflater.inflate(R.layout.activity_safehide, null);
		mainListView=(ListView) applicationView.findViewById(R.id.safeList);
		mainListView.setCacheColorHint(Color.TRANSPARENT);
		
		safeHeader=(TextView) applicationView.findViewById(R.id.safeHeader);
		safeHeader.setText("Safe Hide-Photos");
		
		// The first adapter gets an empty SafeWrapper; the real list arrives when the
		// CollectFileTask started at the end of onCreate finishes.
		adapter=new SafeAdapter(getBaseContext(),safeWrapper,mainListView,selectedView,selectedMode);
		mainListView.setAdapter(adapter);
		
		home = (ImageButton) menuView.findViewById(R.id.homeButton);
		menu = (ImageButton) applicationView.findViewById(R.id.menuButton);
		actionLayout=(LinearLayout) applicationView.findViewById(R.id.actionLayout);
		// AdBanner looks up layouts in both inflated views and may post to handler, so it has to
		// run after both exist.
		AdBanner();
		
		paramsShow=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,0.15f);
		paramsHide=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,0f);
		paramsLayout=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,1f);
		// The action bar starts collapsed until selection mode is entered.
		actionLayout.setLayoutParams(paramsHide);
		
		buttonUnHide=(Button) applicationView.findViewById(R.id.buttonUnHide);
		buttonDelete=(Button) applicationView.findViewById(R.id.buttonDelete);
		buttonShare=(Button) applicationView.findViewById(R.id.buttonShare);
		
		buttonUnHide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only selected entries are unhidden; with none selected a toast is shown and no
				// task starts.
				ArrayList<String> arrayList=getSelectedFiles();
				if(arrayList.size()>0)
				{
					UnHideFileTask unHideFileTask = new UnHideFileTask(arrayList);
		            unHideFileTask.execute();
				}
				else
					Toast.makeText(getBaseContext(), "Select a file", Toast.LENGTH_SHORT).show();
			}
		});
		
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDelete();
			}
		});
		
		buttonShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<String> arrayList=getSelectedFiles();
				if(arrayList.size()>0)
				{
					// Each selected name is turned into a file URI inside the current category
					// folder. Files of the shown category carry plain names, so the names in the
					// list match the files on disk.
					ArrayList<Uri> uris=new ArrayList<Uri>();
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
					shareIntent.setType("*/*");
					for(int j=0;j<arrayList.size();j++)
					{
						File file;
						if(!isfake)
							file = new File("/sdcard/.Safe Hide/"+selectedView+"/"+arrayList.get(j));
						else
							file = new File("/sdcard/.Safe Hide 2/"+selectedView+"/"+arrayList.get(j));
						uris.add(Uri.fromFile(file));
					}
					shareIntent.putExtra(Intent.EXTRA_STREAM, uris);
					// Cleared before the share chooser opens so the resulting onPause does not
					// relock the safe.
					isSafePassed=false;
					startActivity(shareIntent);
					// Sharing ends selection mode: selections are cleared, the adapter is rebuilt
					// in mode 0 and the bar collapses.
					if(selectedMode==1)
					{
						selectedMode=0;
						makeUnselect();
						adapter=new SafeAdapter(getBaseContext(),safeWrapper,mainListView,selectedView,selectedMode);
						mainListView.setAdapter(adapter);
						actionLayout.setLayoutParams(paramsHide);
					}
				}
				else
					Toast.makeText(getBaseContext(), "Select a file", Toast.LENGTH_SHORT).show();
			}
		});
		
		try
		{
			// Opens the database "safehide.db" at schema version 14; a failure here is only
			// logged.
			db = new DatabaseHelper(getApplicationContext(), "safehide.db", null,14);
			sdb = db.getWritableDatabase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// The static flag may still say "out" from a safe that closed with its menu shown.
		ClickListenerForScrolling.menuOut=false;
		home.setOnClickListener(new ClickListenerForScrolling(scrollView, menuView));
		menu.setOnClickListener(new ClickListenerForScrolling(scrollView, menuView));
		// Index 0 is the menu and index 1 the main screen; starting at index 1 opens with the menu
		// scrolled out of view.
		View[] children = new View[] { menuView, applicationView };
		int scrollToViewIdx = 1;
		scrollView.initViews(children, scrollToViewIdx, new SizeCallbackForMenu(menu));
		
		// A right swipe opens the menu only when no part of it is on screen, a left swipe closes
		// it only when it is; both go through the menu button so the shared flag toggles along.
		mainListView.setOnTouchListener(new OnSwipeTouchListener(){
	        public void onSwipeRight() {
	        	if(!menuView.getGlobalVisibleRect(new Rect()))
	        		menu.performClick();
	        }
	        public void onSwipeLeft() {
	        	if(menuView.getGlobalVisibleRect(new Rect()))
	        		menu.performClick();
	        }
	        
	    });
		
		
		
		try
		{
			// A missing extras bundle throws here; the exception is logged and key keeps its 101
			// default.
			Intent i=getIntent();
			key=i.getExtras().getInt("key");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// 100 selects the first root and 101 the second; any other value leaves isfake false.
		if(key==100)
			isfake=false;
		else if(key==101)
			isfake=true;
		buttonHide=(ImageButton) applicationView.findViewById(R.id.buttonHide);
		buttonPhotos=(ImageButton) menuView.findViewById(R.id.buttonPhotos);
		buttonMusic=(ImageButton) menuView.findViewById(R.id.buttonMusic);
		buttonVideo=(ImageButton) menuView.findViewById(R.id.buttonVideo);
		buttonFile=(ImageButton) menuView.findViewById(R.id.buttonFile);
		buttonAppsOn=(ImageButton) menuView.findViewById(R.id.buttonAppsOn);
		buttonAppPin=(ImageButton) menuView.findViewById(R.id.buttonAppPin);
		buttonMyContact=(ImageButton) menuView.findViewById(R.id.buttonMyContact);
		buttonFakePin=(ImageButton) menuView.findViewById(R.id.buttonFakePin);
		buttonFaq=(ImageButton) menuView.findViewById(R.id.buttonFaq);
		buttonTC=(ImageButton) menuView.findViewById(R.id.buttonTC);
		buttonAbout=(ImageButton) menuView.findViewById(R.id.buttonAbout);
		buttonExit=(ImageButton) menuView.findViewById(R.id.buttonExit);
		buttonFakePattern=(ImageButton) menuView.findViewById(R.id.buttonFakePattern);
		buttonModePattern=(ImageButton) menuView.findViewById(R.id.buttonModePattern);
		buttonModePinPad=(ImageButton) menuView.findViewById(R.id.buttonModePinPad);
		
		textViewPhotos=(TextView) menuView.findViewById(R.id.textViewPhotos);
		textViewMusic=(TextView) menuView.findViewById(R.id.textViewMusic);
		textViewVideo=(TextView) menuView.findViewById(R.id.textViewVideo);
		textViewFile=(TextView) menuView.findViewById(R.id.textViewFile);
		textViewAppsOn=(TextView) menuView.findViewById(R.id.textViewAppsOn);
		textViewAppPin=(TextView) menuView.findViewById(R.id.textViewAppPin);
		textViewMyContact=(TextView) menuView.findViewById(R.id.textViewMyContact);
		textViewFakePin=(TextView) menuView.findViewById(R.id.textViewFakePin);
		textViewFaq=(TextView) menuView.findViewById(R.id.textViewFaq);
		textViewTC=(TextView) menuView.findViewById(R.id.textViewTC);
		textViewAbout=(TextView) menuView.findViewById(R.id.textViewAbout);
		textViewExit=(TextView) menuView.findViewById(R.id.textViewExit);
		textModePinPad=(TextView) menuView.findViewById(R.id.textModePinPad);
		textModePattern=(TextView) menuView.findViewById(R.id.textModePattern);
		textViewFakePattern=(TextView) menuView.findViewById(R.id.textViewFakePattern);
		layoutPin=(LinearLayout) menuView.findViewById(R.id.layoutPin);
		layoutPattern=(LinearLayout) menuView.findViewById(R.id.layoutPattern);
		
		SharedPreferences settings;
		settings = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// On the very first run any stored App Protect PIN rows are deleted, then the flag is
		// written with commit so this happens only once.
		if (settings.getBoolean("is_first_time", true)) {
			sdb.delete("pass", null, null);
			settings.edit().putBoolean("is_first_time", false).commit();
		}
		// These labels are not only text: onClick checks whether a label contains "Create" to
		// choose between creating and changing a PIN or pattern.
		Cursor cursor=sdb.rawQuery("select * from fakepin",null);
		if(cursor.getCount()!=0)
			textViewFakePin.setText("Change Fake PIN");
		else
			textViewFakePin.setText("Create Fake PIN");
		cursor.close();
		
		cursor=sdb.rawQuery("select * from pass",null);
		if(cursor.getCount()!=0)
			textViewAppPin.setText("Change App Protect PIN");
		else
			textViewAppPin.setText("Create App Protect PIN");
		cursor.close();
		
		cursor=sdb.rawQuery("select * from fakepattern",null);
		if(cursor.getCount()!=0)
			textViewFakePattern.setText("Change Fake Pattern");
		else
			textViewFakePattern.setText("Create Fake Pattern");
		cursor.close();
		
		// The first row's "mode" decides the login: only "pattern" turns on pattern login; a null,
		// empty or other value, or no row at all, means PIN login.
		cursor=sdb.rawQuery("select * from loginmode", null);
		if(cursor.getCount()!=0)
		{
			cursor.moveToFirst();
			String loginMode=cursor.getString(cursor.getColumnIndex("mode"));
			if(loginMode!=null&&!loginMode.equals(""))
			{
				if(loginMode.equals("pattern"))
					isPatternLogin=true;
				else
					isPatternLogin=false;
			}
			else
				isPatternLogin=false;
		}
		else
			isPatternLogin=false;
		cursor.close();
		
		buttonHide.setOnClickListener(this);
		buttonPhotos.setOnClickListener(this);
		buttonMusic.setOnClickListener(this);
		buttonVideo.setOnClickListener(this);
		buttonFile.setOnClickListener(this);
		buttonAppsOn.setOnClickListener(this);
		buttonAppPin.setOnClickListener(this);
		buttonMyContact.setOnClickListener(this);
		buttonFakePin.setOnClickListener(this);
		buttonFaq.setOnClickListener(this);
		buttonTC.setOnClickListener(this);
		buttonAbout.setOnClickListener(this);
		buttonExit.setOnClickListener(this);
		buttonFakePattern.setOnClickListener(this);
		buttonModePattern.setOnClickListener(this);
		buttonModePinPad.setOnClickListener(this);
		
		textViewPhotos.setOnClickListener(this);
		textViewMusic.setOnClickListener(this);
		textViewVideo.setOnClickListener(this);
		textViewFile.setOnClickListener(this);
		textViewAppsOn.setOnClickListener(this);
		textViewAppPin.setOnClickListener(this);
		textViewMyContact.setOnClickListener(this);
		textViewFakePin.setOnClickListener(this);
		textViewFaq.setOnClickListener(this);
		textViewTC.setOnClickListener(this);
		textViewAbout.setOnClickListener(this);
		textViewExit.setOnClickListener(this);
		textModePinPad.setOnClickListener(this);
		textModePattern.setOnClickListener(this);
		textViewFakePattern.setOnClickListener(this);
		
		// Only the step from mode 0 to 1 is handled; a message arriving while already in selection
		// mode changes nothing. Returning false leaves the message to the handler's own handling.
		callback=new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message arg0) {
				if(selectedMode==0)
				{
					selectedMode=1;
					adapter=new SafeAdapter(getBaseContext(),safeWrapper,mainListView,selectedView,selectedMode);
					mainListView.setAdapter(adapter);
					actionLayout.setLayoutParams(paramsShow);
				}
				return false;
			}
		};
		
		// Passing the same category twice first adds ".hid2" to its files and then strips it, so
		// they end up with plain names and the list is loaded.
		collectFile(selectedView,selectedView);
		// With no row in the contact table the contact details dialog opens right away at startup.
		Cursor mCursor = sdb.query("contact", null, null, null,null, null, null);
		if (mCursor.getCount() == 0)
		{
			loadMyContactdialog();
		}
		mCursor.close();
	
	}
	
	/**
	 * Each call starts a separate task with its own spinner.
	 */
	private void collectFile(String lastPath,String currentPath) {
		CollectFileTask collectFileTask = new CollectFileTask(lastPath,currentPath);
	     collectFileTask.execute();
	}
	
	/**
	 * Runs a category switch: the constructor shows a spinner on the UI thread, doInBackground
	 * renames and reads files off it, and onPostExecute updates the screen. Example: switching
	 * from Photos to Musics first renames "a.jpg" in Photos to "a.jpg.hid2", then renames
	 * "b.mp3.hid2" in Musics to "b.mp3", then lists Musics. Every task writes to the one shared
	 * transparentProgressDialog field.
	 */
	public class CollectFileTask extends AsyncTask<Void, Void, Void>
    {
	
		String lastPath="",currentPath="";
         CollectFileTask(String lastPath,String currentPath)
         {
        	 this.lastPath=lastPath;
        	 this.currentPath=currentPath;
        	 transparentProgressDialog = new TransparentProgressDialog(SafeActivity.this, R.drawable.spinner);
   		     transparentProgressDialog.show();
         }
         @Override
         protected Void doInBackground(Void... arg0)
         {
        	 // Hiding before revealing matters when both paths are equal: the folder ends up
        	 // revealed.
        	 renameFile("DeActivate",lastPath);
        	 renameFile("Activate",currentPath);
        	 readFiles(currentPath);
             return null;
         }
	
         @Override
	     protected void onPostExecute(Void result)
         {
        	 if (transparentProgressDialog.isShowing())
        		     transparentProgressDialog.dismiss();
        	 // selectedView changes only here, after the files are renamed, so code running during
        	 // the task still uses the previous category.
        	 safeHeader.setText("Safe Hide-"+currentPath);
        	 selectedView=currentPath;
        	 adapter=new SafeAdapter(getBaseContext(),safeWrapper,mainListView,selectedView,selectedMode);
        	 mainListView.setAdapter(adapter);
        	
         }
    }
	
	@Override
	public void onBackPressed()
	{
		// Back first closes an open menu, then leaves selection mode, and only then asks to exit.
		if(menuView.getGlobalVisibleRect(new Rect()))
    		menu.performClick();
		else if(selectedMode==1)
		{
			selectedMode=0;
			// Selections are cleared before the adapter is rebuilt so the new list shows nothing
			// ticked.
			makeUnselect();
			adapter=new SafeAdapter(getBaseContext(),safeWrapper,mainListView,selectedView,selectedMode);
			mainListView.setAdapter(adapter);
			actionLayout.setLayoutParams(paramsHide);
		}
		else
			confirmclose();
	}
	
	/**
	 * Clears the selected flag on every entry of the current list; the adapter is not refreshed
	 * here.
	 */
	public void makeUnselect()
	{
		for(int i=0;i<safeWrapper.getFileWrappers().size();i++)
		{
			safeWrapper.getFileWrappers().get(i).setSelect(false);
		}
	}
	/**
	 * Asks before exiting and cannot be dismissed by tapping outside. "Yes" moves the task to the
	 * back, clears isSafePassed so onPause does not open a login screen, adds ".hid2" to the shown
	 * category's files and finishes.
	 */
	public void confirmclose() 
	{	
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher)
		.setTitle("Safe Hide")
		.setMessage("Are you sure to exit?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton)
		{
			try
			{
				SafeActivity.this.moveTaskToBack(true);
				isSafePassed=false;
				renameFile("DeActivate",selectedView);
				finish();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		}).setNegativeButton("No",null).create();
		
		dialog.show();
	}

	
	/**
	 * The hardware menu key toggles the side menu the same way the menu button does and consumes
	 * the event.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e)
	{
		switch (keycode) 
		{
		case KeyEvent.KEYCODE_MENU:
			menu.performClick();
			
			return true;
		}
		return super.onKeyDown(keycode, e);
	}
	
	/**
	 * While the safe is open, any pause adds ".hid2" back to the shown category's files, opens the
	 * pattern or PIN login according to isPatternLogin, and finishes this screen, so returning
	 * always goes through a login.
	 */
	@Override
	protected void onPause()
	{
		if(isSafePassed)
		{
			renameFile("DeActivate",selectedView);
			if(isPatternLogin)
			{
				Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
						getBaseContext(), LockPatternActivity.class);
				intent.putExtra("Mode", "Login");
				startActivity(intent);
			}
			else
			{
				Intent intent=new Intent(getApplicationContext(),LoginScreen.class);
				startActivity(intent);
			}
			finish();		
		}
		
		super.onPause();
	}
	
	/**
	 * Android calls this just before onPause when the user leaves on their own, for example with
	 * Home. Clearing the flag here makes the following onPause skip the login screen, and finish
	 * still closes the safe.
	 */
	@Override
	protected void onUserLeaveHint() 
	{
		if(isSafePassed)
		{
			isSafePassed=false;
			finish();
		}
		super.onUserLeaveHint();
	}
	
	@Override
	protected void onDestroy()
	{
		// The shown category is hidden again on every destroy, whichever path led here.
		renameFile("DeActivate",selectedView);
		// Neither the ad retry nor the static callback may keep this finished screen alive.
		handler.removeCallbacks(runnable);
		callback=null;
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Coming back from an inner screen such as Fakepin or LockPatternActivity arms the relock
		// again.
		isSafePassed=true;
		try
		{
			// Those screens may have created a fake PIN or fake pattern, so the Create/Change
			// labels are read from the database again.
			Cursor cursor=sdb.rawQuery("select * from fakepin",null);
			if(cursor.getCount()!=0)
				textViewFakePin.setText("Change Fake PIN");
			else
				textViewFakePin.setText("Create Fake PIN");
			cursor.close();
			
			cursor=sdb.rawQuery("select * from pass",null);
			if(cursor.getCount()!=0)
				textViewAppPin.setText("Change App Protect PIN");
			else
				textViewAppPin.setText("Create App Protect PIN");
			cursor.close();
			
			cursor=sdb.rawQuery("select * from fakepattern",null);
			if(cursor.getCount()!=0)
				textViewFakePattern.setText("Change Fake Pattern");
			else
				textViewFakePattern.setText("Create Fake Pattern");
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Highlights the row of the active login mode in the side menu.
		if(isPatternLogin)
		{
			layoutPin.setBackgroundResource(R.drawable.list_unselect);
			layoutPattern.setBackgroundResource(R.drawable.list_select);
		}
		else
		{
			layoutPin.setBackgroundResource(R.drawable.list_select);
			layoutPattern.setBackgroundResource(R.drawable.list_unselect);
		}
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.buttonHide)
		{
			// Launching the gallery clears the relock flag, resets its static selection and start
			// folder, and passes the category's extension filter. A category matching none of the
			// four names sends no filter. The result returns to onActivityResult under request
			// code 11.
			isSafePassed=false;
			Intent intent=new Intent(getApplicationContext(),GalleryActivity.class);
			GalleryActivity.selectedFile = new ArrayList<String>();
			GalleryActivity.dirPath="/sdcard/";
			if(selectedView.equals("Photos"))
				intent.putExtra("fileExtn", extPhotos);
			else if(selectedView.equals("Musics"))
				intent.putExtra("fileExtn", extMusic);
			else if(selectedView.equals("Videos"))
				intent.putExtra("fileExtn", extVideo);
			else if(selectedView.equals("Files"))
				intent.putExtra("fileExtn", extFile);
			intent.putExtra("selectedView", selectedView);
			startActivityForResult(intent, 11);
		}
		else if(v.getId()==R.id.buttonAppPin||v.getId()==R.id.textViewAppPin)
		{
			// A label still saying "Create" means no App Protect PIN row existed at the last
			// refresh, so the create dialog opens; otherwise the change dialog does.
			if(textViewAppPin.getText().toString().contains("Create"))
				onAppPassCheck();
			else
				changeAppsPass();
			// Menu items are tapped while the menu is out, so clicking the menu button scrolls it
			// away again.
			menu.performClick();
		}
		else if(v.getId()==R.id.buttonPhotos||v.getId()==R.id.textViewPhotos)
		{
			// Tapping the category already shown does nothing but close the menu; any other
			// category starts a switch with the current one as the folder to hide.
			if(!selectedView.equals("Photos"))
				collectFile(selectedView,"Photos");
			menu.performClick();
		}
		else if(v.getId()==R.id.buttonMusic||v.getId()==R.id.textViewMusic)
		{
			if(!selectedView.equals("Musics"))
				collectFile(selectedView,"Musics");
			menu.performClick();
		}
		else if(v.getId()==R.id.buttonVideo||v.getId()==R.id.textViewVideo)
		{
			if(!selectedView.equals("Videos"))
				collectFile(selectedView,"Videos");
			menu.performClick();
		}
		else if(v.getId()==R.id.buttonFile||v.getId()==R.id.textViewFile)
		{
			if(!selectedView.equals("Files"))
				collectFile(selectedView,"Files");
			menu.performClick();
		}
		else if(v.getId()==R.id.buttonAppsOn||v.getId()==R.id.textViewAppsOn)
		{
			onAppPassCheck();
			menu.performClick();
		}
		else if(v.getId()==R.id.buttonMyContact||v.getId()==R.id.textViewMyContact)
		{
			loadMyContactdialog();
			
			menu.performClick();
		}
		else if(v.getId()==R.id.buttonFakePin||v.getId()==R.id.textViewFakePin)
		{
			// Fakepin is opened with key 44 when the label says "Create" and 55 otherwise.
			isSafePassed=false;
			if(textViewFakePin.getText().toString().contains("Create"))
			{
				Intent intent=new Intent(getApplicationContext(),Fakepin.class);
				intent.putExtra("key", 44);
				startActivity(intent);
			}
			else 
			{
				Intent intent=new Intent(getApplicationContext(),Fakepin.class);
				intent.putExtra("key", 55);
				startActivity(intent);
			}
			menu.performClick();
		}
		else if(v.getId()==R.id.buttonFakePattern||v.getId()==R.id.textViewFakePattern)
		{
			isSafePassed=false;
			// With no fake pattern yet the pattern screen opens in create mode, otherwise in
			// compare mode; both use the "FakePattern" mode extra.
			if(textViewFakePattern.getText().toString().contains("Create"))
			{
				Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
						getBaseContext(), LockPatternActivity.class);
				intent.putExtra("Mode", "FakePattern");
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
						getBaseContext(), LockPatternActivity.class);
				intent.putExtra("Mode", "FakePattern");
				startActivity(intent);
			}
			menu.performClick();
		}
		else if(v.getId()==R.id.buttonFaq||v.getId()==R.id.textViewFaq)
		{
			isSafePassed=false;
			Intent intent=new Intent(getApplicationContext(),Faq.class);
			intent.putExtra("key", 2);
			startActivity(intent);
			menu.performClick();
		}
		else if(v.getId()==R.id.buttonTC||v.getId()==R.id.textViewTC)
		{
			isSafePassed=false;
			Intent intent=new Intent(getApplicationContext(),Terms.class);
			intent.putExtra("key", 2);
			startActivity(intent);
			menu.performClick();
		}
		else if(v.getId()==R.id.buttonAbout||v.getId()==R.id.textViewAbout)
		{
			AboutMe();
			menu.performClick();
		}
		else if(v.getId()==R.id.buttonExit||v.getId()==R.id.textViewExit)
		{
			// The menu is closed first so the exit dialog shows over the main screen.
			menu.performClick();
			confirmclose();
		}
		else if(v.getId()==R.id.buttonModePattern||v.getId()==R.id.textModePattern)
		{
			// With no stored pattern, pattern mode cannot be enabled yet: the pattern creation
			// screen opens and loginmode is not touched here.
			Cursor cursor=sdb.rawQuery("select * from pattern",null);
			if(cursor.getCount()==0)
			{
				isSafePassed=false;
				Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
						getBaseContext(), LockPatternActivity.class);
				intent.putExtra("Mode", "Pattern");
				startActivity(intent);
			}
			else
			{
				// loginmode is emptied before the insert so it holds a single row, the one
				// onCreate reads.
				sdb.delete("loginmode", null, null);
				ContentValues values=new ContentValues();
				values.put("mode", "pattern");
				sdb.insert("loginmode", null, values);
				isPatternLogin=true;
				layoutPin.setBackgroundResource(R.drawable.list_unselect);
				layoutPattern.setBackgroundResource(R.drawable.list_select);
				Toast.makeText(getBaseContext(), "Pattern Lock Enabled", Toast.LENGTH_LONG).show();
			}
			cursor.close();
		}
		else if(v.getId()==R.id.buttonModePinPad||v.getId()==R.id.textModePinPad)
		{
			// PIN pad mode needs nothing stored first and is written straight away as the single
			// loginmode row.
			sdb.delete("loginmode", null, null);
			ContentValues values=new ContentValues();
			values.put("mode", "pinpad");
			sdb.insert("loginmode", null, values);
			isPatternLogin=false;
			layoutPin.setBackgroundResource(R.drawable.list_select);
			layoutPattern.setBackgroundResource(R.drawable.list_unselect);
			Toast.makeText(getBaseContext(), "PIN Pad Lock Enabled", Toast.LENGTH_LONG).show();
		}
	}
	
	// "Activate" strips the ".hid2" suffix from the folder's files, anything else appends it.
	private void renameFile(String mode,String mFolder) {
		File file,files[];
		
		// Every entry in the category folder is visited; the list is taken once before any rename.
		if(!isfake)
		{
			file= new File("/sdcard/.Safe Hide/"+mFolder+"/");
			files=file.listFiles();
		}
		else
		{
			file= new File("/sdcard/.Safe Hide 2/"+mFolder+"/");
			files=file.listFiles();
		}
		if(mode.equals("Activate"))
		{
			// Each file has its own try, so one failing name does not stop the rest of the folder.
			for(int i=0;i<files.length;i++)
			{
			try
			{
				String name=files[i].getName();
				int len=name.length();
				// The extension runs from the last dot to the end. A name with no dot gives -1,
				// substring throws, and that file is logged and skipped.
				int dotIndex=name.lastIndexOf(".");
				String extension= name.substring(dotIndex, len);
				if(extension.toLowerCase().equals(".hid2"))
				{
					// ".hid2" is 5 characters, so "a.jpg.hid2" becomes "a.jpg"; the check is
					// case-insensitive, so ".HID2" is stripped too.
					String newName=name.substring(0, len-5);
					File to = new File(file, newName);
					files[i].getAbsoluteFile().renameTo(to);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			}
		}
		else
		{
			for(int i=0;i<files.length;i++)
			{
			try
			{
				String name=files[i].getName();
				int len=name.length();
				int dotIndex=name.lastIndexOf(".");
				String extension= name.substring(dotIndex, len);
				// Names already ending in ".hid2" are left alone, so hiding twice never gives
				// "a.jpg.hid2.hid2".
				if(!extension.toLowerCase().equals(".hid2"))
				{

					String newName =name+".hid2";
					File to = new File(file, newName);
					files[i].getAbsoluteFile().renameTo(to);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			}
		}
		
	}
	
	/**
	 * Builds a new SafeWrapper for the category from the folder's files, sorted with File's own
	 * path order, every entry unselected. Replacing the field drops any earlier selections.
	 */
	private void readFiles(String mFolder) {
		File file;
		if(!isfake)
			file=new File("/sdcard/.Safe Hide/"+mFolder+"/");
		else
			file= new File("/sdcard/.Safe Hide 2/"+mFolder+"/");
		File[] files=file.listFiles();
		Arrays.sort(files);
		safeWrapper=new SafeWrapper();
		safeWrapper.setFileType(mFolder);
		safeWrapper.setFilePath(file.getAbsolutePath());
		ArrayList<FileWrapper> fileWrappers=new ArrayList<FileWrapper>();
		for(int i=0;i<files.length;i++)
		{
			FileWrapper wrapper=new FileWrapper();
			wrapper.setFileName(files[i].getName());
			wrapper.setSelect(false);
			fileWrappers.add(wrapper);
		}
		safeWrapper.setFileWrappers(fileWrappers);
		
	}

	/**
	 * Shows an information dialog whose Ok button only closes it.
	 */
	public void AboutMe()
	{
		AlertDialog dialog = new AlertDialog.Builder(SafeActivity.this)
				
				.setIcon(R.drawable.ic_launcher).setTitle("About Us")
				.setMessage(
						"Developed by Sample Developer \n \nEmail : developer@mail.example")
				.setInverseBackgroundForced(true)  
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dialog.show();
	}
	

	protected void confirmDelete() {
		// The selection is copied before the dialog opens, so the task deletes exactly the files
		// counted in the message.
		final ArrayList<String> files=getSelectedFiles();
		if(files.size()>0)
		{
			AlertDialog.Builder alertDialog=new AlertDialog.Builder(SafeActivity.this);
			alertDialog.setTitle("Confirm Delete...");
			alertDialog.setMessage("Are you sure to delete "+files.size()+" files permanently?");
			alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DeleteFileTask deleteFileTask = new DeleteFileTask(files);
			        deleteFileTask.execute();
				}
			});
			alertDialog.setNegativeButton("No", null);
			alertDialog.show();
		}
		else
			Toast.makeText(getBaseContext(), "Select a file", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Deletes the listed files of the current category off the UI thread, then leaves selection
	 * mode and reloads the folder.
	 */
	public class DeleteFileTask extends AsyncTask<Void, Void, Void>
    {
	
		ArrayList<String> mFilesList;
         DeleteFileTask(ArrayList<String> mFilesList)
         {
        	 this.mFilesList=mFilesList;
        	 transparentProgressDialog = new TransparentProgressDialog(SafeActivity.this, R.drawable.spinner);
   		     transparentProgressDialog.show();
         }
         @Override
         protected Void doInBackground(Void... arg0) throws SQLException {
        	 for(int j=0;j<mFilesList.size();j++)
     		{
        		  try
         		 {
         			  File sd=Environment.getExternalStorageDirectory();
         			  // Nothing is deleted when the external storage root is not writable; the
         			  // check repeats for each file.
         			  if(sd.canWrite())
         			  {
         				  File file;
         				  if(!isfake)
         					  file = new File("/sdcard/.Safe Hide/"+selectedView+"/"+mFilesList.get(j));
         				  else
         					  file = new File("/sdcard/.Safe Hide 2/"+selectedView+"/"+mFilesList.get(j));
         				  // The file is removed from the category folder and its row from the
         				  // category table, matched by name; an error on one file is logged and
         				  // the loop goes on.
         				  file.delete();
         				  sdb.execSQL("DELETE FROM "+selectedView.toLowerCase()+" WHERE name=?", new Object[]{mFilesList.get(j)});
         			  }
         		 }
         		 catch (Exception e)
         		 {
         			 e.printStackTrace();
         		 }
     		}
        	 return null;
         }
	
         @Override
	     protected void onPostExecute(Void result)
         {
        	 if (transparentProgressDialog.isShowing())
        		     transparentProgressDialog.dismiss();
        	 // Setting the mode to 0 before collectFile makes the rebuilt adapter show the plain
        	 // list.
        	 if(selectedMode==1)
     		{
     			selectedMode=0;
     			actionLayout.setLayoutParams(paramsHide);
     		}
        	collectFile(selectedView,selectedView);
        	 
         }
    }
	
	/**
	 * Returns the names of selected entries in list order; an empty list when nothing is selected,
	 * which callers treat as "Select a file".
	 */
	private ArrayList<String> getSelectedFiles()
	{
		ArrayList<String> arrayList=new ArrayList<String>();
		for(int i=0;i<safeWrapper.getFileWrappers().size();i++)
		{
			if(safeWrapper.getFileWrappers().get(i).isSelect())
			{
				arrayList.add(safeWrapper.getFileWrappers().get(i).getFileName());
		    }
		}
		return arrayList;
	}
	
	/**
	 * Copies each selected file back out of the safe, removes it from the safe and from the
	 * category table, then reloads the list.
	 */
	public class UnHideFileTask extends AsyncTask<Void, Void, Void>
    {
	
		ArrayList<String> selectedFiles;
         UnHideFileTask(ArrayList<String> selectedFiles)
         {
        	 this.selectedFiles=selectedFiles;
        	 transparentProgressDialog = new TransparentProgressDialog(SafeActivity.this, R.drawable.spinner);
   		     transparentProgressDialog.show();
         }
         @Override
         protected Void doInBackground(Void... arg0) throws SQLException {
        	
        	 File sd = Environment.getExternalStorageDirectory();
    	 	if (sd.canWrite())
    	 	{
    	 		for(int i=0;i<selectedFiles.size();i++)
    	 		{
    	 			Cursor cursor=sdb.rawQuery("select * from "+selectedView.toLowerCase()+" where name=?",new String[]{selectedFiles.get(i)});
    	 			String destinationPath;
    	 			String sourcePath;	
    	 			
    	 			// The default target is the storage root with the same name. A row saved at
    	 			// hide time gives the original path instead, unless that path's folder no
    	 			// longer exists. Example: a stored "/sdcard/DCIM/a.jpg" with "/sdcard/DCIM"
    	 			// gone becomes "/sdcard/a.jpg".
    	 			destinationPath="/sdcard/"+selectedFiles.get(i);
	 				if(cursor.getCount()!=0)
	 				{
	 					cursor.moveToFirst();
	 					destinationPath=cursor.getString(cursor.getColumnIndex("path"));	 					
	 					File destinationDir=new File(destinationPath.substring(0,destinationPath.lastIndexOf("/")));
	 					if(!destinationDir.exists())
	 						destinationPath="/sdcard/"+selectedFiles.get(i);
	 				}
	 				cursor.close();
	 				
    	 			if(!isfake)
    	 	 			sourcePath="/sdcard/.Safe Hide/"+selectedView+"/"+selectedFiles.get(i);
	 	 			else
	 					sourcePath="/sdcard/.Safe Hide 2/"+selectedView+"/"+selectedFiles.get(i);
	 	 			
	 	 			File source = new File(sourcePath);
	 				File destination = new File(destinationPath);
    	 	 			
    	 	 		// Only an existing source is copied; a copy error is logged and leaves both
    	 	 		// the safe file and its row in place.
    	 	 		if (source.exists())
    	 	 		{
    	 	 			// both channels are closed when the copy fails too
    	 	 			try (FileChannel src = new FileInputStream(source).getChannel();
    	 	 					FileChannel dst = new FileOutputStream(destination).getChannel())
    	 	 			{
    	 	 				dst.transferFrom(src, 0, src.size());
    	 	 				// The channels are closed before the source is deleted; the second
    	 	 				// close from the try block does nothing on a closed channel.
    	 	 				src.close();
    	 	 				dst.close();
    	 					
    	 	 				// The source and its row are removed only after the whole copy
    	 	 				// returned without error.
    	 	 				File file = new File(sourcePath);
    	 	 				file.delete();
    	 	 				sdb.execSQL("DELETE FROM "+selectedView.toLowerCase()+" WHERE name=?", new Object[]{selectedFiles.get(i)});
    	 	 			}
    	 	 	        catch (Exception e)
    	 	 			{
    	 	 				e.printStackTrace();
    	 	 			}
    	 	 		}
    	 	 	}
    	 		return null;
    	 	}
			return null; 
         }
	
         @Override
	     protected void onPostExecute(Void result)
         {
        	 if (transparentProgressDialog.isShowing())
        		     transparentProgressDialog.dismiss();
        	 if(selectedMode==1)
        	 {
        		selectedMode=0;
        	 	actionLayout.setLayoutParams(paramsHide);
        	 }
        	collectFile(selectedView,selectedView); 
         }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only request 11 with RESULT_OK starts a hide; the gallery returns absolute paths under
		// "result" and the category under "selectedView".
		if (requestCode == 11&&resultCode == RESULT_OK)
		{
    		ArrayList<String> mFilesList=data.getStringArrayListExtra("result");
    		String mPath=data.getStringExtra("selectedView");
    		HideFileTask hideFileTask=new HideFileTask(mFilesList,mPath);
    		hideFileTask.execute();
	   	}   		
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Moves chosen files into the safe: each is copied into root/mPath/ under its own name, a row
	 * of name and original absolute path goes into the mPath table, and the original is deleted.
	 */
	public class HideFileTask extends AsyncTask<Void, Void, Void>
    {
	
		ArrayList<String> mFilesList;String mPath="";
         HideFileTask(ArrayList<String> mFilesList,String mPath)
         {
        	 this.mFilesList=mFilesList;
        	 this.mPath=mPath;
        	 transparentProgressDialog = new TransparentProgressDialog(SafeActivity.this, R.drawable.spinner);
   		     transparentProgressDialog.show();
         }
         @Override
         protected Void doInBackground(Void... arg0) throws SQLException {
         	File sd = Environment.getExternalStorageDirectory();
    	 	if (sd.canWrite())
    	 	{
    	 		for(int i=0;i<mFilesList.size();i++)
    	 		{
    	 			String destinationPath,sourcePath;	
    	 			if(!isfake)
        	 			destinationPath="/sdcard/.Safe Hide/"+mPath+"/";
        	 		else
        	 			destinationPath="/sdcard/.Safe Hide 2/"+mPath+"/";
        	 		sourcePath=mFilesList.get(i);
        	 		File source = new File(sourcePath);
        			// The copy keeps the source's name; opening FileOutputStream on an existing
        			// name in the safe truncates it, so the new file replaces the old.
        			File destination = new File(destinationPath+source.getName());
    	 	 			
    	 	 		if (source.exists())
    	 	 		{
    	 	 			// both channels are closed when the copy fails too
    	 	 			try (FileChannel src = new FileInputStream(source).getChannel();
    	 	 					FileChannel dst = new FileOutputStream(destination).getChannel())
    	 	 			{
    	 	 				dst.transferFrom(src, 0, src.size());
    	 	 				src.close();
    	 	 				dst.close();
    	 					
    	 	 				File file = new File(sourcePath);
    	 	 				// The row is written after the copy and before the original is
    	 	 				// deleted; UnHideFileTask later uses this path to restore the file.
    	 	 				ContentValues values = new ContentValues();
    		 				values.put("name", file.getName()); 
    		 				values.put("path", file.getAbsolutePath()); 
    		 				sdb.insert(mPath.toLowerCase(), null, values);
    	 	 				file.delete();
    	 	 			}
    	 	 	        catch (Exception e)
    	 	 			{
    	 	 				e.printStackTrace();
    	 	 			}
    	 	 		}
    	 	 	}
    	 		return null;
    	 	}
			return null; 
         }
	
         @Override
	     protected void onPostExecute(Void result)
         {
        	 if (transparentProgressDialog.isShowing())
        		     transparentProgressDialog.dismiss();
        	
        	 // Reloading the shown category lists the new files; they arrive with plain names,
        	 // which match a shown folder.
        	 collectFile(selectedView,selectedView); 
         }
    }
		
	/**
	 * Opens the App Protect PIN dialog in one of two forms. With a stored PIN it asks for that
	 * PIN; without one it asks for a new PIN twice. Success starts ApplicationTabActivity. Every
	 * failure shows a toast (except an empty entry on the check form) and calls this method again,
	 * which builds a new dialog and a new cursor.
	 */
	void onAppPassCheck()
	{
		// The cursor stays open for the life of the dialog because the Ok handler reads the stored
		// PIN from it; the dismiss listener closes it.
		final  Cursor cursor = sdb.query("pass", null,
				null, null, null, null, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(10, 0, 10, 0);
				mScrollView = new ScrollView(getBaseContext());
				
				if (cursor.getCount() != 0) {
					linearLayout = new LinearLayout(this);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					TextView textView=new TextView(this);
					linearLayout.addView(textView);
					passText = new EditText(this);
					passText.setHint("PIN");
					passText.setInputType(InputType.TYPE_CLASS_NUMBER);
					passText.setBackgroundResource(R.drawable.border_edit);
					passText.setLayoutParams(layoutParams);
					passText.setSingleLine();
					passText.setTransformationMethod(new PasswordTransformationMethod());
					linearLayout.addView(passText);
					TextView textView2=new TextView(this);
					linearLayout.addView(textView2);
				} 
				else
				{
					linearLayout = new LinearLayout(this);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					TextView textView=new TextView(this);
					linearLayout.addView(textView);
					passText = new EditText(this);
					passText.setHint("New PIN");
					passText.setInputType(InputType.TYPE_CLASS_NUMBER);
					passText.setBackgroundResource(R.drawable.border_edit);
					passText.setLayoutParams(layoutParams);
					passText.setSingleLine();
					passText.setTransformationMethod(new SafePasswordTransformationMethod());
					linearLayout.addView(passText);
					TextView textView2=new TextView(this);
					linearLayout.addView(textView2);
					confirmText = new EditText(this);
					confirmText.setHint("Confirm PIN");
					confirmText.setInputType(InputType.TYPE_CLASS_NUMBER);
					confirmText.setBackgroundResource(R.drawable.border_edit);
					confirmText.setLayoutParams(layoutParams);
					confirmText.setSingleLine();
					confirmText.setTransformationMethod(new SafePasswordTransformationMethod());
					linearLayout.addView(confirmText);
					TextView textView3=new TextView(this);
					linearLayout.addView(textView3);
				}
				mScrollView.addView(linearLayout);
				
				alert = new AlertDialog.Builder(this);
				alert.setTitle("App Protect PIN");
				alert.setView(mScrollView);

				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						// The button handler runs before the dialog is dismissed, so the cursor is
						// still open here.
						if (cursor.getCount() != 0)
						{
							String pw = passText.getText().toString();
							// compare the entered PIN with the stored one
							cursor.moveToFirst();
							// An empty entry silently reopens the dialog; otherwise the entry is
							// compared with the "appspass" column of the first row.
							if (pw.equals("")) {
								onAppPassCheck();
							} else {
								if (!(cursor.getString(
										cursor.getColumnIndex("appspass"))
										.equals(pw))) {
									Toast.makeText(getApplicationContext(),
											"Wrong PIN,try again",
											Toast.LENGTH_LONG).show();
									onAppPassCheck();
								}
								else 
								{	
									// Cleared before ApplicationTabActivity opens so the pause
									// does not relock the safe.
									isSafePassed=false;
									Intent intent = new Intent(getBaseContext(), ApplicationTabActivity.class);
									startActivity(intent);								
								}
							}
						}
						else
						{
							String pw = passText.getText().toString();
							String cpw = confirmText.getText().toString();
							// Only both fields empty counts as empty. One empty and one filled
							// falls through to the match test: "" against "12" fails and shows the
							// mismatch toast.
							if (pw.equals("")
									&& cpw.equals("")) {
								Toast.makeText(getApplicationContext(),
										"PIN Should not be empty",
										Toast.LENGTH_LONG).show();
								onAppPassCheck();
							} else {
								if (pw.equals(cpw)) {
									ContentValues cv = new ContentValues();
									cv.put("appspass", pw);
									// The first PIN is stored as a new row of "pass", which later
									// makes the label read "Change".
									sdb.insert("pass", null, cv);	
									isSafePassed=false;
									Intent intent = new Intent(getBaseContext(), ApplicationTabActivity.class);
									startActivity(intent);
								}
								else 
								{
									Toast.makeText(
											getApplicationContext(),
											"PIN and Confirm PIN does not Match, try again",
											Toast.LENGTH_LONG).show();
									onAppPassCheck();
								}
							}						
						}
					}
				});

				alert.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

				alert.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						cursor.close();
					}
				});
	}
	
	/**
	 * Shows the change PIN dialog only when a PIN row exists; with none it shows nothing. All
	 * three fields must be filled, the old PIN must equal column 0 of the first row, and new and
	 * confirm must match. Each failure shows a toast and reopens a fresh dialog.
	 */
	void changeAppsPass() {
		final Cursor cursor = sdb.query("pass", null, null, null,
				null, null, null);
		mScrollView = new ScrollView(getBaseContext());

		if (cursor.getCount() != 0) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(10, 10, 10, 10);

			linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			TextView spacer=new TextView(this);
			linearLayout.addView(spacer);
			oldText = new EditText(this);
			oldText.setHint("Old PIN");
			oldText.setInputType(InputType.TYPE_CLASS_NUMBER);
			oldText.setBackgroundResource(R.drawable.border_edit);
			oldText.setLayoutParams(layoutParams);
			oldText.setSingleLine();
			oldText.setTransformationMethod(new SafePasswordTransformationMethod());
			linearLayout.addView(oldText);
			TextView textView=new TextView(this);
			linearLayout.addView(textView);
			passText = new EditText(this);
			passText.setHint("New PIN");
			passText.setInputType(InputType.TYPE_CLASS_NUMBER);
			passText.setBackgroundResource(R.drawable.border_edit);
			passText.setLayoutParams(layoutParams);
			passText.setSingleLine();
			passText.setTransformationMethod(new SafePasswordTransformationMethod());
			linearLayout.addView(passText);
			TextView textView2=new TextView(this);
			linearLayout.addView(textView2);
			confirmText = new EditText(this);
			confirmText.setHint("Confirm PIN");
			confirmText.setInputType(InputType.TYPE_CLASS_NUMBER);
			confirmText.setLayoutParams(layoutParams);
			confirmText.setBackgroundResource(R.drawable.border_edit);
			confirmText.setSingleLine();
			confirmText.setTransformationMethod(new SafePasswordTransformationMethod());
			linearLayout.addView(confirmText);
			TextView textView3=new TextView(this);
			linearLayout.addView(textView3);
			mScrollView.addView(linearLayout);

			alert = new AlertDialog.Builder(this);
			alert.setTitle("Change PIN");
			alert.setView(mScrollView);

			alert.setPositiveButton("Change",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							String npwd = passText.getText().toString();
							String cpwd = confirmText.getText().toString();
							String opwd = oldText.getText().toString();
							cursor.moveToFirst();

							if (!opwd.equals("") && !npwd.equals("")
									&& !cpwd.equals("")) {
								if (opwd.equals(cursor.getString(0))) {
									if (npwd.equals(cpwd)) {
										
										// The update has no WHERE clause, so every row of "pass"
										// gets the new PIN.
										sdb.execSQL("update pass set appspass=?",
												new Object[]{cpwd});
										Toast.makeText(getApplicationContext(),
												"PIN Changed Successfully",
												Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(getApplicationContext(),
												"New PIN and Confirm PIN does not Match",
												Toast.LENGTH_LONG).show();
										changeAppsPass();
									}
								} else {
									Toast.makeText(
											getApplicationContext(),
											"Wrong Old PIN",
											Toast.LENGTH_LONG).show();
									changeAppsPass();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"PIN Should not be Empty",
										Toast.LENGTH_LONG).show();
								changeAppsPass();
							}
						}
					});

			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {

						}
					});

			alert.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					cursor.close();
				}
			});
		}
	}
	
	/**
	 * Shows the contact details dialog: the name comes from the "myContact" preferences, number
	 * and mail from the first row of the contact table. The positive button reads "Modify" when a
	 * row exists and "Save" otherwise.
	 */
	public void loadMyContactdialog()
	{
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(10, 10, 10, 10);
	
		final SharedPreferences contactPreferences = getSharedPreferences(
				"myContact", Context.MODE_PRIVATE);
		String contactName = contactPreferences.getString("contactName", "");
		
		final Cursor mCursor = sdb.query("contact", null, null, null, null, null, null);
		String mNumber = "";
		String mMailId = "";
		okButton="Save";
		if (mCursor.getCount() != 0)
		{
			mCursor.moveToFirst();
			mNumber = mCursor.getString(mCursor.getColumnIndex("number"));
			mMailId = mCursor.getString(mCursor.getColumnIndex("mail"));
			okButton="Modify";
		}
		
		mScrollView = new ScrollView(getBaseContext());
		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		mTextView=new TextView(this);
		mTextView.setText("Submit your email address and we will send your PIN to you should you ever forget it.");
		mTextView.setLayoutParams(layoutParams);
		linearLayout.addView(mTextView);
		confirmText = new EditText(this);
		confirmText.setText(contactName);
		confirmText.setHint("Contact Name");
		confirmText.setLayoutParams(layoutParams);
		confirmText.setSingleLine();
		confirmText.setBackgroundResource(R.drawable.border_edit);
		linearLayout.addView(confirmText);
		oldText = new EditText(this);
		oldText.setText(mNumber);
		oldText.setHint("Mobile Number");
		oldText.setInputType(InputType.TYPE_CLASS_PHONE);
		oldText.setLayoutParams(layoutParams);
		oldText.setBackgroundResource(R.drawable.border_edit);
		oldText.setSingleLine();
		linearLayout.addView(oldText);
		passText = new EditText(this);
		passText.setHint("Email Address");
		passText.setLayoutParams(layoutParams);
		passText.setBackgroundResource(R.drawable.border_edit);
		passText.setText(mMailId);
		passText.setSingleLine();
		linearLayout.addView(passText);
		// With a stored row, the number and email fields are filled again from the row's first two
		// columns.
		if (mCursor.getCount() != 0)
		{			
			mCursor.moveToFirst();
			oldText.setText(mCursor.getString(0));
			passText.setText(mCursor.getString(1));
		}		
		// The cursor is done with before the dialog opens; the save path writes without it.
		mCursor.close();
		mScrollView.addView(linearLayout);

		alert = new AlertDialog.Builder(this);
		alert.setTitle("Contact Details");
		
		alert.setView(mScrollView);

		alert.setPositiveButton(okButton,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {

					}
				});

		// The dialog is shown before its buttons are fetched, since they exist only after show.
		// Replacing the positive button's listener keeps the dialog open on invalid input; only a
		// valid save dismisses it.
		final AlertDialog dialog = alert.create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {

						String num = oldText.getText().toString();
						String mid = passText.getText().toString();
						String mName = confirmText.getText().toString();

						if (ContactValidate(mName, num, mid)) {
							// The name goes to preferences, while number and mail replace the
							// whole contact table with a single row.
							contactPreferences.edit()
									.putString("contactName", mName).commit();
							sdb.delete("contact", null, null);
							ContentValues cv = new ContentValues();
							cv.put("number", num);
							cv.put("mail", mid);
							sdb.insert("contact", null, cv);
							
							if(okButton.equals("Save"))
							Toast.makeText(getApplicationContext(), "Contact Detail Saved Successfully", Toast.LENGTH_LONG).show();
							else
							Toast.makeText(getApplicationContext(),	"Contact Detail Modified Successfully", Toast.LENGTH_LONG).show();
							dialog.dismiss();
						}
					}
				});
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * Runs the checks in order and shows a toast for the first one that fails: name non-empty,
	 * number non-empty and at least 8 characters, email non-empty and containing both "@" and ".".
	 * Example: "1234567" fails as too short, and "ab@c" fails as not valid.
	 */
	private boolean ContactValidate(String mName, String mNumber, String mId) {
		boolean isValid = false;

		if (!mName.equals("") && mName != null) {
			if (!mNumber.equals("") && mNumber != null) {
				if (mNumber.length() < 8) {
					showToast("Invalid Contact Number");
				} else {
					if (!mId.equals("") && mId != null) {
						if ((mId.equals("") && mId == null)
								|| (mId.contains("@") && mId.contains("."))) {
							isValid = true;
						} else {
							showToast("Email Id not valid");
						}
					} else {
						showToast("Email Id Should not be empty");
					}
				}

			} else {
				showToast("Contact Number Should not be empty");
			}
		} else {
			showToast("Name Should not be empty");
		}

		return isValid;
	}
	
	/**
	 * Long toast placed in the middle of the screen, used for contact validation messages.
	 */
	public void showToast(String content) {
		Toast toast = Toast.makeText(getApplicationContext(), content,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}
	
	/**
	 * Toggles the side menu by scrolling the horizontal view. menuOut is static, so the home and
	 * menu buttons share one state and onCreate resets it. With the menu hidden, a click scrolls
	 * to x 0 to reveal it; with it out, a click scrolls to the menu's measured width, e.g. 300 px,
	 * pushing it off screen.
	 */
	static class ClickListenerForScrolling implements OnClickListener {
		HorizontalScrollView scrollView;
		View menu;
		/**
		 * Menu must NOT be out/shown to start with.
		 */
		static boolean menuOut = false;

		public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			int menuWidth = menu.getMeasuredWidth();

			// Ensure menu is visible
			menu.setVisibility(View.VISIBLE);

			if (!menuOut) {
				// Scroll to 0 to reveal menu
				int left = 0;
				scrollView.smoothScrollTo(left, 0);
			} else {
				// Scroll to menuWidth so menu isn't on screen.
				int left = menuWidth;
				scrollView.smoothScrollTo(left, 0);
			}
			menuOut = !menuOut;
		}

	}
	
	/**
	 * Sizes the children of HorizontalSideScrollView: every child gets the full width and height
	 * except the menu at index 0, which is narrowed by twice the menu button's width. Example: w =
	 * 480 and a 60 px button give a 360 px menu. btnWidth is 0 until onGlobalLayout has measured
	 * the button.
	 */
	static class SizeCallbackForMenu implements HorizontalSideScrollView.SizeCallback {
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide = btnSlide;
		}

		@Override
		public void onGlobalLayout() {
			btnWidth = btnSlide.getMeasuredWidth();
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			final int menuIdx = 0;
			if (idx == menuIdx) {
				dims[0] = w - btnWidth * 2;
			}
		}
	}
	/**
	 * With a network, adds one smart banner to the main screen and one to the side menu. Without
	 * one, it posts itself again after 5000 ms and keeps retrying every 5 seconds until a network
	 * appears or onDestroy removes the pending runnable.
	 */
	public void AdBanner() {
		if (new UtilService().isNetworkAvailable(getBaseContext())) {
			LinearLayout adViewLayout=(LinearLayout)applicationView.findViewById(R.id.adViewLayoutSafe);
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adViewLayout.addView(adView);
			
			LinearLayout adViewMenu=(LinearLayout)menuView.findViewById(R.id.adViewLayoutMenu);
			AdView advView = new AdView(this);
			advView.setAdSize(AdSize.SMART_BANNER);
			advView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			AdRequest advRequest = new AdRequest.Builder().build();
			advView.loadAd(advRequest);
			adViewMenu.addView(advView);
			
		} 
		else {
			// retry once the network may be available
			runnable = new Runnable() {

				@Override
				public void run() {
					AdBanner();
				}
			};
			handler.postDelayed(runnable, 5000);
		}
	}
	
	
	/**
	 * Masks PIN fields by wrapping the text in a sequence that reports the source's length but
	 * returns '*' for every character.
	 */
	public class SafePasswordTransformationMethod extends
	PasswordTransformationMethod {

		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			return new PasswordCharSequence(source);
		}

		/**
		 * charAt and length drive what is drawn; subSequence hands back the unmasked range of the
		 * source.
		 */
		private class PasswordCharSequence implements CharSequence {
			private CharSequence mSource;

			public PasswordCharSequence(CharSequence source) {
				mSource = source;
			}

			public char charAt(int index) {
				return '*'; // mask every character
			}

			public int length() {
				return mSource.length();
			}

			public CharSequence subSequence(int start, int end) {
				return mSource.subSequence(start, end);
			}
		}
	}
}
