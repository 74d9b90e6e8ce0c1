/*
 * Adapter for a list or grid of colour swatches. Each row tints the swatch background with the
 * item's colour string and shows a tick when the item is selected. setItems replaces the backing
 * list, and getView reuses recycled rows through a ColorHolder kept in the view tag.
 */
package dhn.test.com.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dhn.tattoo.photo.R;

import dhn.test.android.data.ColorItem;
import dhn.test.android.util.Logger;

import java.util.ArrayList;

public final class ColorAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private String tag = this.getClass().getSimpleName();
	private Activity activity;
	private ArrayList<ColorItem> colours = new ArrayList<>();

	public ColorAdapter(Activity context)
	{
		this.activity = context;
		this.inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
	}

	public ColorItem getItemAt(int position)
	{
		// Throws IndexOutOfBoundsException for a position outside the current list.
		return colours.get(position);
	}

	public void setItems(ArrayList<ColorItem> items)
	{
		// If copying fails, the exception is logged and notifyDataSetChanged still runs, so the
		// list may be left empty. For example, a null argument clears the list and then yields
		// zero rows.
		try
		{
			colours.clear();
			colours.addAll(items);
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return colours.size();
	}

	@Override
	public Object getItem(int pos)
	{
		return getItemAt(pos);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids move whenever the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int pos, View view, ViewGroup vg)
	{
		ColorHolder holder;
		// A null view means a fresh row; a recycled row already carries its holder in the tag.
		if (view == null)
		{
			// Inflated without a parent, which is why the InflateParams warning is suppressed.
			view = inflater.inflate(R.layout.row_item_color, null);
			holder = new ColorHolder();
			holder.swatch = (ImageView) view.findViewById(R.id.iv_color);
			holder.selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
			view.setTag(holder);
		}
		else
		{
			holder = (ColorHolder) view.getTag();
		}
		try
		{
			if (colours.get(pos).selected)
				holder.selectedIcon.setVisibility(View.VISIBLE);
			else
				holder.selectedIcon.setVisibility(View.GONE);
			// color must be a string Color.parseColor accepts, e.g. "#FF0000"; otherwise the
			// error is logged and the recycled row keeps its previous tint, though its tick is
			// already updated.
			holder.swatch.getBackground().setColorFilter(Color.parseColor(colours.get(pos).color), PorterDuff.Mode.SRC_ATOP);
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
		return view;
	}
	
	public class ColorHolder
	{
		ImageView swatch, selectedIcon;
	}
}
