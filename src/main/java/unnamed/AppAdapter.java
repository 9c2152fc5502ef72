/*
 * Feeds a grid from a list of AppItem: each cell, inflated from app_item, shows the item's name
 * and an icon that Glide loads from the icon string. The adapter keeps the caller's list itself,
 * not a copy, so positions refer to that list as it stands at each call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import jsn.photoinstamag.R;

/**
 * Grid adapter for the linked apps: each cell shows the app's icon and its name.
 */
public class AppAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<AppItem> apps;

	public AppAdapter(Context context, ArrayList<AppItem> apps) {
		this.context = context;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled cell is given, and left unattached because the grid
			// adds it.
			convertView = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
		}
		AppItem app = apps.get(position);
		((TextView) convertView.findViewById(R.id.app_name)).setText(app.getAppName());
		Glide.with(context).load(app.getAppIcon()).into((ImageView) convertView.findViewById(R.id.app_icon));
		return convertView;
	}
}
