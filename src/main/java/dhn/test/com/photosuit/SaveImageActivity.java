/*
 * Displays a saved picture file, whose plain path arrives as an intent extra, in the screen's
 * single image view.
 */
package dhn.test.com.photosuit;

import android.os.Bundle;
import android.widget.ImageView;

import com.dhn.tattoo.photo.R;

/**
 * Shows the picture the editor saved, at "image_path".
 */
public class SaveImageActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_image);
		imageLoader.displayImage("file://" + getIntent().getStringExtra("image_path"), (ImageView) findViewById(R.id.img_saved));
	}
}
