/*
 * Initializes AppUtil once per process and holds, for the app's lifetime, one list of Wallpaper
 * items and a count that activities read and replace through the getters and setters.
 */
package dhn.test.com.photosuit;

import android.app.Application;

import dhn.test.android.data.Wallpaper;
import dhn.test.android.util.AppUtil;

import java.util.ArrayList;

/**
 * Sets the app up, and holds the ideas list and its total shared between the ideas screens.
 */
public class MyApplication extends Application
{
	/**
	 * Never null: it starts empty, and setImageList always installs a new list.
	 */
	private ArrayList<Wallpaper> imageList = new ArrayList<>();
	private int totalCount = 0;

	@Override
	public void onCreate()
	{
		super.onCreate();
		AppUtil.initialize(this);
	}

	public ArrayList<Wallpaper> getImageList()
	{
		return imageList;
	}

	// keeps a copy: the screens clear their own list before reading this one back
	public void setImageList(ArrayList<Wallpaper> imageList)
	{
		this.imageList = new ArrayList<>(imageList);
	}

	public int getTotalCount()
	{
		return totalCount;
	}

	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}
}
