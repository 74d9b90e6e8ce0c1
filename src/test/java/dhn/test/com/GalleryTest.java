/*
 * Runs the saved-pictures gallery and its detail screen under Robolectric, with pictures written
 * beforehand by TestSupport.savePicture. The pictures are listed newest first: in these tests the
 * file with the larger second argument is the newer one, and position 0 of the list is that file.
 */
package dhn.test.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dhn.tattoo.photo.R;

import dhn.test.com.mywork.ImageDetailWork;
import dhn.test.com.photosuit.MainActivity;
import dhn.test.com.wallpaper.GalleryActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * The gallery of saved pictures, and one saved picture opened from it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest
{
	/**
	 * Runs before each test, so TestSupport's reset happens before any picture is saved.
	 */
	@Before
	public void forgetSharedRoots() throws Exception
	{
		TestSupport.forgetSharedRoots();
	}

	private GalleryActivity openGallery() throws Exception
	{
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_gallery).performClick();
		GalleryActivity gallery = TestSupport.openNext(main);
		// The condition already holds, so this returns as soon as waitFor first checks it.
		TestSupport.waitFor(() -> true);
		return gallery;
	}

	@Test
	public void showsTheSavedPictures() throws Exception
	{
		TestSupport.savePicture("one.jpg", 1000);
		TestSupport.savePicture("two.jpg", 2000);
		GalleryActivity gallery = openGallery();
		RecyclerView grid = gallery.findViewById(R.id.rv_mywork);
		assertEquals(2, grid.getAdapter().getItemCount());
		// Both rows are laid out, not only counted by the adapter.
		assertEquals(2, grid.getChildCount());
		assertEquals(View.GONE, gallery.findViewById(R.id.ll_imgNoMedia).getVisibility());
	}

	@Test
	public void showsTheEmptyTextWithoutPictures() throws Exception
	{
		GalleryActivity gallery = openGallery();
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.ll_imgNoMedia).getVisibility());
	}

	@Test
	public void savedPictureOpenedByPositionAloneIsShownAndDeleted() throws Exception
	{
		File newest = TestSupport.savePicture("b.jpg", 2000);
		File oldest = TestSupport.savePicture("a.jpg", 1000);
		// Position and total are passed as strings, "1" of "2", with no path: position 1 of the
		// newest-first list is the older picture, which delete removes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailWork.class).putExtra("start", "1").putExtra("total", "2");
		// setup runs create, start and resume before the wait.
		ImageDetailWork detail = Robolectric.buildActivity(ImageDetailWork.class, intent).setup().get();
		TestSupport.waitFor(() -> ((ImageView) detail.findViewById(R.id.imgFullPhoto)).getDrawable() instanceof BitmapDrawable);
		detail.findViewById(R.id.frmDownload).performClick();
		assertFalse(oldest.exists());
		assertTrue(newest.exists());
	}

	@Test
	public void savedPictureMovesDeletesSharesAndSetsAs() throws Exception
	{
		File newest = TestSupport.savePicture("c.jpg", 3000);
		File middle = TestSupport.savePicture("b.jpg", 2000);
		File oldest = TestSupport.savePicture("a.jpg", 1000);
		GalleryActivity gallery = openGallery();
		RecyclerView grid = gallery.findViewById(R.id.rv_mywork);
		// Row 0 is the newest picture.
		grid.getChildAt(0).findViewById(R.id.frmImage01).performClick();
		ImageDetailWork detail = TestSupport.openNext(gallery);
		TestSupport.waitFor(() -> true);

		// next, next, previous: the middle picture; delete removes it and moves on to the newest
		detail.findViewById(R.id.frm_next).performClick();
		// With the click above, positions run 0, 1, 2 and back to 1: the middle picture.
		detail.findViewById(R.id.frm_next).performClick();
		detail.findViewById(R.id.frm_previous).performClick();
		ViewGroup delete = detail.findViewById(R.id.frmDownload);
		// The button's second child is its label, which must read as delete here.
		assertEquals(detail.getString(R.string.delete), ((TextView) delete.getChildAt(1)).getText().toString());
		delete.performClick();
		TestSupport.waitFor(() -> true);
		assertFalse(middle.exists());
		// Of c, b and a only b goes, leaving the newest and the oldest.
		assertTrue(newest.exists() && oldest.exists());

		detail.findViewById(R.id.frmShare).performClick();
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		// a request code of 0 or more is what brings a result back
		assertTrue(started.requestCode >= 0);
		Intent chooser = started.intent;
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared stream names the newest file, the picture shown after the delete.
		assertEquals(newest.getName(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
		// the progress circle shown for sharing goes when the chooser comes back
		View progress = TestSupport.progress(detail);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The chooser result carries no data; RESULT_OK alone must hide the progress.
		shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals(View.GONE, progress.getVisibility());

		detail.findViewById(R.id.frmSetAsWallpaper).performClick();
		// Set-as hands the shown file's absolute path to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(newest.getAbsolutePath()));
	}
}
