/*
 * The launcher screen: its four buttons share one click listener, which picks the screen to start
 * from the view id.
 */
package dhn.test.com.photosuit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dhn.tattoo.photo.R;

import dhn.test.com.howtodraw.DrawList;
import dhn.test.com.wallpaper.GalleryActivity;
import dhn.test.com.wallpaper.IdeasActivity;

/**
 * The launcher: opens each feature.
 */
public class MainActivity extends BaseActivity
{
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// GalleryActivity is the default, so btn_gallery, and any other id, opens the gallery
			// without a branch of its own.
			Class<?> screen = GalleryActivity.class;
			if (v.getId() == R.id.btn_pick_photo)
				screen = Selectphoto.class;
			else if (v.getId() == R.id.btn_how_to_draw)
				screen = DrawList.class;
			else if (v.getId() == R.id.btn_ideas)
				screen = IdeasActivity.class;
			// The screen starts without a result. getActivity is needed because this refers to the
			// listener here.
			startActivity(new Intent(getActivity(), screen));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.btn_pick_photo).setOnClickListener(clickListener);
		findViewById(R.id.btn_how_to_draw).setOnClickListener(clickListener);
		findViewById(R.id.btn_ideas).setOnClickListener(clickListener);
		findViewById(R.id.btn_gallery).setOnClickListener(clickListener);
	}
}
