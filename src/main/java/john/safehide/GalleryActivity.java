/*
 * Lets the user browse storage from dirPath and pick files, then returns the chosen paths and
 * selectedView to the caller with RESULT_OK. A listing shows folders not starting with a dot and
 * files whose names end with one of the fileExtn suffixes from the intent. CollectFileTask builds
 * each listing on a background thread into filePath and hands it to a FileViewAdapter, with a
 * spinner dialog shown meanwhile. dirPath, selectedFile and callback are static, and callback lets
 * other code reload the current folder. The static SafeActivity.isSafePassed flag decides in
 * onPause whether leaving forces the pattern or password login again, so the select, cancel and
 * back-key exits clear it first.
 */
package john.safehide;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import john.safehide.adapter.FileViewAdapter;
import john.safehide.pattern.LockPatternActivity;
import john.safehide.util.TransparentProgressDialog;
import john.safehide.util.UtilService;

public class GalleryActivity extends Activity{
    
    ListView galleryList;
    Button selectGallery,cancelGallery;
    FileViewAdapter adapter;
    ArrayList<String> filePath;
    TransparentProgressDialog transparentProgressDialog;

    public static Handler.Callback callback;
    /**
     * Reset in onCreate and only read in this file; its size decides whether Select returns a
     * result.
     */
    public static ArrayList<String> selectedFile = new ArrayList<String>();
    /**
     * Matched with endsWith, so each entry is compared as a raw, case-sensitive suffix of the file
     * name.
     */
    String[] fileExtn;
    

    String selectedView = "Photos";
    Handler handler = new Handler();
    /**
     * Retries AdBanner, which posts this again after 5000 ms while no network is available.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            AdBanner();
        }
    };
	/**
	 * Folder currently listed; being static, it is reset in onCreate so a new picker opens at the
	 * storage root.
	 */
	public static String dirPath  = "/sdcard/";

    
    
    
    public GalleryActivity()
    {
        filePath=new ArrayList<String>();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.activity_gallery);


        galleryList = (ListView) findViewById(R.id.galleryList); 
        selectGallery = (Button) findViewById(R.id.selectGallery);
        cancelGallery = (Button) findViewById(R.id.cancelGallery);
        
        
        // Static state can outlive earlier instances, so it is reset before the first listing.
        selectedFile = new ArrayList<String>();
        dirPath  = "/sdcard/";

        // Armed before any pause can happen, so leaving the app from here triggers the re-login in
        // onPause.
        SafeActivity.isSafePassed=true;
        AdBanner();
        
