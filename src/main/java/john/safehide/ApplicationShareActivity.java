/*
 * Lets the user pick installed non-system applications and send copies of their APK files through
 * a multiple-item share intent. A background load builds one item per application, storing the APK
 * path in the package-name slot, and hands that list to the share adapter. The share button
 * collects the selected paths and starts a second task that clears the target folder, copies each
 * APK into it, then on the UI thread attaches every file found there to the share intent. Both
 * tasks keep their spinner in the same activity field, and SafeActivity.isSafePassed is lowered
 * before sharing and raised again after this screen resumes.
 */
package john.safehide;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import john.safehide.adapter.AppItem;
import john.safehide.adapter.AppShareAdapter;
import john.safehide.util.TransparentProgressDialog;

public class ApplicationShareActivity extends Activity {

	ArrayList<AppItem> appItems = new ArrayList<AppItem>();
	AppShareAdapter adapter;

	Button shareButton;
	ListView listAppsShare;

	TransparentProgressDialog transparentProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_share);

		listAppsShare = (ListView) findViewById(R.id.listAppsShare);
		shareButton = (Button) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The values collected are APK file paths, not package names; with none selected
				// only a toast appears and no task starts.
				ArrayList<String> returnList = getSelectedList();

				if (returnList.size() > 0) {
					ShareApplicationTask shareApplicationTask = new ShareApplicationTask(
							returnList);
					shareApplicationTask.execute();
				} else {
					Toast.makeText(getBaseContext(),
							"Select atleast one app to share",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		collectApplications();

	}

	private void collectApplications() {
		LoadApplicationShareTask loadApplicationShareTask = new LoadApplicationShareTask();
		loadApplicationShareTask.execute();
	}

	/**
	 * Reads the selected flag of the items in appItems, the same list the load task gave the
	 * adapter.
	 */
	public ArrayList<String> getSelectedList() {
		ArrayList<String> returnList = new ArrayList<String>();
		for (int i = 0; i < appItems.size(); i++) {
			if (appItems.get(i).isSelected()) {
				returnList.add(appItems.get(i).getPackageName());
			}
		}
		return returnList;
	}

	private class LoadApplicationShareTask extends AsyncTask<Void, Void, Void> {

		public LoadApplicationShareTask() {
			// Stored in the activity field that ShareApplicationTask also writes; each
			// onPostExecute dismisses whatever dialog that field holds at that moment.
			transparentProgressDialog = new TransparentProgressDialog(
					ApplicationShareActivity.this, R.drawable.spinner);
			transparentProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... args) {

			// Reassigns the activity's field, so getSelectedList reads this new list from here on.
			appItems = new ArrayList<AppItem>();
			AppItem appItem;

			List<ApplicationInfo> packages = getPackageManager()
					.getInstalledApplications(0);
			Collections.sort(packages,
					new ApplicationInfo.DisplayNameComparator(
							getPackageManager()));

			for (int n = 0; n < packages.size(); n++) {
				// Applications with the system flag set are left out of the list.
				if ((packages.get(n).flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
					continue;
				}

				appItem = new AppItem();

				appItem.setName(packages.get(n).loadLabel(getPackageManager())
						.toString());
				// Holds the APK path from publicSourceDir; the share task treats this value as a
				// file path.
				appItem.setPackageName(packages.get(n).publicSourceDir
						.toString());
				appItem.setIcon(packages.get(n).loadIcon(getPackageManager()));

				appItem.setSelected(false);
				appItems.add(appItem);

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (transparentProgressDialog.isShowing()) {
				transparentProgressDialog.dismiss();
			}
			adapter = new AppShareAdapter(getBaseContext(), appItems,
					listAppsShare);
			listAppsShare.setAdapter(adapter);

		}

	}

	private class ShareApplicationTask extends AsyncTask<Void, Void, Void> {

		ArrayList<String> selectedList;

		public ShareApplicationTask(ArrayList<String> list) {
			selectedList = list;
			transparentProgressDialog = new TransparentProgressDialog(
					ApplicationShareActivity.this, R.drawable.spinner);
			transparentProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... args) {

			// delete previous files.
			File dir = new File("/sdcard/Safe Hide/Apk Files/");
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					new File(dir, children[i]).delete();
				}
			}

			String apkPath, apkName;
			File sd = Environment.getExternalStorageDirectory();

			if (sd.canWrite()) {

				for (int i = 0; i < selectedList.size(); i++) {
					apkPath = selectedList.get(i);
					// Keeps the name after the last slash: "/data/app/x.apk" gives "x.apk"; a path
					// with no slash stays whole, since lastIndexOf gives -1 and the start becomes
					// 0.
					apkName = apkPath.substring(
							apkPath.lastIndexOf("/") + 1,
							apkPath.length());
					// file copier

					try {
						String destinationPath = "/Safe Hide/Apk Files/"
								+ apkName;
						File sourceApk = new File(apkPath);
						File copiedApk = new File(sd, destinationPath);

						if (sourceApk.exists()) {
							// both channels are closed when the copy fails too
							try (FileChannel src = new FileInputStream(sourceApk)
									.getChannel();
									FileChannel dst = new FileOutputStream(copiedApk)
											.getChannel()) {
								// Copies the whole source file, from position 0 through its size.
								dst.transferFrom(src, 0, src.size());
							}
						}
					} catch (Exception e) {
						e.getMessage();

					}
				}
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"SDCARD Not writable.",
								Toast.LENGTH_LONG).show();
					}
				});
			}
			try {
				// Sent whether or not any copy succeeded.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
						.parse("file://" + Environment.getExternalStorageDirectory())));

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (transparentProgressDialog.isShowing()) {
				transparentProgressDialog.dismiss();
			}

			// Lowered before the share screen opens, so ApplicationTabActivity's onPause that
			// follows resets the flag instead of opening a login screen.
			SafeActivity.isSafePassed = false;
			ArrayList<Uri> uris = new ArrayList<Uri>();
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.setType("*/*");

			File dir = new File("/sdcard/Safe Hide/Apk Files/");
			if (dir.isDirectory()) {

				// Every file left in the folder is attached, which after the clearing step means
				// the copies made by this run.
				File[] children = dir.listFiles();
				for (int i = 0; i < children.length; i++) {

					uris.add(Uri.fromFile(children[i]));
				}

			}
			shareIntent.putExtra(Intent.EXTRA_STREAM, uris);
			startActivity(shareIntent);
		}
	}

	@Override
	protected void onResume() {

		Handler handler = new Handler();
		// Raises the flag again 500 ms after this screen resumes, for example on return from the
		// share target, so later pauses of the tab host lock again.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				SafeActivity.isSafePassed = true;

			}
		}, 500);

		super.onResume();
	}

}
