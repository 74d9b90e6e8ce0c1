/*
 * Checks the launcher's four entry buttons, each by the class name of the activity its click
 * starts.
 */
package dhn.test.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dhn.tattoo.photo.R;

import dhn.test.com.howtodraw.DrawList;
import dhn.test.com.photosuit.MainActivity;
import dhn.test.com.photosuit.Selectphoto;
import dhn.test.com.wallpaper.GalleryActivity;
import dhn.test.com.wallpaper.IdeasActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app starts at its launcher, and each entry opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void eachEntryOpensItsScreen()
	{
		Activity main = Robolectric.setupActivity(MainActivity.class);
		int[] buttons = {R.id.btn_pick_photo, R.id.btn_how_to_draw, R.id.btn_ideas, R.id.btn_gallery};
		// Paired with buttons by index; a reordered entry must be moved in both arrays.
		Class<?>[] screens = {Selectphoto.class, DrawList.class, IdeasActivity.class, GalleryActivity.class};
		for (int i = 0; i < buttons.length; i++)
		{
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each turn sees only the
			// start caused by its own click; the launcher stays usable since Robolectric does not
			// switch activities.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
