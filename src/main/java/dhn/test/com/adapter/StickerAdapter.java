/*
 * Fills a RecyclerView with Wallpaper tiles, each a quarter of the screen tall and centre-cropped.
 * Each image is loaded by Glide from a URL that UrlBuilder.getWallpaperUrl builds for the item and
 * the size fixed in the constructor. setStickers copies a new list in and redraws. The tap handler
 * sends position, total and the Wallpaper as JSON through the host's ad flow before the detail
 * screen starts.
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
import android.widget.ImageView;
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
import dhn.test.android.data.UrlBuilder;
import dhn.test.android.data.Wallpaper;
import dhn.test.android.util.Logger;
import dhn.test.android.util.ShareUtils;
import dhn.test.com.photosuit.BaseActivity;
import dhn.test.com.wallpaper.GalleryActivity;
import dhn.test.com.mywork.ImageDetailWork;

import java.util.ArrayList;

/**
 * Grid of wallpaper thumbnails; a tap hands the chosen Wallpaper to ImageDetailWork once the
 * host's ad is ready.
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * The backing list; adapter positions index into it directly.
	 */
	ArrayList<Wallpaper> stickers = new ArrayList<>();
	Activity activity;
	GalleryActivity galleryActivity;
	/**
	 * Computed once from ShareUtils.getImageSize when the adapter is built, and reused for every
	 * URL.
	 */
	private final int imageSize;
	private ArrayList<StringHolder> categories = new ArrayList<>();

	public StickerAdapter(Activity activity)
	{

		this.activity = activity;

		if (this.activity instanceof GalleryActivity)
			galleryActivity = (GalleryActivity) this.activity;

		imageSize = ShareUtils.getImageSize(activity);
	}

	@Override
	public int getItemCount()
	{
		Logger.debug("StickerAdapter", "getItemCount: " + stickers.size());
		return stickers.size();
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_recycler, parent, false);
		return new StickerHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
	{
		if (viewHolder instanceof StickerHolder)
		{
			final StickerHolder holder = (StickerHolder) viewHolder;

			DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
			holder.frame.getLayoutParams().height = display.heightPixels / 4;
			holder.frame.requestLayout();
			// CENTER_CROP is set before loading, so the picture fills the tile and its edges are
			// trimmed rather than letterboxed.
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			Glide.with(activity).load(UrlBuilder.getWallpaperUrl(activity, stickers.get(position), imageSize, true)).listener(new RequestListener<String, GlideDrawable>()
			{

				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
				{
					// Returning false lets Glide handle the error, and the spinner keeps spinning
					// for that tile.
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
						boolean isFirstResource)
				{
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
						if (galleryActivity != null)
						{
							// Counting and the interstitial check run before the intent is built,
							// on every tap with a gallery host.
							galleryActivity.countUserAction();
							galleryActivity.checkInterstitialAd();
						}
						final Intent intent = new Intent(activity, ImageDetailWork.class);
						Bundle bundle = new Bundle();
						Logger.debug("StickerAdapter", "onClick: start position :" + position);
						// For the fifth tile of 30 these are "4" and "30".
						bundle.putString("start", "" + position);
						bundle.putString("total", "" + stickers.size());

						Gson gson = new Gson();
						Logger.debug("StickerAdapter", "onClick: image Data - " + stickers.get(position).wallpaperId);
						// The Wallpaper is turned into a string by gson.toJson and sent under the key
						// "Category".
						bundle.putString("Category", gson.toJson(stickers.get(position)));
						intent.putExtras(bundle);

						// The detail screen starts only inside onReady, so with a host that is
						// not a GalleryActivity a tap builds the intent but opens nothing.
						if (galleryActivity != null)
						{
							galleryActivity.runAfterAd(activity, new BaseActivity.AdReadyListener()
							{
								@Override
								public void onReady()
								{
									Logger.debug("StickerAdapter", "onClick: ----- IdeaAdapter.... ");
									// The same request code 9876 is used by IdeaAdapter.
									activity.startActivityForResult(intent, 9876);
								}
							});
						}

					}
					catch (Exception e)
					{
						// Any exception while building or launching is logged, and the tap then
						// has no effect.
						Logger.error(e);
					}
				}
			});

		}

	}

	/**
	 * Copies the given items into the adapter's own list. A null argument throws after the clear,
	 * so no redraw happens and the grid keeps showing stale rows until the next change.
	 */
	public void setStickers(ArrayList<Wallpaper> stickersPath)
	{
		stickers.clear();
		stickers.addAll(stickersPath);

		Logger.debug("StickerAdapter", "addAll: " + stickersPath.size());

		notifyDataSetChanged();
	}

	/**
	 * VISIBLE shows the spinner and GONE removes it from the layout; this adapter only passes
	 * false.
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

	/**
	 * Looks up the views of row_item_recycler once per holder, for binding and click handling.
	 */
	public class StickerHolder extends RecyclerView.ViewHolder
	{
		public TextView title;
		RoundedImageView image;
		FrameLayout frame;
		AVLoadingIndicatorView progress;

		public StickerHolder(final View itemLayoutView)
		{
			super(itemLayoutView);
			title = (TextView) itemLayoutView.findViewById(R.id.tvname);
			image = (RoundedImageView) itemLayoutView.findViewById(R.id.image01);
			frame = (FrameLayout) itemView.findViewById(R.id.frmImage01);
			progress = (AVLoadingIndicatorView) itemView.findViewById(R.id.progressBar01);
		}
	}
}
