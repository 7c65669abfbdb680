/*
 * Runs a WebView-based TV interface with a native video player layered behind it, plus the device
 * identification and connectivity checks it needs. Static senders such as play, pause, videobox,
 * setVolume and setscale turn each request into a command string and post it to one shared
 * Handler. That Handler parses the string and drives the player, its container layout and the
 * volume. Video boxes are given in a 1280x720 web space and scaled to the real screen through
 * player.multiX and player.multiY. A timer polls connectivity to load or reload the page.
 * onCreateView must run before any static sender or getMacAddress is called, because it assigns
 * handler, player, realSize, mSettings and ed.
 */
package tv.tenet.box;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.InvocationTargetException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.tenet.box.json.CategoriesList;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class FragmentView extends Fragment {
	// The poller calls loadUrl while this is true and reload afterwards; it is cleared only when a
	// poll finds the page already at 100% progress.
	boolean firstLoad = true;
	public static SharedPreferences mSettings;
	public static final String APP_PREFERENCES = "boxtenetsettings";
	static final String DIR_SD = "box.tenet.tv";
	static final String FILENAME_SD = "mac.tmp";
	// A shared editor used by writeMacToPreferences; it stays null until onCreateView opens the
	// preferences.
	public static SharedPreferences.Editor ed;

	// Holds the full physical display size in pixels; it is the target of the web-to-screen
	// scaling and the clamp limit in resizePlayer.
	static Point realSize, appUsableSize;
	
	// Set to true whenever a poll finds no network, so the next online poll loads the page again;
	// the timer and onProgressChanged clear it.
	static boolean neadRefresh = true;
	static boolean adsstart = false;
	static boolean adsstop = false;
	static boolean adsgoto = false;
	static boolean adsclick = false;
	static int showWindow = 0;
	static int connectconst = 0;
	static WebView wv;
	public String curURL;
	static MainActivity activity = null;
	// Captured in onPrepared, so it stays null until the first video is prepared; until then
	// setVolume only records the level.
	private static MediaPlayer mediaPlayer;

	static VideoViewScale player;

	static FrameLayout videoContainer;

	// Defines the page's coordinate space; videobox coordinates are read in it, e.g. on a
	// 1920x1080 screen both multipliers become 1.5.
	static int webWidth = 1280;
	static int webHeight = 720;

	// Holds the last requested video box in web coordinates; videofull, videobox and setscale
	// share it, and resizePlayer reads it.
	static int posx = 0;
	static int posy = 0;
	static int width = 0;
	static int height = 0;

	// Stores the gain (0 to 1) applied to both channels; onPrepared applies it again, so it
	// carries over to each new video.
	private static float volume = 1.0f;

	Context context;
	private int orientation;
	AlertDialog.Builder offlineDialog;
    // While this is true, isOnline returns false without checking the network, so the dialog is
    // not shown twice; only the dialog buttons reset it.
    boolean offlineDialogShown;
    public static String macFirst = "";
    
	// Returns an empty string when no MAC has been stored yet; it needs mSettings to be assigned.
	private static String loadMacFromPreferences() {
		macFirst = mSettings.getString("MAC", "");
		return macFirst;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		View v = inflater.inflate(R.layout.fragment_view, container, false);
		// Preferences are opened before getMacAddress because the lookup reads mSettings and the
		// write uses ed.
		mSettings = this.getActivity().getSharedPreferences(APP_PREFERENCES,
				Context.MODE_PRIVATE);
		ed = mSettings.edit();
		getMacAddress();

		wv = (WebView) v.findViewById(R.id.wv);
		// A transparent page background lets the video drawn in the container underneath show
		// through.
		wv.setBackgroundColor(0);
		videoContainer = (FrameLayout) v
				.findViewById(R.id.videoSurfaceContainer);
		player = (VideoViewScale) v.findViewById(R.id.vv);

		prBar = (ProgressBar) v.findViewById(R.id.prBar);

		// The WebView is kept on top with focus so key events reach the page while the video plays
		// beneath it.
		wv.bringToFront();
		wv.requestFocus();

		// Created on the main thread, so every command is processed there whichever thread posted
		// it; every message's obj must be a String.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				System.out.println("msg.obj:" + msg.obj);
				String tmpStr = (String) msg.obj;
				if (tmpStr.equals("start")) {
					
					player.start();
					
				} else if (tmpStr.equals("pause")) {
					
					player.pause();
					
				} else if (tmpStr.equals("videofull")) {

					// A fullscreen request passes real pixels, which resizePlayer then multiplies
					// again. On 1920x1080 the width becomes 2880, which is then clamped back to
					// 1920.
					width = realSize.x;
					height = realSize.y;
					posx = 0;
					posy = 0;
					resizePlayer();
					
				} else if (tmpStr.startsWith("videobox")) {
					
					// A ";" is prepended so index 0 is always empty and the loop starts at 1, and
					// "=|=" is accepted as an alternative separator. For example,
					// "videobox:posx=10;posy=20;width=640;height=360;" splits into "", "posx=10",
					// and so on. A non-numeric value throws NumberFormatException out of
					// handleMessage.
					String[] ArrayMessage = (";" + tmpStr
							.substring("videobox:".length())
							.replace("=|=", ";")).split("\\;");
					for (int i = 1; i < ArrayMessage.length; ++i) {
						String tmpStr2 = ArrayMessage[i].trim();
						if (tmpStr2.indexOf("posx=") != -1)
							posx = Integer.parseInt(tmpStr2
									.substring("posx=".length()));
						if (tmpStr2.indexOf("posy=") != -1)
							posy = Integer.parseInt(tmpStr2
									.substring("posy=".length()));
						if (tmpStr2.indexOf("width=") != -1)
							width = Integer.parseInt(tmpStr2
									.substring("width=".length()));
						if (tmpStr2.indexOf("height=") != -1)
							height = Integer.parseInt(tmpStr2
									.substring("height=".length()));
					}
					resizePlayer();
					
				} else if (tmpStr.startsWith("play ")) {
					
					if (tmpStr.indexOf("play ") != -1)
						videoUrl = tmpStr.substring("play ".length());
					
					System.out.println("FragmentView: play videoUrl: " + videoUrl);
					try {

						// The current stream is stopped before the new path is set.
						player.stopPlayback();

						player.setOnPreparedListener(null);
						
						// onPrepared keeps the MediaPlayer so later volume changes can reach it,
						// applies the stored volume, starts playback and raises the player.
						player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								System.out.println("msg.obj: mediaPlayer:" + mp);
								mediaPlayer = mp;
								mediaPlayer.setVolume(volume, volume);
								player.start();
								player.bringToFront();

							}
						});
						
						// Errors are reported to the page's androiderror with the error code.
						// Returning true marks the error as handled, so no completion callback
						// follows.
						player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								System.out.println("msg.obj: player.isPlaying():" + player.isPlaying());
								wv.loadUrl("javascript:androiderror(" + what + ")");
								return true;
							}
						});

						player.setVisibility(View.VISIBLE);
						player.setVideoPath(videoUrl);
						wv.requestFocus();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else if (tmpStr.startsWith("setVolume")) {
					
					String[] ArrayMessage = (";" + tmpStr
							.substring("setVolume:".length())
							.replace("=|=", ";")).split("\\;");
					// Defaults to 10 when the message carries no vol= key.
					int vol = 10;
					for (int i = 1; i < ArrayMessage.length; ++i) {
						String tmpStr2 = ArrayMessage[i].trim();
						if (tmpStr2.indexOf("vol=") != -1)
							vol = Integer.parseInt(tmpStr2.substring("vol=".length()));
					}
					// cal the log
					int maxVolume = 100;
					int volumeI = vol;
					// Maps 0..100 onto a logarithmic gain: 1 - ln(100-vol)/ln(100). For example,
					// vol=50 gives 1-0.849=0.151, vol=0 gives 0, and vol of 99 or more gives 1.0.
					volume = (float) (1 - ((maxVolume - volumeI > 0 ? Math.log(maxVolume - volumeI) : 0.0) / Math
							.log(maxVolume)));
					if (mediaPlayer != null) {
						mediaPlayer.setVolume(volume, volume);
					}
					
				} else if (tmpStr.startsWith("setscale")) {
					
					String[] ArrayMessage = (";" + tmpStr
							.substring("setscale:".length())
							.replace("=|=", ";")).split("\\;");
					// Defaults to FILL; values outside 0..4 leave the scale mode unchanged but
					// still trigger a resize.
					int scale = 0;
					for (int i = 1; i < ArrayMessage.length; ++i) {
						String tmpStr2 = ArrayMessage[i].trim();
						if (tmpStr2.indexOf("scale=") != -1)
							scale = Integer.parseInt(tmpStr2.substring("scale=".length()));
					}

					System.out.println("setscale: " + scale);
					if (scale == 0) {
						player.setStateSize(VideoViewScale.StateSize.FILL);
					} else if (scale == 1) {
						player.setStateSize(VideoViewScale.StateSize.ASPECT_4_3);
					} else if (scale == 2) {
						player.setStateSize(VideoViewScale.StateSize.ASPECT_16_9);
					} else if (scale == 3) {
						player.setStateSize(VideoViewScale.StateSize.LETTERBOX);
					} else if (scale == 4) {
						player.setStateSize(VideoViewScale.StateSize.PANSCAN);
					}
					resizePlayer();
				}
			}

		};

		prBar.setProgress(0);

		

		// Reports a screen view and a content-view event to the application's tracker each time
		// the view is created.
		Tracker t = ((TenetTVApplication) activity.getApplication())
				.getTracker(TenetTVApplication.TrackerName.APP_TRACKER);
		t.setScreenName("FragmentView");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		t.send(new HitBuilders.EventBuilder().setCategory("Action")
				.setAction("Просмотр контента fragment").build());

		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		// Caching is disabled and the history, form data and cache are cleared, so every start
		// fetches the page fresh.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		wv.clearHistory();
		wv.clearFormData();
		wv.clearCache(true);
		webSettings.setAllowFileAccess(true);

		// Exposes MyJavaInterface to page scripts under the name javaint.
		wv.addJavascriptInterface(new MyJavaInterface(), "javaint");
		wv.setNetworkAvailable(isConnected);

		curURL = getResources().getString(R.string.url_site_dev);

		context = getActivity();
		// The requested orientation is captured here so restoreOrientation can put it back after
		// page commands.
		orientation = ((Activity) context).getRequestedOrientation();
		realSize = getRealScreenSize(context);
		player.multiX = realSize.x * 1.0f / webWidth;
		player.multiY = realSize.y * 1.0f / webHeight;

		String title = getResources().getString(R.string.msgtitle);
		String message = getResources().getString(R.string.message);
		String button_pos_str = getResources().getString(R.string.postext);
		String button_neg_str = getResources().getString(R.string.negtext);

		offlineDialogShown = false;

		// Builds the dialog shown when a check finds no network. The positive button clears the
		// flag so the next poll checks again; the negative button shows a toast and finishes the
		// activity.
		offlineDialog = new AlertDialog.Builder(context);
		offlineDialog.setTitle(title); // заголовок
		offlineDialog.setMessage(message); // сообщение
		offlineDialog.setPositiveButton(button_pos_str,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						offlineDialogShown = false;
					}
				});
		offlineDialog.setNegativeButton(button_neg_str,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						String message = getResources().getString(R.string.negtoast);
						Toast.makeText(context, message, Toast.LENGTH_LONG)
								.show();
						offlineDialogShown = false;
						((Activity)context).finish();
					}
				});
		// Cannot be dismissed by Back, so offlineDialogShown is only reset through the buttons.
		offlineDialog.setCancelable(false);

		// Timer tasks run on a background thread, so each poll is posted to this main-thread
		// Handler before it touches any views.
		final Handler handlerOnline = new Handler();
		tOnline = new Timer();
		// First runs after 2 s and then every 10 s. When online with neadRefresh set, it shows the
		// progress bar and starts a load if progress is below 100; otherwise it reveals the page.
		// neadRefresh is then cleared, so a load is attempted once after each offline-to-online
		// change.
		tOnline.schedule(new TimerTask() {

			@Override
			public void run() {
				handlerOnline.post(new Runnable() {
					public void run() {
						if (isOnline()) {
							if (neadRefresh && wv != null) {
								prBar.setVisibility(View.VISIBLE);
								wv.setVisibility(View.INVISIBLE);
								if (prBar.getProgress() < 100) {
									prBar.setVisibility(View.VISIBLE);
									wv.setVisibility(View.INVISIBLE);
									if (firstLoad) {
										wv.loadUrl(curURL);
									} else {
										wv.reload();
									}
								} else {
									wv.setVisibility(View.VISIBLE);
									getView().setVisibility(View.VISIBLE);
									prBar.setVisibility(View.INVISIBLE);
									neadRefresh = false;
									firstLoad = false;
								}

							}
							neadRefresh = false;
						} else {
							neadRefresh = true;
						}
					}
				});
			}

		}, 2000, 10000);

		// Remote WebView debugging is switched on only when the app is built debuggable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		wv.setWebChromeClient(new WebChromeClient() {
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
			}

			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return super.onConsoleMessage(consoleMessage);
			}

			// Progress is tracked only while isOnline passes, and that check can itself show the
			// offline dialog. Reaching 100 reveals the page and hides the bar.
			public void onProgressChanged(WebView view, int progress) {
				if (isOnline()) {
					prBar.setProgress(progress);
					if (progress >= 100) {
						wv.setVisibility(View.VISIBLE);
						getView().setVisibility(View.VISIBLE);
						prBar.setVisibility(View.INVISIBLE);
						neadRefresh = false;
					}
				}
			}
		});

		// A failed load is replaced by a plain page showing the error code.
		wv.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.stopLoading();
				view.loadData("Error loading page, errorCode:" + errorCode,
						"text/html", "utf-8");
			}
		});

		WifiManager wifiManager = (WifiManager) activity
				.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifiManager.getConnectionInfo().getMacAddress();
		getPseudoID();

		wv.bringToFront();
		wv.requestFocus();

		return v;
	}

	ProgressBar prBar;
	Timer tOnline;
	String videoUrl;
	String fromJavascript;

	// Converts the web-space box to screen pixels, clamps its size to the screen and positions the
	// container with top/left margins. For example, on 1920x1080 a box of 640x360 at (100,50)
	// becomes 960x540 at (150,75). Margins are not clamped, so the box can extend past the screen
	// edge.
	public void resizePlayer() {
		System.out.println("1 resizePlayer "
				+ " width: " + width
				+ " height: " + height
				+ " posx: " + posx
				+ " posy: " + posy
				+ " player.multiX: " + player.multiX
				+ " player.multiY: " + player.multiY
				);
		// The multipliers are recomputed from realSize on every resize.
		refreshMulti();
		int maxX = (int) (width * player.multiX);
		int maxY = (int) (height * player.multiY);

		if (maxX > realSize.x) {
			maxX = realSize.x;
		}

		if (maxY > realSize.y) {
			maxY = realSize.y;
		}

		player.setDimensions(maxX, maxY);

		FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
				maxX, maxY);
		containerLayoutParams.setMargins((int) (posx * player.multiX),
				(int) (posy * player.multiY), 0, 0);
		videoContainer.setLayoutParams(containerLayoutParams);
		videoContainer.invalidate();
		videoContainer.setVisibility(View.VISIBLE);

		player.setVisibility(View.VISIBLE);
		player.changeSize();

		if (wv != null) {
			wv.bringToFront();
			wv.requestFocus();
		}

		System.out.println("2 resizePlayer " + " width: " + width + " height: "
				+ height + " posx: " + posx + " posy: " + posy
				+ " player.multiX: " + player.multiX + " player.multiY: "
				+ player.multiY);
	}

	// Stays null until onCreateView assigns it; every static sender dereferences it, so calling
	// one earlier throws NullPointerException.
	private static Handler handler;

	// Sleeps one second and then stops, prepares and starts mediaPlayer, up to five times on the
	// calling thread. Any exception, including a still-null mediaPlayer, ends the loop at once.
	public void restart() {
		int u = 1;
		while (true) {
			if (u > 5) {
				break;
			}
			try {
				Thread.sleep(1000);
				mediaPlayer.stop();
				mediaPlayer.prepare();
				mediaPlayer.start();
				u++;
			} catch (Exception ec) {
				break;
			}
		}
	}

	public static void refreshMulti() {
		player.multiX = realSize.x * 1.0f / webWidth;
		player.multiY = realSize.y * 1.0f / webHeight;
	}

	// Builds "35" followed by 13 digits, each the last decimal digit of a Build field's length.
	// For example, a BOARD value of length 17 contributes 7, giving a 15-character string.
	public static String getPseudoID() {
		String sname = "";
		sname += "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
				+ (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
				+ (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
				+ (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10);
		return sname;
	}

	// Returns the hardware address of the interface named wlan0, compared case-insensitively. Each
	// byte becomes two uppercase hex digits joined by colons; %02X treats bytes as unsigned, so -1
	// prints as FF. It returns "" when the interface is absent, has no address, or any exception
	// occurs.
	public static String getWifiMacAddress() {
	    try {
	        String interfaceName = "wlan0";
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            if (!intf.getName().equalsIgnoreCase(interfaceName)){
	            	continue;
	            }

	            byte[] mac = intf.getHardwareAddress();
	            if (mac==null){
	            	return "";
	            }

	            StringBuilder buf = new StringBuilder();
	            for (byte aMac : mac) {
	                buf.append(String.format("%02X:",aMac));
	            }
	            if (buf.length()>0) {
	            	buf.deleteCharAt(buf.length()-1);
	            }
	            return buf.toString();
	        }
	    } catch (Exception ex) {
	    } // for now eat exceptions
	    return "";
	}

	// Follows the same lookup and formatting as getWifiMacAddress, for the interface named eth1.
	public static String getEth1MacAddress() {
	    try {
	        String interfaceName = "eth1";
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            if (!intf.getName().equalsIgnoreCase(interfaceName)){
	            	continue;
	            }

	            byte[] mac = intf.getHardwareAddress();
	            if (mac==null){
	            	return "";
	            }

	            StringBuilder buf = new StringBuilder();
	            for (byte aMac : mac) {
	                buf.append(String.format("%02X:",aMac));
	            }
	            if (buf.length()>0) {
	            	buf.deleteCharAt(buf.length()-1);
	            }
	            return buf.toString();
	        }
	    } catch (Exception ex) {
	    } // for now eat exceptions
	    return "";
	}

	// Follows the same lookup and formatting as getWifiMacAddress, for the interface named eth0.
	public static String getEth0MacAddress() {
	    try {
	        String interfaceName = "eth0";
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            if (!intf.getName().equalsIgnoreCase(interfaceName)){
	            	continue;
	            }

	            byte[] mac = intf.getHardwareAddress();
	            if (mac==null){
	            	return "";
	            }

	            StringBuilder buf = new StringBuilder();
	            for (byte aMac : mac) {
	                buf.append(String.format("%02X:",aMac));
	            }
	            if (buf.length()>0) {
	            	buf.deleteCharAt(buf.length()-1);
	            }
	            return buf.toString();
	        }
	    } catch (Exception ex) {
	    } // for now eat exceptions
	    return "";
	}

	// Delegates to getMacAddress, so it returns the cached or preferred address rather than
	// specifically an Ethernet one.
	public static String getEthMacAddress() {
		return getMacAddress();
	}


	// Uses the stored MAC if one exists. Otherwise it takes the first non-empty address in the
	// order eth0, eth1, wlan0 and stores it. An empty result is not stored, so the interface scan
	// repeats on the next call.
	public static String getMacAddress() {
			String macAddress = loadMacFromPreferences();
			if (macAddress.equals("")) {
				String eth0MacAddress = FragmentView.getEth0MacAddress();
				String eth1MacAddress = FragmentView.getEth1MacAddress();
				String wifiMacAddress = FragmentView.getWifiMacAddress();

				String mac = ""; 
				if (!eth0MacAddress.equals("")) {
					mac = eth0MacAddress;
				} else if (!eth1MacAddress.equals("")) {
					mac = eth1MacAddress;
				} else if (!wifiMacAddress.equals("")) {
					mac = wifiMacAddress;
				}

				if (!mac.equals("")) {
					writeMacToPreferences(mac);
				}
				macAddress = mac;
			}
			
		return macAddress;
	}

	private static void writeMacToPreferences(String mac) {
		// apply commits asynchronously, but macFirst is not updated here, so it changes only on
		// the next load.
		ed.putString("MAC", mac);
		ed.apply();
	}
	@Override
	public void onPause() {
		if (wv != null) {
			wv.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (wv != null) {
			wv.onResume();
		}
	}

	// Canceling the timer stops further polls. Nulling the static wv makes the null-checked paths
	// skip the WebView, while emptyAds, closeWindow and sendCommand still need a live view.
	@Override
	public void onDestroy() {
		if (tOnline != null) {
			tOnline.cancel();
		}
		if (wv != null) {
			wv.destroy();
			wv = null;
		}
		super.onDestroy();
	}

	// Saves the WebView's back/forward state into the bundle before the fragment's own state.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (wv != null) {
			wv.saveState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	private boolean isConnected = true;


	// Returns true only when no offline dialog is showing, the fragment is attached and the active
	// network is connected. A failed check shows the dialog and sets the flag as a side effect.
	public boolean isOnline() {
		if (!offlineDialogShown) {
			if (getActivity() != null) {
				ConnectivityManager cm = (ConnectivityManager) getActivity()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo nInfo = cm.getActiveNetworkInfo();
				if (nInfo != null && nInfo.isConnected()) {
					return true;
				} else {
					offlineDialog.show();
					offlineDialogShown = true;
					return false;
				}
			} else {
				return false;
			}

		}
		return false;

	}
	// Reapplies the orientation captured in onCreateView; context must already be assigned.
	public void restoreOrientation() {
		((Activity) context).setRequestedOrientation(orientation);
	}

	public boolean isAdsgoto() {
		return adsgoto;
	}

	public void clearAdsgoto() {
		adsgoto = false;
	}

	public boolean isAdsclick() {
		return adsclick;
	}

	public void clearAdsclick() {
		adsclick = false;
	}

	// Tells the page to stop ads through stopads, then restores orientation.
	public void emptyAds() {
		wv.loadUrl("javascript:stopads()");
		restoreOrientation();
	}

	public void closeWindow() {
		wv.loadUrl("javascript:closeWindowForApp()");
		restoreOrientation();
	}

	public void sendCommand(String command, String addArgument, String delta,
			String state) {
		String jsCommand = "javascript:bridgeApp('" + escapeJsString(command) + "','"
				+ escapeJsString(addArgument) + "','" + escapeJsString(delta) + "','"
				+ escapeJsString(state) + "')";
		wv.loadUrl(jsCommand);
		restoreOrientation();

	}

	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '%' || c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public int getShowWindow() {
		return showWindow;
	}

	public int getConnectconst() {
		return connectconst;
	}

	static CategoriesList listCategories;

	// The Handler takes everything after the first "play " as the URL, so spaces inside the URL
	// are kept.
	public static void play(String url) {
		Message msg = new Message();
		msg.obj = "play " + url;
		handler.sendMessage(msg);
	}

	public static void pause() {
		Message msg = new Message();
		msg.obj = "pause";
		handler.sendMessage(msg);
	}

	public static void start() {
		Message msg = new Message();
		msg.obj = "start";
		handler.sendMessage(msg);
	}

	// Builds the same key=value;... form the Handler parses; the values are in web coordinates,
	// not screen pixels.
	public static void videobox(int x, int y, int w, int h) {
		Message msg = new Message();
		msg.obj = "videobox:posx=" + x + ";posy=" + y + ";width=" + w
				+ ";height=" + h + ";";
		handler.sendMessage(msg);
	}

	public static void videofull() {
		Message msg = new Message();
		msg.obj = "videofull";
		handler.sendMessage(msg);
	}
	// Reports the gain times 100, not the level passed in. After setVolume(50) it returns 15, and
	// only once the Handler has processed the message.
	public static int getVolume() {
		return (int) (volume * 100);
	}

	public static void setVolume(int vol) {
		Message msg = new Message();
		msg.obj = "setVolume:vol=" + vol;
		handler.sendMessage(msg);
	}

	// Gives the full display including system bars: through getRealSize on API 17+, and by
	// reflection on getRawWidth/getRawHeight on API 14–16. On older versions, or if reflection
	// fails, it returns 0x0, and the scale multipliers then become 0.
	public static Point getRealScreenSize(Context c) {
	    WindowManager wm = (WindowManager)
	            c.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	        display.getRealSize(size);
	    else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	        try {
	            size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
	            size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
	        } catch (IllegalAccessException e) {}
	        catch (InvocationTargetException e) {}
	        catch (NoSuchMethodException e) {}
	    return size;
	}

	// Returns the size reported by getSize, which leaves out system decoration areas, unlike
	// getRealScreenSize.
	public static Point getAppUsableScreenSize(Context c) {
	    WindowManager wm = (WindowManager)
	            c.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    return size;
	}

	// The scale values map as 0 FILL, 1 4:3, 2 16:9, 3 LETTERBOX and 4 PANSCAN; any other value
	// only triggers a resize.
	public static void setscale(int scale) {
		Message msg = new Message();
		msg.obj = "setscale:scale=" + scale;
		handler.sendMessage(msg);
	}
}
