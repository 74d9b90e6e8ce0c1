/*
 * Supplies a ViewPager with one ImageView per step name. Each image is loaded from a URL joining
 * the category base URL, main category, raw name and step. The pager creates and removes the
 * pages, and each view doubles as its own page key.
 */
package dhn.test.com.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import dhn.test.android.data.UrlBuilder;

import java.util.ArrayList;

/**
 * The step pictures of one drawing category, one page each.
 */
public class ImagePagerAdapter extends PagerAdapter
{
	private final Activity activity;
	private final String mainCategoryName;
	private final String rawName;
	private final ImageLoader imageLoader;
	private final ArrayList<String> steps;

	public ImagePagerAdapter(Activity activity, String mainCategoryName, String rawName, ImageLoader imageLoader, ArrayList<String> steps)
	{
		this.activity = activity;
		this.mainCategoryName = mainCategoryName;
		this.rawName = rawName;
		this.imageLoader = imageLoader;
		this.steps = steps;
	}

	@Override
	public int getCount()
	{
		return steps.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the ImageView itself, so identity is the key check.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// With main category "animals", raw name "cat" and step "1.png", the base URL is followed
		// by "animals/cat/1.png". The base must end with a slash for this to form a path.
		imageLoader.displayImage(UrlBuilder.getAllCategoryImageUrl(activity) + mainCategoryName + "/" + rawName + "/" + steps.get(position), image);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The steps list is held by reference, so a change made outside needs
		// notifyDataSetChanged.
		container.removeView((View) object);
	}
}
