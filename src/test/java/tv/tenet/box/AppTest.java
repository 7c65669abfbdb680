package tv.tenet.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tenet.box.AppHost.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app as the system starts it, driven by the page, the remote and other apps. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	AppHost host;
	String startOutput;

	@Before
	public void start() {
		startOutput = printed(() -> host = new AppHost());
	}

	@After
	public void close() {
		if (host != null) {
			host.close();
		}
	}

	@Test
	public void startShowsThePortalFragmentAndReportsToAnalytics() {
		assertTrue(host.activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertSame(host.activity.findViewById(R.id.LinearLayout1), host.fragment.getView().getParent());
		assertNotNull(host.javaint);
		assertTrue(startOutput.contains("screen=Portal {type=screenview}"));
		assertTrue(startOutput.contains("screen=FragmentView {type=event, category=Action"));
		assertTrue(startOutput.contains("GoogleAnalytics: start MainActivity"));

		String stopOutput = printed(() -> host.close());
		host = null;
		assertTrue(stopOutput.contains("GoogleAnalytics: stop MainActivity"));
	}

	@Test
	public void onlineTimerLoadsThePortalShowsItWhenLoadedAndReportsLoadErrors() throws Exception {
		String url = host.activity.getString(R.string.url_site_dev);
		AppHost.await(() -> url.equals(web().getLastLoadedUrl()));
		assertEquals(url, web().getLastLoadedUrl());
		assertEquals(View.INVISIBLE, FragmentView.wv.getVisibility());

		web().getWebChromeClient().onProgressChanged(FragmentView.wv, 60);
		assertEquals(View.VISIBLE, host.fragment.prBar.getVisibility());
		assertEquals(View.INVISIBLE, FragmentView.wv.getVisibility());

		// the page plays a video while it still loads, then the network drops and comes back
		AppHost.page(() -> host.javaint.play("http://localhost:8080/live.m3u8"));
		host.network(false);
		AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		host.click(DialogInterface.BUTTON_POSITIVE);
		host.network(true);
		AppHost.tick();
		assertEquals("the portal loads again", url, web().getLastLoadedUrl());

		web().getWebChromeClient().onProgressChanged(FragmentView.wv, 100);
		assertEquals(View.INVISIBLE, host.fragment.prBar.getVisibility());
		assertEquals(View.VISIBLE, FragmentView.wv.getVisibility());

		web().getWebViewClient().onReceivedError(FragmentView.wv, -2, "host lookup", url);
		assertEquals("Error loading page, errorCode:-2", web().getLastLoadData().data);

		host.close();
		host = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				thread.join(2000);
				assertFalse("the online timer ends with the app", thread.isAlive());
			}
		}
	}

	@Test
	public void offlineWarningShowsOnceWaitClosesItExitClosesTheApp() throws Exception {
		host.network(false);
		AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(host.activity.getString(R.string.msgtitle), shadowOf(dialog).getTitle());
		assertEquals(host.activity.getString(R.string.message), shadowOf(dialog).getMessage());
		assertFalse(host.fragment.isOnline());
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		host.click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertFalse(host.activity.isFinishing());

		assertFalse(host.fragment.isOnline());
		host.click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(host.activity.getString(R.string.negtoast), ShadowToast.getTextOfLatestToast());
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void deviceIdentity() throws Exception {
		SharedPreferences settings = host.activity.getSharedPreferences(FragmentView.APP_PREFERENCES, Context.MODE_PRIVATE);
		settings.edit().putString("MAC", "00:11:22:33:44:55").commit();
		assertEquals("00:11:22:33:44:55", host.javaint.getEthMac());

		settings.edit().remove("MAC").commit();
		String first = Stream.of(FragmentView.getEth0MacAddress(), FragmentView.getEth1MacAddress(),
				FragmentView.getWifiMacAddress()).filter(mac -> !mac.isEmpty()).findFirst().orElse("");
		assertEquals(first, host.javaint.getEthMac());
		assertEquals(first, settings.getString("MAC", ""));

		assertEquals("1.0", host.javaint.getVersion());
		assertTrue(FragmentView.getPseudoID().matches("35\\d{13}"));
	}

	@Test
	public void appControl() {
		host.javaint.setConnectConst(3);
		assertEquals(3, host.fragment.getConnectconst());

		host.fragment.prBar.bringToFront();
		host.javaint.appswitch();
		assertWebViewInFront();
		assertNull(web().getLastLoadedUrl());

		host.javaint.finish();
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void remoteBackMenuHomeGoToThePageOtherKeysToTheWebView() {
		for (int keyCode : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_HOME}) {
			assertTrue(host.key(keyCode));
			assertEquals("javascript:androidevent('" + keyCode + "')", web().getLastLoadedUrl());
		}
		host.fragment.prBar.bringToFront();
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("javascript:androidevent('3')", web().getLastLoadedUrl());
		assertWebViewInFront();
	}

	@Test
	public void commandBroadcastReachesThePageWithEachArgumentEscaped() {
		host.command("vol'up\"", "a\\b<c>", "50%\n\t", "\u2028\u2029 ok");
		assertEquals("javascript:bridgeApp('vol\\u0027up\\u0022','a\\u005cb\\u003cc\\u003e','50\\u0025\\u000a\\u0009','\\u2028\\u2029 ok')",
				web().getLastLoadedUrl());

		String loaded = web().getLastLoadedUrl();
		shadowOf(host.activity.getApplication()).denyPermissions(Manifest.permission.SENDCOMMAND);
		host.activity.sendBroadcast(new Intent(MainActivity.COMMAND_ACTION).putExtra("box.tenet.tv.broadcast.Command", "play"));
		AppHost.idle();
		assertEquals("an app without the send permission", loaded, web().getLastLoadedUrl());
	}

	@Test
	public void orientationSetsTheBackground() {
		View layout = host.activity.findViewById(R.id.LinearLayout1);
		host.rotate(Configuration.ORIENTATION_PORTRAIT);
		assertEquals(R.drawable.tenet_p, shadowOf(layout.getBackground()).getCreatedFromResId());
		host.rotate(Configuration.ORIENTATION_LANDSCAPE);
		assertEquals(R.drawable.tenet_l, shadowOf(layout.getBackground()).getCreatedFromResId());
	}

	@Test
	public void pageWindowCallsReachThePageAndRestoreTheOrientation() {
		int orientation = host.activity.getRequestedOrientation();
		host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		host.fragment.emptyAds();
		assertEquals("javascript:stopads()", web().getLastLoadedUrl());
		assertEquals(orientation, host.activity.getRequestedOrientation());

		host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		host.fragment.closeWindow();
		assertEquals("javascript:closeWindowForApp()", web().getLastLoadedUrl());
		assertEquals(orientation, host.activity.getRequestedOrientation());
	}

	/** What the app prints while run runs: the Analytics stand-in prints each hit and report. */
	private static String printed(Runnable run) {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return captured.toString();
	}

	private static void assertWebViewInFront() {
		ViewGroup parent = (ViewGroup) FragmentView.wv.getParent();
		assertSame(FragmentView.wv, parent.getChildAt(parent.getChildCount() - 1));
	}
}
