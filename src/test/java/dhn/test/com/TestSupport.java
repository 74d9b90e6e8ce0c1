/*
 * Helpers that let the Robolectric tests move between screens and let asynchronous work finish. A
 * screen's started intent is turned into a fully set-up activity, and the main looper is advanced
 * in small steps, with real sleeps in between, until a condition holds. The remaining helpers
 * prepare state that a test depends on: a cleared FileProvider root cache, and pictures with a
 * chosen modification time in the app's download folder.
 */
package dhn.test.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.FileProvider;

import dhn.test.android.util.AppUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens screens as the app opens them, and waits for work on other threads.
 */
public class TestSupport
{
	// starts the screen that an activity asked for last
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openNext(Activity from)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		try
		{
			// Builds the named activity with that same intent and runs it through setup, so it
			// sees its extras as in a real launch. If no activity was started, the intent is null
			// and this fails at getComponent; an unknown class becomes an AssertionError.
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	// runs the main looper, its clock going on, until the condition holds, for up to ten seconds
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Each round advances the main looper's clock by 10 ms and then sleeps 10 ms of real time
		// so other threads can progress. 1000 rounds give ten seconds of looper time, and the wall
		// time is at least that. The condition is first checked after the first step, and any
		// exception it throws propagates.
		for (int i = 0; i < 1000; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	// the progress circle that a screen lays over its content
	public static View progress(Activity screen)
	{
		ViewGroup content = screen.findViewById(android.R.id.content);
		// Takes the last child of the content frame, so this finds the progress view only if
		// nothing was added on top of it afterwards.
		return content.getChildAt(content.getChildCount() - 1);
	}

	// FileProvider keeps the storage roots of the first test in the process; each test has its own
	@SuppressWarnings("unchecked")
	public static void forgetSharedRoots() throws Exception
	{
		// Reads FileProvider's private static cache by reflection; if the library has no field of
		// that name, this fails with NoSuchFieldException. Once the cache is cleared, the next
		// lookup builds its roots from the current application.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<String, ?>) cache.get(null)).clear();
	}

	// a saved picture in the app's folder, copied from a shipped practice picture
	public static File savePicture(String name, long modified) throws Exception
	{
		File file = new File(AppUtil.getDownloadFolder(RuntimeEnvironment.getApplication(), true), name);
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("practice/01_rose/1.data"))
		{
			// REPLACE_EXISTING lets a test reuse a name; every saved picture has the rose
			// picture's bytes.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The time is set after the copy because writing the file would reset it; passing 0 gives
		// the epoch.
		file.setLastModified(modified);
		return file;
	}
}
