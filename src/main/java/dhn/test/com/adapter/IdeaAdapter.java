/*
 * RecyclerView adapter over a list of image paths (StringHolder) in which null entries render a
 * loading row. Idea rows load getValue() through Glide into a quarter-screen-height tile. A tap
 * opens ImageDetailsIdea with the row position, the total count and the Wallpaper at the same
 * index of details, serialized as JSON. setIdeas replaces both lists and the page numbers, and
 * picks a full or ranged refresh. The IdeasActivity host counts the tap, checks the interstitial
 * and runs the launch after the ad.
 */
package dhn.test.com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dhn.tattoo.photo.R;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wang.avi.AVLoadingIndicatorView;

import dhn.test.android.data.StringHolder;
import dhn.test.android.data.Wallpaper;
import dhn.test.android.util.AppUtil;
import dhn.test.android.util.Logger;
import dhn.test.com.photosuit.BaseActivity;
import dhn.test.com.wallpaper.IdeasActivity;
import dhn.test.com.wallpaper.ImageDetailsIdea;

import java.util.ArrayList;

public class IdeaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

	/**
	 * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
	 */
	public final int typeIdea = 0;
	public final int typeProgress = 1;
	Activity activity;
	/**
	 * Non-null only when the host is an IdeasActivity.
	 */
	IdeasActivity ideasActivity;
	/**
	 * Both values are set by setIdeas and used only to choose and size the change notification.
	 */
	int pageCount;
	int pageNumber;
	/**
	 * Read in parallel with ideas by position, so entry i must describe the image at ideas entry
	 * i.
	 */
	ArrayList<Wallpaper> details = new ArrayList<>();
	private ArrayList<StringHolder> ideas = new ArrayList<>();

	public IdeaAdapter(Activity activity)
	{
		this.activity = activity;
		if (this.activity instanceof IdeasActivity)
			ideasActivity = (IdeasActivity) this.activity;
	}

	@Override
	public int getItemCount()
	{
		Logger.debug("StickerAdapter", "getItemCount: " + ideas.size());
		return ideas.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// a null entry stands for the loading row
		return ideas.get(position) != null ? typeIdea : typeProgress;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if (viewType == typeIdea)
		{
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.idea_item_recycler, parent, false);
			return new IdeaHolder(itemView);
		}
		else
		{
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.prograss_bar_layout, parent, false);
			return new ProgressHolder(itemView);

		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
	{
		Logger.debug("StickerAdapter", "onBindViewHolder: " + String.valueOf(ideas.get(position)));
		// Loading rows (ProgressHolder) need no binding, so only idea rows are filled.
		if (viewHolder instanceof IdeaHolder)
		{
			final IdeaHolder holder = (IdeaHolder) viewHolder;

			DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
			// For example, a 1280 px tall screen gives 320 px tiles.
			holder.frame.getLayoutParams().height = display.heightPixels / 4;
			holder.frame.requestLayout();

			// getValue() is passed straight to Glide's load, with no URL built around it as the other
			// adapters do.
			Glide.with(activity).load(ideas.get(position).getValue()).listener(new RequestListener<String, GlideDrawable>()
			{

				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
				{
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
						boolean isFirstResource)
				{
					// Only success hides the spinner; a failed load leaves it running.
					showProgress(false, holder.progress);

					return false;
				}

			}).into(holder.image);

			holder.frame.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					try
					{
						if (ideasActivity != null) {
							Logger.debug("StickerAdapter", "onClick: ----- IdeaAdapter ");
							ideasActivity.countUserAction();
							ideasActivity.checkInterstitialAd();
						}
						final Intent intent = new Intent(activity, ImageDetailsIdea.class);
						// the detail screen downloads and deletes server pictures under this flag
						AppUtil.putBoolean(activity, "isFromGallery", true);
						Bundle bundle = new Bundle();
						Logger.debug("StickerAdapter", "onClick: start position :" + position);
						// Both values are sent as strings. For the third row of 20 entries they
						// are "2" and "20", and the total counts any null loading row too.
						bundle.putString("start", "" + position);
						bundle.putString("total", "" + ideas.size());

						Gson gson = new Gson();
						// If details is shorter than ideas this throws, the catch below logs it,
						// and nothing opens.
						Logger.debug("StickerAdapter", "onClick: image Data - " + details.get(position).wallpaperName);
						bundle.putString("Category", gson.toJson(details.get(position)));
						intent.putExtras(bundle);

						ideasActivity.runAfterAd(activity, new BaseActivity.AdReadyListener()
						{
							@Override
							public void onReady()
							{
								Logger.debug("StickerAdapter", "onClick: ----- IdeaAdapter.... ");
								// Runs only when the ad step reports ready, using request code
								// 9876.
								activity.startActivityForResult(intent, 9876);
							}
						});

					}
					catch (Exception e)
					{
						Logger.error(e);
					}
				}
			});

		}
	}

	public void setIdeas(ArrayList<StringHolder> paths, int pageNumber, int pageCount, ArrayList<Wallpaper> details)
	{
		this.pageNumber = pageNumber;
		this.pageCount = pageCount;
		// details keeps the caller's list reference, while ideas gets a copy of paths.
		this.details = details;

		ideas.clear();
		ideas.addAll(paths);
		// Page 0 redraws every row; later pages go through notifyItemRangeChanged(pageNumber, pageCount) instead of
		// notifyDataSetChanged.
		if (pageNumber == 0)
			notifyDataSetChanged();
		else
			notifyItemRangeChanged(pageNumber, pageCount);
	}

	/**
	 * Switches the given spinner between VISIBLE and GONE; here it is only called with false after
	 * an image loads.
	 */
	public void showProgress(boolean visible, AVLoadingIndicatorView progress)
	{
		if (visible)
		{
			Logger.debug("StickerAdapter", "--------------------progressStatus01: visibility visible");
			progress.setVisibility(View.VISIBLE);
		}
		else
		{
			Logger.debug("StickerAdapter", "--------------------progressStatus01: visibility gone");
			progress.setVisibility(View.GONE);
		}
	}

	public class IdeaHolder extends RecyclerView.ViewHolder
	{
		public TextView title;
		RoundedImageView image;
		FrameLayout frame;
		AVLoadingIndicatorView progress;

		public IdeaHolder(final View itemLayoutView)
		{
			super(itemLayoutView);
			title = (TextView) itemLayoutView.findViewById(R.id.tvname);
			image = (RoundedImageView) itemLayoutView.findViewById(R.id.image01);
			frame = (FrameLayout) itemView.findViewById(R.id.frmImage01);
			progress = (AVLoadingIndicatorView) itemView.findViewById(R.id.progressBar01);
		}
	}

	/**
	 * Row shown for a null entry; its spinner drawable is set once per created holder, not on
	 * every bind.
	 */
	public class ProgressHolder extends RecyclerView.ViewHolder
	{
		public ProgressBar progress;

		public ProgressHolder(View itemLayoutView)
		{
			super(itemLayoutView);
			progress = (ProgressBar) itemLayoutView.findViewById(R.id.progress_bar);
			progress.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.circular_progress_bar));
		}
	}
}
