/*
 * Shared plumbing for the app's screens. onCreate obtains the image loader, so subclasses must
 * call super.onCreate before using imageLoader. Editor screens keep their picture history in
 * imageArray and imageArrayRedo, and addImagePath appends to the history. The action lock is only
 * a flag: setActionLocked sets it, isActionAllowed reads it and resetState clears it. Nothing in
 * this class checks the flag itself.
 */
package dhn.test.com.photosuit;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dhn.tattoo.photo.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtil;

import java.util.ArrayList;

/**
 * The base of every screen: image loading, messages, permissions, the action lock, progress and
 * the ad calls. No ad network is used, so an ad call goes straight on to its listener and a banner
 * area stays empty.
 */
public class BaseActivity extends Activity
{
	/**
	 * getClass() gives the runtime subclass, so each screen logs under its own name.
	 */
	protected final String TAG = getClass().getSimpleName();
	protected ImageLoader imageLoader;
	protected final MessageHelper messageHelper = new MessageHelper();
	// the editor's history of pictures, and the pictures undone
	protected ArrayList<String> imageArray = new ArrayList<>();
	protected ArrayList<String> imageArrayRedo = new ArrayList<>();
	protected ArrayList<String> savedPaths = new ArrayList<>();
	private boolean actionLocked = false;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Until this runs imageLoader is null, and refreshScreen would throw.
		imageLoader = AppUtil.getImageLoader(this);
	}

	/**
	 * Gives anonymous listeners a way to reach the activity, since this refers to the listener
	 * inside them.
	 */
	public Activity getActivity()
	{
		return this;
	}

	public void addImagePath(String path)
	{
		imageArray.add(path);
	}

	// drops cached bitmaps so that a picture written again shows anew
	public void refreshScreen()
	{
		// Only the memory cache is cleared, not the loader's disk cache.
		imageLoader.clearMemoryCache();
	}

	// the app's own folder needs no permission from Android 10 on
	public boolean hasStoragePermission()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	// what the photo picker needs: the camera and the storage
	public boolean hasPermissions()
	{
		// Both must hold; on Android 10 and later only the camera is checked at run time.
		return isGranted(Manifest.permission.CAMERA) && hasStoragePermission();
	}

	private boolean isGranted(String permission)
	{
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public void requestStoragePermission(int requestCode)
	{
		// The answer arrives in onRequestPermissionsResult with the same requestCode.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
	}

	public void requestPermission(int requestCode)
	{
		// Asks for camera and storage in one dialog; both answers come back together under
		// requestCode.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
	}

	// the action lock: set while a screen is being opened
	public void setActionLocked(boolean locked)
	{
		actionLocked = locked;
	}

	public boolean isActionAllowed()
	{
		return !actionLocked;
	}

	/**
	 * Clears only the lock, the same as setActionLocked(false).
	 */
	public void resetState()
	{
		actionLocked = false;
	}

	public void showBlockedMessage(String message)
	{
		ToastUtil.show(this, message);
	}

	/**
	 * requestCode is not used, so every blocked action shows the same message.
	 */
	public void onActionBlocked(int requestCode)
	{
		showBlockedMessage(AppConstants.BLOCKED_MESSAGE);
	}

	// a progress circle over the screen, tinted with the given colour
	public void setLoading(boolean visible, int color)
	{
		// Built on the first call and added once to the content frame, centred; later calls only
		// retint and show or hide it.
		if (progressBar == null)
		{
			progressBar = new ProgressBar(this);
			((ViewGroup) findViewById(android.R.id.content)).addView(progressBar,
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		// SRC_IN keeps the spinner's shape and alpha but takes color outright.
		progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	// the header's back button closes the screen
	public void initHeader()
	{
		// A screen whose layout has no iv_back is left as it is.
		View back = findViewById(R.id.iv_back);
		if (back != null)
		{
			back.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			});
		}
	}

	// no ad network, so there is no ad to release
	public void releaseAds(boolean destroy)
	{
	}

	// no ad network: the listener goes on at once
	public void runAfterAd(Activity activity, AdReadyListener listener)
	{
		// Runs at once on the caller's thread, before runAfterAd returns; activity is not used.
		listener.onReady();
	}

	// counts a user action towards an interstitial, of which there is none
	public void countUserAction()
	{
	}

	// loads an interstitial when enough actions were counted; there is no ad network
	public void checkInterstitialAd()
	{
	}

	// a banner area shows no ad
	public void loadBannerAd(int layoutId)
	{
		// The id must be in the current content view, because findViewById returns null otherwise
		// and setVisibility would then throw.
		findViewById(layoutId).setVisibility(View.GONE);
	}

	// screens that ship frames override these
	public void prepareFrames(String framesFolder)
	{
	}

	public void unzipFrames(String inputZip, String destinationDirectory)
	{
	}

	public void unpackFrames()
	{
	}

	// what goes on once the ad is done
	public static abstract class AdReadyListener
	{
		public abstract void onReady();
	}

	public static class ToastUtil
	{
		public static void show(Context context, String message)
		{
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Toasts and alerts.
	 */
	public static class MessageHelper
	{
		public void showAlert(Activity activity, String title, String message)
		{
			// A null listener on OK just dismisses the dialog.
			new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
		}

		public void showMessage(Context context, String message)
		{
			ToastUtil.show(context, message);
		}

		// cancelable: back dismisses it; closeScreen: its button also closes the screen
		public void showServiceAlert(final Activity activity, String message, boolean cancelable, final boolean closeScreen)
		{
			// With cancelable false, OK is the only way to leave the dialog.
			new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The dialog is dismissed either way; the activity closes only when
							// closeScreen is true.
							if (closeScreen)
								activity.finish();
						}
					}).show();
		}
	}
}
