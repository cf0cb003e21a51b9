/*
 * Binds a list of apps, each with a name and an icon, to rows, and lets taps move apps into or out
 * of the "blockList" table. The isList flag picks the adapter's role. When it is true, this is the
 * blocked list: a tap deletes the app from "blockList" and "blockListTimer", and a long press
 * opens ApplicationTimerActivity for it. When it is false, this is the pick list, and a tap
 * inserts the app into "blockList". Each action plays a slide animation and runs 500 ms later,
 * then the item leaves the backing list and the view refreshes.
 */
package john.safehide.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import john.safehide.ApplicationTimerActivity;
import john.safehide.DatabaseHelper;
import john.safehide.R;
import john.safehide.SafeActivity;

public class AppListAdapter extends BaseAdapter {

	Context context;
	ArrayList<AppItem> appItems;
	LayoutInflater inflater;
	DatabaseHelper db;
	SQLiteDatabase sdb;
	boolean isList;
	
	/**
	 * The inflater comes from the ListView's context, while the database opens on the passed
	 * context. A failed open is only logged, which leaves sdb null.
	 */
	public AppListAdapter(Context mContext, ArrayList<AppItem> data, ListView listView,boolean isList)
	{
		this.context = mContext;
		this.appItems = data;
		this.isList = isList;
		inflater = LayoutInflater.from(listView.getContext());
		try
		{
			db = new DatabaseHelper(mContext, "safehide.db", null, 14);
			sdb = db.getWritableDatabase();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() 
	{
		return appItems.size();
	}

	/**
	 * The listeners below find their app in appItems through the view id, not through getItem or
	 * getItemId.
	 */
	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if(convertView==null)
		{
			convertView = inflater.inflate(R.layout.applicationlist_item, parent,false);
			holder = new ViewHolder();
			holder.appName = (TextView) convertView.findViewById(R.id.appName);
			holder.appIcon = (ImageButton) convertView.findViewById(R.id.appIcon);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.appName.setText(appItems.get(position).getName());
		holder.appIcon.setImageDrawable(appItems.get(position).getIcon());
		
		// The position is stored as the view id so the click handlers can find the row's app. A
		// recycled view gets its new position on each bind.
		convertView.setId(position);
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v) 
			{
				if(isList)
				{
					// Cleared before the timer screen starts. Terms reads the same flag in onPause
					// to decide whether a pause needs the login screen.
					SafeActivity.isSafePassed = false;
					// The row's app is taken now: a removal within the delay shifts the positions.
					final AppItem appItem = appItems.get(v.getId());
					final Animation slideAnim = AnimationUtils.loadAnimation(context, R.anim.right_to_left);
					v.startAnimation(slideAnim);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() 
					{	
							@Override
							public void run() 
							{
									Intent timerIntent = new Intent(context, ApplicationTimerActivity.class);
									timerIntent.putExtra("AppName", appItem.getName());
									timerIntent.putExtra("PackageName", appItem.getPackageName());
									timerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(timerIntent);
							}
					},500);
				}
				// Returning true consumes the long press, so the plain click handler does not fire
				// as well.
				return true;
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try
				{
					// The row's app is taken now: a removal within the delay shifts the positions.
					final AppItem appItem = appItems.get(v.getId());
					if(isList)
					{
						final Animation slideAnim = AnimationUtils.loadAnimation(context, R.anim.left_to_right);
						v.startAnimation(slideAnim);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() 
						{	
								@Override
								public void run() 
								{
									removeFromBlockList(appItem.getPackageName());
									// The app is removed by object rather than by index, so the
									// right app is dropped even if the list changed during the
									// delay.
									appItems.remove(appItem);
									AppListAdapter.this.notifyDataSetChanged();
								}
						},500);
					}
					else
					{
						final Animation slideAnim = AnimationUtils.loadAnimation(context, R.anim.right_to_left);
						v.startAnimation(slideAnim);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() 
						{	
								@Override
								public void run() 
								{
									// A second tap on the row within the delay finds it gone
									// and saves nothing.
									if(appItems.remove(appItem))
										saveToBlockList(appItem.getPackageName());
									AppListAdapter.this.notifyDataSetChanged();
								}
						},500);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	/**
	 * Deletes every row whose apps column equals the package, in both tables, so any timer set for
	 * the app goes with it. If the package is not there, nothing is deleted.
	 */
	protected void removeFromBlockList(String packageName) 
	{
		sdb.delete("blockList", "apps=?", new String[]{packageName});
		sdb.delete("blockListTimer", "apps=?", new String[]{packageName});
	}

	/**
	 * Inserts a single row with only the apps column set.
	 */
	private void saveToBlockList(String packageName) 
	{
		ContentValues cv = new ContentValues();
		cv.put("apps", packageName);
		sdb.insert("blockList", null, cv);
	}
	
	static class ViewHolder
	{
		TextView appName;
		ImageButton appIcon;
	}
}
