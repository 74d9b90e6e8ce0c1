/*
 * Shows Category entries as a RecyclerView grid of tiles whose height is fixed from the screen
 * size, with one picture per tile loaded through Glide. setCategories fills the backing list and
 * redraws it. onCreateViewHolder inflates a CategoryHolder, and onBindViewHolder sizes the tile,
 * sets the title, starts the image load and attaches a tap handler that opens DashboardActivity.
 * categoryPath is read once in the constructor and goes into every image URL. When the host
 * Activity is a DrawList, a tap also counts the action, checks the interstitial and delays the
 * launch until the ad is ready.
 */
package dhn.test.com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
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
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wang.avi.AVLoadingIndicatorView;

import dhn.test.android.data.Category;
import dhn.test.android.data.UrlBuilder;
import dhn.test.android.util.Logger;
import dhn.test.com.howtodraw.DashboardActivity;
import dhn.test.com.howtodraw.DrawList;
import dhn.test.com.photosuit.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * The host is used as the Glide context, as the intent source, for UrlBuilder lookups and to
	 * start the next screen.
	 */
	Activity activity;
	/**
	 * Stays null unless the host is a DrawList, and the tap handler branches on that.
	 */
	DrawList drawList;
	private String categoryPath = "";
	private ArrayList<Category> categories = new ArrayList<>();

	public CategoryAdapter(Activity activity)
	{

		this.activity = activity;

		if (this.activity instanceof DrawList)
			drawList = (DrawList) this.activity;

		categoryPath = UrlBuilder.getMainCategory(activity);
	}

	@Override
	public int getItemCount()
	{
		Logger.debug("StickerAdapter", "getItemCount: " + categories.size());
		return categories.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.htd_item_recycler, parent, false);
		return new CategoryHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
	{
		Logger.debug("StickerAdapter", "onBindViewHolder: " + String.valueOf(categories.get(position)));
		if (viewHolder instanceof CategoryHolder)
		{
			final CategoryHolder holder = (CategoryHolder) viewHolder;

			DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
			// The height is a quarter of the full screen height, not of the RecyclerView, so a
			// 1920 px tall display gives 480 px tiles.
			holder.frame.getLayoutParams().height = display.heightPixels / 4;
			holder.frame.requestLayout();
			holder.title.setText(categories.get(position).name);
			// The URL tail is categoryPath/rawName/subDir.path, e.g. "tattoo/1-birds/a.png" for
			// categoryPath "tattoo", rawName "1-birds" and path "a.png"; subDir must not be null.
			Glide.with(activity).load(UrlBuilder.getAllCategoryImageUrl(activity) + categoryPath + "/" + categories.get(position).rawName + "/"
					+ categories.get(position).subDir.path).listener(new RequestListener<String, GlideDrawable>()
			{

				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
				{
					// Returning false leaves the failure to Glide, and the spinner stays visible
					// because only onResourceReady hides it.
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
						boolean isFirstResource)
				{
					showProgress(false, holder.progress);
					// Once the picture arrives the spinner is hidden and the image is shown
					// unscaled and centred in the tile.
					holder.image.setScaleType(ImageView.ScaleType.CENTER);
					holder.image.requestLayout();
					return false;
				}
			}).into(holder.image);

			holder.frame.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					// Only a DrawList host counts the tap and shows the ad; any other host opens the
					// steps at once.
					if (drawList !=null) {
						Logger.debug("StickerAdapter", "onClick: ----- IdeaAdapter ");
						drawList.countUserAction();
						drawList.checkInterstitialAd();
					}

					// Reads the item at the position captured when this row was bound.
					Category categoryInfo = categories.get(position);


					if (categoryInfo != null)
					{
						Type categoryClass = new TypeToken<Category>()
						{
						}.getType();
						// The Category becomes a JSON string so it can travel as a plain string
						// extra under "categoryInfoClass".
						String categoryInfoClass = new Gson().toJson(categoryInfo, categoryClass);
						Logger.debug("StickerAdapter", "categoryInfoClass:" + categoryInfoClass);

						final Intent newIntent = new Intent(activity, DashboardActivity.class);
						newIntent.putExtra("categoryInfoClass", categoryInfoClass);
						// Same value as categoryPath, read again from UrlBuilder.getMainCategory.
						newIntent.putExtra("main_category_name", UrlBuilder.getMainCategory(activity));
						if (drawList == null)
						{
							// With no DrawList host the screen opens at once, with the same
							// request code 333 that is used after the ad.
							activity.startActivityForResult(newIntent, 333);
							return;
						}
						// With a DrawList host the launch waits until runAfterAd calls onReady.
						drawList.runAfterAd(activity, new BaseActivity.AdReadyListener()
						{
							@Override
							public void onReady()
							{
								Logger.debug("StickerAdapter", "onClick: ----- IdeaAdapter.... ");
								activity.startActivityForResult(newIntent, 333);
							}
						});

					}
				}
			});

		}

	}

	/**
	 * Copies the given items into the adapter's own list, so later changes to the caller's list
	 * are not seen. A null argument throws after the list has already been cleared.
	 * notifyDataSetChanged rebinds every row.
	 */
	public void setCategories(ArrayList<Category> categoryPaths)
	{
		categories.clear();
		categories.addAll(categoryPaths);
		notifyDataSetChanged();
	}

	/**
	 * GONE takes the spinner out of the layout entirely; this adapter only ever calls it with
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
	 * Caches the title, image, frame and spinner views of htd_item_recycler so that binding does
	 * no view lookups.
	 */
	public class CategoryHolder extends RecyclerView.ViewHolder
	{
		public TextView title;
		RoundedImageView image;
		FrameLayout frame;
		AVLoadingIndicatorView progress;

		public CategoryHolder(final View itemLayoutView)
		{

			super(itemLayoutView);
			title = (TextView) itemLayoutView.findViewById(R.id.tvname);
			image = (RoundedImageView) itemLayoutView.findViewById(R.id.image01);
			frame = (FrameLayout) itemView.findViewById(R.id.frmImage01);
			progress = (AVLoadingIndicatorView) itemView.findViewById(R.id.progressBar01);
		}
	}
}
