/*
 * Binds the caller's list of AppItem objects to rows, reusing inflated rows through a ViewHolder
 * stored as the row's tag. Each check box writes its state back into its item's selected flag, so
 * the caller reads the choice from the same list it passed in.
 */
package john.safehide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import john.safehide.R;

/**
 * Rows of the Share tab: an app's icon and name, and a check box that marks it for sharing.
 */
public class AppShareAdapter extends BaseAdapter {

	ArrayList<AppItem> appItems;
	LayoutInflater inflater;

	public AppShareAdapter(Context mContext, ArrayList<AppItem> data, ListView listView)
	{
		this.appItems = data;
		// Rows are inflated with the list view's context, so they take that context's theme.
		inflater = LayoutInflater.from(listView.getContext());
	}

	@Override
	public int getCount() 
	{
		return appItems.size();
	}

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
			// Passing parent with false applies the parent's layout params without attaching the
			// row; the ListView adds it itself.
			convertView = inflater.inflate(R.layout.application_share_item, parent,false);
			holder = new ViewHolder();
			holder.appIcon = (ImageView) convertView.findViewById(R.id.shareAppIcon);
			holder.appName = (TextView) convertView.findViewById(R.id.shareAppName);
			holder.appCheck = (CheckBox) convertView.findViewById(R.id.shareAppCheck);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the new listener below captures this position's item, not whatever item the row
		// showed before.
		final AppItem appItem = appItems.get(position);
		holder.appName.setText(appItem.getName());
		holder.appIcon.setImageDrawable(appItem.getIcon());
		// A recycled row still has the listener of its previous item, so it is cleared before the
		// check shows this item's state.
		holder.appCheck.setOnCheckedChangeListener(null);
		holder.appCheck.setChecked(appItem.isSelected());
		holder.appCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Storing the state in the item keeps a check when its row scrolls away and is
				// reused.
				appItem.setSelected(isChecked);
			}
		});
		return convertView;
	}

	/**
	 * Filled once per inflated row, so findViewById runs only on inflation and not on every bind.
	 */
	static class ViewHolder
	{
		ImageView appIcon;
		TextView appName;
		CheckBox appCheck;
	}
}
