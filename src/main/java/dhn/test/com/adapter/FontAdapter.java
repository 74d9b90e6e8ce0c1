/*
 * Previews fonts by showing "Aa" in each typeface loaded from the asset path in TitledFlag.title.
 * Enabled entries are coloured with seekbarcolor and the others white. setFonts replaces the list
 * and redraws, and getView reuses rows through a FontHolder kept in the view tag.
 */
package dhn.test.com.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dhn.tattoo.photo.R;

import dhn.test.android.data.TitledFlag;
import dhn.test.android.util.Logger;

import java.util.ArrayList;

public final class FontAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private String tag = this.getClass().getSimpleName();
	private Activity activity;
	private ArrayList<TitledFlag> fonts = new ArrayList<>();

	public FontAdapter(Activity context)
	{
		this.activity = context;
		this.inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
	}

	public TitledFlag getFontAt(int position)
	{
		return fonts.get(position);
	}

	public void setFonts(ArrayList<TitledFlag> items)
	{
		try
		{
			// A failed copy is logged, but the redraw below still happens, possibly over an empty
			// list.
			fonts.clear();
			fonts.addAll(items);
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
		return fonts.size();
	}

	@Override
	public Object getItem(int pos)
	{
		return getFontAt(pos);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int pos, View view, ViewGroup vg)
	{
		FontHolder holder;
		// A new row is inflated and its holder stored in the tag; a recycled row reuses that
		// holder.
		if (view == null)
		{
			view = inflater.inflate(R.layout.row_item_text, null);
			holder = new FontHolder();
			holder.label = (TextView) view.findViewById(R.id.txt_font_style);
			holder.selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
			view.setTag(holder);
		}
		else
		{
			holder = (FontHolder) view.getTag();
		}
		try
		{
			holder.label.setText("Aa");
			// A Typeface is created from assets on every bind. A missing asset throws and is
			// logged, and then the text colour below is skipped for that row.
			holder.label.setTypeface(Typeface.createFromAsset(activity.getAssets(), fonts.get(pos).title));
			// The enabled flag sets only the text colour; the tick icon is not touched here.
			if (fonts.get(pos).enabled)
			{
				holder.label.setTextColor(activity.getResources().getColor(R.color.seekbarcolor));
			}
			else
			{
				holder.label.setTextColor(activity.getResources().getColor(R.color.white));
			}
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
		return view;
	}
	
	public class FontHolder
	{
		TextView label;
		ImageView selectedIcon;
	}
}
