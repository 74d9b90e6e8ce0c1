/*
 * Full-screen wallpaper viewer with zoom, next/previous paging and download, delete,
 * set-as-wallpaper and share actions for one photo at a time. The photo list and total count are
 * kept in MyApplication, so they are read back on open and written again after each page fetch;
 * position indexes that list and may run ahead of it. When it does, showCurrentPhoto starts a
 * Retrofit page request, and the response appends items and shows the photo again. Downloads run
 * through DownloadTask, and downloadCallback uses the WallpaperState flags to pick the follow-up.
 */
package dhn.test.com.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dhn.tattoo.photo.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import dhn.test.android.data.ImageListResponse;
import dhn.test.android.data.UrlBuilder;
import dhn.test.android.data.Wallpaper;
import dhn.test.android.data.WallpaperState;
import dhn.test.android.download.DownloadCallback;
import dhn.test.android.download.DownloadTask;
import dhn.test.android.zoom.ImageZoomHelper;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtil;
import dhn.test.android.util.Logger;
import dhn.test.android.util.ShareUtils;
import dhn.test.com.api.ApiClient;
import dhn.test.com.api.ApiService;
import dhn.test.com.photosuit.BaseActivity;
import dhn.test.com.photosuit.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageDetailsIdea extends BaseActivity {
	private String logTag = this.getClass().getSimpleName();

	private FrameLayout nextButton;
	private FrameLayout previousButton;

	private LinearLayout downloadButton;
	private LinearLayout shareButton;
	private LinearLayout wallpaperButton;

	private ImageView fullImage;
	private ImageView downloadIcon;
	private ImageZoomHelper imageZoomHelper;

	private ImageView nextIcon;
	private ImageView previousIcon;
	/**
	 * Wallpapers indexed by position. loadFromApplication replaces its contents, and
	 * fetchPhotoPage appends to it, so it can hold fewer items than totalCount.
	 */
	private ArrayList<Wallpaper> photoList = new ArrayList<>();
	/**
	 * The photo on screen. Every button action reads its wallpaperId, so it must be set before any
	 * tap.
	 */
	private Wallpaper currentPhoto;

	private int requiredHeight;

	/**
	 * When true, a download or an already-downloaded photo hands its file path back to the caller
	 * through returnResult. updateDownloadIcon also swaps the meaning of the two icons.
	 */
	boolean isSaveMode = false;

	/**
	 * Each tap counts a user action and checks for an interstitial before the permission test.
	 * Without storage permission the tap only requests it and does nothing else, so the user has
	 * to tap again after granting.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			countUserAction();
			checkInterstitialAd();
			// Actions are blocked until the storage permission is granted
			boolean skip = false;
			if (!hasStoragePermission()) {
				skip = true;
				requestStoragePermission(AppConstants.STORAGE_PERMISSION);
			}
			if (!skip) {
				if (v == downloadButton) {
					if (AppUtil.isNetworkAvailable(getActivity())) {
						// With the isFromGallery preference on, the button toggles: an
						// undownloaded photo is downloaded. A downloaded one is either returned
						// (save mode) or deleted, and then the icon is refreshed.
						if (AppUtil.getBoolean(getActivity(),
								"isFromGallery", false)) {
							if (!AppUtil.isDownloaded(getActivity(),
									currentPhoto.wallpaperId)) {
								downloadCurrentPhoto();
							} else {
								if (isSaveMode) {
									returnResult(AppUtil.getDownloadedPath(getActivity(), currentPhoto.wallpaperId));
								} else {
									String sdcardPath = AppUtil.getDownloadedPath(
											getActivity(), currentPhoto.wallpaperId);
									// getDownloadedPath can return null, and then the tap does
									// nothing.
									if (sdcardPath != null) {
										File wallpaperSdcardFile = new File(
												sdcardPath);
										AppUtil.deleteImageFile(getActivity(),
												wallpaperSdcardFile);
										updateDownloadIcon();
									}
								}
							}
						} else if (currentPhoto.localPath != null
								&& currentPhoto.localPath.length() > 0) {
							File fileFromSdcard = new File(
									currentPhoto.localPath);
							AppUtil.deleteImageFile(getActivity(), fileFromSdcard);
						} else {
							messageHelper.showMessage(
									getActivity(),
									getString(R.string.Picture_not_exist_in_memory_card));
						}
					} else {
						messageHelper.showAlert(getActivity(),
								getString(R.string.connection_title),
								getString(R.string.connection_not_available));
					}
				} else if (v == wallpaperButton) {
					setAsWallpaper();
				} else if (v == shareButton) {
					shareCurrentPhoto();
				}
			}
		}
	};

	/**
	 * Navigating is refused while offline because a step past the loaded items starts a network
	 * page fetch.
	 */
	View.OnClickListener navClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!AppUtil.isNetworkAvailable(getActivity())) {
				messageHelper.showAlert(getActivity(),
						getString(R.string.connection_title),
						getString(R.string.connection_not_available));
			} else {
				if (v == nextButton) {
					goToNext();
				} else if (v == previousButton) {
					goToPrevious();
				}
			}
		}
	};

	/**
	 * The bound is totalCount, not photoList.size(), so position can go past the loaded items.
	 * Example: totalCount 45 with 20 loaded and position 19 moves to 20. showCurrentPhoto finds
	 * size 20 not greater than 20 and fetches more. The next icon turns grey only when a tap
	 * arrives at the last index, not on the move that reaches it.
	 */
	private void goToNext() {
		Logger.debug(logTag, "goToNext: startpos --  before " + position);

		if (position < totalCount - 1) {
			position++;

			Logger.debug(logTag, "goToNext: startpos -- " + position);
			enableNextIcon();
			enablePreviousIcon();
			showCurrentPhoto();
			countUserAction();
			checkInterstitialAd();

		} else {
			disableNextIcon();
		}
	}

	/**
	 * Mirror of goToNext with 0 as the lower bound. A tap at index 0 greys the previous icon and
	 * leaves position unchanged.
	 */
	private void goToPrevious() {
		Logger.debug(logTag, "goToPrevious: startpos -- before " + position);

		if (position > 0) {
			position--;
			Logger.debug(logTag, "goToPrevious: startpos -- " + position);
			enableNextIcon();
			enablePreviousIcon();
			countUserAction();
			checkInterstitialAd();
			showCurrentPhoto();
		} else {
			disablePreviousIcon();
		}
	}

	/**
	 * MULTIPLY with gray darkens the icon, which marks it as disabled. Multiplying by white in the
	 * enable methods leaves the icon's own colours unchanged.
	 */
	private void disableNextIcon() {
		int filterColor = ContextCompat.getColor(getActivity(),
				R.color.gray);
		nextIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
	}

	private void enableNextIcon() {
		int filterColor = ContextCompat.getColor(getActivity(), R.color.white);
		nextIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
	}

	private void disablePreviousIcon() {
		int filterColor = ContextCompat.getColor(getActivity(),
				R.color.gray);
		previousIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
	}

	private void enablePreviousIcon() {
		int filterColor = ContextCompat.getColor(getActivity(), R.color.white);
		previousIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Shows the photo at position if it is loaded. Otherwise it requests more items, unless a
	 * request is already in flight. Any exception is logged, not thrown.
	 */
	private void showCurrentPhoto() {
		try {
			Logger.debug(logTag, "goToPrevious: startpos -- " + position);

			if (photoList.size() > position) {
				currentPhoto = photoList.get(position);
				Logger.debug(logTag, "goToNext: image url  " + UrlBuilder.getWallpaperUrl(getActivity(), currentPhoto, requiredHeight, false));
				loadPhotoImage();
			} else if (!isLoading) {
				// The current list size is passed as the page argument. The fetch response calls
				// showCurrentPhoto again, which displays the photo once it has arrived.
				fetchPhotoPage(photoList.size());
			}

		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Extras "start" and "total" arrive as strings. A non-numeric value throws
	 * NumberFormatException out of onCreate. "Category" holds the JSON of one Wallpaper, which
	 * becomes currentPhoto directly, so onCreate can show it without a list lookup.
	 */
	private void readIntentData() {
		Logger.debug(logTag, "getIntentData:1:");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Logger.debug(logTag, "getIntentData:2:");
			if (extras.containsKey("start")) {
				position = Integer.parseInt(extras
						.getString("start"));
				Logger.debug(logTag, "getIntentData: startPos::: " + position);
			}

			if (extras.containsKey("total")) {
				totalCount = Integer.parseInt(extras
						.getString("total"));
			}

			if (extras.containsKey("Category")) {
				String json = extras.getString("Category");
				Logger.debug(logTag, "Category Image Deatails::" + json);
				currentPhoto = new Gson().fromJson(json, Wallpaper.class);
				Logger.debug(logTag, "getIntentData: loagimage  photo id - "
						+ currentPhoto.wallpaperId + " " + position);
			}
		}
	}

	/**
	 * Clears the old bitmap first so the previous photo is not seen while the new URL loads. The
	 * loading indicator is on from start until complete, fail or cancel.
	 */
	private void loadPhotoImage() {
		fullImage.setImageBitmap(null);
		Logger.debug(logTag, "required_height:" + requiredHeight);
		Logger.debug(logTag,
				"getIntentData: loagimage  photo id - " + currentPhoto.wallpaperId
						+ " " + position);

		String imageUrl = UrlBuilder.getWallpaperUrl(getActivity(), currentPhoto, requiredHeight, false);

		Logger.debug(logTag, "loadImage: str : " + imageUrl);

		imageLoader.displayImage(imageUrl, fullImage, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				setLoading(true, getResources().getColor(R.color.white));
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				try {
					setLoading(false,
							getResources().getColor(R.color.colorPrimary));
					messageHelper.showMessage(getActivity(),
							getString(R.string.Fail_to_load_image));
				} catch (Exception e) {
					Logger.error(e);
				}

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				try {
					setLoading(
							false,
							getResources().getColor(
									R.color.colorPrimary));
					// The zoom helper is refreshed for the new bitmap and then reset, so each
					// photo opens unzoomed. The download icon is refreshed afterwards for this
					// photo's state.
					imageZoomHelper.update();
					imageZoomHelper.resetZoom();
					updateDownloadIcon();
				} catch (Exception e) {
					Logger.error(e);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				try {

					setLoading(false,
							getResources().getColor(R.color.colorPrimary));
					updateDownloadIcon();
				} catch (Exception e) {
					Logger.error(e);
				}
			}
		});
	}

	/**
	 * Both flags false makes downloadCallback show the "downloaded" message. When offline nothing
	 * happens and no message is shown.
	 */
	private void downloadCurrentPhoto() {
		if (AppUtil.isNetworkAvailable(getActivity())) {
			WallpaperState wallpaperState = new WallpaperState();
			wallpaperState.wallpaper = currentPhoto;
			wallpaperState.forWallpaper = false;
			wallpaperState.forSharing = false;
			executeDownload(getActivity(),
					wallpaperState);
		}
	}

	/**
	 * The default icon is set first and is kept when storage permission is missing. With
	 * permission, normal mode shows download for a photo not on disk and delete for one on disk.
	 * Save mode shows the reverse.
	 */
	private void updateDownloadIcon() {
		if (isSaveMode) {
			downloadIcon.setImageResource(R.drawable.ic_save);
		} else {
			downloadIcon.setImageResource(R.drawable.ic_down_white);
		}
		if (hasStoragePermission()) {
			if (!AppUtil.isDownloaded(getActivity(), currentPhoto.wallpaperId)) {
				if (isSaveMode) {
					downloadIcon.setImageResource(R.drawable.btn_delete);
				} else {
					downloadIcon.setImageResource(R.drawable.ic_down_white);
				}
			} else {
				if (isSaveMode) {
					downloadIcon.setImageResource(R.drawable.ic_down_white);
				} else {
					downloadIcon.setImageResource(R.drawable.btn_delete);
				}
			}
		}
	}

	/**
	 * Last started task. Each call to executeDownload replaces it.
	 */
	DownloadTask downloadTask;

	/**
	 * Runs only when the download folder path is non-null and non-empty, and otherwise does
	 * nothing. The listener methods are empty, so the outcome reaches this class only through
	 * downloadCallback.
	 */
	private void executeDownload(final Activity activity,
								 final WallpaperState wallpaperState) {
		try {
			String folderPath = AppUtil.getDownloadFolder(getActivity(), true);
			if (folderPath != null && folderPath.length() != 0) {
				downloadTask = new DownloadTask(
						activity,
						wallpaperState,
						1, downloadCallback,
						new DownloadTask.DownloadTaskListener() {
							@Override
							public void onDownloadStarted() {
							}

							@Override
							public void onDownloadProgress() {
							}

							@Override
							public void onDownloadStopped() {
							}
						});
				downloadTask.execute();
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * The state flags pick the follow-up: forWallpaper opens the wallpaper chooser, forSharing
	 * shares, and neither shows a toast. forWallpaper is tested first, so it wins if both are set.
	 * Nothing happens when result is false or no path is found.
	 */
	DownloadCallback downloadCallback = new DownloadCallback() {
		@Override
		public void onDownloadComplete(Boolean result,
					  WallpaperState wallpaperState) {
			// result is a Boolean unboxed by the if, so a null value throws NullPointerException.
			if (result) {
				String sdcardPath = AppUtil.getDownloadedPath(getActivity(),
						wallpaperState.wallpaper.wallpaperId);
				if (sdcardPath != null
						&& sdcardPath.length() != 0) {
					Logger.debug("sdcardPath", sdcardPath);
					File sdcardFile = new File(sdcardPath);
					// The media scan makes the new file visible to media apps. The
					// "image_downloaded" local broadcast tells in-process receivers that a
					// download finished.
					AppUtil.scanMediaFile(getActivity(), sdcardFile);

					try {
						Intent intent = new Intent(
								"image_downloaded");
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
					} catch (Exception e) {
						Logger.error(e);
					}
					updateDownloadIcon();
					if (wallpaperState.forWallpaper) {
						openWallpaperChooser(sdcardPath);

					} else if (wallpaperState.forSharing) {
						ShareUtils.share(getActivity(),
								sdcardPath,
								wallpaperState.wallpaper.wallpaperName);

					} else {
						messageHelper.showMessage(getActivity(),
								getString(R.string.Downloaded_successfully));
					}
					// After the follow-up action, save mode also returns the path of currentPhoto
					// and finishes the activity.
					if (isSaveMode) {
						returnResult(AppUtil.getDownloadedPath(getActivity(),
								currentPhoto.wallpaperId));
					}
				}
			}
		}
	};

	/**
	 * Must run after setContentView, since findViewById needs the inflated layout. Both action
	 * listeners are attached here, and the icons used by the enable/disable and updateDownloadIcon
	 * methods are looked up here.
	 */
	private void initViews() {
		fullImage = (ImageView) findViewById(R.id.imgFullPhoto);
		imageZoomHelper = new ImageZoomHelper(fullImage);
		imageZoomHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		nextButton = (FrameLayout) findViewById(R.id.frm_next);
		nextButton.setOnClickListener(navClickListener);

		previousButton = (FrameLayout) findViewById(R.id.frm_previous);
		previousButton.setOnClickListener(navClickListener);

		downloadButton = (LinearLayout) findViewById(R.id.frmDownload);
		downloadButton.setOnClickListener(buttonClickListener);

		wallpaperButton = (LinearLayout) findViewById(R.id.frmSetAsWallpaper);
		wallpaperButton.setOnClickListener(buttonClickListener);

		downloadIcon = (ImageView) findViewById(R.id.imgDownload);

		nextIcon = (ImageView) findViewById(R.id.img_next);
		previousIcon = (ImageView) findViewById(R.id.img_previous);

		shareButton = (LinearLayout) findViewById(R.id.frmShare);
		shareButton.setOnClickListener(buttonClickListener);
	}

	/**
	 * Downloads first when the file is not on disk, and the callback then opens the chooser.
	 * Otherwise the chooser opens straight away on the stored path.
	 */
	private void setAsWallpaper() {
		if (!AppUtil.isDownloaded(getActivity(), currentPhoto.wallpaperId)) {
			WallpaperState wallpaperState = new WallpaperState();
			wallpaperState.wallpaper = currentPhoto;
			// forWallpaper=true makes downloadCallback open the wallpaper chooser once the file exists.
			wallpaperState.forWallpaper = true;
			wallpaperState.forSharing = false;
			executeDownload(getActivity(),
					wallpaperState);
			countUserAction();
			checkInterstitialAd();
		} else {

			openWallpaperChooser(AppUtil.getDownloadedPath(getActivity(),
					currentPhoto.wallpaperId));
		}
	}

	/**
	 * Copies the application's list into photoList and overwrites totalCount. Because onCreate
	 * calls this after readIntentData, the application's count replaces the intent's "total".
	 * Failures, such as a context whose application is not MyApplication, are only logged.
	 */
	public void loadFromApplication(Context context) {
		try {
			MyApplication application = (MyApplication) context
					.getApplicationContext();
			photoList.clear();
			photoList.addAll(application.getImageList());

			totalCount = application.getTotalCount();
			Logger.debug(logTag, "getImageData: " + totalCount);

		} catch (Exception e) {
			Logger.debug(logTag, "getImageData: exception " + e.getMessage());
			Logger.error(e);
		}
	}

	/**
	 * Stores the list and count on the application object so that loadFromApplication can read
	 * them back later. fetchPhotoPage does this right after each response.
	 */
	public void saveToApplication(Context context,
								  ArrayList<Wallpaper> list, int totalCount) {
		try {
			MyApplication application = (MyApplication) context
					.getApplicationContext();
			application.setImageList(list);
			application.setTotalCount(totalCount);

		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Does nothing unless path names an existing regular file. A null path makes new File throw
	 * NullPointerException, which the outer catch turns into the "fail to load" message.
	 */
	public void openWallpaperChooser(final String path) {
		try {
			File photodataFile = new File(path);

			if (photodataFile.isFile()) {
				// A null MIME array lets the scanner infer the type from the file extension. The
				// scan yields the content Uri handed to the intent, and its callback may run off
				// the main thread, hence runOnUiThread.
				MediaScannerConnection.scanFile(getActivity(),
						new String[]{photodataFile.toString()}, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path,
														final Uri uri) {
								try {

									getActivity().runOnUiThread(
											new Runnable() {
												@Override
												public void run() {

													setLoading(
															false,
															getResources()
																	.getColor(
																			R.color.colorPrimary));
													Logger.debug(logTag,
															"picUri : "
																	+ String.valueOf(uri));

													// First tries an ACTION_ATTACH_DATA chooser ("Set
													// as"). If starting it throws, it falls back to
													// opening the image with ACTION_VIEW, and a failure
													// there is only logged.
													try {
														Intent intent = new Intent(
																Intent.ACTION_ATTACH_DATA);
														intent.addCategory(Intent.CATEGORY_DEFAULT);
														intent.setDataAndType(
																uri,
																"image/*");
														intent.putExtra(
																"mimeType",
																"image/*");
														startActivity(Intent
																.createChooser(
																		intent,
																		"Set as:"));
													} catch (Exception e) {
														Logger.error(e);
														try {
															Intent intent = new Intent();
															intent.setAction(Intent.ACTION_VIEW);
															intent.setDataAndType(
																	uri,
																	"image/*");
															startActivity(intent);
														} catch (Exception e1) {
															Logger.error(e1);
														}
													}
												}
											});
								} catch (Exception e) {
									Logger.error(e);
									setLoading(
											false,
											getResources()
													.getColor(
															R.color.colorPrimary));
									messageHelper.showMessage(
											getActivity(),
											getString(R.string.Fail_to_load_image));
								}
							}
						});
			}

		} catch (Exception e) {
			Logger.error(e);

			setLoading(false,
					getResources().getColor(R.color.colorPrimary));
			messageHelper.showMessage(getActivity(),
					getString(R.string.Fail_to_load_image));
		}
	}

	/**
	 * Index of the shown photo in photoList, from 0 to totalCount - 1.
	 */
	private int position = 0;
	int page;
	// set while a page is being fetched, so that moving on meanwhile fetches it only once
	private boolean isLoading;
	private int pageSize = 20;
	private ApiService apiService;
	/**
	 * Upper bound for navigation. It is taken from the intent, then from MyApplication, and then
	 * from each response that carries data.
	 */
	private int totalCount = 0;

	/**
	 * While offline nothing is requested and isLoading stays false, so a later showCurrentPhoto
	 * can try again. Each request asks for pageSize (20) items for the given page.
	 */
	public void fetchPhotoPage(int pageNo) {
		page = pageNo;

		if (AppUtil.isNetworkAvailable(getActivity())) {
			try {
				isLoading = true;
				HashMap<String, String> params = UrlBuilder
						.buildImagesParams(getActivity(), String.valueOf(page),
								String.valueOf(pageSize));
				Call<ImageListResponse> call = apiService.getImages(
						UrlBuilder.getImagesUrl(getActivity()), params);
				call.enqueue(new Callback<ImageListResponse>() {
					@Override
					public void onResponse(
							Call<ImageListResponse> call,
							Response<ImageListResponse> response) {
						// Cleared before handling so that the showCurrentPhoto call at the end can
						// start another fetch if position is still past the loaded items.
						isLoading = false;
						Logger.debug(logTag, "onResponse: Response data : "
								+ new Gson().toJson(response.body()));
						try {
							// Status 0 changes nothing, and 3 sets KEY_NO_SERVICE and shows a
							// dialog. 1 or 2 with non-empty data appends the items and takes
							// totalCount from the response. A null body throws here and the
							// exception is only logged.
							if ((response != null)
									&& (response.body()
									.statusCode == 0)) {

							} else if ((response != null)
									&& (response.body()
									.statusCode == 3)) {
								AppUtil.putBoolean(getActivity(),
										AppConstants.KEY_NO_SERVICE, true);
								messageHelper.showServiceAlert(
										getActivity(),
										getString(R.string.no_service_available),
										false, true);
							} else if ((response != null)
									&& ((response
									.body()
									.statusCode == 1) || (response
									.body()
									.statusCode == 2))) {
								// An empty or null data list leaves photoList and totalCount
								// unchanged even for status 1 or 2. Only a page that has items
								// clears KEY_NO_SERVICE.
								if ((response.body().data != null)
										&& !response
										.body().data
										.isEmpty()) {
									Logger.debug(logTag, "onResponse: response "
											+ String.valueOf(response
											.body()));
									Logger.debug(logTag,
											"onResponse: imageData size: "
													+ response.body().data
													.size());
									AppUtil.putBoolean(getActivity(),
											AppConstants.KEY_NO_SERVICE, false);
									totalCount = Integer
											.valueOf(response
													.body().totalCount);
									for (int i = 0; i < response.body()
											.data.size(); i++) {
										photoList.add(response.body().data
												.get(i));
									}
								}
							}
							// Runs after each status that does not throw. It writes the list to
							// the application, reads it back and retries the current position.
							saveToApplication(getActivity(), photoList, totalCount);
							loadFromApplication(getActivity());
							showCurrentPhoto();
						} catch (Exception e) {
							Logger.error(e);
						}
					}

					@Override
					public void onFailure(Call<ImageListResponse> call,
								  Throwable t) {
						Logger.debug(logTag, "onFailure: ");
						isLoading = false;
					}
				});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The caller gets RESULT_OK with the path in the "sdcardPath" extra, and this activity closes.
	 */
	public void returnResult(final String path) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("sdcardPath", path);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Shares the stored file directly when it exists. Otherwise it downloads first, and the
	 * callback shares the file under the wallpaper's name.
	 */
	public void shareCurrentPhoto() {
		if (!AppUtil.isDownloaded(getActivity(), currentPhoto.wallpaperId)) {
			WallpaperState wallpaperState = new WallpaperState();
			wallpaperState.wallpaper = currentPhoto;
			wallpaperState.forWallpaper = false;
			// forSharing=true makes downloadCallback share the file after the download.
			wallpaperState.forSharing = true;
			executeDownload(getActivity(),
					wallpaperState);
		} else {
			String wallpaperPath = AppUtil.getDownloadedPath(getActivity(),
					currentPhoto.wallpaperId);
			ShareUtils.share(getActivity(), wallpaperPath,
					currentPhoto.wallpaperName);
		}
	}

	/**
	 * The order matters here. requestWindowFeature must come before setContentView, and apiService
	 * must exist before any fetch. loadFromApplication must follow readIntentData, and initViews
	 * must run before loadPhotoImage touches fullImage.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_details_dash);


		apiService = ApiClient.getClient().create(ApiService.class);

		readIntentData();

		loadFromApplication(getApplicationContext());

		initViews();
		initHeader();
		// A Category extra shows that photo at once. Otherwise the photo at position is shown from
		// the list or fetched, and while offline only an alert appears.
		if (currentPhoto != null) {
			loadPhotoImage();
		} else {
			if (AppUtil.isNetworkAvailable(getActivity())) {
				showCurrentPhoto();
			} else {
				messageHelper.showAlert(getActivity(),
						getString(R.string.connection_title),
						getString(R.string.connection_not_available));
			}
		}
		if (AppUtil.isNetworkAvailable(getActivity())) {
			loadBannerAd(R.id.adLayout);
		}
	}

}
