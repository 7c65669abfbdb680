/*
 * Drives the video through the same javaint calls the page makes and checks the player, its
 * container and volume after each, with page() waiting for the app's threads. The screen is
 * Robolectric's 1920x1080, so page coordinates are expected to grow by 1.5 on screen.
 */
package tv.tenet.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tenet.box.AppHost.page;

import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The video player, its window, scale modes and volume as the page drives them through javaint. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	static final String URL = "http://localhost:8080/live.m3u8";
	AppHost host;
	MyJavaInterface javaint;

	@Before
	public void start() {
		host = new AppHost();
		javaint = host.javaint;
	}

	@After
	public void close() {
		host.close();
	}

	@Test
	public void playPauseStartSeekPlayerErrorAndRestart() throws Exception {
		// An earlier video is played and prepared first, so the second play must replace a source
		// that is already running.
		page(() -> javaint.play("http://localhost:8080/old.m3u8"));
		host.prepared();
		page(() -> javaint.play(URL));
		assertEquals(URL, shadowOf(FragmentView.player).getVideoPath());
		// Playing starts only once the player reports prepared, not on play itself.
		assertFalse(javaint.isPlaying());
		host.prepared();
		assertTrue(javaint.isPlaying());

		page(() -> javaint.pause());
		assertFalse(javaint.isPlaying());
		page(() -> javaint.start());
		assertTrue(javaint.isPlaying());
		page(() -> javaint.setpos(30));
		// setpos takes seconds; 30 becomes 30000 ms on the player.
		assertEquals(30000, FragmentView.player.getCurrentPosition());

		host.playerError(100);
		assertEquals("javascript:androiderror(100)", AppHost.web().getLastLoadedUrl());

		// restart works on the media player handed over by the last prepared(), which must end up
		// started again.
		host.fragment.restart();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(host.mediaPlayer).getState());
	}

	@Test
	public void videoboxMapsThePageToTheScreenAndClampsVideofullFills() throws Exception {
		page(() -> javaint.videobox(100, 50, 640, 360));
		// Each page value times 1.5: 640x360 at 100,50 becomes 960x540 at 150,75.
		assertBox(960, 540, 150, 75);
		page(() -> javaint.videofull());
		assertBox(1920, 1080, 0, 0);
		page(() -> javaint.videobox(10, 20, 2000, 1000));
		// The 2000x1000 box would be 3000x1500 on screen and is cut to the screen size, while the
		// margins are still scaled to 15,30.
		assertBox(1920, 1080, 15, 30);
	}

	@Test
	public void setscaleFitsEachModeInTheBox() throws Exception {
		// page box width and height, scale, then the video view's width and height on the 1920x1080 screen
		int[][] cases = {
			{1280, 400, 0, 1920, 600},
			{1280, 720, 1, 1440, 1080},
			{600, 500, 1, 900, 675},
			{400, 500, 1, 600, 450},
			{1280, 400, 2, 1066, 600},
			{600, 500, 2, 900, 506},
			{1280, 400, 3, 1920, 600},
			{600, 500, 3, 900, 675},
			{1280, 400, 4, 1920, 600},
			{600, 500, 4, 810, 750},
			{600, 500, 9, 810, 750},
		};
		for (int[] c : cases) {
			page(() -> javaint.videobox(0, 0, c[0], c[1]));
			page(() -> javaint.setscale(c[2]));
			ViewGroup.LayoutParams view = FragmentView.player.getLayoutParams();
			String box = c[0] + "x" + c[1] + " scale " + c[2];
			// The tolerance of 1 covers rounding in the app's size arithmetic.
			assertEquals(box, c[3], view.width, 1);
			assertEquals(box, c[4], view.height, 1);
		}
	}

	@Test
	public void volumeFollowsTheLogCurveAndReachesThePlayer() throws Exception {
		page(() -> javaint.SetVolume(0));
		assertEquals(0, javaint.getVolume());
		page(() -> javaint.SetVolume(100));
		assertEquals(100, javaint.getVolume());
		page(() -> javaint.SetVolume(40));
		// 0 and 100 read back unchanged but 40 reads back as 11, so the stored level follows the
		// curve, not the input.
		assertEquals(11, javaint.getVolume());

		page(() -> javaint.play(URL));
		host.prepared();
		// The level set before play reaches the player only when it is prepared, as a gain of
		// about 0.11 for level 11.
		assertEquals(0.1109f, shadowOf(host.mediaPlayer).getLeftVolume(), 0.0001f);
		page(() -> javaint.SetVolume(100));
		assertEquals(1f, shadowOf(host.mediaPlayer).getLeftVolume(), 0f);
	}

	private static void assertBox(int width, int height, int left, int top) {
		assertEquals(width + "x" + height + "+" + left + "+" + top, AppHost.videoBox());
	}
}
