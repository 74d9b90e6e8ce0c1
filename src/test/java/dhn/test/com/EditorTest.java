/*
 * Drives the photo editor through its real views under Robolectric with native graphics: each test
 * walks from the start screen through the photo picker into DashActivity, waits until the picture
 * is ready, then uses the tool buttons and checks the outcome by comparing bitmaps rendered from
 * the picture view. Undo, redo and reset are treated as available exactly when those views hold a
 * click listener. Results from the frame and text screens are handed back by hand, while the
 * sticker screen's result arrives by broadcast.
 */
package dhn.test.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.dhn.tattoo.photo.R;

import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtil;
import dhn.test.com.photosuit.DashActivity;
import dhn.test.com.photosuit.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo editor, opened on a practice picture from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest
{
	/**
	 * Set by openEditor, which every test calls first; the helpers below read them.
	 */
	private DashActivity dash;
	private ImageView picture;

	@Before
	public void runTasksInOrder()
	{
		// the editor's background tasks run one by one as they are started
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void openEditor() throws Exception
	{
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_pick_photo).performClick();
		Activity select = TestSupport.openNext(main);
		ViewPager pager = select.findViewById(R.id.viewpager);
		// Grid cells exist only after the pager has laid out its first page and the grid has
		// loaded items, so clicking earlier would find no child.
		TestSupport.waitFor(() -> pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getChildCount() > 0);
		GridView grid = (GridView) pager.getChildAt(0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		dash = TestSupport.openNext(select);
		picture = dash.findViewById(R.id.img_main_background);
		// the frames archive is unpacked, and the picture fitted to the view is the first history entry on show
		TestSupport.waitFor(() -> new File(AppConstants.STORAGE_PATH + "frames/stickers").isDirectory() && !new File(AppConstants.STORAGE_PATH + "frames.zip").exists()
				&& picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == picture.getWidth());
	}

	/**
	 * Bitmap.sameAs is true only when size, config and every pixel match, so a single changed
	 * pixel counts as a change.
	 */
	private static boolean same(Bitmap first, Bitmap second)
	{
		return first.sameAs(second);
	}

	/**
	 * Blue is ignored: red 40 and green 200 gives 200 > 80 and counts as green, while a grey of
	 * 128 in each channel gives 128 > 256, false.
	 */
	private static boolean isGreen(int pixel)
	{
		return Color.green(pixel) > 2 * Color.red(pixel);
	}

	/**
	 * Looks the id up on the editor only, so it can't reach views of the screens the editor opens.
	 */
	private void click(int id)
	{
		dash.findViewById(id).performClick();
	}

	@Test
	public void eachAdjustmentChangesThePicture() throws Exception
	{
		openEditor();
		click(R.id.im_Adjustment);
		SeekBar seekBar = dash.findViewById(R.id.seekbar_adjust);
		int[] buttons = {R.id.ll_img_brightness, R.id.ll_img_saturation, R.id.ll_img_exposure, R.id.ll_img_hue, R.id.ll_img_temp};
		for (int button : buttons)
		{
			click(button);
			Bitmap before = AppUtil.getViewBitmap(picture);
			// A quarter of the maximum, e.g. 50 when the max is 200; SeekBar fires no change when
			// the progress already equals the new value.
			seekBar.setProgress(seekBar.getMax() / 4);
			assertFalse(same(before, AppUtil.getViewBitmap(picture)));
			// Confirming each tool before the next means each comparison starts from the committed
			// picture.
			click(R.id.im_adj_tick);
		}
	}

	@Test
	public void aFilterChangesThePicture() throws Exception
	{
		openEditor();
		Bitmap before = AppUtil.getViewBitmap(picture);
		click(R.id.im_filter);
		RecyclerView filters = dash.findViewById(R.id.effect_Layout);
		// The third filter item is clicked, so at least three must be bound first.
		TestSupport.waitFor(() -> filters.getChildCount() > 2);
		filters.getChildAt(2).performClick();
		// Waited for rather than asserted at once, since the filtered picture may appear after the
		// click returns.
		TestSupport.waitFor(() -> !same(before, AppUtil.getViewBitmap(picture)));
	}

	@Test
	public void aChosenFrameLiesOverThePicture() throws Exception
	{
		openEditor();
		click(R.id.im_frame);
		Activity frames = TestSupport.openNext(dash);
		GridView grid = frames.findViewById(R.id.gv_frames);
		// Exactly six frames must be listed before the first one is picked.
		TestSupport.waitFor(() -> grid.getChildCount() == 6);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(frames.isFinishing());
		Intent result = shadowOf(frames).getResultIntent();
		assertTrue(result.getStringExtra("image_uri").endsWith("frames/frame_01.data"));
		// Robolectric does not deliver activity results itself, so the picker's result intent is
		// passed to the editor against the intent it started for a result.
		shadowOf(dash).receiveResult(shadowOf(dash).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		ImageView overlay = dash.findViewById(R.id.frame);
		TestSupport.waitFor(() -> overlay.getBackground() != null);
		// the framed picture is a new history entry, so undo is on
		TestSupport.waitFor(() -> dash.findViewById(R.id.img_undo).hasOnClickListeners());
	}

	@Test
	public void undoRedoAndResetStepThroughTheHistory() throws Exception
	{
		openEditor();
		Bitmap original = AppUtil.getViewBitmap(picture);
		click(R.id.im_Adjustment);
		click(R.id.ll_img_brightness);
		((SeekBar) dash.findViewById(R.id.seekbar_adjust)).setProgress(180);
		click(R.id.im_adj_tick);
		// The adjusted picture is awaited as a new history entry: undo gains a listener and the
		// pixels differ from the original.
		click(R.id.img_save);
		TestSupport.waitFor(() -> dash.findViewById(R.id.img_undo).hasOnClickListeners() && !same(original, AppUtil.getViewBitmap(picture)));
		Bitmap brighter = AppUtil.getViewBitmap(picture);
		// A fresh entry leaves nothing to redo.
		assertFalse(dash.findViewById(R.id.img_redo).hasOnClickListeners());

		click(R.id.img_undo);
		TestSupport.waitFor(() -> same(original, AppUtil.getViewBitmap(picture)));
		// Back at the first entry, nothing remains to undo while the brighter entry can be redone.
		assertFalse(dash.findViewById(R.id.img_undo).hasOnClickListeners());
		assertTrue(dash.findViewById(R.id.img_redo).hasOnClickListeners());

		click(R.id.img_redo);
		TestSupport.waitFor(() -> same(brighter, AppUtil.getViewBitmap(picture)));
		assertTrue(dash.findViewById(R.id.img_undo).hasOnClickListeners());
		assertFalse(dash.findViewById(R.id.img_redo).hasOnClickListeners());

		click(R.id.img_reset);
		// Reset asks first; the dialog's txt_save view confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_save).performClick();
		TestSupport.waitFor(() -> same(original, AppUtil.getViewBitmap(picture)));
		assertFalse(dash.findViewById(R.id.img_undo).hasOnClickListeners());
		// After reset only the original remains, so undo and reset both lose their listeners.
		assertFalse(dash.findViewById(R.id.img_reset).hasOnClickListeners());
	}

	@Test
	public void saveWritesThePictureAndShowsIt() throws Exception
	{
		openEditor();
		click(R.id.img_save);
		// Saving completes after the click returns, so the test waits for the next screen to be
		// started.
		TestSupport.waitFor(() -> shadowOf(dash).peekNextStartedActivity() != null);
		Activity saved = TestSupport.openNext(dash);
		File file = new File(saved.getIntent().getStringExtra("image_path"));
		assertTrue(file.isFile());
		// getDownloadFolder is compared with a trailing slash added to the parent, so the file
		// lies directly in that folder.
		assertEquals(AppUtil.getDownloadFolder(dash, false), file.getParent() + "/");
		ImageView shown = saved.findViewById(R.id.img_saved);
		TestSupport.waitFor(() -> shown.getDrawable() != null);
	}

	@Test
	public void backAsksToSaveAndDiscardReturnsToTheStart() throws Exception
	{
		openEditor();
		dash.onBackPressed();
		// txt_exit discards the edits; the editor then starts the start screen and finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_exit).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dash.isFinishing());
	}

	@Test
	public void aPlacedStickerComesBackIntoTheHistory() throws Exception
	{
		openEditor();
		click(R.id.im_Sticker);
		Activity stickers = TestSupport.openNext(dash);
		ViewGroup strip = stickers.findViewById(R.id.ll_stickers);
		// Eight sticker files are listed; the third in sorted order is placed.
		assertEquals(8, strip.getChildCount());
		strip.getChildAt(2).performClick();
		// The picture must be shown before saving, since save captures the frame as it is drawn.
		TestSupport.waitFor(() -> ((ImageView) stickers.findViewById(R.id.img_sticker)).getDrawable() != null);
		// The sticker screen reports by broadcast, not by an activity result, so no result is
		// handed back by hand here.
		stickers.findViewById(R.id.img_save).performClick();
		assertTrue(stickers.isFinishing());
		// the green triangle sticker now lies below the picture's centre
		TestSupport.waitFor(() -> dash.findViewById(R.id.img_undo).hasOnClickListeners() && isGreen(AppUtil.getViewBitmap(picture).getPixel(picture.getWidth() / 2, picture.getHeight() * 6 / 10)));
	}

	/**
	 * 360 by 640 dp at xxhdpi, three pixels per dp, gives a 1080 by 1920 px screen; the drag and
	 * the single-line radio label check depend on this size.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void textIsEnteredStyledAndSavedIntoTheEditor() throws Exception
	{
		openEditor();
		Bitmap original = AppUtil.getViewBitmap(picture);
		click(R.id.im_Text);
		Activity text = TestSupport.openNext(dash);
		Dialog entry = ShadowDialog.getLatestDialog();
		// Done with empty text shows a toast and keeps the dialog open.
		entry.findViewById(R.id.done).performClick();
		assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isShowing());
		((EditText) entry.findViewById(R.id.text)).setText("Ink");
		entry.findViewById(R.id.done).performClick();
		assertFalse(entry.isShowing());
		View frame = text.findViewById(R.id.layout_main_frame);
		// Waits until the frame has a positive width, so the captures below aren't empty.
		TestSupport.waitFor(() -> frame.getLayoutParams().width > 0);

		// dragged from its middle on a phone's screen, the text moves and stays
		View stickers = text.findViewById(R.id.sticker_view);
		Bitmap placed = AppUtil.getViewBitmap(frame);
		float x = stickers.getWidth() / 2f, y = stickers.getHeight() / 2f;
		// Touches start at the view's centre and move 60 px right over 50 ms of event time.
		stickers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		stickers.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x + 60, y, 0));
		stickers.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x + 60, y, 0));
		// Dragging only moves the text; the screen stays open.
		assertFalse(text.isFinishing());
		Bitmap dragged = AppUtil.getViewBitmap(frame);
		assertFalse(same(placed, dragged));

		// a font picked and then closed away is not the one that a style applies to
		text.findViewById(R.id.ll_img_font).performClick();
		((Gallery) text.findViewById(R.id.fontGallery)).performItemClick(null, 1, 1);
		text.findViewById(R.id.im_font_close).performClick();
		text.findViewById(R.id.radio_normal).performClick();
		// Re-applying normal style gives the same pixels, so the font picked before closing the
		// panel was not kept.
		assertTrue(same(dragged, AppUtil.getViewBitmap(frame)));

		// font, colour, shadow colour and offset, style, opacity and size each change the text
		Runnable[] changes = {
				() -> ((Gallery) text.findViewById(R.id.fontGallery)).performItemClick(null, 1, 1),
				() -> ((Gallery) text.findViewById(R.id.colorGallery)).performItemClick(null, 3, 3),
				() -> ((Gallery) text.findViewById(R.id.shadowcolorGallery)).performItemClick(null, 4, 4),
				() -> ((SeekBar) text.findViewById(R.id.shadwoXYSeekBar)).setProgress(90),
				() -> text.findViewById(R.id.radio_bold).performClick(),
				() -> ((SeekBar) text.findViewById(R.id.textOpacitySeekBar)).setProgress(80),
				() -> ((SeekBar) text.findViewById(R.id.seekBar)).setProgress(10)};
		// Each change must alter the pixels on its own; the font pick is repeated because the
		// earlier one was dropped, and bold follows the normal style set above.
		for (Runnable change : changes)
		{
			Bitmap before = AppUtil.getViewBitmap(frame);
			change.run();
			assertFalse(same(before, AppUtil.getViewBitmap(frame)));
		}
		// the style panel's radios show the chosen style alone, each label on one line
		RadioButton bold = text.findViewById(R.id.radio_bold);
		assertTrue(bold.isChecked() && !((RadioButton) text.findViewById(R.id.radio_normal)).isChecked());
		text.findViewById(R.id.ll_img_normal_bold_font).performClick();
		// Waits for the style panel's layout so getLineCount reflects the drawn label.
		TestSupport.waitFor(() -> bold.getHeight() > 0);
		assertEquals(1, ((RadioButton) text.findViewById(R.id.radio_boldItalic)).getLineCount());

		text.findViewById(R.id.ll_img_save).performClick();
		// The save click sets the result and finishes at once.
		Intent result = shadowOf(text).getResultIntent();
		assertTrue(text.isFinishing());
		shadowOf(dash).receiveResult(shadowOf(dash).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		// Undo is on as soon as the result is handed over, while the picture change is awaited.
		assertTrue(dash.findViewById(R.id.img_undo).hasOnClickListeners());
		TestSupport.waitFor(() -> !same(original, AppUtil.getViewBitmap(picture)));
	}
}