        // With no extras, b is null and the catch leaves fileExtn null and selectedView at Photos.
        try
        {
        Bundle b = getIntent().getExtras();
        fileExtn  = b.getStringArray("fileExtn");
        selectedView  = b.getString("selectedView");
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        File f = new File(dirPath); 
		collectFile(f);
        
        // Reloads whatever folder dirPath holds at that moment; returning false leaves the message
        // to the Handler's normal handling.
        callback = new Handler.Callback() {
            
            @Override
            public boolean handleMessage(Message msg) {
                File f = new File(dirPath); 
                collectFile(f);
                    
                return false;
            }
        };
        
        selectGallery.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                if(selectedFile.size()==0)
                {
                    Toast.makeText(getApplicationContext(), "Please select at least one file", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Cleared so the onPause caused by finish does not send the user to login.
                    SafeActivity.isSafePassed=false;
                    Toast.makeText(getApplicationContext(), "You've selected Total "+String.valueOf(selectedFile.size())+" file(s).", Toast.LENGTH_LONG).show();
               
   	                Intent returnIntent = new Intent();
   	                returnIntent.putExtra("result", selectedFile);
   	                returnIntent.putExtra("selectedView", selectedView);
   	                setResult(RESULT_OK,returnIntent);
   	                finish();
                }
            }
        
        });
    
        cancelGallery.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	File f = new File(dirPath); 
            	// Goes up only while the parent path contains sdcard. From /sdcard/DCIM the parent
            	// /sdcard is listed, but from /sdcard the parent / lacks it, so the picker closes.
            	if(f.getParent()!=null && f.getParent().contains("sdcard"))
            	{
            		dirPath = f.getParent();
            		collectFile(new File(f.getParent()));
            	}
            	else
            	{
            		SafeActivity.isSafePassed=false;
 	                finish();
            	}
            }
        });
        
        
    }

    @Override
    public void onBackPressed() {
    	File f = new File(dirPath); 
    	// Same up-navigation as Cancel; the flag is set back to true because dispatchKeyEvent
    	// cleared it for this back key just before.
    	if(f.getParent()!=null && f.getParent().contains("sdcard"))
    	{
    		SafeActivity.isSafePassed=true;
    		dirPath = f.getParent();
    		collectFile(new File(f.getParent()));
    	}
    	else
    	{
    		super.onBackPressed();
    	}
    }

    /**
     * Each call starts a separate task, and the last one to finish sets the adapter.
     */
    private void collectFile(File f) {
    	
    	CollectFileTask coll = new CollectFileTask(f);
        coll.execute();
    
    }
    
    public class CollectFileTask extends AsyncTask<Void, Void, Void>{
        File f;
        
        CollectFileTask(File f)
        {
            this.f = f;
            
            // Created and shown on the caller's thread before execute, in the shared activity
            // field that onPostExecute dismisses.
            transparentProgressDialog = new TransparentProgressDialog(GalleryActivity.this, R.drawable.spinner);
            transparentProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
        	// A new list each run, so the adapter already on screen keeps its own list while this
        	// one fills.
        	filePath=new ArrayList<String>();
            File fileNames[] = f.listFiles();
                        
            if(fileNames!=null){
                for(int i=0;i<fileNames.length;i++){
                    // A plain file is kept only when its name ends with a suffix, and break adds
                    // it once even if several match.
                    if(!fileNames[i].isDirectory()){
                        
                        for(int j=0;j<fileExtn.length;j++){
                            if(fileNames[i].getName().endsWith(fileExtn[j])){
                                filePath.add(fileNames[i].getAbsolutePath());
                                break;
                            }
                        }
                    }
                    else {
                    	// Folders are listed regardless of the filter, unless their name starts
                    	// with a dot.
                    	if(!fileNames[i].getName().startsWith(".")){
                    		filePath.add(fileNames[i].getAbsolutePath()); 
                    	}
                    }
                }
            }
            
            return null;
        	
        }
        
        @Override
        protected void onPostExecute(Void result) {
            
            if (transparentProgressDialog.isShowing()) {
                transparentProgressDialog.dismiss();
            }
            // The adapter also receives the current dirPath and suffixes.
            adapter=new FileViewAdapter(getBaseContext(), filePath, galleryList,selectedView,dirPath,fileExtn);
            galleryList.setAdapter(adapter);
        
        }
    }
    @Override
    protected void onPause() {

        // If the flag is still set, the user left by another route. The pattern or password screen
        // opens and both this picker and SafeActivity's screen finish. Otherwise the flag is
        // re-armed for the next pause.
        if(SafeActivity.isSafePassed)
        {
	            if(SafeActivity.isPatternLogin)
	            {
	            	final Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, getBaseContext(), LockPatternActivity.class);
	        		intent.putExtra("Mode", "Login");
	        		startActivity(intent);
	            }
	            else
	            {
	            	Intent i = new Intent(getApplicationContext(), LoginScreen.class);
	            	startActivity(i);
	            }
	            SafeActivity.safeActivity.finish();
	            finish();
        }
        else
        {
        	SafeActivity.isSafePassed=true;
        }
    	
        super.onPause();
    }
 
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	
    	// Runs before onBackPressed, so the back key's down and up events both clear the flag.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
    		SafeActivity.isSafePassed = false;
    	}
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onUserLeaveHint() {
    	
        // Called before onPause when the user leaves, such as by pressing Home. The flag is
        // cleared first so the following onPause closes nothing again and starts no login.
        if(SafeActivity.isSafePassed)
        {
        	SafeActivity.isSafePassed=false;
	        SafeActivity.safeActivity.finish();
	        finish();
        }
        super.onUserLeaveHint();
    }
    @Override
    protected void onResume() {
    	SafeActivity.isSafePassed=true;
    	super.onResume();
    }
    @Override
    protected void onDestroy() {
    	// Neither the ad retry nor the static callback may keep this finished screen alive.
    	handler.removeCallbacks(runnable);
    	callback = null;
    	super.onDestroy();
    }
    public void AdBanner() {
        UtilService util = new UtilService();
        // A banner is built only when a network is available; otherwise a retry is posted, which
        // onDestroy removes.
        if(util.isNetworkAvailable(getBaseContext()))
        {
            LinearLayout adViewLayout = (LinearLayout)findViewById(R.id.adViewLayoutGallery);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            
            AdRequest adRequest = new AdRequest.Builder()
            .build();
            adView.loadAd(adRequest);
            // Add the AdView to the view hierarchy. The view will have no size
            // until the ad is loaded.
            adViewLayout.addView(adView);
        }
        else
        {
            handler.postDelayed(runnable, 5000);
        }
    }
}
