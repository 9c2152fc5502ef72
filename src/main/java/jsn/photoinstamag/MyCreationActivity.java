/*
 * Shows each plain file in the app's folder on external storage as a grid of centre-cropped
 * thumbnails. A tap stores that file's path in AppGlobals.sharePath, then starts the share screen.
 * The path list is built once in onCreate, and the adapter and the click listener both index it by
 * grid position, so the two stay in step.
 */
package jsn.photoinstamag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppGlobals;

/**
 * Shows the images saved by the effect screens; a tapped one opens the share screen.
 */
public class MyCreationActivity extends Activity {

	ArrayList<String> imagePaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_creation_activity);

		File[] files = new File(Environment.getExternalStorageDirectory(), AppGlobals.folderName).listFiles();
		// listFiles gives null when the folder is missing or unreadable; the list then stays
		// empty, and so does the grid.
		if (files != null) {
			for (File file : files) {
				// Subfolders are left out; files of any type are listed.
				if (file.isFile()) {
					imagePaths.add(file.getPath());
				}
			}
		}

		GridView grid = (GridView) findViewById(R.id.gridCreations);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return imagePaths.size();
			}

			@Override
			public Object getItem(int position) {
				return imagePaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = (ImageView) convertView;
				// Only a fresh cell gets the 300-pixel height and the crop; a recycled cell keeps
				// them and just gets a new image.
				if (image == null) {
					image = new ImageView(MyCreationActivity.this);
					image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				Glide.with(MyCreationActivity.this).load(imagePaths.get(position)).into(image);
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppGlobals.sharePath = imagePaths.get(position);
				startActivity(new Intent(MyCreationActivity.this, Share_activity.class));
			}
		});
	}
}
