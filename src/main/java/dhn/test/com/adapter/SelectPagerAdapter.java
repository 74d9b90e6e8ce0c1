/*
 * Builds a ViewPager of three-column picture grids, one per list in pages, with tab titles from
 * titles. setData replaces both lists by reference, so notifyDataSetChanged must follow for the
 * pager to see them. Tapping a cell starts DashActivity for a result, with the picture's Uri under
 * "image_uri". FramesActivity reuses pictureAdapter for its own grid.
 */
package dhn.test.com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dhn.tattoo.photo.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import dhn.test.com.photosuit.DashActivity;

import java.util.ArrayList;

/**
 * One page of practice pictures per category, titled from its folder; a tap opens the editor with
 * the picture.
 */
public class SelectPagerAdapter extends PagerAdapter
{
	// the tab last selected
	public static int selectedPosition = 0;
	private final Activity activity;
	private ArrayList<ArrayList<String>> pages = new ArrayList<>();
	private ArrayList<String> titles = new ArrayList<>();
	private AdapterCallback adapterCallback;

	/**
	 * categoryName is not stored. The adapter shows only what setData supplies and is empty until
	 * then.
	 */
	public SelectPagerAdapter(Activity activity, String categoryName)
	{
		this.activity = activity;
	}

	public void setData(ArrayList<ArrayList<String>> pages, ArrayList<String> titles)
	{
		this.pages = pages;
		this.titles = titles;
	}

	public void setAdapterCallback(AdapterCallback adapterCallback)
	{
		this.adapterCallback = adapterCallback;
	}

	@Override
	public int getCount()
	{
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		// titles may be shorter than pages; a missing title reads as empty instead of throwing.
		return position < titles.size() ? titles.get(position) : "";
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Declared final so the click listener can read this page's list. The listener's own
		// position parameter shadows the page position and indexes the cell.
		final ArrayList<String> pictures = pages.get(position);
		GridView grid = new GridView(activity);
		grid.setNumColumns(3);
		grid.setAdapter(pictureAdapter(activity, pictures));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(activity, DashActivity.class);
				intent.putExtra("image_uri", pictures.get(position));
				// The result comes back to the hosting activity's onActivityResult under request
				// code 9824.
				activity.startActivityForResult(intent, 9824);
			}
		});
		container.addView(grid);
		return grid;
	}

	// a grid cell per picture Uri, shown by the image loader
	public static ArrayAdapter<String> pictureAdapter(final Activity activity, ArrayList<String> pictures)
	{
		return new ArrayAdapter<String>(activity, R.layout.row_item_frames, pictures)
		{
			@Override
			public View getView(int position, View view, ViewGroup parent)
			{
				// Recycled rows are reused; only the picture is set again for each position.
				if (view == null)
					view = activity.getLayoutInflater().inflate(R.layout.row_item_frames, parent, false);
				ImageLoader.getInstance().displayImage(getItem(position), (ImageView) view.findViewById(R.id.iv_main_gallery));
				return view;
			}
		};
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	public interface AdapterCallback
	{
	}
}
