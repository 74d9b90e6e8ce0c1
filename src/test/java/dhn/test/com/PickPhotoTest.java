/*
 * Drives the photo picker through Robolectric, starting from the main screen's pick button, and
 * checks that each source of a picture ends in DashActivity with the right picture. Both tests
 * assert on the "image_uri" extra of the intent that editedPicture reads. The camera and gallery
 * test is one long sequence: the permission request, the grant, a camera result, a gallery content
 * Uri and a missing file are fed back in turn through the picker's shadow. Each step therefore
 * depends on the launch intents that the step before left queued.
 */
package dhn.test.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.dhn.tattoo.photo.R;

import dhn.test.android.util.AppConstants;
import dhn.test.com.photosuit.DashActivity;
import dhn.test.com.photosuit.MainActivity;
import dhn.test.com.photosuit.Selectphoto;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Picking a photo: the shipped practice pictures, the camera and the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest
{
	/**
	 * Clicks the pick button on a freshly set-up MainActivity and builds whatever screen that
	 * click started; the cast to Selectphoto fails with a ClassCastException if the button opened
	 * another screen.
	 */
	private Selectphoto openPicker() throws Exception
	{
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_pick_photo).performClick();
		return TestSupport.openNext(main);
	}

	// the editor the picker opened, and the picture it got
	private String editedPicture(Activity picker)
	{
		// Takes the next started intent off the shadow's queue, so each call consumes one launch;
		// if the picker started nothing, the intent is null and the test fails at getComponent.
		Intent intent = shadowOf(picker).getNextStartedActivity();
		assertEquals(DashActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("image_uri");
	}

	@Test
	public void practicePicturesShowAsTabsAndOpenTheEditor() throws Exception
	{
		Selectphoto picker = openPicker();
		TabLayout tabs = picker.findViewById(R.id.tabs);
		// The three practice sets appear in this tab order, and the titles are compared exactly,
		// with the underscore included.
		assertEquals(3, tabs.getTabCount());
		assertEquals("Rose", tabs.getTabAt(0).getText().toString());
		assertEquals("Tiny_cat", tabs.getTabAt(1).getText().toString());
		assertEquals("Dragon", tabs.getTabAt(2).getText().toString());

		ViewPager pager = picker.findViewById(R.id.viewpager);
		// Selecting the last tab does not build the pages at once; the grids appear only as the
		// main looper runs, which is why the test waits.
		pager.setCurrentItem(2);
		TestSupport.waitFor(() -> pager.getChildCount() == 3);
		GridView dragon = (GridView) pager.getChildAt(2);
		// Four children means the grid has laid out four pictures, so position 3 exists for the
		// click below.
		TestSupport.waitFor(() -> dragon.getChildCount() == 4);
		dragon.performItemClick(dragon.getChildAt(3), 3, 3);
		// Position 3, the fourth picture, maps to file 4.data, so the picture files are numbered
		// from one.
		assertTrue(editedPicture(picker).endsWith("practice/03_dragon/4.data"));
	}

	@Test
	public void cameraAndGalleryPicturesOpenTheEditor() throws Exception
	{
		Selectphoto picker = openPicker();
		picker.findViewById(R.id.ll_camera).performClick();
		// Without the camera permission, the first click only asks for it, with REQUEST_CAMERA as
		// the code; granting it in the shadow application lets the second click go on to the
		// camera.
		assertEquals(AppConstants.REQUEST_CAMERA, shadowOf(picker).getLastRequestedPermission().requestCode);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

		// the camera writes into the file the picker handed it
		picker.findViewById(R.id.ll_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The test files the shot under STORAGE_PATH + "camera", named by the last segment of the
		// output Uri, so the picker has to hand the camera a file in that folder.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot = new File(AppConstants.STORAGE_PATH + "camera", output.getLastPathSegment());
		// The rose practice picture is copied and then moved into place as the captured shot.
		TestSupport.savePicture("x.jpg", 0).renameTo(shot);
		// The result carries no data intent, so the picker has to find the shot through the file
		// it handed the camera, and it passes that file's absolute path to the editor.
		shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(shot.getAbsolutePath(), editedPicture(picker));

		// a gallery pick comes as a content Uri, read into the app's folder
		picker.findViewById(R.id.ll_gallery).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		File source = TestSupport.savePicture("y.jpg", 0);
		// The shadow content resolver answers this content Uri with the bytes of y.jpg.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new FileInputStream(source));
		shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		File copy = new File(editedPicture(picker));
		// Equal lengths show that the whole stream was copied into a local file, and that file's
		// path is what reached the editor.
		assertEquals(source.length(), copy.length());

		// a path that resolves to nothing only shows the message
		picker.findViewById(R.id.ll_gallery).performClick();
		gallery = shadowOf(picker).getNextStartedActivityForResult();
		// A file Uri pointing to a path that does not exist.
		shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nowhere/none.jpg"))));
		assertEquals(picker.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
		// After showing the message, the picker opens the gallery again instead of the editor.
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(picker).getNextStartedActivity().getAction());
	}
}
