/*
 * Exposes native calls to the portal page's JavaScript through the WebView bridge. Getters and
 * volume, exit and configuration calls run on the calling bridge thread and return directly.
 * Playback and layout commands each start their own new thread and return at once. As a result,
 * two such commands issued quickly, such as play then pause, are not ordered relative to each
 * other. All state lives in FragmentView's static members.
 */
package tv.tenet.box;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

class MyJavaInterface {
	@JavascriptInterface
	public String getmac()
	{
		return FragmentView.getWifiMacAddress();
	}	
	@JavascriptInterface
	public void setscale(final int scale)
	{
		// The page's call returns immediately, and the scale change happens later on the new
		// thread.
		Thread thread = new Thread() {
		      @Override
		      public void run() {
		    	  FragmentView.setscale(scale);
		      }
		 };
		 thread.start();
	}	
	@JavascriptInterface
	public void videofull()
	{
		Thread thread = new Thread() {
		      @Override
		      public void run() {
		    	  FragmentView.videofull();
		      }
		 };
		 thread.start();
	}	
	@JavascriptInterface
	public void videobox(final int posx, final int posy, final int width, final int height)
	{
		Thread thread = new Thread() {
		      @Override
		      public void run() {
		    	  FragmentView.videobox(posx, posy, width, height);
		      }
		 };
		 thread.start();
	}
	@JavascriptInterface
	public void play(final String url)
	{
		Thread thread = new Thread() {
		      @Override
		      public void run() {
		    	  FragmentView.play(url);
		      }
		 };
		 thread.start();
	}
	@JavascriptInterface
	public void pause()
	{
		Thread thread = new Thread() {
		      @Override
		      public void run() {
		    	  FragmentView.pause();
		      }
		 };
		 thread.start();
	}
	@JavascriptInterface
	public void start()
	{
		Thread thread = new Thread() {
		      @Override
		      public void run() {
		    	  FragmentView.start();
		      }
		 };
		 thread.start();
	}	
	@JavascriptInterface
	public void setpos(final int pos)
	{
		Thread thread = new Thread() {
		      @Override
		      public void run() {
		    	  // pos is multiplied by 1000 before seeking, so setpos(90) calls seekTo(90000).
		    	  FragmentView.player.seekTo(pos * 1000);
		      }
		 };
		 thread.start();
		
	}
	@JavascriptInterface
	public boolean isPlaying()
	{
		// Unlike setpos, this reads player state synchronously on the bridge thread so that it can
		// return a value.
		return FragmentView.player.isPlaying();
	}	
	@JavascriptInterface
	public void SetVolume(int vol)
	{
		FragmentView.setVolume(vol);
	}
	@JavascriptInterface
	public int getVolume()
	{
		return FragmentView.getVolume();
	}
	@JavascriptInterface
	public String getEth1Mac()
	{		
		// The getter is called twice, so the printed address and the returned one come from
		// separate calls.
		System.out.println("ETH1 MAC: " + FragmentView.getEth1MacAddress());
		return FragmentView.getEth1MacAddress();
	}
	@JavascriptInterface
	public String getEth0Mac()
	{				
		System.out.println("ETH0 MAC: " + FragmentView.getEth0MacAddress());
		return FragmentView.getEth0MacAddress();
	}
	@JavascriptInterface
	public String getEthMac()
	{		
		System.out.println("ETH MAC: " + FragmentView.getEthMacAddress());
		return FragmentView.getEthMacAddress();
	}	
	@JavascriptInterface
	public void finish(){		
		FragmentView.activity.finish();
	}
	@JavascriptInterface
	public void appswitch()
	{
		// Only an ACTION_DOWN event is dispatched; no matching key-up follows.
		FragmentView.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APP_SWITCH));
	}
	@JavascriptInterface
	public String getVersion() throws PackageManager.NameNotFoundException {
    	// Stays empty if getPackageInfo returns null; a NameNotFoundException propagates to the
    	// bridge instead.
    	String ver = "";
    	PackageManager pm = FragmentView.activity.getApplication().getPackageManager();
    	PackageInfo pi = pm.getPackageInfo(FragmentView.activity.getApplication().getPackageName(), 0);
    	if(pi != null) {
            ver = pi.versionName;
        }
    	return ver;
    }
	@JavascriptInterface
	public void setConnectConst(int connectConst){
		// Plain assignment to a static field on the bridge thread, with no new thread started.
		FragmentView.connectconst = connectConst;
	}
}
