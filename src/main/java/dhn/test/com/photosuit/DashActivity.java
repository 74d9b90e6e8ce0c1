/*
 * Runs the main photo editing screen: it shows the chosen picture and lets the user adjust colour
 * with a seek bar, apply lookup filters through GPUImage, and add frames, stickers and text
 * through other activities. Each committed edit is rendered to a temporary file, and its path is
 * recorded in imageArray, which acts as the undo history. imageArrayRedo holds the entries that
 * undo has stepped back over. onCreate binds the views, registers the sticker broadcast receiver,
 * makes sure the frame assets are extracted to storage and loads the starting image. The click
 * handlers, adjustment modes and background tasks all share the mode flags,
 * currentBitmap/originalBitmap and the two history lists. Saving renders mainFrame (the picture
 * plus any frame overlay) to a permanent file.
 */
package dhn.test.com.photosuit;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.dhn.tattoo.photo.R;

import dhn.test.android.graphics.DrawableUtils;
import dhn.test.android.filter.ColorFilters;
import dhn.test.android.data.NamedFlag;
import dhn.test.android.data.SelectableItem;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtil;
import dhn.test.android.util.Logger;
import dhn.test.com.adapter.FrameAdapter;
import dhn.test.com.adapter.PixelAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DashActivity extends BaseActivity {

	/**
	 * Log tag; it is the runtime simple class name, so it follows any renaming of the class.
	 */
	private final String tag = getClass().getSimpleName();
	ImageView backgroundImage, saveButton, undoButton, resetButton, redoButton, filterButton;
	private FrameLayout mainFrame;
	LinearLayout adjustmentMenu, insideAdjustMenu, brightnessButton, saturationButton, exposureButton, hueButton, tempButton, mainMenu, filterMenu;
	boolean imageModified = false;
	private ImageView stickerButton, textButton;
	private Button nextButton;
	private String imagePath;
	private boolean brightnessMode = false;
	private boolean exposureMode = false;
	private boolean hueMode = false;
	private boolean saturationMode = false;
	private boolean tempMode = false;
	private boolean contrastMode = false;
	ImageView frameButton;
	private LinearLayout frameMenu;
	private boolean filterApplied = false;
	private boolean frameShown = false;
	private boolean overlayMode = false;
	private LinearLayoutManager layoutManager;
	private ArrayList<SelectableItem> frameItems = new ArrayList<>();
	private boolean pendingSave = false;
	private ArrayList<View> framePreviews = new ArrayList<>();
	private int sampleSize = 1;
	FrameAdapter effectAdapter;
	RecyclerView effectRecycler;
	private RecyclerView pixelRecycler;
	private PixelAdapter pixelAdapter;
	private boolean adjusting = false;
	private boolean seekBarChanged = false;


	// GPU Image instances
	private jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter gpuFilter;
	private jp.co.cyberagent.android.gpuimage.GPUImage gpuImage;

	//	Adjustment Mode Controls
	ImageView adjustButton,selectedIcon,tickButton,closeButton;
	TextView adjustLabel;
	SeekBar seekBar;
	private ImageView pixelImage;
	private ImageView frameOverlay;
	private RelativeLayout canvasView;
	String framesPath;
	String framesZipPath;
	String extractPath;
	private File framesDir;
	private String framesFolder = "frames";
	private int savedBrightness,savedHue,savedTemp,savedSaturation,savedExposure;

	/**
	 * Live preview for the adjustment seek bar. Only a colour filter is set on backgroundImage, so
	 * pixels change only when a snapshot is pushed on save. For brightness, saturation, exposure
	 * and hue the range is 0..200 with 100 as neutral, and the progress is shifted to -100..100
	 * before use. For example, progress 150 gives brightness(50) and progress 40 gives
	 * brightness(-60).
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener =new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int value ,boolean fromUser)
		{
			Logger.info(tag, "Adjust Seekbar:- " + value);
			Logger.debug(tag, "onProgressChanged: "+brightnessMode +"  "+ exposureMode);

			// Marks an uncommitted adjustment, so that the save button and openFrameChooser bake
			// the filtered view into a snapshot.
			seekBarChanged = true;
			if(brightnessMode)
			{
				Logger.verbose(tag, "Brightness Adjust Seekbar");

				brightnessValue = value;

				if(brightnessValue != 100)
				{
					value = brightnessValue - 100;
				}else{
					value=0;
				}

				backgroundImage.setColorFilter(ColorFilters.brightness(value));
				// Brightness returns here, so the chain below behaves as mutually exclusive
				// branches; resetAdjustModes keeps at most one mode flag true anyway.
				return;
			}
			 if(saturationMode)
			{
				Logger.verbose(tag, "Saturation Adjust Seekbar");
				saturationValue = value;
				if (saturationValue != 100) {
					value = saturationValue - 100;
				}else{
					value=0;
				}

				backgroundImage.setColorFilter(ColorFilters.saturation(value));
			}

			 else if(exposureMode)
			{
				Logger.verbose(tag, "Exposure Adjust Seekbar");
				exposureValue = value;
				if (exposureValue != 100) {
					value = exposureValue - 100;
				}else{
					value=0;
				}

				backgroundImage.setColorFilter(ColorFilters.exposure(value));
			}

			 else if(hueMode)
			{
				Logger.verbose(tag, "Hue Adjust Seekbar");
				hueValue = value;
				if (hueValue != 100) {
					value = hueValue - 100;
				}else{
					value=0;
				}

				backgroundImage.setColorFilter(ColorFilters.hue(value));
			}

			 else if(tempMode)
			{
				Logger.verbose(tag, "Temp Adjust Seekbar");
				// Temperature uses the 0..510 range centred on 255 and passes the raw progress
				// without shifting it.
				tempValue = value;

				backgroundImage.setColorFilter(ColorFilters.temperature(value));
			}

		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar){
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar){
		}
	};

	/**
	 * Current adjustment positions. The value 100 is neutral on the 0..200 bars, and 255 is the
	 * midpoint of the 0..510 temperature bar.
	 */
	private int brightnessValue = 100;
	private int exposureValue = 100;
	private int hueValue = 100;
	private int saturationValue = 100;
	private int tempValue = 255;

	/**
	 * Receives ACTION_DASH broadcasts that carry a rendered sticker result as "sticker_path". The
	 * path becomes a new history entry and is shown, and the frame-apply counter is reset because
	 * a new base image now exists. It touches views, so it is registered in onCreate only after
	 * bindViews and unregistered in onDestroy.
	 */
	BroadcastReceiver dashReceiver =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if(action.equals("ACTION_DASH")) {
				Bundle b = intent.getExtras();

				if (b != null && b.containsKey("sticker_path")) {

					refreshScreen();

					AppConstants.frameApplyCount=0;

					String filePath =  b.getString("sticker_path");

					Logger.debug(tag,"sticker_path:--NEW "+filePath);

					addImagePath(filePath);

					imageModified = true;

					Logger.info(tag, "imageArray ==> " + imageArray.size());

					imageLoader.displayImage(filePath, backgroundImage);

					refreshUndoRedoButtons();
				}
			}
		}
	};

	/**
	 * Shared handler for every toolbar and adjustment control. Each press is first counted for the
	 * ad logic, and then checked against isActionAllowed; a blocked press stops here. The view
	 * checks are separate ifs, but each view is a distinct object, so only one branch runs per
	 * click.
	 */
	View.OnClickListener clickListener =new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			countUserAction();
			checkInterstitialAd();
			boolean blocked =false;

			if(!isActionAllowed())
			{
				onActionBlocked(AppConstants.BLOCKED_ACTION_CODE);
				blocked =true;
			}

			if(blocked)
				return;

			if(v == adjustButton)
			{
				hideView(mainMenu);
				showView(adjustmentMenu);
				enterAdjustMode();
				saveButton.setImageResource(R.drawable.ic_save);
			}

			// Sticker and text editors are given the newest history path, so they work on the
			// image with all committed edits; the text editor's result comes back through
			// onActivityResult with request 444.
			if(v == stickerButton)
			{

				final Intent intent = new Intent(DashActivity.this,StickerActivity.class);
				Logger.debug(tag, "DashAct onClick: " + imageArray.get(imageArray.size() - 1) + " " + imageArray.size());
				intent.putExtra(AppConstants.EXTRA_IMAGE_PATH, imageArray.get(imageArray.size() - 1));
				runAfterAd(getActivity(), new AdReadyListener() {
					@Override
					public void onReady() {
						startActivity(intent);
					}
				});
			}

			if(v == textButton)
			{
				final Intent intent = new Intent(DashActivity.this,TextActivity.class);
				intent.putExtra(AppConstants.EXTRA_IMAGE_PATH, imageArray.get(imageArray.size() - 1));
				runAfterAd(getActivity(), new AdReadyListener() {
					@Override
					public void onReady() {
						startActivityForResult(intent,444);
					}
				});
			}

			if(v == filterButton)
			{
				hideView(mainMenu);
				showView(filterMenu);
				saveButton.setImageResource(R.drawable.ic_save);
				reloadLastImage();
			}

			if(v == frameButton)
			{
				openFrameChooser();
			}

			// Commits any pending filter or seek-bar change as a snapshot, then closes whichever
			// submenu is open. If no submenu is open, it renders and saves the whole frame after a
			// 500 ms delay behind an ad gate.
			if(v == saveButton)
			{
				undoButton.setVisibility(View.VISIBLE);
				redoButton.setVisibility(View.VISIBLE);
				resetButton.setVisibility(View.VISIBLE);

				// If both flags are set, this branch and the next each push a snapshot;
				// pushImageSnapshot clears both flags as soon as it runs.
				if(filterApplied)
					pushImageSnapshot(backgroundImage);

				if(seekBarChanged)
					pushImageSnapshot(backgroundImage);

				setLoading(true,getResources().getColor(R.color.colorPrimary));

				try
				{
					saveButton.setImageResource(R.drawable.ic_done);

					if(filterMenu.getVisibility() == View.VISIBLE)
					{
						hideView(filterMenu);
						showView(mainMenu);
						setLoading(false,getResources().getColor(R.color.colorPrimary));
						refreshUndoRedoButtons();
					}else if(frameMenu.getVisibility() == View.VISIBLE)
					{
						hideView(frameMenu);
						showView(mainMenu);
						setLoading(false,getResources().getColor(R.color.colorPrimary));
						refreshUndoRedoButtons();
					}else if(adjustmentMenu.getVisibility() == View.VISIBLE)
					{
						hideView(adjustmentMenu);
						showView(mainMenu);
						setLoading(false,getResources().getColor(R.color.colorPrimary));
						refreshUndoRedoButtons();
					}else if(insideAdjustMenu.getVisibility() == View.VISIBLE)
					{
						hideView(insideAdjustMenu);
						showView(adjustmentMenu);
                        hideUndoRedo();
						saveButton.setImageResource(R.drawable.ic_save);
						setLoading(false,getResources().getColor(R.color.colorPrimary));
					}else
					{
						// SaveLayoutTask(true,false) opens SaveImageActivity after writing the
						// file instead of finishing this activity.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {

								runAfterAd(getActivity(), new AdReadyListener() {
									@Override
									public void onReady() {
										SaveLayoutTask saveLayoutTask = new SaveLayoutTask(true,false);
										saveLayoutTask.execute(mainFrame);
									}
								});

							}
						},500);

					}
				}catch (Exception e)
				{
					Logger.error(e);
				}
			}

			// Cancelling a slider calls updateSeekBarRange, which moves the bar back to its
			// neutral position. setProgress reports through seekBarListener when the value
			// changes, so the preview filter also returns to neutral.
			if(v == closeButton)
			{
				hideView(insideAdjustMenu);
				showView(adjustmentMenu);

				if(brightnessMode)
				{
					updateSeekBarRange();
				}else if(saturationMode)
				{
					updateSeekBarRange();
				}else if(exposureMode)
				{
					updateSeekBarRange();
				}else if(hueMode)
				{
					updateSeekBarRange();
				}else if(tempMode)
				{
					updateSeekBarRange();
				}
			}

			if(v == tickButton)
			{
				hideView(insideAdjustMenu);
				showView(adjustmentMenu);
                saveButton.setVisibility(View.VISIBLE);
                hideUndoRedo();

				if(brightnessMode)
				{
					Logger.debug(tag, "onClick: brightness value : " + brightnessValue);
				}
			}

			// Before a new adjustment starts, resetImageFilter bakes the currently filtered view
			// into a plain bitmap, so the new adjustment stacks on top of earlier ones instead of
			// replacing them. The mode flags are then cleared and only this mode is set.
			if(v == brightnessButton)
			{
				resetImageFilter(backgroundImage);
				resetAdjustModes();
				brightnessMode = true;
				hideView(adjustmentMenu);
				showView(insideAdjustMenu);
				selectedIcon.setImageResource(R.drawable.img_brightness);
				adjustLabel.setText("Brightness");
				savedBrightness = brightnessValue;
				updateSeekBarRange();
			}

			if(v == saturationButton)
			{
				resetImageFilter(backgroundImage);
				resetAdjustModes();
				saturationMode = true;
				hideView(adjustmentMenu);
				showView(insideAdjustMenu);
				selectedIcon.setImageResource(R.drawable.img_saturation);
				adjustLabel.setText("Saturation");
				savedSaturation = saturationValue;
				updateSeekBarRange();
			}

			if(v == exposureButton)
			{
				resetImageFilter(backgroundImage);
				resetAdjustModes();
				exposureMode = true;
				hideView(adjustmentMenu);
				showView(insideAdjustMenu);
				selectedIcon.setImageResource(R.drawable.img_exposure);
				adjustLabel.setText("Exposure");
				savedExposure =  exposureValue;
				updateSeekBarRange();
			}

			if(v == hueButton)
			{
				resetImageFilter(backgroundImage);
				resetAdjustModes();
				hueMode = true;
				hideView(adjustmentMenu);
				showView(insideAdjustMenu);
				selectedIcon.setImageResource(R.drawable.img_exposure);
				adjustLabel.setText("Hue");
				savedHue = hueValue;
				updateSeekBarRange();
			}

			if(v == tempButton)
			{
				resetImageFilter(backgroundImage);
				resetAdjustModes();
				tempMode = true;
				hideView(adjustmentMenu);
				showView(insideAdjustMenu);
				selectedIcon.setImageResource(R.drawable.img_temp);
				adjustLabel.setText("Temperature");
				savedTemp = tempValue;
				updateSeekBarRange();
			}

			// Undo moves the newest history path onto the redo list and reloads the entry below
			// it. The size check keeps the first entry, the base image, from ever being undone.
			// Both image caches are cleared because temp snapshots are named by history size, so a
			// path reused after undo could otherwise be served stale.
			if(v == undoButton)
			{
				try
				{
					frameOverlay.setBackgroundDrawable(null);

					imageLoader.clearMemoryCache();
					imageLoader.clearDiskCache();

					if(imageArray.size() > 1)
					{
						undoButton.setColorFilter(getActivity().getResources().getColor(R.color.white));

						imageArrayRedo.add(imageArray.remove(imageArray.size() - 1));

						Logger.debug(tag, "imageArray: " + imageArray.size() + " imageArrayRedo: " + imageArrayRedo.size());

						imageLoader.loadImage(imageArray.get(imageArray.size() - 1), new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {
								setLoading(true, getResources().getColor(R.color.colorPrimary));
							}

							@Override
							public void onLoadingComplete(String s, View view, Bitmap bitmap) {

								setLoading(false, getResources().getColor(R.color.colorPrimary));

								backgroundImage.setImageBitmap(bitmap);

							}

							@Override
							public void onLoadingFailed(String s, View view, FailReason failReason) {
								setLoading(false, getResources().getColor(R.color.colorPrimary));
							}

							@Override
							public void onLoadingCancelled(String s, View view) {
								setLoading(false, getResources().getColor(R.color.colorPrimary));
							}
						});
					}else
					{
						undoButton.setColorFilter(getActivity().getResources().getColor(R.color.undo_reset_disable));

					}
					refreshUndoRedoButtons();
				}catch (Exception e)
				{
					Logger.error(e);
				}
			}


			// Redo takes the most recent redo path, hands it to addImagePath, and then loads the
			// newest imageArray entry into backgroundImage. As with undo, the caches are cleared
			// so a rewritten file at a reused name is read again.
			if(v == redoButton)
			{
				try
				{

					imageLoader.clearMemoryCache();
					imageLoader.clearDiskCache();

					if(imageArrayRedo.size() > 0)
					{

						addImagePath(imageArrayRedo.remove(imageArrayRedo.size()-1));

						Logger.debug(tag, "imageArray: " + imageArray.size() + " imageArrayRedo: " + imageArrayRedo.size());

						imageLoader.loadImage(imageArray.get(imageArray.size() - 1), new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {
								setLoading(true, getResources().getColor(R.color.colorPrimary));
							}

							@Override
							public void onLoadingComplete(String s, View view, Bitmap bitmap) {
								setLoading(false, getResources().getColor(R.color.colorPrimary));
								backgroundImage.setImageBitmap(bitmap);

							}

							@Override
							public void onLoadingFailed(String s, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingCancelled(String s, View view) {
							}
						});
					}else
					{
						redoButton.setColorFilter(getActivity().getResources().getColor(R.color.undo_reset_disable));

					}

					refreshUndoRedoButtons();
				}catch (Exception e)
				{
					Logger.error(e);
				}

			}else if(v == resetButton)
			{
				showResetDialog();
			}
		}
	};

	/**
	 * Sets the slider range and neutral position for the active mode: 0..200 starting at 100 for
	 * the four shifted modes, and 0..510 starting at 255 for temperature. With no mode set it
	 * leaves the bar unchanged.
	 */
	private void updateSeekBarRange()
	{
		if(brightnessMode)
		{
			seekBar.setMax(200);
			seekBar.setProgress(100);

		}else if(exposureMode)
		{
			seekBar.setMax(200);
			seekBar.setProgress(100);
		}else if(hueMode)
		{
			seekBar.setMax(200);
			seekBar.setProgress(100);
		}else if(saturationMode)
		{
			seekBar.setMax(200);
			seekBar.setProgress(100);
		}else if(tempMode)
		{
			seekBar.setMax(510);
			seekBar.setProgress(255);
		}
	}

	/**
	 * Confirms a reset to the original picture. Yes shows imageArray[0], removes the cached files
	 * and memory entries of every later history path, and trims imageArray to that first entry. It
	 * also empties the redo list, hides the frame overlay, and disables undo, redo and reset by
	 * removing their listeners.
	 */
	private void showResetDialog() {

		final Dialog dialog =new Dialog(AppUtil.getDialogContext(getActivity()));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(dialog.getWindow() != null)
		{
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

			LayoutInflater inflater =getLayoutInflater();
			View dialogLayout =inflater.inflate(R.layout.dialog_reset_change,null);
			TextView dialogTitle =(TextView)dialogLayout.findViewById(R.id.tvTitleText);
			dialogTitle.setTypeface(AppUtil.getTypeface(getActivity()));
			ImageView close =(ImageView)dialogLayout.findViewById(R.id.iv_close_dialog);
			TextView yes =(TextView)dialogLayout.findViewById(R.id.txt_save);
            TextView discard =(TextView)dialogLayout.findViewById(R.id.txt_exit);
			dialog.setContentView(dialogLayout);
			dialog.show();
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					countUserAction();
					checkInterstitialAd();
					dialog.dismiss();
				}
			});

			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConstants.frameApplyCount =0;
					dialog.dismiss();
					countUserAction();
					checkInterstitialAd();
					imageLoader.displayImage(imageArray.get(0), backgroundImage);

					try {
						// The loop starts at index 1 so that the cached copy of the base image
						// survives; one failure ends the loop, but the history is still trimmed
						// afterwards.
						for (int i = 1; i < imageArray.size(); i++) {

							File imageFile = imageLoader.getDiskCache().get(imageArray.get(i));
							if (imageFile.exists()) {
								imageFile.delete();
							}
							MemoryCacheUtils.removeFromCache(imageArray.get(i),
									imageLoader.getMemoryCache()
							);

						}
					} catch (Exception e) {
						Logger.debug(tag, "onClick: exception :" + e.getMessage());
						e.printStackTrace();
					}


					imageArray.subList(1, imageArray.size()).clear();
					imageArrayRedo.clear();

					frameOverlay.setVisibility(View.GONE);

					undoButton.setColorFilter(getActivity().getResources().getColor(R.color.undo_reset_disable));
					undoButton.setOnClickListener(null);

					redoButton.setColorFilter(getActivity().getResources().getColor(R.color.undo_reset_disable));
					redoButton.setOnClickListener(null);
					resetButton.setColorFilter(getActivity().getResources().getColor(R.color.undo_reset_disable));
					resetButton.setOnClickListener(null);
				}
			});

			discard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					countUserAction();
					checkInterstitialAd();
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Commits pending filter or adjustment changes before leaving for FramesActivity, so the frame
	 * is later applied over the edited image. The chosen frame comes back in onActivityResult with
	 * request 222.
	 */
	private void openFrameChooser() {

		if(filterApplied)
			pushImageSnapshot(backgroundImage);

		if(seekBarChanged)
			pushImageSnapshot(backgroundImage);

		Logger.debug(tag, "-----------************************************************* ApplyFrames: else");
		final Intent intent = new Intent(DashActivity.this,FramesActivity.class);
		runAfterAd(getActivity(), new AdReadyListener() {
			@Override
			public void onReady() {
				startActivityForResult(intent,222);
			}
		});

	}

	/**
	 * Fills the filter list with 20 entries named filter_0 through filter_19. Index 0 stands for
	 * the unfiltered image, and index i > 0 selects the drawable lookup(i-1) in FilterTask.
	 */
	private void addFilterItems()
	{


		filterItems.clear();

		for (int i = 0; i < 20; i++)
		{
			filterItems.add(new NamedFlag("filter_" + i, false));
		}

		Logger.debug(tag, "addFilters: filter res :" + filterItems.size());
	}

	private ArrayList<NamedFlag> filterItems = new ArrayList<NamedFlag>();

	/**
	 * Builds the filter entries off the UI thread. On completion, still on the UI thread, it marks
	 * the first entry selected and hands the list to the effect adapter.
	 */
	private void loadFilters()
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				try {
					addFilterItems();
				}catch (Exception e)
				{
					Logger.error(e);
				}
				return null;
			}

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				setLoading(true,getResources().getColor(R.color.colorPrimary));
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);

				if (filterItems.size() > 0) {
					filterItems.get(0).checked = true;
				}
				effectAdapter.setFrames(filterItems);

				setLoading(false,getResources().getColor(R.color.colorPrimary));
			}
		}.execute();
	}


	/**
	 * totalFrameCount stays -1 until initFramesDir counts the extracted frame files;
	 * savedFrameCount is the count stored after the last extraction.
	 */
	int totalFrameCount = -1;
	int savedFrameCount =0;
	/**
	 * Output settings read by SaveLayoutTask for the final saved image.
	 */
	private int jpegQuality = 100;
	private String imageFormat = "jpg";

	/**
	 * Prepares the filter menu. It reloads the filter entries, removes null paths from the
	 * history, and loads the newest entry as originalBitmap, which every FilterTask filters from.
	 * Because of this, choosing a different filter replaces the previous one instead of stacking
	 * on it. Undo, redo and reset are hidden while the menu is open.
	 */
	private void reloadLastImage() {


		setLoading(true,getResources().getColor(R.color.colorPrimary));

		try
		{
			loadFilters();
		}catch (Exception e)
		{
			Logger.error(e);
		}

		try
		{
			imageArray.removeAll(Collections.singleton(null));
			imageLoader.loadImage(imageArray.get(imageArray.size() - 1), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
					setLoading(true, getResources().getColor(R.color.white));
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					currentBitmap = bitmap;
					originalBitmap = currentBitmap;

					setLoading(false, getResources().getColor(R.color.white));
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					setLoading(false, getResources().getColor(R.color.white));
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
					setLoading(false, getResources().getColor(R.color.white));
				}
			});

			undoButton.setVisibility(View.INVISIBLE);
			redoButton.setVisibility(View.INVISIBLE);
			resetButton.setVisibility(View.INVISIBLE);
		}catch (Exception e)
		{
			Logger.error(e);
		}
	}


	/**
	 * Looks up every control and attaches clickListener, the seek bar listener and both horizontal
	 * recyclers. The layoutManager field is reassigned, so each recycler gets its own manager
	 * instance; a layout manager cannot be shared between two RecyclerViews.
	 */
	private void bindViews() {

		stickerButton = (ImageView)findViewById(R.id.im_Sticker);
		stickerButton.setOnClickListener(clickListener);

		frameButton = (ImageView)findViewById(R.id.im_frame);
		frameButton.setOnClickListener(clickListener);

		filterButton = (ImageView)findViewById(R.id.im_filter);
		filterButton.setOnClickListener(clickListener);

		textButton= (ImageView)findViewById(R.id.im_Text);
		textButton.setOnClickListener(clickListener);

		filterMenu = (LinearLayout)findViewById(R.id.ll_filter);
		frameMenu = (LinearLayout)findViewById(R.id.ll_frame);
		canvasView = (RelativeLayout)findViewById(R.id.canvasView);
		frameOverlay = (ImageView)findViewById(R.id.frame);

		backgroundImage =(ImageView)findViewById(R.id.img_main_background);
		mainFrame =(FrameLayout)findViewById(R.id.layout_main_frame);

		mainMenu =(LinearLayout)findViewById(R.id.ll_main_menu);
		adjustmentMenu =(LinearLayout)findViewById(R.id.ll_adjustment_menu);
		insideAdjustMenu =(LinearLayout)findViewById(R.id.ll_Inside_Adjust_menu);
		adjustButton =(ImageView)findViewById(R.id.im_Adjustment);
		adjustButton.setOnClickListener(clickListener);

		brightnessButton =(LinearLayout)findViewById(R.id.ll_img_brightness);
		saturationButton =(LinearLayout)findViewById(R.id.ll_img_saturation);
		exposureButton =(LinearLayout)findViewById(R.id.ll_img_exposure);
		hueButton =(LinearLayout)findViewById(R.id.ll_img_hue);
		tempButton =(LinearLayout)findViewById(R.id.ll_img_temp);

		seekBar =(SeekBar)findViewById(R.id.seekbar_adjust);
		selectedIcon =(ImageView) findViewById(R.id.im_sel_image);
		adjustLabel =(TextView)findViewById(R.id.tv_sel_adjust);

		tickButton =(ImageView)findViewById(R.id.im_adj_tick);
		closeButton =(ImageView)findViewById(R.id.im_adj_close);

		saveButton=(ImageView)findViewById(R.id.img_save);
		saveButton.setOnClickListener(clickListener);
		undoButton =(ImageView)findViewById(R.id.img_undo);
		resetButton=(ImageView) findViewById(R.id.img_reset);
		redoButton =(ImageView)findViewById(R.id.img_redo);

		effectAdapter = new FrameAdapter(getActivity());

		effectRecycler = (RecyclerView) findViewById(R.id.effect_Layout);
		layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
		effectRecycler.setLayoutManager(layoutManager);
		effectRecycler.setItemAnimator(new DefaultItemAnimator());
		effectRecycler.setAdapter(effectAdapter);


        pixelImage = (ImageView)findViewById(R.id.pixel);
		pixelRecycler = (RecyclerView) findViewById(R.id.pixel_layout);
		layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
		pixelRecycler.setLayoutManager(layoutManager);
		pixelRecycler.setItemAnimator(new DefaultItemAnimator());
		pixelAdapter = new PixelAdapter(getActivity());
		pixelRecycler.setAdapter(pixelAdapter);

		saveButton.setImageResource(R.drawable.ic_done);


		undoButton.setOnClickListener(clickListener);
		redoButton.setOnClickListener(clickListener);
		resetButton.setOnClickListener(clickListener);

		/*  Adjustment Area Controls */

		seekBar.setOnSeekBarChangeListener(seekBarListener);
		adjustmentMenu.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		tickButton.setOnClickListener(clickListener);
		brightnessButton.setOnClickListener(clickListener);
		saturationButton.setOnClickListener(clickListener);
		exposureButton.setOnClickListener(clickListener);
		hueButton.setOnClickListener(clickListener);
		tempButton.setOnClickListener(clickListener);

		// Selecting a filter unchecks every entry, checks the chosen one, refreshes the adapter
		// and starts a FilterTask for that position. filterApplied makes the next save or frame
		// action commit the filtered view as a snapshot.
		effectAdapter.setListener(new FrameAdapter.FrameClickListener() {
			@Override
			public void onFrameSelected(int position) {
				countUserAction();
				checkInterstitialAd();
				for (int i = 0; i < filterItems.size(); i++) {
					filterItems.get(i).checked = false;
				}

				filterItems.get(position).checked = true;
				effectAdapter.setFrames(filterItems);

				imageModified = true;
				new FilterTask(position).execute();
				filterApplied=true;
			}
		});
	}

	private int undoCount=0;

	private void showUndoRedo() {
		undoButton.setVisibility(View.VISIBLE);
		redoButton.setVisibility(View.VISIBLE);
		resetButton.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE rather than GONE keeps the toolbar layout from shifting while the buttons are
	 * hidden.
	 */
	private void hideUndoRedo() {
		resetButton.setVisibility(View.INVISIBLE);
		redoButton.setVisibility(View.INVISIBLE);
		undoButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Makes a loaded bitmap both the working image and the filter base, and then shows it.
	 */
	private void setCurrentBitmap(Bitmap bitmap)
    {
		if(bitmap!=null)
		{
			imageModified = true;

			currentBitmap = bitmap;
			originalBitmap = currentBitmap;

			backgroundImage.setImageBitmap(currentBitmap);

			// fitted once the view is laid out, which may come after the picture loads
			backgroundImage.post(() -> fitImageToView(backgroundImage));
		}
	}

	private Bitmap currentBitmap;
	private Bitmap originalBitmap;
	private String tattooName;

	/**
	 * Enters the adjustment menu. The adjusting flag tells showSaveDialog and onBackPressed to
	 * treat the dialog buttons as commit or discard of the adjustments rather than of the whole
	 * session.
	 */
	private void enterAdjustMode() {

		adjusting = true;

		undoButton.setVisibility(View.INVISIBLE);
		redoButton.setVisibility(View.INVISIBLE);
		resetButton.setVisibility(View.INVISIBLE);

		updateSeekBarRange();

		refreshUndoRedoButtons();
	}


	/**
	 * Ensures the frame assets are extracted under STORAGE_PATH. Extraction runs when the stored
	 * count differs from the current count, or when both are zero, and only if no stickers folder
	 * exists. For example, on a first run the directory is empty, so the total is 0 and the stored
	 * count defaults to that same 0, which triggers prepareFrames. After extraction, unpackFrames
	 * stores the new count.
	 */
	private void initFramesDir() {

		framesPath = AppConstants.STORAGE_PATH + framesFolder;
		extractPath = AppConstants.STORAGE_PATH;
		framesZipPath = AppConstants.STORAGE_PATH+framesFolder+".zip";

		framesDir = new File(framesPath);

		try {
			if (!framesDir.exists()) {
				framesDir.mkdirs();
			}
		}catch (Exception e)
		{
			Logger.debug(tag, "initPathForFrames: -----" + e.getMessage());
			e.printStackTrace();
		}

		Logger.debug(tag, "initPathForFrames: " + framesDir);

		totalFrameCount = countFrameFiles(framesDir);
		savedFrameCount = AppUtil.getInt(this,"FRAME_FILE_TOTAL_COUNT",totalFrameCount);
		Logger.verbose(tag, "TotalFileCount==>"+totalFrameCount);


		File file = new File(framesDir+"/stickers");

		if((savedFrameCount != totalFrameCount ||
				(totalFrameCount == 0 &&
						savedFrameCount == 0))
				&& !file.exists())
		{
			prepareFrames(framesFolder);
		}
	}

	/**
	 * Copies every asset under the frames folder directly into STORAGE_PATH, keeping each file
	 * name. unpackFrames later reads framesZipPath from that directory. A failure on one file is
	 * logged and the loop continues with the next.
	 */
	private void copyFramesFromAssets() {

		AssetManager assetManager = getAssets();
		String[] files = null;

		try {
			files = assetManager.list(framesFolder);
		} catch (IOException e) {
			Logger.debug("tag", e.getMessage());
		}

		for (String filename : files) {
			System.out.println("File name => " + filename);
			InputStream in;
			OutputStream out;
			try {
				in = assetManager.open(framesFolder + "/" + filename);

				Logger.debug(tag, "assets Path : " + framesFolder + "/" + filename);

				out = new FileOutputStream(AppConstants.STORAGE_PATH + filename);
				Logger.debug(tag, "Storage Path: " + AppConstants.STORAGE_PATH + filename);
				copyStream(in, out);
				in.close();
				out.flush();
				out.close();
			} catch (Exception e) {
				Logger.debug(tag, e.getMessage());
			}
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. The streams are left open, so the caller must
	 * close them.
	 */
	private void copyStream(InputStream in, OutputStream out) throws IOException {

		byte[] buffer = new byte[1024];
		int read;

		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	private void registerDashReceiver()
	{
		try{

			IntentFilter filter=new IntentFilter("ACTION_DASH");
			registerReceiver(dashReceiver, filter);

		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void unregisterDashReceiver()
	{
		try{
			unregisterReceiver(dashReceiver);

		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}



	/**
	 * Removes the URI from both image caches first, so a file rewritten at the same path is
	 * decoded again. When scaling is true, the bitmap is resized to the available screen width
	 * before it becomes the working image. Load failures are only logged, which leaves the loading
	 * indicator set by this method in place.
	 */
	private void loadImage(String fileUri, final boolean scaling)
	{

		setLoading(true,getResources().getColor(R.color.white));

		Logger.debug(tag, "file_path:" + fileUri);

		MemoryCacheUtils.removeFromCache(fileUri, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(fileUri, imageLoader.getDiskCache());
		imageLoader.loadImage(fileUri, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {
				Logger.debug(tag, "onLoadingStarted");
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {

				Logger.debug(tag, "Image Loaded");

				if(scaling) {

					float scalingFactor = computeScaleFactor(bitmap);
					Logger.debug(tag, "onLoadingComplete: scaling Factor::" + scalingFactor);
					bitmap = scaleBitmap(bitmap, scalingFactor);

					setCurrentBitmap(bitmap);
				}else
				{
					setCurrentBitmap(bitmap);
				}
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				Logger.debug(tag, "onLoadingFailed");
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
				Logger.debug(tag, "onLoadingCancelled");
			}
		});
	}

	/**
	 * Returns the ratio of the usable width (screen width minus the image's horizontal margins) to
	 * the bitmap width. For example, a 1080 px screen with 20 px margins on each side gives 1040,
	 * and a 2080 px wide bitmap then gives 0.5.
	 */
	private float computeScaleFactor(Bitmap bitmap) {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)backgroundImage.getLayoutParams();

		int width = screenWidth - ( params.leftMargin + params.rightMargin) ;
		return (float)width /bitmap.getWidth();
	}


	private void hideView(View v)
	{
		v.setVisibility(View.GONE);
	}

	private void showView(View v)
	{
		v.setVisibility(View.VISIBLE);
	}
	ArrayList<File> frameFiles = new ArrayList<File>();

	/**
	 * Recursively collects directories and files ending in ".data" into the shared frameFiles
	 * list, and returns the list's total size. Because the list is a field that accumulates across
	 * calls, unpackFrames clears it before counting.
	 */
	public int countFrameFiles(File file) {

		File[] files = file.listFiles();

		if(files!=null && files.length  >0 ) {

			for (int i = 0; i < files.length; i++) {

				if (files[i].isDirectory()) {

					frameFiles.add(files[i]);
					countFrameFiles(files[i]);
				} else {

					if (files[i].getName().endsWith(".data")) {

						frameFiles.add(files[i]);
					}
				}
			}
		}

		return frameFiles.size();

	}

	/**
	 * Multiplies both dimensions by the factor and truncates them to whole pixels. For example,
	 * 2080x1560 at 0.5 becomes 1040x780, with filtering enabled.
	 */
	public Bitmap scaleBitmap(Bitmap yourBitmap,float scaleFactor) {
		//Resize this by multiplying it by the scale factor

		int heightScaled = (int) (yourBitmap.getHeight() * scaleFactor);
		int widthScaled = (int) (yourBitmap.getWidth() * scaleFactor);

		return Bitmap.createScaledBitmap(yourBitmap, widthScaled, heightScaled, true);
	}


	/**
	 * Letterboxes the bitmap into a new MaxWidth x MaxHeight canvas filled with black, keeping its
	 * aspect ratio and centring it. It first tries the width scale and falls back to the height
	 * scale if the result would overflow. For example, 1000x500 into 400x400 scales by 0.4 to
	 * 400x200, which fits, and is drawn at top (400-200)/2 = 100. If either limit is not positive
	 * or the bitmap is null, the input is returned unchanged.
	 */
	public Bitmap fitBitmap(Bitmap yourBitmap, int MaxWidth, int MaxHeight) {

		Logger.verbose(tag, "MaxWidth and MaxHeight are " + MaxWidth + "--" + MaxHeight);

		if(MaxWidth>0 && MaxHeight>0 && yourBitmap!=null)
		{
			int curW = yourBitmap.getWidth();
			int curH = yourBitmap.getHeight();

			float scaleW = (float) MaxWidth / curW;
			float scaleH = (float) MaxHeight / curH;

			int t_wd = (int) Math.floor(yourBitmap.getWidth() * scaleW);
			int t_ht = (int) Math.floor(yourBitmap.getHeight() * scaleW);


			if ((t_wd > MaxWidth) || (t_ht > MaxHeight)) {
				t_wd = (int) Math.floor(yourBitmap.getWidth() * scaleH);
				t_ht = (int) Math.floor(yourBitmap.getHeight() * scaleH);
			}

			Bitmap srcBmp = Bitmap.createScaledBitmap(yourBitmap, t_wd, t_ht, true);

			yourBitmap = Bitmap.createBitmap(MaxWidth, MaxHeight, Bitmap.Config.ARGB_8888);

			Canvas can = new Canvas(yourBitmap);

			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			can.drawRect(0, 0, can.getWidth(), can.getHeight(), paint);

			float left = 0;
			float top = 0;

			float destRatio = (float) t_wd / t_ht;
			float sizeRatio = (float) MaxWidth / MaxHeight;

			// A scaled image that is wider than the target fills the width and is centred
			// vertically; otherwise it fills the height and is centred horizontally.
			if (destRatio >= sizeRatio) {
				// fit left and right and move top and bottom
				left = 0;
				top = (MaxHeight - t_ht) / 2f;
			} else if (destRatio < sizeRatio) {
				// fit top and bottom and move left and right
				top = 0;
				left = (MaxWidth - t_wd) / 2f;
			}

			can.drawBitmap(srcBmp, left, top, null);
		}

		return yourBitmap;

	}

	/**
	 * Sizes mainFrame exactly to the fitted image and centres it in its FrameLayout parent, so a
	 * snapshot of mainFrame has no empty margins.
	 */
	public void setCanvasSize(int w ,int h)
	{
		FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(w, h);
		params.gravity = Gravity.CENTER;
		mainFrame.setLayoutParams(params);
	}

	/**
	 * Commits the whole frame layout, including a frame overlay, as a new history entry. The temp
	 * file is named after the current history size, and the pending-change flags are cleared
	 * because the rendered pixels already contain those changes. On the UI thread, null entries
	 * are removed, the newest entry is shown, and the colour filter is cleared so that it is not
	 * applied a second time.
	 */
	public void pushLayoutSnapshot(FrameLayout view)
	{

		Logger.debug(tag, "-----loadPrevBitmap: ");
		seekBarChanged=false;
		filterApplied = false;

		Bitmap b = AppUtil.getViewBitmap(view);

		String path = AppUtil.saveTempBitmap(getActivity(), b, String.valueOf(imageArray.size()));

		addImagePath(path);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				imageArray.removeAll(Collections.singleton(null));

				imageLoader.displayImage(imageArray.get(imageArray.size() - 1), backgroundImage);
				backgroundImage.setColorFilter(null);

				if (frameShown)
				{
					frameOverlay.setVisibility(View.GONE);
				}
			}
		});

		Logger.debug(tag, "-----------*************************************************loadPrevBitmap: ");

		Logger.info(tag, "ImageArrayUndo Size ==> " + imageArray.size());
	}

	/**
	 * Bakes the current colour filter into the pixels. The view is rendered with the filter, the
	 * filter is cleared, and the rendered bitmap is set back. It acts only on backgroundImage.
	 */
	public void resetImageFilter(ImageView view)
	{
		if(view == backgroundImage)
		{
			Bitmap bitmap =AppUtil.getViewBitmap(backgroundImage);
			view.setColorFilter(null);
			view.setImageBitmap(bitmap);
		}
	}

	/**
	 * Runs the frame setup in order. framesDir is deleted on the UI thread first (File.delete
	 * removes only an empty directory), the assets are copied in the background, and unpackFrames
	 * starts only after the copy has finished, because it needs the copied zip.
	 */
	@Override
	public void prepareFrames(final String framesFolder)
	{
		new AsyncTask<Void, String, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				try {
					copyFramesFromAssets();
				}catch (Exception e)
				{
					Logger.error(e);
				}
				return null;
			}

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				framesDir.delete();
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				unpackFrames();
			}
		}.execute();
	}

	/**
	 * Extracts the zip into destinationDirectory, recreating entry subfolders and writing file
	 * entries through 2 KB buffered streams. Any exception ends the extraction and is only logged,
	 * so files written before the error remain.
	 */
	@Override
	public void unzipFrames(String inputZip, String destinationDirectory)
	{
		try
		{
			File file = new File(inputZip);

			ZipFile zipFile = new ZipFile(file);

			new File(destinationDirectory).mkdir();

			Enumeration<? extends ZipEntry> entries = zipFile.entries();

			while (entries.hasMoreElements()) {
				ZipEntry zipEntry = entries.nextElement();
				String name = zipEntry.getName();

				File destinationFilePath = new File(file, zipEntry.getName());

				if (destinationFilePath.getCanonicalPath().startsWith(String.valueOf(file))) {

					File outputFile = new File(destinationDirectory, name);

					outputFile.getParentFile().mkdirs();

					if (!zipEntry.isDirectory()) {
						BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
						int size;
						byte[] buffer = new byte[2048];

						FileOutputStream fos = new FileOutputStream(outputFile);
						BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);

						while ((size = bis.read(buffer, 0, buffer.length)) != -1) {
							bos.write(buffer, 0, size);
						}

						bos.flush();
						bos.close();
						bis.close();
					}
				}
			}
			zipFile.close();
		} catch (Exception e) {
			Logger.debug(tag, "ERROR: " + e.getMessage());
		}
	}

	/**
	 * Computes the largest size with the drawable's aspect ratio that fits the measured view,
	 * resizes the canvas to it, letterboxes currentBitmap to that size and saves it as a history
	 * entry. For example, a 1080x1500 view and a 2000x1000 drawable give ratios 1.5 for height and
	 * 0.54 for width, so the width limit wins: 1080x540. The measured size is 0 until layout,
	 * which is why setCurrentBitmap posts this call.
	 */
	public void fitImageToView(ImageView imageView)
	{

		// getting the imageView's height and width
		int imgViewH = imageView.getMeasuredHeight();
		int imgViewW = imageView.getMeasuredWidth();

		// getting the original image's height and width
		int drawableHeight = imageView.getDrawable().getIntrinsicHeight();
		int drawableWidth = imageView.getDrawable().getIntrinsicWidth();

		int newW, newH;

		if ((float) imgViewH / (float) drawableHeight <= (float) imgViewW
				/ (float) drawableWidth) {
			newH = imgViewH;
			newW = (newH * drawableWidth) / drawableHeight;
		} else {
			newW = imgViewW;
			newH = (newW * drawableHeight) / drawableWidth;
		}

		Logger.debug(tag, "New Width => " + newW + " Height => " + newH);
		setCanvasSize(newW, newH);

		currentBitmap = fitBitmap(currentBitmap, newW, newH);

		new SaveBitmapTask().execute(currentBitmap);


	}

	/**
	 * Commits only the backgroundImage rendering, with its current colour filter, as a new history
	 * entry. It clears the same pending flags as pushLayoutSnapshot, and on the UI thread it shows
	 * the newest entry, drops the colour filter and hides any frame overlay.
	 */
	public void pushImageSnapshot(ImageView view) {

		Logger.debug(tag, "-----loadPrevBitmap: ***** ");
		
		filterApplied = false;
		seekBarChanged = false;
		

		Bitmap b = AppUtil.getViewBitmap(view);

		String path = AppUtil.saveTempBitmap(getActivity(), b, String.valueOf(imageArray.size()));

		addImagePath(path);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageLoader.displayImage(imageArray.get(imageArray.size() - 1), backgroundImage);
				backgroundImage.setColorFilter(null);


				if (frameShown)
				{
                    frameShown=false;
					frameOverlay.setVisibility(View.GONE);
				}

			}
		});
		Logger.info(tag, "ImageArrayUndo Size ==> " + imageArray.size());
	}

	/**
	 * Writes a bitmap to a temp file in the background and records its path on the UI thread. The
	 * file name is the history size at the time doInBackground runs. A null result is still passed
	 * to addImagePath; reloadLastImage and pushLayoutSnapshot later remove null entries from
	 * imageArray.
	 */
	private class SaveBitmapTask extends AsyncTask<Bitmap, String, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Bitmap... bitmaps) {

			String filePath = null;

			try {
				String fileName = String.valueOf(imageArray.size());
				if (bitmaps[0] != null) {
					Logger.debug(tag, "file_name --> " + fileName);
					filePath = AppUtil.saveTempBitmap(getActivity(), bitmaps[0], fileName);
				}
			} catch (Exception e) {
				Logger.report(getActivity(), "SaveFilesTask", e);
			}
			return filePath;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setLoading(false, getResources().getColor(R.color.colorPrimary));
            addImagePath(result);

			Logger.info(tag, "imageArrayU ==> " + imageArray.size());
			Logger.debug(tag, "****************aaaa---- onPostExecute: " );
			imageLoader.displayImage(imageArray.get(imageArray.size()-1),backgroundImage);

			setLoading(false, getResources().getColor(R.color.colorPrimary));
		}
	}


	/**
	 * Clears all adjustment modes; callers then set exactly one, which keeps the seek bar listener
	 * and updateSeekBarRange working on a single mode.
	 */
	public void resetAdjustModes()
	{
		brightnessMode = false;
		exposureMode = false;
		hueMode = false;
		saturationMode = false;
		tempMode = false;
	}

	/**
	 * Second stage of the frame setup. It extracts framesZipPath into STORAGE_PATH in the
	 * background, then on the UI thread recounts the extracted files into FRAME_FILE_TOTAL_COUNT
	 * so that initFramesDir can skip extraction next time. Finally it deletes the zip, trying the
	 * canonical file and then the app's private file store if the plain delete leaves the file in
	 * place.
	 */
	@Override
	public void unpackFrames()
	{
		new AsyncTask<Void, String, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				try {
					unzipFrames(framesZipPath, extractPath);
				}catch (Exception e)
				{
					Logger.error(e);
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				frameFiles.clear();
				AppUtil.putInt(getActivity(),"FRAME_FILE_TOTAL_COUNT", countFrameFiles(framesDir));

				File file =new File(framesZipPath);
				file.delete();

                //delete zip from storage
				if (file.exists())
				{
					try {
						file.getCanonicalFile().delete();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (file.exists())
					{
						getApplicationContext().deleteFile(file.getName());
					}
				}

			}
		}.execute();
	}

	/**
	 * Applies one lookup filter to originalBitmap in the background, so every filter starts from
	 * the same base image. Index 0 returns the base unchanged. For example, index 3 uses the
	 * drawable lookup2. The shared gpuFilter and gpuImage objects are reused for every task. On
	 * success the result is only displayed; it becomes a history entry when the user saves or
	 * opens frames.
	 */
	private class FilterTask extends AsyncTask<Void,Void,Bitmap>
	{
		Bitmap result ;
		/**
		 * Default of 1; the constructor always overwrites it.
		 */
		int filterIndex=1;

		public FilterTask(int filterIndex)
		{
			this.filterIndex =filterIndex;
		}

		@Override
		protected Bitmap doInBackground(Void... params)
		{
			try {
				result = originalBitmap;

				if (filterIndex == 0) {
					result = originalBitmap;
				} else {

					gpuFilter.setBitmap(BitmapFactory.decodeResource(
							getResources(),
							getResources().getIdentifier(
									"lookup" + (filterIndex - 1),
									"drawable",
									getPackageName()))
					);

					gpuImage.setImage(result);
					gpuImage.setFilter(gpuFilter);
					result = gpuImage.getBitmapWithFilterApplied();

				}
			}catch (Exception e)
			{
				Logger.error(e);
			}
			return result;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Logger.debug(tag, "---onPreExecute: " + imageArray.size()+" redo "+imageArrayRedo.size());
			setLoading(true, getResources().getColor(R.color.colorPrimary));
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			setLoading(false, getResources().getColor(R.color.colorPrimary));
			Logger.debug(tag, "---onPostExecute: " + imageArray.size()+" redo "+imageArrayRedo.size());

			// A null result, from an exception, leaves the current image displayed; a new filtered
			// base also resets the frame-apply counter.
			if(bitmap!=null)
			{
				AppConstants.frameApplyCount =0 ;
				backgroundImage.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Enables or disables undo, redo and reset from the history sizes; a disabled button has its
	 * listener removed, not just its tint changed. Undo needs more than one entry because the
	 * first entry is the base image, redo needs any entry, and reset needs either.
	 */
	public void refreshUndoRedoButtons()
	{

		Logger.debug(tag, "checkForUndoRedoImage: --- " + imageArray.size());

		if(imageArray.size() > 1)
		{
			undoButton.setColorFilter(getResources().getColor(R.color.white));
			undoButton.setOnClickListener(clickListener);
		}else{
			undoButton.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
			undoButton.setOnClickListener(null);

		}

		if(imageArrayRedo.size()>0)
		{
			redoButton.setColorFilter(getResources().getColor(R.color.white));
			redoButton.setOnClickListener(clickListener);
		}else
		{
			redoButton.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
			redoButton.setOnClickListener(null);

		}

		if(imageArray.size()>1 || imageArrayRedo.size() >0)
		{
			resetButton.setColorFilter(getResources().getColor(R.color.white));
			resetButton.setOnClickListener(clickListener);

		}else
		{
			resetButton.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
			resetButton.setOnClickListener(null);
		}

		Logger.info(tag, "imageArray.size()==> " + imageArray.size());
		Logger.info(tag, "imageArrayRedo.size()==> " + imageArrayRedo.size());
	}


	/**
	 * Asks whether to keep changes, and the adjusting flag decides what the buttons mean. In
	 * adjust mode, yes commits through a programmatic save click and no restores the newest
	 * history image. Outside adjust mode, yes saves the frame and finishes, and no returns to
	 * MainActivity with the task cleared.
	 */
	public void showSaveDialog() {

		final Dialog dialog =new Dialog(DashActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(dialog.getWindow() != null)
		{
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

			LayoutInflater inflater =getLayoutInflater();
			View dialogLayout =inflater.inflate(R.layout.dialog_save_change,null);
			TextView dialogTitle =(TextView)dialogLayout.findViewById(R.id.tvTitleText);
			dialogTitle.setTypeface(AppUtil.getTypeface(getActivity()));
			ImageView close =(ImageView)dialogLayout.findViewById(R.id.iv_close_dialog);
			TextView yes =(TextView)dialogLayout.findViewById(R.id.txt_save);
			TextView no =(TextView)dialogLayout.findViewById(R.id.txt_exit);
			dialog.setContentView(dialogLayout);
			dialog.show();
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					countUserAction();
					checkInterstitialAd();
					dialog.dismiss();
					if (adjusting) {
                       	adjusting = false;
						hideUndoRedo();
						saveButton.setImageResource(R.drawable.ic_save);
					}
				}
			});

			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					countUserAction();
					checkInterstitialAd();

					// Increments the stored count of saved images before the save starts, so the
					// count grows even if the save fails.
					AppUtil.putInt(getActivity(), "save_image_count", AppUtil.getInt(getActivity(), "save_image_count", 0) + 1);
					dialog.dismiss();
					if (adjusting)
					{
                        hideUndoRedo();
						saveButton.performClick();
						saveButton.setImageResource(R.drawable.ic_save);
						adjusting = false;
					}else {

						// finishOnSave is true here, so the activity closes after the file is
						// written instead of opening the save screen.
						SaveLayoutTask saveLayoutTask = new SaveLayoutTask(true,true);
						saveLayoutTask.execute(mainFrame);
					}
				}
			});

			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					countUserAction();
					checkInterstitialAd();
					dialog.dismiss();
                     if (adjusting)
					 {
						 Logger.debug(tag, "onClick: exit adjustment ");
						 adjusting = false;
						 hideView(adjustmentMenu);
						 imageLoader.displayImage(imageArray.get(imageArray.size() - 1), backgroundImage);
						 backgroundImage.setColorFilter(null);
					}else
					 {
						 final Intent intent = new Intent(DashActivity.this, MainActivity.class);
						 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								 | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						 runAfterAd(getActivity(), new AdReadyListener() {
							 @Override
							 public void onReady() {
								 startActivity(intent);
								 getActivity().finish();
							 }
						 });
					 }
				}
			});
		}
	}

	private ArrayList<String> tempPaths = new ArrayList<>();
	ArrayList<String> imagePaths = new ArrayList<>();

	private class SaveLayoutTask extends AsyncTask<FrameLayout, String, String>
	{
		final boolean keepOpen;
        final boolean finishOnSave;

		public SaveLayoutTask(boolean keepOpen,boolean finishOnSave)
		{
			this.keepOpen = keepOpen;
            this.finishOnSave=finishOnSave;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading(true, getResources().getColor(R.color.colorPrimary));
		}

		@Override
		protected String doInBackground(FrameLayout... layouts) {
			Bitmap canvasBitmap;
			String savePath = null;
			try {
				tattooName =  "Tattoo for Photo" +'_'+ System.currentTimeMillis()/1000;

				Logger.debug(tag, "doInBackground: "+tattooName);

				canvasBitmap = AppUtil.getViewBitmap(layouts[0]);

				if (canvasBitmap != null) {
					savePath = AppUtil.saveBitmap(getActivity(), canvasBitmap,tattooName, jpegQuality, imageFormat);
				}
			} catch (Exception e) {
				Logger.report(getActivity(), "SaveFilesTask", e);
			}
			return savePath;
		}

		@Override
		protected void onPostExecute(String filePath)
		{
			super.onPostExecute(filePath);

			try {
				setLoading(false, getResources().getColor(R.color.colorPrimary));

				// A null or empty path means rendering or writing failed; the loading indicator is
				// cleared and nothing else happens.
				if (filePath != null && filePath.length() != 0) {

					imageModified = false;

					final String fileName = "file://"+filePath;


					 addImagePath(fileName);

					if(finishOnSave)
					{
						runAfterAd(getActivity(), new AdReadyListener() {
							@Override
							public void onReady() {
								getActivity().finish();
							}
						});
					}else
					{
						final Intent intent = new Intent(DashActivity.this, SaveImageActivity.class);
						intent.putExtra("image_path", filePath);
						runAfterAd(getActivity(), new AdReadyListener() {
							@Override
							public void onReady() {
								startActivityForResult(intent, 100);
							}
						});
					}
				}
			}
			catch (Exception e) {

				Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
				Logger.error(e);
			}
		}

	}

	/**
	 * Handles results from the text editor (request 444) and the frame chooser (request 222). The
	 * loading indicator is cleared first, because runAfterAd flows may have left it on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.debug(tag, "onActivityResult: request code " + requestCode + " result code: " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);
		setLoading(false, getResources().getColor(R.color.colorPrimary));

		if(requestCode == 444)
		{
			if(AppUtil.isAdsEnabled(getActivity()))
				loadBannerAd(R.id.adLayout);

            // The text result must carry a non-empty "text_path". The caches are cleared before
            // loading because the returned file may reuse a cached path.
            if(resultCode== RESULT_OK && data!=null && data.getExtras()!=null && data.getExtras().containsKey("text_path")) {

				AppConstants.frameApplyCount =0;

                String textImagePath = data.getStringExtra("text_path");

                if(textImagePath==null || textImagePath.length()==0)
                    return;

                try {

					imageLoader.clearDiskCache();
					imageLoader.clearMemoryCache();

                    addImagePath(textImagePath);

                    Logger.info(tag, "imageArray ==> " + imageArray.size());

                    imageLoader.loadImage(textImagePath, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            setLoading(true, getResources().getColor(R.color.white));
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                            backgroundImage.setImageBitmap(bitmap);
                            imageModified = true;
                            setLoading(false, getResources().getColor(R.color.white));
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            setLoading(false, getResources().getColor(R.color.white));
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            setLoading(false, getResources().getColor(R.color.white));
                        }
                    });

                    refreshUndoRedoButtons();
                }catch (Exception  e)
                {
					Logger.error(e);
                }
            }
		}else if(requestCode ==222)
		{
			Logger.debug(tag, "onActivityResult:----- ");
			if(resultCode== RESULT_OK) {

				setLoading(true, getResources().getColor(R.color.white));

					Logger.debug(tag, "frame--- onActivityResult: *******");
					Logger.debug(tag, "frame--- onActivityResult: ----" + data.getStringExtra("image_uri"));


					if (data != null && data.getExtras() != null && data.getExtras().containsKey("image_uri"))
					{
						frameOverlay.setVisibility(View.VISIBLE);
						frameOverlay.setBackgroundDrawable(null);

						// The frame bitmap becomes a nine-patch background of the overlay, so it
						// stretches to the canvas. pushLayoutSnapshot then renders mainFrame with
						// the frame baked into a new history entry and hides the overlay.
						imageLoader.loadImage(data.getStringExtra("image_uri"), new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String s, View view) {

									}

									@Override
									public void onLoadingComplete(String s, View view, Bitmap bitmap) {

										frameOverlay.setVisibility(View.VISIBLE);
										NinePatchDrawable drawable  =DrawableUtils.createNinePatch(getResources(), bitmap);
										frameOverlay.setBackgroundDrawable(drawable);

										Logger.debug(tag, "  &&&&&&&&&&&&&&&& onLoadingComplete: --- " + AppConstants.frameApplyCount);

										pushLayoutSnapshot(mainFrame);

										refreshUndoRedoButtons();

										setLoading(false, getResources().getColor(R.color.white));

										if (AppConstants.frameApplyCount >1 )
										{
											Logger.debug(tag, "onLoadingComplete after delete: " + imageArray.size());

											// When frameApplyCount is above 1, this shows the
											// entry frameApplyCount+1 places from the newest. For
											// example, with a count of 2 and five entries it shows
											// index 2. The guard returns early instead of indexing
											// below zero.
											int showIm = AppConstants.frameApplyCount+1;
											Logger.debug(tag, "onLoadingComplete: showIm " +( (imageArray.size() - showIm)<0));

											if (imageArray.size() - showIm <0 || showIm<=0)
												return;

											imageLoader.displayImage(imageArray.get(imageArray.size()-showIm), backgroundImage);

										}

									}

									@Override
									public void onLoadingFailed(String s, View view, FailReason failReason) {

									}

									@Override
									public void onLoadingCancelled(String s, View view) {

									}
								}
						);
					}
			}
		}

	}


	/**
	 * Unwinds the editor one level at a time: the filter menu restores the newest history image,
	 * the frame menu returns to the main menu, the adjustment list opens the save dialog in adjust
	 * mode, and the slider panel drops its preview filter. Only at the top level does back ask to
	 * save, or finish when nothing was modified.
	 */
	@Override
	public void onBackPressed()
	{
		if(filterMenu.getVisibility() == View.VISIBLE)
		{
			hideView(filterMenu);
			showView(mainMenu);
			setLoading(false, getResources().getColor(R.color.colorPrimary));
			saveButton.setImageResource(R.drawable.ic_done);
			imageLoader.displayImage(imageArray.get(imageArray.size() - 1), backgroundImage);
			showUndoRedo();
			refreshUndoRedoButtons();
		}
		else if(frameMenu.getVisibility() == View.VISIBLE)
		{
			hideView(frameMenu);
			setLoading(false, getResources().getColor(R.color.colorPrimary));
			saveButton.setImageResource(R.drawable.ic_done);
			showView(mainMenu);
			refreshUndoRedoButtons();
		}
		else if(adjustmentMenu.getVisibility() == View.VISIBLE)
		{
			adjusting = true;
			showSaveDialog();
			setLoading(false, getResources().getColor(R.color.colorPrimary));
			saveButton.setImageResource(R.drawable.ic_done);
			showView(mainMenu);
			showUndoRedo();
			refreshUndoRedoButtons();
		}
		else if(insideAdjustMenu.getVisibility() == View.VISIBLE)
		{
			hideView(insideAdjustMenu);
			showView(adjustmentMenu);
			backgroundImage.setColorFilter(null);
		}
		else
		{
			if(imageModified)
			{
				showSaveDialog();
			}else {
				getActivity().finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dash);

		bindViews();
		registerDashReceiver();

		imageArray.clear();
		imageArrayRedo.clear();

		Logger.debug(tag, "onCreate: isframeApply " + AppConstants.frameApplyCount);

		nextButton =(Button)findViewById(R.id.btnnext);

		initFramesDir();

		refreshScreen();

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DashActivity.this, StickerActivity.class);
				intent.putExtra(AppConstants.EXTRA_IMAGE_PATH, imageArray.get(imageArray.size()-1));
				startActivity(intent);
			}
		});



		if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey("image_uri"))
		{
			imagePath =getIntent().getExtras().getString("image_uri");

			Logger.info(tag, "file_path==> "+imagePath);

			if(!imagePath.startsWith("file://"))
				imagePath="file://"+imagePath;
		}else
		{
			finish();
		}

		loadImage(imagePath,false);

		gpuFilter = new jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter();
		gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(getActivity());

		if(AppUtil.isAdsEnabled(getActivity()))
			loadBannerAd(R.id.adLayout);

		refreshUndoRedoButtons();
	}

	/**
	 * Unregisters the receiver registered in onCreate and releases shared utilities and ads before
	 * the superclass teardown; a failure in any of these is logged and does not stop
	 * super.onDestroy.
	 */
	@Override
	public void onDestroy()
	{

		try
		{
			unregisterDashReceiver();
			AppUtil.release();
            releaseAds(true);

		}catch (Exception e)
		{
			Logger.error(e);
		}
		super.onDestroy();
	}

}
