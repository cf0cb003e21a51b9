/*
 * Shows the device's launcher entries whose package name is not stored in the apps column of the
 * blockList table. onCreate opens the database and attaches an empty adapter. Every onResume
 * rereads the table with prepareList, then starts a background load that queries the package
 * manager, drops the stored packages and, on the UI thread, swaps in a new adapter over the
 * result. prepareList must run before the load task is built, because the task copies the list
 * reference when it is constructed.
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

public class ApplicationListActivity extends Activity {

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
		setContentView(R.layout.applicationlist);

		listApps = (ListView) findViewById(R.id.listApps);
		// Stays empty after onCreate: each load task fills its own item list and builds a fresh
		// adapter over it.
		appItems = new ArrayList<AppItem>();
		adapter = new AppListAdapter(getBaseContext(), appItems, listApps, false);
		listApps.setAdapter(adapter);

		try {
			// Same file name and version as ApplicationProtectActivity uses; if opening throws,
			// the trace is printed and sdb is left null.
			db = new DatabaseHelper(getApplicationContext(), "safehide.db",
					null, 14);
			sdb = db.getWritableDatabase();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so rows added to or removed from blockList while this screen was
		// away are picked up; each resume also shows a new spinner and starts a new load.
		prepareList();
		LoadApplicationListTask loadApplicationTask = new LoadApplicationListTask();
		loadApplicationTask.execute();
		super.onResume();
	}

	private void prepareList() {
		list = new ArrayList<String>();

		// One stored package name per row, read from the apps column; an empty table leaves list
		// empty, and then the load keeps every launcher entry.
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

	private class LoadApplicationListTask extends AsyncTask<Void, Void, Void> {

		// Each load keeps its own blocked list, items and spinner: a load started by a later
		// resume replaces the activity's fields but not these.
		ArrayList<String> list = ApplicationListActivity.this.list;
		ArrayList<AppItem> appItems;
		TransparentProgressDialog transparentProgressDialog;

		public LoadApplicationListTask() {
			transparentProgressDialog = new TransparentProgressDialog(
					ApplicationListActivity.this, R.drawable.spinner);
			transparentProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... args) {

			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> mApps = getPackageManager()
					.queryIntentActivities(mainIntent, 0);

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
				// Linear scan of the stored names for each entry: with stored ["com.a"], an entry
				// from package com.a sets isProtected and is skipped, while any other package is
				// kept. A package with two launcher activities yields two items.
				for (int j = 0; j < len; j++) {
					packageName = info.activityInfo.packageName;

					if (packageName.equals(list.get(j))) {

						isProtected = true;
						break;
					}
				}

				if (!isProtected) {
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
			// Runs on the UI thread once the scan finishes; the new adapter replaces the one set
			// in onCreate or by an earlier load.
			if (transparentProgressDialog.isShowing()) {
				transparentProgressDialog.dismiss();
			}
			adapter = new AppListAdapter(getBaseContext(), appItems, listApps,false);
			listApps.setAdapter(adapter);
		}

	}
}
