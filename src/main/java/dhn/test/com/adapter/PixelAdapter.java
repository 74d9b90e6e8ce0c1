/*
 * A RecyclerView adapter that always reports zero items, so nothing is ever bound; the activity
 * argument is ignored.
 */
package dhn.test.com.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The editor's pixel list; the editor creates it but never gives it items, so it shows none.
 */
public class PixelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public PixelAdapter(Activity activity)
	{
	}

	@Override
	public int getItemCount()
	{
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Each holder would wrap a blank View, but with a count of 0 RecyclerView has no reason to
		// ask for one.
		return new RecyclerView.ViewHolder(new View(parent.getContext()))
		{
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
	}
}
