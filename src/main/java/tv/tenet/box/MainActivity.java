/*
 * Runs the app as a full-screen activity whose layout holds a FragmentView, and sends the portal
 * page's input through that fragment's static WebView. In onCreate it reports a screen view and an
 * event to Google Analytics, inflates the layout and registers a receiver for permission-guarded
 * command broadcasts. The receiver hands each command's extras to the fragment. Home, Back and
 * Menu presses go to the page's androidevent script, and other keys go to the WebView. The
 * receiver is registered once in onCreate and unregistered once in onDestroy, so each activity
 * instance keeps exactly one registration for its lifetime.
 */
package tv.tenet.box;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;


public class MainActivity extends Activity {
	AlertDialog.Builder ad;
	Point sizeA;
	Point sizeR;
	Context context;
	boolean neadRefresh = true;
	/** Intent action used for command broadcasts */
	public static final String COMMAND_ACTION = "box.tenet.tv.action.SENDCOMMAND";

	/** The BroadcastReceiver that listens for commands */
	private CommandBroadcastReceiver mCommandBroadcastReceiver = new CommandBroadcastReceiver();
	/** Register the BroadcastReceiver */
	public void registerBroadcastReceiver(View view) {	
		// Only senders holding the SENDCOMMAND permission get their COMMAND_ACTION broadcasts
		// delivered here, and the null scheduler means onReceive runs on the main thread; the View
		// argument is ignored, so callers pass null.
		registerReceiver(mCommandBroadcastReceiver,new IntentFilter(MainActivity.COMMAND_ACTION), Manifest.permission.SENDCOMMAND, null);	
	}
	/** UnRegister the BroadcastReceiver */
	public void unregisterBroadcastReceiver(View view) {
		unregisterReceiver(mCommandBroadcastReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView below, or Android throws when the
		// window is set up.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		sizeA = FragmentView.getAppUsableScreenSize(this);
		sizeR = FragmentView.getRealScreenSize(this);
		getWindow().getAttributes();

		// The same tracker sends both hits, first the screen view and then the event, each built
		// fresh with its own builder.
		Tracker t = ((TenetTVApplication) getApplication()).getTracker(TenetTVApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Portal");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		t.send(new HitBuilders.EventBuilder()
		.setCategory("Action")
		.setAction("Движение по порталу")
		.build());		

		setContentView(R.layout.activity_main_fr_dev);
		LinearLayout layout1 = (LinearLayout)findViewById(R.id.LinearLayout1);
		layout1.setMinimumWidth(layout1.getMeasuredWidth());
		// Registering only after setContentView means the fragment that onReceive looks up by id
		// has already been inflated when the first broadcast arrives.
		registerBroadcastReceiver(null);
		context = this;

		mDecorView = getWindow().getDecorView();
		mDecorView.setOnSystemUiVisibilityChangeListener
		(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
			}
		});	
	}
	/**
	 * For example, if the framework resource config_showNavigationBar exists, its value decides;
	 * if it is missing and the device has neither a permanent menu key nor a Back key, the result
	 * is true.
	 */
	boolean hasNavBar (Context context) {
		boolean ret = false;

		// Below API 14 the method always returns false without checking anything.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) //14
		{
			Resources resources = context.getResources();
			// getIdentifier returns 0 when the resource does not exist, which sends control to the
			// hardware-key check.
			int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
			if (id > 0) {
				ret = resources.getBoolean(id);
			} else {    // Check for keys
				boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
				boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
				if (!hasMenuKey && !hasBackKey) {
					// No hardware menu or back key, so a navigation bar is assumed
					ret = true;
				}
			}
		}
		return ret;
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The flags are applied again on every focus gain because the system can show the bars
		// again, for example after a dialog takes focus; with sticky immersive mode a swipe
		// reveals the bars only for a moment.
		if (hasFocus) {
			// Hide the system bars in sticky immersive mode
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			linearLayout1.setBackgroundResource(R.drawable.tenet_l);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			linearLayout1.setBackgroundResource(R.drawable.tenet_p);
		}
	}	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A static field shared with FragmentView; it stays null until the fragment sets it, and
		// while it is null keys get the default activity handling.
		WebView wv = FragmentView.wv;
		boolean retVal;
		if(wv!=null)
		{
			wv.bringToFront();
			wv.requestFocus();

			if (wv!=null)
			{
				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_MENU:
					// Forward these keys to the portal page
					String javascript = "javascript:androidevent('" + keyCode + "')";
					wv.loadUrl(javascript);
					retVal = true;
					break;				
				default:
					// All other keys go to the WebView, and its result decides whether the key
					// counts as handled.
					retVal = wv.onKeyDown(keyCode, event);
					break;
				}
			}
			else
			{
				retVal = false;
			}
		}
		else
		{
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}

	/**
	 * An inner, non-static class, so onReceive can reach the enclosing activity's fragment
	 * manager.
	 */
	public class CommandBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any missing extra comes back as null and is passed on unchanged to sendCommand.
			String command = intent.getStringExtra("box.tenet.tv.broadcast.Command");
			String addArgument = intent.getStringExtra("addArgument");
			String delta = intent.getStringExtra("delta");
			String state = intent.getStringExtra("state");
			FragmentView fm = (FragmentView) getFragmentManager().findFragmentById(R.id.fragment_view);
			fm.sendCommand(command, addArgument, delta, state);
		}
	}

	private View mDecorView;
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so that Analytics sees visible sessions.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);//Добавление Google Analytics
		// The WebView is raised and focused again on every start so that key events reach it after
		// the app returns to the foreground.
		FragmentView.wv.bringToFront();
		FragmentView.wv.requestFocus();
	}
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);//Конец Google Analytics		
	}
	@Override 
	protected  void onDestroy(){
		// Unregistered before super.onDestroy, which matches the single registration made in
		// onCreate.
		unregisterBroadcastReceiver(null);
		super.onDestroy();
	}

}
