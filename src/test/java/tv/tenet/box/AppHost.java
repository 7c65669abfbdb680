/*
 * Builds MainActivity through Robolectric's full start-up and then plays everything outside it:
 * the network, the WebView's clients, the video player's listeners, remote keys, broadcasting apps
 * and dialog clicks. The app's views are reached through static FragmentView fields, so helpers
 * that need no activity are static. Each action that posts work ends with idle(), so its effects
 * are visible when it returns. page(), await() and tick() add waiting for background threads and
 * the online timer before that idle.
 */
package tv.tenet.box;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a run: starts MainActivity as the system does, and plays the network,
 * the WebView's callbacks, the video device, the remote and other apps around it.
 */
class AppHost {
	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	final FragmentView fragment;
	final MyJavaInterface javaint;
	MediaPlayer mediaPlayer;

	AppHost() {
		// The flag is static and outlives earlier runs in the same JVM, so it is set back to true
		// before the new activity is built.
		FragmentView.neadRefresh = true;
		// setup() takes the activity through create, start and resume as the system would, so the
		// fragment and WebView exist when the constructor continues.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		fragment = (FragmentView) activity.getFragmentManager().findFragmentById(R.id.fragment_view);
		// The page's bridge object as the fragment registered it under the name javaint; the cast
		// fails if another type was added under that name.
		javaint = (MyJavaInterface) web().getJavascriptInterface("javaint");
	}

	static ShadowWebView web() {
		return shadowOf(FragmentView.wv);
	}

	/** The video container's width x height + left + top margin in screen pixels. */
	static String videoBox() {
		FrameLayout.LayoutParams box = (FrameLayout.LayoutParams) FragmentView.videoContainer.getLayoutParams();
		// For a 640x360 page box at 100,50 on the 1920x1080 screen this gives "960x540+150+75".
		return box.width + "x" + box.height + "+" + box.leftMargin + "+" + box.topMargin;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A call of the page: waits until the threads it starts have posted to the main thread, then runs that. */
	static void page(Runnable call) throws InterruptedException {
		// Snapshot of the live threads, so any thread absent from it afterwards was started by the
		// call.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		call.run();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				// Each new thread gets at most 2 s; one still running after that is not waited for
				// again, and what it posts later runs only on a later idle.
				thread.join(2000);
			}
		}
		idle();
	}

	/** Runs the main thread until done holds, waiting 13 s at most for the online timer (2 s, then every 10 s). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// 1300 steps of 10 ms give the 13 s limit; the loop stops early once done holds and does
		// not fail on timeout, so the caller must check the result.
		for (int i = 0; i < 1300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	/** Waits for the online timer's next tick and runs it. */
	static void tick() throws InterruptedException {
		// The main looper stays idle until another thread, such as the timer, posts to it; then
		// idle() runs what was posted, or after 13 s whatever is queued.
		for (int i = 0; i < 1300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		idle();
	}

	void network(boolean up) {
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		// Up is a connected Ethernet network; down leaves no active network at all, which is what
		// the app's online check sees.
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The video device reports the video ready, handing the app its media player, which keeps a real one's states. */
	void prepared() {
		// The video path the app gave the VideoView; its media info must be registered before the
		// shadow player accepts it as a data source.
		DataSource video = DataSource.toDataSource(shadowOf(FragmentView.player).getVideoPath());
		ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo());
		mediaPlayer = new MediaPlayer();
		shadowOf(mediaPlayer).doSetDataSource(video);
		shadowOf(mediaPlayer).setState(ShadowMediaPlayer.State.PREPARED);
		// EMULATE makes calls in a wrong state behave as on a device instead of being ignored.
		shadowOf(mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		shadowOf(FragmentView.player).getOnPreparedListener().onPrepared(mediaPlayer);
		idle();
	}

	void playerError(int what) {
		// mediaPlayer is null unless prepared() ran first; the extra code is always 0.
		shadowOf(FragmentView.player).getOnErrorListener().onError(mediaPlayer, what, 0);
		idle();
	}

	boolean key(int keyCode) {
		// Only a key-down is sent, no key-up; the result tells whether the activity handled it.
		return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	/** An app that holds the send permission sends a command. */
	void command(String command, String addArgument, String delta, String state) {
		// Granted before sending, so a receiver that requires this permission receives the
		// broadcast.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.SENDCOMMAND);
		activity.sendBroadcast(new Intent(MainActivity.COMMAND_ACTION).putExtra("box.tenet.tv.broadcast.Command", command)
				.putExtra("addArgument", addArgument).putExtra("delta", delta).putExtra("state", state));
		idle();
	}

	/** A click on a button of the dialog the app showed last. */
	void click(int button) {
		// Throws NullPointerException if the app has shown no dialog yet.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	void rotate(int orientation) {
		// A copy of the current configuration, so only the orientation differs.
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = orientation;
		controller.configurationChange(config);
	}

	void close() {
		// Pause, stop and destroy in lifecycle order; the app's online timer is expected to end
		// with destroy.
		controller.pause().stop().destroy();
	}
}
