package dhn.test.com.photosuit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dhn.tattoo.photo.R;

import dhn.test.android.util.AppConstants;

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
		File[] files = new File(AppConstants.STORAGE_PATH + "frames").listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				if (file.isFile())
					frames.add("file://" + file.getAbsolutePath());
			}
		}
		Collections.sort(frames);
		GridView grid = (GridView) findViewById(R.id.gv_frames);
		grid.setAdapter(new ArrayAdapter<String>(this, R.layout.row_item_frames, frames)
		{
			@Override
			public View getView(int position, View view, ViewGroup parent)
			{
				if (view == null)
					view = getLayoutInflater().inflate(R.layout.row_item_frames, parent, false);
				imageLoader.displayImage(getItem(position), (ImageView) view.findViewById(R.id.iv_main_gallery));
				return view;
			}
		});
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
