/*
 * Full-screen viewer for saved images, with previous/next navigation plus delete, set-as-wallpaper
 * and share actions. position and total index into images, which reloadImages refills from
 * AppUtil.getSavedImages on a posted runnable. selectImage copies images[position] into
 * currentImage, and displayImage loads it through the image loader into the zoomable photo view.
 * The start index, the total and optionally one image come from intent extras. After a delete, the
 * list is reloaded and navigate picks what to show next. The action buttons need storage
 * permission, the navigation buttons need a network, and a download callback scans, broadcasts and
 * shares or reports a finished file.
 */
package dhn.test.com.mywork;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dhn.tattoo.photo.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import dhn.test.android.data.WallpaperState;
import dhn.test.android.data.Wallpaper;
import dhn.test.android.data.UrlBuilder;
import dhn.test.android.download.DownloadCallback;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtil;
import dhn.test.android.util.Logger;
import dhn.test.android.util.ShareUtils;
import dhn.test.android.zoom.ImageZoomHelper;
import dhn.test.com.api.ApiClient;
import dhn.test.com.api.ApiService;
import dhn.test.com.photosuit.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailWork extends BaseActivity {
    private String tag = getClass().getSimpleName();
    private ImageZoomHelper zoomHelper;
    private ImageView photoView;
    private int displayMode;
    private TextView titleText;
    private FrameLayout nextFrame;
    private FrameLayout prevFrame;

    private ImageView prevIcon;
    private ApiService apiService;

    /**
     * The list that position indexes. Only reloadImages fills it, so it stays empty until that
     * posted runnable has run.
     */
    private ArrayList<Wallpaper> images = new ArrayList<Wallpaper>();
    /**
     * The image on screen; the actions read its localPath. It is set from the "Category" extra or
     * replaced by selectImage.
     */
    private Wallpaper currentImage;
    /**
     * When true, a completed download closes the screen with the saved path as its result.
     */
    boolean returnResult = false;
    private LinearLayout downloadButton;
    private ImageView downloadIcon;
    private LinearLayout wallpaperButton;
    private LinearLayout shareButton;

    View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click is counted, and may show an ad, before the permission check, so a click
            // that only requests permission still counts.
            checkInterstitialAd();
            countUserAction();

            boolean skip = false;
            // Without storage permission the permission request is sent and no action runs for
            // this click.
            if (!hasStoragePermission()) {
                skip = true;
                requestPermission(AppConstants.STORAGE_PERMISSION);
            }
            if (!skip) {
                if (v == downloadButton) {
                    // The download button deletes the file at localPath. reloadImages(1) then
                    // recounts, and navigate chooses what to show.
                    if (currentImage.localPath != null && currentImage.localPath.length() > 0) {
                        File imageFile = new File(currentImage.localPath);
                        AppUtil.deleteImageFile(getActivity(), imageFile);
                        reloadImages(1);
                    } else {
                        messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                    }
                } else if (v == wallpaperButton) {
                    setAsWallpaper();
                } else if (v == shareButton) {
                    shareImage();
                }
            }
        }
    };
    private ImageView nextIcon;


    /**
     * Created on the main thread along with the activity, so posted reloads run on the UI thread
     * after the current message.
     */
    Handler handler = new Handler();

    View.OnClickListener navListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Navigation is blocked with an alert when no network is available; otherwise each
            // click moves one image.
            if (!AppUtil.isNetworkAvailable(getActivity())) {
                messageHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            } else {
                if (v == nextFrame) {
                    // keep moving to next image
                    goToNext();
                } else if (v == prevFrame) {
                    // keep moving to previous image
                    goToPrevious();
                }
            }
        }
    };

    /**
     * position is the zero-based index into images, and total is its count. Both start from the
     * "start" and "total" extras, and each reload replaces total with images.size().
     */
    private int position = 0;
    private int total = 0;

    DownloadCallback downloadCallback = new DownloadCallback() {
        @Override
        public void onDownloadComplete(Boolean success, WallpaperState result) {
            // Only a success with a non-empty stored path acts. In that case the file is scanned
            // into the media store and a local "image_downloaded" broadcast is sent, and broadcast
            // errors are only logged.
            if (success) {
                String path = AppUtil.getDownloadedPath(getActivity(), result.wallpaper.wallpaperId);
                if (path != null && path.length() != 0) {
                    Logger.debug("sdcardPath", path);
                    File file = new File(path);
                    AppUtil.scanMediaFile(getActivity(), file);
                    try {
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("image_downloaded"));
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    onDownloadDone();
                    // forSharing chooses between opening the share flow for the file and showing a
                    // success message.
                    if (result.forSharing) {
                        ShareUtils.share(getActivity(), path, result.wallpaper.wallpaperName);
                    } else {
                        messageHelper.showMessage(getActivity(), getString(R.string.Downloaded_successfully));
                    }
                    // The returned path is built from currentImage.wallpaperId, not from
                    // result.wallpaper.wallpaperId.
                    if (returnResult) {
                        returnResultPath(AppUtil.getDownloadedPath(getActivity(), currentImage.wallpaperId));
                    }
                }
            }
        }
    };

    /**
     * Chooses what to show after a delete, once total has been recounted. Example: deleting index
     * 3 of 4 gives total 3, so position == total and the viewer steps back to index 2. Deleting
     * index 0 shows the image that moved into it. An empty list (0 == 0) closes the screen.
     */
    private void navigate() {
        if (position == total) {
            if (total == 0) {
                getActivity().onBackPressed();
            } else {
                goToPrevious();
            }
        } else {
            // Here position is below total. Both branches with position 0 call selectImage, so
            // index 0 shows the image that now occupies it, and any other index steps back one.
            if (total == 1 && position == 0) {
                selectImage();
            } else {
                if (total > 1 && position == 0) {
                    selectImage();
                } else {
                    goToPrevious();
                }
            }
        }
    }

    private void goToNext() {
        Logger.debug(tag, "goToNext: startpos --  before " + position + " " + (total - 1));
        // Example: with total 5, position 3 moves to 4; at position 4 the next icon is dimmed and
        // nothing else changes. Both icons are tinted white first, and selectImage then dims
        // whichever end was reached.
        if (position < (total - 1)) {
            position = position + 1;
            Logger.debug(tag, "goToNext: startpos -- " + position);
            highlightNextIcon();
            highlightPrevIcon();
            selectImage();
            checkInterstitialAd();
            countUserAction();
        } else {
            dimNextIcon();
        }
    }

    private void goToPrevious() {
        Logger.debug(tag, "goToPrevious: startpos -- before " + position);
        // Mirrors goToNext; at index 0 it only dims the previous icon.
        if (position > 0) {
            position = position - 1;
            Logger.debug(tag, "goToPrevious: startpos -- " + position);
            highlightNextIcon();
            highlightPrevIcon();
            selectImage();
            checkInterstitialAd();
            countUserAction();

        } else {
            dimPrevIcon();
        }

    }

    /**
     * The tint helpers multiply the icon by gray to dim it or by white to show it at full colour;
     * visibility is never changed.
     */
    private void dimNextIcon() {
        nextIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.MULTIPLY);
    }

    private void highlightNextIcon() {
        nextIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);

    }

    private void dimPrevIcon() {
        prevIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.MULTIPLY);
    }

    private void highlightPrevIcon() {
        prevIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Must run after initViews, because it tints icons that initViews looks up.
     */
    private void readIntentData() {
        Logger.debug(tag, "getIntentData:1:");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Logger.debug(tag, "getIntentData:2:");
            if (bundle.containsKey("start")) {
                // The "start" and "total" extras are read as strings and parsed with
                // Integer.parseInt, which throws on a non-numeric value.
                position = Integer.parseInt(bundle.getString("start"));
                Logger.debug(tag, "getIntentData: startPos::: " + position);
            }
            if (bundle.containsKey("total")) {
                total = Integer.parseInt(bundle.getString("total"));
            }
            if (bundle.containsKey("Category")) {
                String json = bundle.getString("Category");
                Logger.debug(tag, "Category Image Deatails::" + json);

                // When present, this image is shown directly by onCreate, ahead of the list
                // reload.
                currentImage = new Gson().fromJson(json, Wallpaper.class);
                Logger.debug(tag, "getIntentData: loagimage  photo id - " + currentImage.wallpaperId + " " + position);
            }

        }

        if (position == 0) {
            dimPrevIcon();
        }
        // With a total of 1 there is nowhere to go, so both icons are dimmed.
        if (total == 1) {
            dimPrevIcon();
            dimNextIcon();
        }
    }


    /**
     * slecting image from the local image list
     */
    private void selectImage() {

        // The end icons are dimmed even while the list is still empty.
        if (position == total - 1) {
            dimNextIcon();
        }
        if (position == 0) {
            dimPrevIcon();
        }
        try {
            // currentImage changes only when images has an entry at position, so an out-of-range
            // index keeps the old image.
            if (images.size() > position) {
                currentImage = images.get(position);
                displayImage();
            }
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    /**
     * display curent image
     */

    private void displayImage() {


        // The old picture is cleared first, so it does not stay visible while the new one loads.
        photoView.setImageResource(android.R.color.transparent);
        photoView.setImageBitmap(null);

        // The URL is built from currentImage. The listener shows the loader at start and hides it
        // on cancel, failure or completion.
        imageLoader.displayImage(UrlBuilder.getLocalImageUrl(getActivity(), currentImage), photoView, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    setLoading(false, getResources().getColor(R.color.colorPrimary));
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {


                setLoading(true, getResources().getColor(R.color.white));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    setLoading(false, getResources().getColor(R.color.colorPrimary));
                    messageHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                } catch (Exception e) {
                    Logger.error(e);
                }

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    setLoading(false, getResources().getColor(R.color.colorPrimary));
                    // Runs only after a successful load; errors in these steps are logged, not
                    // shown.
                    zoomHelper.update();
                    onImageShown();

                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });

    }

    private void onImageShown() {
        if (position == (total - 1)) {
        }
        if (position == 0) {
        }
    }

    /**
     * this method will be called when a file is downloaded.
     */
    private void onDownloadDone() {
    }

    /**
     * initialse views objects
     */
    private void initViews() {
        // Every click target and the zoom helper around photoView are bound here, so this must run
        // before readIntentData or any navigation.
        photoView = (ImageView) findViewById(R.id.imgFullPhoto);
        zoomHelper = new ImageZoomHelper(photoView);
        zoomHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(navListener);
        prevFrame = (FrameLayout) findViewById(R.id.frm_previous);
        prevFrame.setOnClickListener(navListener);
        downloadButton = (LinearLayout) findViewById(R.id.frmDownload);
        downloadButton.setOnClickListener(actionListener);
        downloadIcon = (ImageView) findViewById(R.id.imgDownload);
        shareButton = (LinearLayout) findViewById(R.id.frmShare);
        shareButton.setOnClickListener(actionListener);
        titleText = (TextView) findViewById(R.id.tvTitleText);
        nextIcon = (ImageView) findViewById(R.id.img_next);
        prevIcon = (ImageView) findViewById(R.id.img_previous);
        wallpaperButton = (LinearLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperButton.setOnClickListener(actionListener);
        titleText.setText(R.string.mywork);
    }


    private void setAsWallpaper() {
        // Hides the loader first. A missing localPath shows the not-on-card message instead of
        // scanning.
        setLoading(false, getResources().getColor(R.color.colorPrimary));
        if (currentImage.localPath != null && currentImage.localPath.length() > 0) {
            scanAndSetAs(currentImage.localPath);
        } else {
            messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }


    }

    /**
     * share a file
     *
     * @param context
     * @param filePath
     */
    public void shareFile(final Activity context, final String filePath) {
        // The loader shown here stays until another call hides it, such as onActivityResult.
        setLoading(true, getResources().getColor(R.color.white));
        ShareUtils.share(context, filePath, getString(R.string.app_name));

    }

    public void scanAndSetAs(final String filePath) {

        try {
            final File f = new File(filePath);
            // A path that is not an existing file does nothing, with no message and no change to
            // the loader.
            if (f.isFile()) {
                // The file is scanned so that it gets a content URI to hand to other apps.
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{f.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    // The scan callback may arrive off the main thread, so the
                                    // loader and activity start are moved to the UI thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            setLoading(false, getResources().getColor(R.color.colorPrimary));
                                            Logger.debug(tag, "picUri : " + String.valueOf(uri));
                                            try {
                                                // The URI is offered in an ACTION_ATTACH_DATA
                                                // chooser; if starting it throws, the catch below
                                                // opens it with ACTION_VIEW instead.
                                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);

                                                intent.setDataAndType(uri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(intent, "Set as:"));
                                            } catch (Exception e) {
                                                Logger.error(e);
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "image/*");
                                                    startActivity(intent);
                                                } catch (Exception ne) {
                                                    Logger.error(ne);
                                                }
                                            }

                                        }
                                    });

                                } catch (Exception e) {
                                    Logger.error(e);
                                    setLoading(false, getResources().getColor(R.color.colorPrimary));
                                    messageHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));

                                }

                            }
                        });

            }
        } catch (Exception e) {
            Logger.error(e);
            setLoading(false, getResources().getColor(R.color.colorPrimary));
            messageHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    public void returnResultPath(String filePath) {
        Intent intent = new Intent();
        intent.putExtra("sdcardPath", filePath);
        // The path is returned in the "sdcardPath" extra with RESULT_OK, and the screen closes
        // right after.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The reload is posted, so it runs after the current callback returns. Without permission the
     * list stays empty and total becomes 0. Action 1 follows with navigate(); any other value only
     * refreshes, and shows the image at position when none was passed in.
     */
    public void reloadImages(final int action) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                images.clear();
                if (hasStoragePermission()) {
                    images.addAll(AppUtil.getSavedImages());
                }
                total = images.size();
                if (action == 1) {
                    navigate();
                } else if (currentImage == null) {
                    selectImage();
                }
            }
        };
        // Posting defers the reload until the current callback or onCreate has returned.
        handler.post(r);
    }

    public void shareImage() {
        setLoading(false, getResources().getColor(R.color.colorPrimary));

        // Shares only when the image has a local file; otherwise the not-on-card message is shown.
        if (currentImage.localPath != null && currentImage.localPath.length() > 0) {
            shareFile(getActivity(), currentImage.localPath);
        } else {
            messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result hides the loader, whatever the request code.
        setLoading(false, getResources().getColor(R.color.colorPrimary));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views first, then intent data, which tints icons, then the header,
        // then a reload posted to run after onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details_workgallery);
        apiService = ApiClient.getClient().create(ApiService.class);
        initViews();
        readIntentData();
        initHeader();
        reloadImages(0);
        displayMode = ShareUtils.getDisplayMode(getActivity());
        // An image passed in the "Category" extra is shown directly. Otherwise selectImage finds
        // an empty list at this point, and the posted reload shows the image.
        if (currentImage != null) {
            displayImage();
        } else {
            selectImage();
        }
        if (AppUtil.isNetworkAvailable(getActivity())) {
            loadBannerAd(R.id.adLayout);
        }

    }

}
