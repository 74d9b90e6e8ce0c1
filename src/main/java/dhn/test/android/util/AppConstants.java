/*
 * Constants shared across the app. The two path fields and frameApplyCount are mutable statics;
 * the paths stay null until AppUtil.initialize sets them.
 */
package dhn.test.android.util;

/**
 * Keys, request codes and the app's folders.
 */
public class AppConstants
{
	// the app's storage folder and the root of its practice pictures, set by AppUtil.initialize
	public static String STORAGE_PATH;
	public static String ROOT_PATH;

	public static final String PREFS = "tattoo_prefs";
	public static final String MAIN_CATEGORY = "tattoo";
	public static final String EXTRA_IMAGE_PATH = "image_path";
	public static final String EXTRA_CATEGORY = "category";
	public static final String KEY_NO_SERVICE = "no_service";

	/**
	 * The request codes differ from each other, so activity results and permission replies can be
	 * told apart.
	 */
	public static final int REQUEST_CAMERA = 101;
	public static final int REQUEST_GALLERY = 102;
	public static final int STORAGE_PERMISSION = 103;
	public static final int REQUEST_SHARE = 104;

	public static final int BLOCKED_ACTION_CODE = 1;
	public static final String BLOCKED_MESSAGE = "Please wait";

	public static int frameApplyCount = 0;
}
