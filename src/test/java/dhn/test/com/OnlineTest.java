/*
 * Runs the how-to-draw and ideas screens against a local HTTP server built from content files on
 * disk, reached through the app's "server_url" preference. Tasks run inline and TestSupport's
 * reset runs before each test; each test serves a folder, opens a screen from the launcher and
 * waits for rows, toasts or dialogs. Failure checks point the preference at a missing path and
 * then stop the server, and any server still running is stopped after each test.
 */
package dhn.test.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dhn.tattoo.photo.R;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;
import dhn.test.android.util.AppUtil;
import dhn.test.com.photosuit.MainActivity;
import dhn.test.com.photosuit.MyApplication;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens that read the content server, served by its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineTest
{
	/**
	 * A fresh folder per test, removed afterwards, for content laid out by the test itself.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void runTasksInOrder() throws Exception
	{
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TestSupport.forgetSharedRoots();
	}

	@After
	public void stopServer()
	{
		// Null when the test served nothing or when failuresAreReported already stopped it.
		if (server != null)
			server.stop(0);
	}

	// starts the server's stand-in on a free port and points the app's server setting at it
	private void serve(File content) throws Exception
	{
		server = ContentServer.start(content, 0);
		AppUtil.saveStringPref(app, "server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	private <T extends Activity> T open(int button)
	{
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(button).performClick();
		return TestSupport.openNext(main);
	}

	// opens the ideas from the stand-in's content and waits for the first page and its loading row
	private Activity openIdeas() throws Exception
	{
		serve(new File("stubs/content"));
		Activity ideas = open(R.id.btn_ideas);
		RecyclerView grid = ideas.findViewById(R.id.rv_idea);
		// 21 rows: the first page of 20 ideas plus its loading row.
		TestSupport.waitFor(() -> grid.getChildCount() == 21);
		return ideas;
	}

	private static void scrollToBottom(Activity ideas)
	{
		NestedScrollView scroll = ideas.findViewById(R.id.nestedScrollView);
		// Scrolling past the end is clamped to the bottom.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
	}

	// scrolls the ideas to their bottom until the list holds that many rows
	private static void scrollUntil(Activity ideas, int count) throws Exception
	{
		RecyclerView grid = ideas.findViewById(R.id.rv_idea);
		TestSupport.waitFor(() ->
		{
			// Scrolled again on every check, since each new page lengthens the list and moves the
			// bottom further down.
			scrollToBottom(ideas);
			return grid.getChildCount() == count;
		});
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// an HTTP error, then a server that is gone: the screen stays, its progress goes and it says so
	private void failuresAreReported(int button) throws Exception
	{
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// First failure: the server answers, but the path under missing/ is not there.
		AppUtil.saveStringPref(app, "server_url", url + "missing/");
		failureIsReported(button);
		// Second failure: the server is gone and the normal URL is restored, so only the lost
		// connection differs; nulling the field keeps stopServer from stopping it again.
		server.stop(0);
		server = null;
		AppUtil.saveStringPref(app, "server_url", url);
		failureIsReported(button);
	}

	private void failureIsReported(int button) throws Exception
	{
		// Cleared so the toast checked is one raised by this screen.
		ShadowToast.reset();
		Activity screen = open(button);
		TestSupport.waitFor(() -> app.getString(R.string.no_service_available).equals(ShadowToast.getTextOfLatestToast()));
		// The progress indicator must be hidden and the screen left open after the failure.
		assertEquals(View.GONE, TestSupport.progress(screen).getVisibility());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void howToDrawShowsTheCategoriesAndStepsThroughOne() throws Exception
	{
		serve(new File("stubs/content"));
		Activity list = open(R.id.btn_how_to_draw);
		RecyclerView grid = list.findViewById(R.id.rv_idea);
		// Three categories, checked by name in list order.
		TestSupport.waitFor(() -> grid.getChildCount() == 3);
		assertEquals("Rose", text(grid.getChildAt(0), R.id.tvname));
		assertEquals("Tiny Cat", text(grid.getChildAt(1), R.id.tvname));
		assertEquals("Dragon", text(grid.getChildAt(2), R.id.tvname));
		// the thumbnail arrives from the server
		TestSupport.waitFor(() -> grid.getChildAt(2).findViewById(R.id.progressBar01).getVisibility() == View.GONE);

		grid.getChildAt(2).findViewById(R.id.frmImage01).performClick();
		Activity steps = TestSupport.openNext(list);
		TextView label = steps.findViewById(R.id.tv_pagenumber);
		// The chosen category has five steps, counted from 1.
		assertEquals("1/5", label.getText().toString());
		for (int step = 2; step <= 5; step++)
		{
			steps.findViewById(R.id.iv_next).performClick();
			assertEquals(step + "/5", label.getText().toString());
		}
		assertEquals(View.GONE, steps.findViewById(R.id.iv_next).getVisibility());
		steps.findViewById(R.id.iv_prev).performClick();
		assertEquals("4/5", label.getText().toString());
		steps.findViewById(R.id.iv_next).performClick();
		// After prev and next it is back on step 5, where the finish control closes the screen.
		steps.findViewById(R.id.iv_finish_next).performClick();
		assertTrue(steps.isFinishing());
	}

	@Test
	public void howToDrawWithoutNetworkShowsTheConnectionAlert()
	{
		// Null active network info counts as offline; no server is started, and only the alert's
		// title is checked.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open(R.id.btn_how_to_draw);
		assertEquals(app.getString(R.string.connection_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void howToDrawFailuresAreReported() throws Exception
	{
		serve(new File("stubs/content"));
		failuresAreReported(R.id.btn_how_to_draw);
	}

	@Test
	public void ideasLoadPageByPageAsTheListScrolls() throws Exception
	{
		// 20 pictures and the loading row, then 40 and the loading row, then all 45
		Activity ideas = openIdeas();
		// back at the bottom before the next page came, it is still asked for once
		scrollToBottom(ideas);
		ideas.findViewById(R.id.nestedScrollView).scrollTo(0, 0);
		scrollToBottom(ideas);
		// 41 rows: 40 ideas plus the loading row; 45 rows: all ideas, with no loading row left.
		scrollUntil(ideas, 41);
		scrollUntil(ideas, 45);
	}

	@Test
	public void ideasFailuresAreReported() throws Exception
	{
		Activity ideas = openIdeas();
		// offline at the bottom no page is asked for, and no progress is left on the screen
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved first and restored afterwards, so the failure checks below run online.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		scrollToBottom(ideas);
		assertEquals(View.GONE, TestSupport.progress(ideas).getVisibility());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		failuresAreReported(R.id.btn_ideas);
	}

	@Test
	public void nextReachesTheLastIdea() throws Exception
	{
		serve(new File("stubs/content"));
		Activity ideas = open(R.id.btn_ideas);
		RecyclerView grid = ideas.findViewById(R.id.rv_idea);
		scrollUntil(ideas, 45);
		// Row 43 is the 44th idea, so next shows the 45th, the last, and download writes idea_45.
		grid.getChildAt(43).findViewById(R.id.frmImage01).performClick();
		Activity detail = TestSupport.openNext(ideas);
		detail.findViewById(R.id.frm_next).performClick();
		detail.findViewById(R.id.frmDownload).performClick();
		TestSupport.waitFor(() -> new File(AppUtil.getDownloadedPath(app, "idea_45")).isFile());
	}

	@Test
	public void ideasStatusZeroAndThree() throws Exception
	{
		// The served folder holds an empty ideas folder: the empty-list image shows and no alert
		// is raised.
		File ideasFolder = folder.newFolder("ideas");
		serve(folder.getRoot());
		Activity ideas = open(R.id.btn_ideas);
		TestSupport.waitFor(() -> ideas.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// With a NO_SERVICE file added, a newly opened screen raises an alert with the no-service
		// message and also shows the empty-list image.
		new File(ideasFolder, "NO_SERVICE").createNewFile();
		Activity closed = open(R.id.btn_ideas);
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.no_service_available), shadowOf(alert).getMessage().toString());
		assertEquals(View.VISIBLE, closed.findViewById(R.id.imgNoMedia).getVisibility());
	}

	@Test
	public void oneIdeaMovesFetchesDownloadsDeletesAndShares() throws Exception
	{
		Activity ideas = openIdeas();
		RecyclerView grid = ideas.findViewById(R.id.rv_idea);
		// Row 18 is idea 19; three presses of next step through 20 and 21 to 22, past the 20
		// loaded, and the list grows to 40.
		grid.getChildAt(18).findViewById(R.id.frmImage01).performClick();
		Activity detail = TestSupport.openNext(ideas);
		View next = detail.findViewById(R.id.frm_next);
		View download = detail.findViewById(R.id.frmDownload);

		// past the loaded page the next one is fetched, once however often next is pressed
		next.performClick();
		next.performClick();
		next.performClick();
		TestSupport.waitFor(() -> ((MyApplication) app).getImageList().size() == 40);
		detail.findViewById(R.id.frm_previous).performClick();
		// Two presses back from 22 land on 20, whose download is checked by its file and the
		// toast.
		detail.findViewById(R.id.frm_previous).performClick();
		download.performClick();
		File twenty = new File(AppUtil.getDownloadedPath(app, "idea_20"));
		TestSupport.waitFor(twenty::isFile);
		assertEquals(app.getString(R.string.Downloaded_successfully), ShadowToast.getTextOfLatestToast());
		// One next moves to 21 for the second download.
		next.performClick();
		download.performClick();
		File twentyOne = new File(AppUtil.getDownloadedPath(app, "idea_21"));
		TestSupport.waitFor(twentyOne::isFile);

		// the gallery shows the downloads
		ideas.findViewById(R.id.ic_gallery).performClick();
		Activity gallery = TestSupport.openNext(ideas);
		// Two rows, one for each downloaded idea.
		TestSupport.waitFor(() -> ((RecyclerView) gallery.findViewById(R.id.rv_mywork)).getAdapter().getItemCount() == 2);

		// the same button deletes; share downloads again and hands the file on; set-as scans it
		download.performClick();
		// A second press on download deletes the file just downloaded.
		assertFalse(twentyOne.exists());
		detail.findViewById(R.id.frmShare).performClick();
		TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared stream's last segment is the idea's file name with .jpg.
		assertEquals("idea_21.jpg", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
		detail.findViewById(R.id.frmSetAsWallpaper).performClick();
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(twentyOne.getAbsolutePath()));
		// Still 40: none of these actions fetched a further page or replaced the list.
		assertEquals(40, ((MyApplication) app).getImageList().size());
	}
}
