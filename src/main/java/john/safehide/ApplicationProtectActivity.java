/*
 * Shows the device's launcher entries whose package name is stored in the apps column of the
 * blockList table, the complement of ApplicationListActivity's list. onCreate opens the database
 * and attaches an empty adapter built with true. Each onResume rereads the table, then a
 * background task queries and sorts launcher activities by label, keeps only stored packages, and
 * on the UI thread replaces the adapter. The table must be read before the task is constructed,
 * since the task captures the list reference at that point.
 */
package john.safehide;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import john.safehide.adapter.AppItem;
import john.safehide.adapter.AppListAdapter;
import john.safehide.util.TransparentProgressDialog;

public class ApplicationProtectActivity extends Activity {

	ArrayList<AppItem> appItems = new ArrayList<AppItem>();
	AppListAdapter adapter;

	ListView listApps;
	ArrayList<String> list = new ArrayList<String>();

	DatabaseHelper db;
	SQLiteDatabase sdb;

	TransparentProgressDialog transparentProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_protect_list);
		listApps = (ListView) findViewById(R.id.listAppsProtect);
		appItems = new ArrayList<AppItem>();
		// Built with true here and in onPostExecute, where ApplicationListActivity passes false.
		adapter = new AppListAdapter(getBaseContext(), appItems, listApps, true);
		listApps.setAdapter(adapter);
		try {
			db = new DatabaseHelper(getApplicationContext(), "safehide.db",
					null, 14);
			sdb = db.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void prepareList() {
		list = new ArrayList<String>();

		// Every row is read and only the apps column is used; with an empty table list stays
		// empty, so this screen ends up showing no items.
		Cursor c = sdb.rawQuery("select * from blockList", null);
		if (c.getCount() != 0) {

			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				list.add(c.getString(c.getColumnIndex("apps")));
				c.moveToNext();
			}
		}
		c.close();
	}

	@Override
	protected void onResume() {
		// Reloaded on every resume, so the shown set follows the current table contents; the
		// spinner appears as soon as the task is constructed.
		prepareList();
		LoadApplicationTask loadApplicationTask = new LoadApplicationTask();
		loadApplicationTask.execute();
		super.onResume();
	}

	private class LoadApplicationTask extends AsyncTask<Void, Void, Void> {

		// Each load keeps its own blocked list, items and spinner: a load started by a later
		// resume replaces the activity's fields but not these.
		ArrayList<String> list = ApplicationProtectActivity.this.list;
		ArrayList<AppItem> appItems;
		TransparentProgressDialog transparentProgressDialog;

		public LoadApplicationTask() {
			transparentProgressDialog = new TransparentProgressDialog(
					ApplicationProtectActivity.this, R.drawable.spinner);
			transparentProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... args) {

			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> mApps = getPackageManager()
					.queryIntentActivities(mainIntent, 0);

			// Sorting by visible label orders the items alphabetically by app name.
			Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(
					getPackageManager()));

			int len = list.size();
			appItems = new ArrayList<AppItem>();
			String packageName = "";
			ResolveInfo info;
			Drawable image;
			for (int i = 0, l = mApps.size(); i < l; i++) {

				info = mApps.get(i);
				image = info.loadIcon(getPackageManager());
				boolean isProtected = false;
				// Checks each launcher entry against every stored name; with stored ["com.a",
				// "com.b"], entries from those two packages are kept and all others dropped. A
				// package with several launcher activities gives one item per activity.
				for (int j = 0; j < len; j++) {
					packageName = info.activityInfo.packageName;
					if (packageName.equals(list.get(j))) {
						isProtected = true;
						break;
					}
				}

				if (isProtected) {
					AppItem appItem = new AppItem();
					appItem.setName(info.loadLabel(getPackageManager())
							.toString());
					appItem.setPackageName(info.activityInfo.packageName);
					appItem.setIcon(image);
					appItems.add(appItem);
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On the UI thread: dismisses this load's own spinner and replaces the adapter with
			// one over this load's items.
			if (transparentProgressDialog.isShowing()) {
				transparentProgressDialog.dismiss();
			}
			adapter = new AppListAdapter(getBaseContext(), appItems, listApps,
					true);
			listApps.setAdapter(adapter);
		}

	}
}
