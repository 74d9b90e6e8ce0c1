/*
 * Lists the files in the frames folder under STORAGE_PATH as file Uris in a name-sorted grid. The
 * tapped one goes back to the caller with RESULT_OK. Subfolders are skipped, and a missing folder
 * gives an empty grid.
 */
package dhn.test.com.photosuit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dhn.tattoo.photo.R;

import dhn.test.android.util.AppConstants;
import dhn.test.com.adapter.SelectPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Offers the frames unpacked from the frames archive; the chosen one goes back as "image_uri".
 */
public class FramesActivity extends BaseActivity
{
	private final ArrayList<String> frames = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frames);
		// The path is joined by plain concatenation, so STORAGE_PATH must end with a separator.
		File[] files = new File(AppConstants.STORAGE_PATH + "frames").listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				if (file.isFile())
					frames.add("file://" + file.getAbsolutePath());
			}
		}
		// Every Uri shares the same prefix, so sorting the strings orders by file name. The order
		// from listFiles is not guaranteed.
		Collections.sort(frames);
		GridView grid = (GridView) findViewById(R.id.gv_frames);
		grid.setAdapter(SelectPagerAdapter.pictureAdapter(this, frames));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				setResult(RESULT_OK, new Intent().putExtra("image_uri", frames.get(position)));
				finish();
			}
		});
	}
}
