/*
 * Shows the images returned by AppUtil.getSavedImages in a three-column grid, with an empty-state
 * layout when there are none. Each onResume looks up the views again and builds a new
 * StickerAdapter and grid. It then posts a reload that refills imageList and hands it to the
 * adapter. The "isFromGallery" preference, read in onCreate, decides whether the window goes full
 * screen.
 */
package dhn.test.com.wallpaper;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dhn.tattoo.photo.R;

import dhn.test.android.data.Wallpaper;
import dhn.test.android.util.AppUtil;
import dhn.test.android.util.Logger;
import dhn.test.com.adapter.StickerAdapter;
import dhn.test.com.photosuit.BaseActivity;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {
	private Handler handler = new Handler();
	private RecyclerView recyclerView;
	private StickerAdapter adapter;
	private LinearLayout emptyLayout;
	private TextView emptyText, titleText;
	private GridLayoutManager layoutManager;
	private int pageLimit = 9;
	private int loadedCount = 0;
	private int retryCount = 0;

	/**
	 * Filled only by loadImages and cleared on every reload, so it holds just the latest set of
	 * saved images.
	 */
	private ArrayList<Wallpaper> imageList = new ArrayList<Wallpaper>();

	private void setTitles() {
		emptyText.setText(R.string.no_download_Idea);
		titleText.setText(R.string.gallery);

	}

	/**
	 * Shows the empty layout only when the list is empty, and hides it otherwise.
	 */
	private void updateEmptyView() {

		if (imageList != null && imageList.isEmpty()) {
			if (emptyLayout.getVisibility() == View.GONE) {
				emptyLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (emptyLayout.getVisibility() == View.VISIBLE)
				emptyLayout.setVisibility(View.GONE);
		}
	}

	private void refreshAdapter() {
		adapter.setStickers(imageList);

	}

	private void initViews() {
		emptyText = (TextView) findViewById(R.id.imgNoMedia);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_imgNoMedia);
		emptyLayout.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.tvTitle);
		recyclerView = (RecyclerView) findViewById(R.id.rv_mywork);
		adapter = new StickerAdapter(getActivity());
		layoutManager = new GridLayoutManager(getActivity(), 3);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);
		setTitles();
	}

	public void loadImages() {

		// The reload runs as a posted message on the handler rather than inline. Without storage
		// permission the list is still cleared, but nothing is loaded and updateEmptyView is not
		// called.
		handler.post(new Runnable() {
			@Override
			public void run() {
				imageList.clear();
				if (hasStoragePermission()) {
					imageList.addAll(AppUtil.getSavedImages());
					processLoadedImages();
					updateEmptyView();
				}
			}
		});
	}

	/**
	 * With at least one image, the list goes to the adapter; with none, the empty layout is made
	 * visible. Any exception is logged and swallowed, so a failed load does not stop the activity.
	 */
	public void processLoadedImages() {
		try {
			Logger.debug(TAG, "getImages: " + imageList.size());
			if (imageList.size() > 0) {

				Logger.debug(TAG, "frameData.size():" + imageList.size());
				Logger.debug(TAG, "start:" + 0);
				if (imageList.size() > 0) {
					Logger.debug(TAG, "No Need previous click");

				} else {
					Logger.debug(TAG, "Need previous click");
				}
				refreshAdapter();
				Logger.debug(TAG, "getImages: ----" + imageList.get(0).localPath);

			} else {

				emptyLayout.setVisibility(View.VISIBLE);

			}

		} catch (Exception e) {
			Logger.error(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this check comes first.
		// IdeasActivity sets this flag just before it opens this screen.
		if (AppUtil.getBoolean(getActivity(), "isFromGallery", false)) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_mywork);
		if (AppUtil.isNetworkAvailable(getActivity())) {
			loadBannerAd(R.id.adLayout);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initViews();
		loadImages();

	}

}
