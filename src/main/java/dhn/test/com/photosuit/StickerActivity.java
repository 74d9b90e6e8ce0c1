/*
 * Shows the incoming picture under a StickerView, lists the sticker image files as a row of
 * tappable thumbnails, and adds a new sticker for each tap. Saving renders the whole main frame,
 * picture and stickers together, to a temporary bitmap file whose path is broadcast before the
 * screen closes.
 */
package dhn.test.com.photosuit;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dhn.tattoo.photo.R;

import dhn.test.android.stickerview.Sticker;
import dhn.test.android.stickerview.StickerView;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtil;

import java.io.File;
import java.util.Arrays;

/**
 * Places the stickers of the frames archive on the picture; save hands the result to the editor by
 * the "ACTION_DASH" broadcast with "sticker_path".
 */
public class StickerActivity extends BaseActivity
{
	private StickerView stickerView;
	private FrameLayout mainFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker);
		mainFrame = (FrameLayout) findViewById(R.id.layout_main_frame);
		stickerView = (StickerView) findViewById(R.id.sticker_view);
		stickerView.prepareView();
		imageLoader.displayImage(getIntent().getStringExtra(AppConstants.EXTRA_IMAGE_PATH), (ImageView) findViewById(R.id.img_sticker));
		LinearLayout strip = (LinearLayout) findViewById(R.id.ll_stickers);
		// Thumbnails are square at a fifth of the screen width: 1080 px gives 216 px, so five span
		// the screen.
		int size = getResources().getDisplayMetrics().widthPixels / 5;
		File[] files = new File(AppConstants.STORAGE_PATH + "frames/stickers").listFiles();
		// listFiles returns null when the folder is missing, which leaves the strip empty while
		// save still works.
		if (files != null)
		{
			// Sorted by path so the thumbnail order is the same on every run.
			Arrays.sort(files);
			for (final File file : files)
			{
				ImageView thumb = new ImageView(this);
				imageLoader.displayImage("file://" + file.getAbsolutePath(), thumb);
				thumb.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Sticker sticker = new Sticker();
						// The file is decoded on each tap, so tapping one thumbnail twice adds two
						// separate stickers.
						sticker.setDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(file.getAbsolutePath())));
						stickerView.addSticker(sticker);
					}
				});
				strip.addView(thumb, new LinearLayout.LayoutParams(size, size));
			}
		}
		findViewById(R.id.img_save).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				stickerView.setLocked(true);
				String path = AppUtil.saveTempBitmap(getActivity(), AppUtil.getViewBitmap(mainFrame), "sticker");
				sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", path));
				finish();
			}
		});
	}
}
