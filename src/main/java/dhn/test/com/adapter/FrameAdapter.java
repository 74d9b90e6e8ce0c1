/*
 * RecyclerView adapter of frame thumbnails, where each NamedFlag.name is the name of a drawable
 * resource. Checked entries show a tick. Tapping a row reports its position to the
 * FrameClickListener given through setListener. onCreateViewHolder and onBindViewHolder delegate
 * to createHolder and bindHolder. setFrames clears the Universal Image Loader caches before it
 * swaps in the new list.
 */
package dhn.test.com.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dhn.tattoo.photo.R;

import dhn.test.android.data.NamedFlag;
import dhn.test.android.util.Logger;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter
{
	private LayoutInflater inflater;
	public FrameClickListener listener;
	private String tag = this.getClass().getSimpleName();
	private Activity activity;
	private ArrayList<NamedFlag> frames = new ArrayList<>();
	public static int viewType=1;

	public FrameAdapter(Activity context)
	{
		this.activity = context;
		this.inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getItemCount()
	{
		return frames.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindHolder((FrameHolder) holder, position);
	}

	public FrameHolder createHolder(ViewGroup parent, int viewType)
	{
		// Inflated with a null parent, so the row layout's own root parameters are not applied
		// against the RecyclerView.
		View vGrid = LayoutInflater.from(activity).inflate(R.layout.row_item_frames, null);
		FrameHolder holder = new FrameHolder(vGrid);
		return holder;
	}

	public void bindHolder(FrameHolder holder, int position)
	{
		try
		{
			// Clears both the resource and the bitmap first, so a recycled row does not briefly
			// keep the previous frame.
			holder.thumbnail.setImageResource(0);
			holder.thumbnail.setImageBitmap(null);
			// Looks the drawable up by name in this app's package. getIdentifier returns 0 for an
			// unknown name, and setImageResource(0) leaves the view empty.
			holder.thumbnail.setImageResource(activity.getResources().getIdentifier(frames.get(position).name, "drawable", activity.getPackageName()));
			if (frames.get(position).checked)
			{
				holder.selectedIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.selectedIcon.setVisibility(View.GONE);
			}
			// The listener is read at bind time, so a setListener call only reaches rows that are
			// bound afterwards.
			holder.bindClickListener(position, listener);
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
	}

	public void setListener(FrameClickListener ls)
	{
		listener = ls;
	}

	public void setFrames(ArrayList<NamedFlag> items)
	{
		try
		{
			// An exception from either ImageLoader call skips the list swap and the redraw.
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			frames.clear();
			frames.addAll(items);
			notifyDataSetChanged();
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public interface FrameClickListener
	{
		void onFrameSelected(int position);
	}

	class FrameHolder extends RecyclerView.ViewHolder
	{
		ImageView thumbnail, selectedIcon;

		public FrameHolder(View itemView)
		{
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.iv_main_gallery);
			selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
		}

		public void bindClickListener(final int position, final FrameClickListener listener)
		{
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// With no listener set, a tap does nothing.
					if (listener != null)
					{
						listener.onFrameSelected(position);
					}
				}
			});
		}
	}
}
