/*
 * Starts the app through AppHost and turns each line of a call script into a host action, a page
 * callback or a reflective call on javaint or FragmentView. perform picks the action by the first
 * word and returns a reply or null; run prints the call, the reply or the failure, then show
 * prints the state of the page, video, dialog and activity. A failing line is printed and the
 * script goes on with the next one.
 */
package tv.tenet.box;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import tv.tenet.box.json.CategoriesList;
import tv.tenet.box.json.CategoryItem;
import tv.tenet.box.json.ChannelItem;

/**
 * The start: runs the app as the system would (1920x1080 landscape, robolectric.properties), waits for the
 * online timer to load the portal, then performs each line of the file named by -Dcalls on the running app
 * and prints what the app shows after it. README.md gives the command and the call format.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	AppHost host;

	@Test
	public void run() throws Exception {
		host = new AppHost();
		// Waits for the online timer's first tick, which loads the portal URL printed next.
		AppHost.tick();
		System.out.println("= portal " + AppHost.web().getLastLoadedUrl());
		// The whole file is read at once; a blank line splits to a single empty word and is
		// skipped like a line starting with #.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty() || words[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			try {
				// A call with a missing argument throws ArrayIndexOutOfBoundsException or
				// NumberFormatException, which lands in the general catch below.
				String reply = perform(words);
				if (reply != null) {
					System.out.println("= " + reply);
				}
			} catch (InvocationTargetException e) {
				// A reflective call wraps the method's own exception; its cause is printed
				// instead.
				System.out.println("! " + e.getCause());
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			// Runs after every line, also after a failure, so each call is followed by the state
			// it left.
			show();
		}
	}

	String perform(String[] words) throws Exception {
		switch (words[0]) {
		case "key":
			return "handled " + host.key(Integer.parseInt(words[1]));
		case "command":
			// Missing words become null, so "command play" sends null for the other three extras.
			host.command(word(words, 1), word(words, 2), word(words, 3), word(words, 4));
			return null;
		case "offline":
		case "online":
			host.network(words[0].equals("online"));
			// The tick lets the online timer see the new network state before show runs.
			AppHost.tick();
			return null;
		case "progress":
			AppHost.web().getWebChromeClient().onProgressChanged(FragmentView.wv, Integer.parseInt(words[1]));
			return null;
		case "error":
			// The failing URL is the page last loaded; the description is always "load error".
			AppHost.web().getWebViewClient().onReceivedError(FragmentView.wv, Integer.parseInt(words[1]),
					"load error", AppHost.web().getLastLoadedUrl());
			return null;
		case "prepared":
			host.prepared();
			return null;
		case "playerror":
			host.playerError(Integer.parseInt(words[1]));
			return null;
		case "rotate":
			// Any word other than port rotates to landscape; likewise any word other than pos
			// below clicks the negative button.
			host.rotate(words[1].equals("port") ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE);
			return null;
		case "dialog":
			host.click(words[1].equals("pos") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
			return null;
		case "category":
			// Builds categories named by words[2] onwards, each with no channels, and looks up
			// words[1]; "category news catarray_news x" ends in " of 2".
			List<CategoryItem> items = new ArrayList<CategoryItem>();
			for (int i = 2; i < words.length; i++) {
				items.add(new CategoryItem(words[i], new ArrayList<ChannelItem>()));
			}
			CategoriesList list = new CategoriesList(items);
			return list.getItem(words[1]) + " of " + list.getSize();
		}
		// a javaint method, else one of FragmentView, by its name and number of arguments
		for (Object target : new Object[] {host.javaint, host.fragment}) {
			for (Method method : target.getClass().getMethods()) {
				if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1) {
					Object[] args = new Object[words.length - 1];
					for (int i = 0; i < args.length; i++) {
						// Only int parameters are parsed; every other parameter gets the word as a
						// String, and invoke then fails with IllegalArgumentException for a type
						// that is neither.
						args[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
					}
					// One-element arrays let the lambda hand back its result and failure, since it
					// cannot assign local variables.
					Object[] result = new Object[1];
					Exception[] failure = new Exception[1];
					AppHost.page(() -> {
						try {
							result[0] = method.invoke(target, args);
						} catch (Exception e) {
							failure[0] = e;
						}
					});
					if (failure[0] != null) {
						throw failure[0];
					}
					// A void method gives no reply line; a null result prints as "null".
					return method.getReturnType() == void.class ? null : String.valueOf(result[0]);
				}
			}
		}
		return "no such call";
	}

	private static String word(String[] words, int i) {
		return i < words.length ? words[i] : null;
	}

	void show() {
		WebView wv = FragmentView.wv;
		ShadowWebView web = AppHost.web();
		ViewGroup.LayoutParams view = FragmentView.player.getLayoutParams();
		// The data part appears only after the app called loadData, as on a load error.
		System.out.println("  page " + web.getLastLoadedUrl()
				+ (web.getLastLoadData() != null ? " | data " + web.getLastLoadData().data : "")
				+ " | webview " + visible(wv) + " | progress bar " + visible(host.fragment.prBar));
		System.out.println("  video " + shadowOf(FragmentView.player).getVideoPath() + " playing " + FragmentView.player.isPlaying()
				+ " | box " + AppHost.videoBox()
				+ " | view " + view.width + "x" + view.height
				+ " | volume " + FragmentView.getVolume()
				+ (host.mediaPlayer != null ? " gain " + shadowOf(host.mediaPlayer).getLeftVolume()
						+ " player " + shadowOf(host.mediaPlayer).getState() : ""));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Drawable background = host.activity.findViewById(R.id.LinearLayout1).getBackground();
		// A dialog that was shown and then dismissed prints as none.
		System.out.println("  dialog " + (dialog != null && dialog.isShowing()
				? shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() : "none")
				+ " | toast " + ShadowToast.getTextOfLatestToast()
				+ " | background " + (background != null
						? host.activity.getResources().getResourceEntryName(shadowOf(background).getCreatedFromResId()) : "none")
				+ " | finishing " + host.activity.isFinishing());
	}

	private static String visible(View view) {
		// INVISIBLE and GONE both print as hidden.
		return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}
}
