/*
 * Fetches banner, fullscreen-image and video-clip ads from the Arena ADV backend over a plain TCP
 * socket, hands the results to web views or clip players, and reports each outcome through the
 * listener. Every request builds a nested BDParams envelope and goes through the synchronized
 * performAdRequestWithParams. That method opens the socket, checks the welcome line, sends JSON
 * ended by a carriage return and reads a reply up to the next carriage return. Banner HTML is
 * wrapped in a template and loaded on the main thread through the shared handler, either on demand
 * or from a RotationThread that cycles every ten seconds. Clip replies pick one of two players,
 * whose listeners are kept in lists so play, skip and resize can find them by container view,
 * while the frequency cap manager gates each request by slot id and records displays.
 */
package com.calrolin.bdarenaconnector.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrolin.bdarenaconnector.data.BDArenaAdClipConfigData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.utils.BDArenaFrequencyCapManager;
import com.calrolin.bdarenaconnector.utils.BDBase64;
import com.calrolin.bdarenaconnector.utils.BDLogger;
import com.calrolin.bdarenaconnector.utils.BDParams;
import com.calrolin.bdarenaconnector.utils.BDUtils;
import com.calterio.MTKVastPlayer;
import com.calterio.MTKVastPlayerListener;
import com.calterio.config.VastPlayerConfiguration;
import com.calterio.exceptions.MTKError;
import com.peltevel.android.OIS;
import com.peltevel.android.controller.OISinstreamController;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  BDArenaAdvConnector class is an helper class used for managing communication with Arena ADV backend.
 *
 *  This class takes care of managing communication with Arena ADV backend and to forward communication outcomes to your app through @ref SG_ArenaAdvConnectorListener listener.
 *  You can refer to this class whenever you need to visualize a banner or to watch an ad clip provided by Arena ADV service.
 *
 * @sa
 *     BDArenaAdvWebView
 *     SG_ArenaAdvConnectorListener
 */
public class BDArenaAdvConnector {

	/**
	 * Ends each request written by sender and marks where receiver stops reading the reply, so a
	 * reply line can never contain it.
	 */
	protected final String lineSeparator = "\r";
	/**
	 * Read from BDArenaSettings once, when the connector is built; connectToAdv always connects to
	 * this host and port pair.
	 */
	protected int port = BDArenaSettings.getArenaAdvPort();
	protected String host = BDArenaSettings.getArenaAdvHost();

    //Handle socket
    protected Socket socket;
    /**
     * Streams of the current socket, created by connectToAdv and set back to null by
     * closeConnection; they exist only for the span of one exchange inside
     * performAdRequestWithParams.
     */
    protected BufferedWriter out;
    protected BufferedReader in;
    /**
     * Read at the top of every RotationThread pass; when true the thread leaves its loop and ends.
     */
    protected boolean isCanceled;
	
	/**
	 * Receives every outcome callback; it is set directly in the constructor, before init runs, so
	 * it is the only field ready immediately.
	 */
	protected BDArenaAdvConnectorListener listener;
    /**
     * Created inside init, which runs on the main looper, so Runnables posted here (web view loads
     * and clip player setup) run on the main thread.
     */
    protected Handler handler;
    
    /**
     * Wrapper layouts handed out through the getters; each holds exactly one web view of the same
     * format and is the view passed to banner callbacks.
     */
    protected LinearLayout bannerView320x53;
    protected LinearLayout bannerView300x250;
    protected LinearLayout bannerView468x60;
    protected LinearLayout bannerView728x90;
    protected LinearLayout fullscreenSmartphoneBannerView;
    protected LinearLayout fullscreenTabletBannerView;
    
    /**
     * Ad web views sized in dp in init; each carries its own frequency cap slot id and its own
     * CustomWebClient that reports load results against the matching wrapper.
     */
    protected BDArenaAdvWebView bannerWebView320x53;
    protected BDArenaAdvWebView bannerWebView300x250;
    protected BDArenaAdvWebView bannerWebView468x60;
    protected BDArenaAdvWebView bannerWebView728x90;
    protected BDArenaAdvWebView fullscreenSmartphoneWebView;
    protected BDArenaAdvWebView fullscreenTabletWebView;
    
    /**
     * Per-format in-flight gates. performAdRequestWithParams replaces the field with a fresh true
     * box and later clears that same box, while the request methods and the rotation thread read
     * the field to skip a format that is already being fetched.
     */
    protected CustomBoolean isBanner320x53RequestInAction;
    protected CustomBoolean isBanner300x250RequestInAction;
    protected CustomBoolean isBanner468x60RequestInAction;
    protected CustomBoolean isBanner728x90RequestInAction;
    
    /**
     * Shared gate for both fullscreen formats: requestFullscreenBannerAdWithFormat returns early
     * if either is true, whichever format is asked for.
     */
    protected CustomBoolean isFullscreenBannerSmartphoneRequestInAction;
    protected CustomBoolean isFullscreenBannerTabletRequestInAction;
    
    /**
     * Global rotation switch; the rotation thread fetches a format only when this and that
     * format's flag below are both true, and single banner requests for a rotating format are
     * refused with error 800.
     */
    protected boolean isRotationActive;
    
    /**
     * Per-format rotation opt-in, all false after init; changed only through
     * enableRotationForBannerFormat and disableRotationForBannerFormat.
     */
    protected boolean isRotationForBanner320x53Enabled;
    protected boolean isRotationForBanner300x250Enabled;
    protected boolean isRotationForBanner468x60Enabled;
    protected boolean isRotationForBanner728x90Enabled;
    
    protected int fullscreenBannerFormat;
    protected int bannerFormat;
    /**
     * Selects which failure callback callListener uses; it is set at the start of each
     * performAdRequestWithParams call from the ad type, so it is only meaningful within that
     * synchronized call.
     */
    protected int errorListener;
    protected static final int BannerListener = 0;
	protected static final int FullscreenBannerListener = 1;
	protected static final int ClipListener = 2;
	
	/**
	 * Live clip sessions. Entries are added on the main thread once a player is set up and removed
	 * by the listeners when the clip fails or ends; play, skip and resize look up the entry whose
	 * container is the given view.
	 */
	protected ArrayList<OISResponseListener> smartclipClipControllersArray;
	protected ArrayList<InternalVastPlayerListener> internalClipControllersArray;
    
    protected final static String TAG = "BDArenaAdvConnector";
    
    /**
     * Started once at the end of init and keeps running for the connector's lifetime unless
     * isCanceled is set.
     */
    protected RotationThread rotationThread;
    
    protected Context context;
    
    /**
     * Taken from the first banner web view's settings in init, or empty if that returns null, and
     * sent with every ad request.
     */
    protected String userAgent;
    
    /**
     * Wraps returned ad markup: %d receives the target web view's layout width in pixels and %s
     * the decoded HTML, centring the ad in a transparent page. At density 2.0 the 320x53 view gets
     * a 640px-wide cell.
     */
    protected String BannerHtmlBaseContentString = "<html><head></head><body style=\"margin:0; background-color:transparent\"><div style=\"width:%dpx; height:auto; display:table-cell; vertical-align:middle; text-align:center;\">%s</div></body></html>";

    //----------------------//
	//        Class         //
	//----------------------//
	protected class CustomBoolean {
		
		/**
		 * Mutable boolean box; the in-flight fields hold these so performAdRequestWithParams can
		 * clear the flag through its local reference once the exchange ends.
		 */
		private boolean result;
		
		public CustomBoolean(boolean _bool) {
			result = _bool;
		}
		
		public void setResult(boolean _result) {
			result = _result;
		}
		
		public boolean getResult() {
			return result;
		}
	}
	
	/**
	 * Bridges the OIS instream controller's callbacks for one clip to the connector listener. It
	 * tracks whether a linear ad became ready, applies the skip delay and any fixed size from
	 * resizeClipInView, and removes itself from smartclipClipControllersArray when the clip fails
	 * or ends.
	 */
	protected class OISResponseListener implements OISinstreamController.ResponseListener {
		
		/**
		 * Starts true and is cleared by linearPreparedToPlay; proceedStart uses it to tell a clip
		 * that never became ready, reported as no ad, from one that played.
		 */
		private boolean didReceivePassback = true;
		private OISinstreamController instreamSDK;
		/**
		 * BDClipLayoutChangeListener instance created by reflection; it stays null below Honeycomb
		 * or when loading fails, and then the removal steps are skipped.
		 */
		private Object layoutListener = null;
		private String freqCapID;
		
		//Fixed w, h for clip if set through resizeClipInView
		private int fixedW = -1;
		private int fixedH = -1;
		
		/**
		 * Skip delay in seconds from the frequency cap manager, or -1 when skipping is not
		 * offered; the elapsed value is refreshed by updateProgress.
		 */
		public int allowSkipAfterDelay = -1;
		public int allowSkipElapsedTime = -1;
		/**
		 * Latches once the ready-to-skip callback fires so it is sent only once; skipClipInView
		 * acts only when this is set.
		 */
		private boolean canSkipNotified = false;
		
		public OISResponseListener(OISinstreamController _controller, String _freqCapID) {
			
			instreamSDK = _controller;
			
			//Save freqCapSlotID
			freqCapID = _freqCapID;
			
			// The layout-change listener is attached only on Honeycomb or later and is loaded
			// reflectively; any failure is printed, and the clip still plays without it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				 try {
					 //Add listener for layout changes
				     Class<?> c = Class.forName("com.calrolin.bdarenaconnector.utils.BDClipLayoutChangeListener");
				     layoutListener = c.newInstance();
				     
				     Method m = c.getDeclaredMethod("addListenerOnController", new Class[] {OISinstreamController.class});
				     m.invoke(layoutListener, new Object[] {instreamSDK});
				 } 
				 catch (Exception e) {
					 e.printStackTrace();
				 }
			}
		}
		
		/**
		 * Stores a size that updateDimensions returns instead of the container size; the pair
		 * takes effect only when both values differ from -1.
		 */
		public void setFixedDimensions(int _w, int _h) {
			
			fixedW = _w;
			fixedH = _h;
		}
		
		public OISinstreamController getController() {
			return instreamSDK;
		}
		
		//Response listener methods
		@Override
		public void didFailLoad() {
			
			//Call listener
			BDArenaError advError = new BDArenaError("ArenaErrorDomain",801);
			// A failed load is reported as error 801 with the ad holder as view. This listener
			// then leaves the session list and detaches its layout listener, so later play or skip
			// calls for that container report error 803.
			advError.addParam("description", "No ad available");
		    listener.arenaAdvConnectorClipDidFailToReceiveAd(instreamSDK.getAdHolder(), advError);
		    
		    //Remove listener
		    smartclipClipControllersArray.remove(this);
		    
		    // Detaches the reflectively added layout listener; skipped when attaching it failed in
		    // the constructor.
		    if (layoutListener != null) {
			    try {
			    	Class<?> c = Class.forName("com.calrolin.bdarenaconnector.utils.BDClipLayoutChangeListener");
			    	Method m = c.getDeclaredMethod("removeListenerOnController", new Class[] {});
			    	m.invoke(layoutListener, new Object[] {});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
		    }
		}

		/**
		 * Marks that a linear ad is ready, so the following proceedStart is treated as a finished
		 * playback rather than a passback.
		 */
		@Override
		public void linearPreparedToPlay() {
			
        	didReceivePassback = false;
        	
        	//Call listener
        	listener.arenaAdvConnectorClipReadyToPlay(instreamSDK.getAdHolder());
		}

		/**
		 * Called when the controller hands control back to content. Without a prior
		 * linearPreparedToPlay it reports error 801; otherwise it records one display for the slot
		 * and reports finish with code 1. In both cases the session ends here and the listener
		 * removes itself.
		 */
		@Override
		public void proceedStart() {
			
			if (didReceivePassback) {
				//Call listener
				BDArenaError advError = new BDArenaError("ArenaErrorDomain",801);
	    		advError.addParam("description", "No ad available");
			    listener.arenaAdvConnectorClipDidFailToReceiveAd(instreamSDK.getAdHolder(), advError);
			}
			else {
				//Count this call as a display
				BDArenaFrequencyCapManager.getInstance().setDisplayConsumedForItemWithId(freqCapID);
				
				//Call listener
				listener.arenaAdvConnectorClipDidFinishPlayback(instreamSDK.getAdHolder(),1);
			}
			
			//Remove instreamSdk object
			smartclipClipControllersArray.remove(this);
			
			if (layoutListener != null) {
			    try {
			    	Class<?> c = Class.forName("com.calrolin.bdarenaconnector.utils.BDClipLayoutChangeListener");
			    	Method m = c.getDeclaredMethod("removeListenerOnController", new Class[] {});
			    	m.invoke(layoutListener, new Object[] {});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
		    }
		}

		/**
		 * Returning false leaves click-through handling to the controller.
		 */
		@Override
		public boolean handleClickThru(String arg0) {
			return false;
		}

		@Override
		public void proceedEnd() {
		}

		@Override
		public void willShowAd() {
		}

		//No need to implement this method
		@Override
		public void midrollIsActive(boolean value) {
		}
		
		//No need to implement this method
		@Override
		public void pauseContent(boolean value) {
		}

		/**
		 * Gives the controller the size to lay the ad out in: the fixed pair once resizeClipInView
		 * has set one, else the ad holder's current width and height. After a resize to 640x360 it
		 * returns {640, 360} whatever the holder measures.
		 */
		@Override
		public int[] updateDimensions(int width, int height) {
			
			int[] dimensions;
			
			//Return fixed w/h if needed else container dimensions
			if (fixedW != -1 && fixedH != -1) {
				dimensions = new int[] {fixedW,fixedH};
			}
			else {
				
				int w = instreamSDK.getAdHolder().getWidth();
				int h = instreamSDK.getAdHolder().getHeight();

				dimensions = new int[] {w,h};
			}
			
			return dimensions;
		}
		
		@Override
		public void updateProgress(int duration, int position, int buffer) {
			
			// Position arrives in milliseconds and integer division truncates it to whole seconds,
			// so 4999 ms counts as 4. With a skip delay of 5 the callback fires once, at the first
			// update at 5000 ms or later; a delay of -1 never fires it.
			allowSkipElapsedTime = (position/1000);
			
			BDLogger.d(TAG, "Skip after: " + allowSkipAfterDelay + " - Elapsed time: " + allowSkipElapsedTime, BDArenaSettings.isEnabledArenaAdvConsoleLog());
			
			//Notify skip if needed
			if (!canSkipNotified && allowSkipAfterDelay >= 0 && allowSkipElapsedTime >= allowSkipAfterDelay) {
				canSkipNotified = true;
				listener.arenaAdvConnectorClipReadyToSkip(instreamSDK.getAdHolder());
			}
			
			//Call listener
			listener.arenaAdvConnectorClipDidUpdateAdPlaybackTimeAndDuration(instreamSDK.getAdHolder(), position, duration);
		}

		//No need to implement this method
		@Override
		public void showControls() {
		}

		//No need to implement this method
		@Override
		public void hideControls() {
		}
	}
	
	/**
	 * Bridges the VAST player's callbacks for one clip to the connector listener, counts a display
	 * when the clip ends, is skipped or opens its landing screen, and removes itself from
	 * internalClipControllersArray on every terminal event.
	 */
	protected class InternalVastPlayerListener implements MTKVastPlayerListener {
		
		private RelativeLayout clipContainer;
		/**
		 * Set after the player is built in requestAdClip; playClipInView and skipClipInView use it
		 * both to match the container and to drive the player.
		 */
		private MTKVastPlayer controller;
		private String freqCapID;
		
		/**
		 * Same skip rules as the OIS listener: delay in seconds from the cap manager, -1 for none,
		 * and a once-only callback latch.
		 */
		public int allowSkipAfterDelay = -1;
		public int allowSkipElapsedTime = -1;
		private boolean canSkipNotified = false;
		
		public InternalVastPlayerListener(RelativeLayout _clipContainer, String _freqCapID) {
			
			//Save clip view
			clipContainer = _clipContainer;
			
			//Save freqCapID
			freqCapID = _freqCapID;
		}
		
		public void setController(MTKVastPlayer _controller) {
			controller = _controller;
		}
		
		public MTKVastPlayer getController() {
			return controller;
		}

		@Override
		public void onPlayerReady() {
			
			//Call listener
			listener.arenaAdvConnectorClipReadyToPlay(clipContainer);
		}

		/**
		 * Passback and player errors both end the session with error 801 against the clip
		 * container and drop this listener from the list.
		 */
		@Override
		public void onPlayerPassback() {
			
			//Call listener
			BDArenaError advError = new BDArenaError("ArenaErrorDomain",801);
    		advError.addParam("description", "No ad available");
		    listener.arenaAdvConnectorClipDidFailToReceiveAd(clipContainer, advError);
		    
		    //Remove this from array
		    internalClipControllersArray.remove(this);
		}

		@Override
		public void onPlayerError(MTKError error) {
			
			//Call listener
			BDArenaError advError = new BDArenaError("ArenaErrorDomain",801);
    		advError.addParam("description", "No ad available");
		    listener.arenaAdvConnectorClipDidFailToReceiveAd(clipContainer, advError);
		    
		    //Remove this from array
		    internalClipControllersArray.remove(this);
		}
		
		/**
		 * Normal completion records one display for the slot and reports finish code 1 before the
		 * listener is removed.
		 */
		@Override
		public void onPlayerDidFinishPlayback() {
			
			//Count this call as a display
			BDArenaFrequencyCapManager.getInstance().setDisplayConsumedForItemWithId(freqCapID);
			
			//Call listener
			listener.arenaAdvConnectorClipDidFinishPlayback(clipContainer,1);
			
			//Remove this from array
		    internalClipControllersArray.remove(this);
		}

		@Override
		public void onPlayerUpdatePlaybackTime(double millis, double duration, int quartileIndexReached) {
			
			// The double is cast to int before dividing, so 7800.5 ms becomes 7 seconds; the skip
			// callback then follows the same once-only rule as the OIS listener.
			allowSkipElapsedTime = ((int)millis/1000);
			
			BDLogger.d(TAG, "Skip after: " + allowSkipAfterDelay + " - Elapsed time: " + allowSkipElapsedTime, BDArenaSettings.isEnabledArenaAdvConsoleLog());
			
			//Notify skip if needed
			if (!canSkipNotified && allowSkipAfterDelay >= 0 && allowSkipElapsedTime >= allowSkipAfterDelay) {
				canSkipNotified = true;
				listener.arenaAdvConnectorClipReadyToSkip(clipContainer);
			}
			
			//Call listener
			listener.arenaAdvConnectorClipDidUpdateAdPlaybackTimeAndDuration(clipContainer, millis, duration);
		}

		/**
		 * A skip also counts as a display, but is reported with finish code 2 instead of 1.
		 */
		@Override
		public void onPlayerDidSkip() {
			
			//Count this call as a display
			BDArenaFrequencyCapManager.getInstance().setDisplayConsumedForItemWithId(freqCapID);
			
			listener.arenaAdvConnectorClipDidFinishPlayback(clipContainer,2);
			
			//Remove this from array
		    internalClipControllersArray.remove(this);
		}
		
		/**
		 * Opening the landing screen ends the clip as if it had finished: one display, finish code
		 * 1, listener removed.
		 */
		@Override
		public void onPresentingLandingScreen() {
			onPlayerDidFinishPlayback();
		}
	}
	
	/**
	 * Maps an ad web view back to its wrapper layout by comparing it against the six web view
	 * fields, so for any other web view only the display count in onPageFinished applies.
	 */
	private class CustomWebClient extends WebViewClient {  

		public CustomWebClient() {  
		}  

		/**
		 * Always returns true, so no ad web view navigates in place; for the six ad views the
		 * listener is told first and the URL then opens in the landing activity.
		 */
		@Override  
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			if (view == bannerWebView320x53 || view == bannerWebView300x250 || 
					view == bannerWebView468x60 || view == bannerWebView728x90 ||
				 	view == fullscreenSmartphoneWebView || view == fullscreenTabletWebView) {
				
				//Call listener
				listener.arenaAdvConnectorWillPresentLandingScreen(view);
				
				//Show Arena ADV landing view
				BDArenaConnectorCore.getInstance().showAdvActivity(url);
			}
			
			return true;
		}
		
		@Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
	        
			// Load errors are reported as 801: banner web views through the banner callback and
			// fullscreen ones through the fullscreen callback, each with its wrapper layout.
			if (view == bannerWebView320x53 || view == bannerWebView300x250 ||
					view == bannerWebView468x60 || view == bannerWebView728x90) {
				
				LinearLayout bannerView = null;
				
				if (view == bannerWebView320x53) {
					bannerView = bannerView320x53;
				}
				else if (view == bannerWebView300x250) {
					bannerView = bannerView300x250;
				}
				else if (view == bannerWebView468x60) {
					bannerView = bannerView468x60;
				}
				else if (view == bannerWebView728x90) {
					bannerView = bannerView728x90;
				}
				
				//Call listener
				BDArenaError advError = new BDArenaError("ArenaErrorDomain",801);
	    		advError.addParam("description", "No ad available");
			    listener.arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(bannerView, advError);
			}
			else if (view == fullscreenSmartphoneWebView || view == fullscreenTabletWebView) {
				
				LinearLayout bannerView = null;
				
				if (view == fullscreenSmartphoneWebView) {
					bannerView = fullscreenSmartphoneBannerView;
				}
				else if (view == fullscreenTabletWebView) {
					bannerView = fullscreenTabletBannerView;
				}
				
				//Call listener
				BDArenaError advError = new BDArenaError("ArenaErrorDomain",801);
	    		advError.addParam("description", "No ad available");
			    listener.arenaAdvConnectorDidFailToReceiveAdForFullscreenBannerViewWithError(bannerView, advError);
			}
	    }  
		
		/**
		 * Every finished page in a BDArenaAdvWebView counts one display for that view's slot
		 * before the success callback, so displays are counted when content loads rather than when
		 * the request is sent.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			
			//Count this call as a display
			if (view instanceof BDArenaAdvWebView) {
				
				BDArenaAdvWebView advWebView = (BDArenaAdvWebView)view;
				
				BDArenaFrequencyCapManager.getInstance().setDisplayConsumedForItemWithId(advWebView.getFrequencyCapSlotIdentifier());
			}
			
			if (view == bannerWebView320x53 || view == bannerWebView300x250 ||
					view == bannerWebView468x60 || view == bannerWebView728x90) {
				
				LinearLayout bannerView = null;
				
				if (view == bannerWebView320x53) {
					bannerView = bannerView320x53;
				}
				else if (view == bannerWebView300x250) {
					bannerView = bannerView300x250;
				}
				else if (view == bannerWebView468x60) {
					bannerView = bannerView468x60;
				}
				else if (view == bannerWebView728x90) {
					bannerView = bannerView728x90;
				}
				
				//Call listener
				listener.arenaAdvConnectorDidReceiveAdForBannerView(bannerView);
			}
			else if (view == fullscreenSmartphoneWebView || view == fullscreenTabletWebView) {
				
				if (view == fullscreenSmartphoneWebView) {
					//Call listener
					listener.arenaAdvConnectorDidReceiveAdForFullscreenBannerView(fullscreenSmartphoneBannerView);
				}
				else if (view == fullscreenTabletWebView) {
					//Call listener
					listener.arenaAdvConnectorDidReceiveAdForFullscreenBannerView(fullscreenTabletBannerView);
				}
			}
		}

	}  
	
	/**
	 * Ad type codes; the request itself carries the strings "banner", "fullscreen_image" and
	 * "clip" instead.
	 */
	public class ARENA_ADV_TYPE {
		public static final int ARENA_ADV_TYPE_BANNER = 0;
		public static final int ARENA_ADV_TYPE_FULLSCREEN_IMAGE = 1;
		public static final int ARENA_ADV_TYPE_FULLSCREEN_CLIP = 2;
	};
	
	/**
	 * Banner format codes, sent as banner_format in decimal text; the fullscreen codes continue at
	 * 5 and 6, so one value tells all six formats apart.
	 */
	public class BDArenaAdvBannerFormat {
		public static final int BDArenaAdvBannerFormat320x53 = 1;
		public static final int BDArenaAdvBannerFormat300x250 = 2;
		public static final int BDArenaAdvBannerFormat468x60 = 3;
		public static final int BDArenaAdvBannerFormat728x90 = 4;
	};
	
	public class BDArenaAdvFullscreenBannerFormat {
		public static final int BDArenaAdvFullscreenBannerSmartphone = 5;
		public static final int BDArenaAdvFullscreenBannerTablet = 6;
	}
	
	
	//Dp to px
	protected int dpToPx(int _dp) {
	    // applyDimension multiplies by the screen density and the cast truncates, so 53 dp at
	    // density 1.5 gives 79 px.
	    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _dp, displayMetrics);
	}
	
	//----------------------//
	//   Console methods    //
	//----------------------//
	
	protected BDArenaAdvConnector(Context _context, BDArenaAdvConnectorListener _listener) {
		
		//Save listener
		listener = _listener;
		
		// init is posted to the main looper because it creates views and a Handler; until it runs
		// every view, flag and list field is null, so the connector must not be used before then.
		Handler mainHandler= new Handler(_context.getMainLooper());
        mainHandler.post(new Runnable()
        {
            @Override
            public void run() {
            	
            	init(_context);
            }
        });
	}

	/**
	 * Builds the six wrapper and web view pairs, resets all flags, reads the user agent and starts
	 * the rotation thread; the clip lists are created last, after the thread has started.
	 */
	private void init(Context _context) {
		
		
		context = _context;
		handler = new Handler();
		
		// Wrappers use WRAP_CONTENT, so each takes the size of the fixed-size web view added to it
		// below.
		bannerView320x53 = new LinearLayout(_context);
        bannerView320x53.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        bannerView300x250 = new LinearLayout(_context);
        bannerView300x250.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        bannerView468x60 = new LinearLayout(_context);
        bannerView468x60.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        bannerView728x90 = new LinearLayout(_context);
        bannerView728x90.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        fullscreenSmartphoneBannerView = new LinearLayout(_context);
        fullscreenSmartphoneBannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        fullscreenTabletBannerView = new LinearLayout(_context);
        fullscreenTabletBannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        
        bannerWebView320x53 = new BDArenaAdvWebView(_context);
        bannerWebView320x53.setWebViewClient(new CustomWebClient());
        // Sizes are converted from dp here, and this pixel width later fills the %d of the HTML
        // template.
        bannerWebView320x53.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(320),dpToPx(53)));
        bannerWebView320x53.setFrequencyCapSlotIdentifier("DEFAULT_BANNER_320x53");
        bannerView320x53.addView(bannerWebView320x53);
        
        bannerWebView300x250 = new BDArenaAdvWebView(_context);
        bannerWebView300x250.setWebViewClient(new CustomWebClient());
        bannerWebView300x250.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(300),dpToPx(250)));
        bannerWebView300x250.setFrequencyCapSlotIdentifier("DEFAULT_BANNER_300x250");
        bannerView300x250.addView(bannerWebView300x250);
        
        bannerWebView468x60 = new BDArenaAdvWebView(_context);
        bannerWebView468x60.setWebViewClient(new CustomWebClient());
        bannerWebView468x60.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(468),dpToPx(60)));
        bannerWebView468x60.setFrequencyCapSlotIdentifier("DEFAULT_BANNER_468x60");
        bannerView468x60.addView(bannerWebView468x60);
        
        bannerWebView728x90 = new BDArenaAdvWebView(_context);
        bannerWebView728x90.setWebViewClient(new CustomWebClient());
        bannerWebView728x90.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(728),dpToPx(90)));
        bannerWebView728x90.setFrequencyCapSlotIdentifier("DEFAULT_BANNER_728x90");
        bannerView728x90.addView(bannerWebView728x90);
        
        fullscreenSmartphoneWebView = new BDArenaAdvWebView(_context);
        fullscreenSmartphoneWebView.setWebViewClient(new CustomWebClient());
        fullscreenSmartphoneWebView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(320),dpToPx(480)));
        fullscreenSmartphoneWebView.setFrequencyCapSlotIdentifier("DEFAULT_BANNER_FULLSCREEN_SMARTPHONE");
        fullscreenSmartphoneBannerView.addView(fullscreenSmartphoneWebView);
        
        fullscreenTabletWebView = new BDArenaAdvWebView(context);
        fullscreenTabletWebView.setWebViewClient(new CustomWebClient());
        fullscreenTabletWebView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(1024),dpToPx(768)));
        fullscreenTabletWebView.setFrequencyCapSlotIdentifier("DEFAULT_BANNER_FULLSCREEN_TABLET");
        fullscreenTabletBannerView.addView(fullscreenTabletWebView);
        
        isRotationActive = false;
        isBanner320x53RequestInAction = new CustomBoolean(false);
		isBanner300x250RequestInAction = new CustomBoolean(false);
		isBanner468x60RequestInAction = new CustomBoolean(false);
		isBanner728x90RequestInAction = new CustomBoolean(false);
		isRotationForBanner320x53Enabled = false;
    	isRotationForBanner300x250Enabled = false;
    	isRotationForBanner468x60Enabled = false;
    	isRotationForBanner728x90Enabled = false;
        isFullscreenBannerSmartphoneRequestInAction = new CustomBoolean(false);
        isFullscreenBannerTabletRequestInAction = new CustomBoolean(false);
        
        userAgent = bannerWebView320x53.getSettings().getUserAgentString();
        if (userAgent == null) {
        	userAgent = "";
        }
       
        //Start thread
        rotationThread = new RotationThread();
        // The thread starts polling at once but fetches nothing until rotation is active and a
        // local player is authenticated.
        rotationThread.start();
        
        smartclipClipControllersArray = new ArrayList<OISResponseListener>();
        internalClipControllersArray = new ArrayList<InternalVastPlayerListener>();
	}

	/**
	 * This method be used to start banner rotation.
	 * This feature will automatically to take care of retrieving banner ads at regular intervals from Arena ADV service.
	 * In order to see the banner view, you must add at least one @ref LinearLayout instance to view hierarchy. You can retrieve progamatically the banner views through @ref SG_ArenaAdvManager getBannerView* method.
	 */
	public void startBannerRotation() {
		
		// Only sets the flag; the rotation thread notices it on its next one-second idle check.
		if (!isRotationActive) {
			isRotationActive = true;	
		}
	}

	/**
	 * This method be used to stop banner rotation.
	 */
	public void stopBannerRotation() {
		
		// Clearing the flag stops new cycles, but a cycle already running still finishes its
		// remaining formats.
		if (isRotationActive) {
			isRotationActive = false;	
		}
	}
	
	/**
	 * This method can be used to query the banner rotation status.
	 */
	public boolean isAdvBannerRotationActive() {
		
		return isRotationActive;
	}
	
	/**
	 * This method sends a request to Arena ADV service to visualize a single banner associated with the banner view requested.
	 *
	 * In order to see the banner ad view, you must add at least one @ref LinearLayout instance to view hierarchy. You can retrieve progamatically the banner views through @ref SG_ArenaAdvManager getBannerView* method.
	 * Important: banner size must be taken in strict consideration to ensure the correct ad visualization.
	 *
	 * @daemon_code{advRequestBannerWithFormat,ar}
	 *
	 * @param _bannerFormat Ad banner format requested.
	 *
     */
    public void requestBannerWithFormat(int _bannerFormat) {
		
		// The first pass resolves the wrapper, width and per-format rotation flag; an unknown
		// format leaves them null, 0 and false.
		BDArenaAdvWebView webViewReq = null;
		LinearLayout bannerViewReq = null;
		int bannerSize = 0;
		boolean isRotationEnabledForRequestedBannerView = false;
		
		switch (_bannerFormat) {
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat320x53:
				bannerViewReq = bannerView320x53;
				bannerSize = 320;
				
				isRotationEnabledForRequestedBannerView = isRotationForBanner320x53Enabled;
				break;
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat300x250:
				bannerViewReq = bannerView300x250;
				bannerSize = 300;
				
				isRotationEnabledForRequestedBannerView = isRotationForBanner300x250Enabled;
				break;
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat468x60:
				bannerViewReq = bannerView468x60;
				bannerSize = 468;
				
				isRotationEnabledForRequestedBannerView = isRotationForBanner468x60Enabled;
				break;
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat728x90:
				bannerViewReq = bannerView728x90;
				bannerSize = 728;
				
				isRotationEnabledForRequestedBannerView = isRotationForBanner728x90Enabled;
				break;
		}
		
		// A format under rotation is refused with error 800 and its wrapper, rather than fetched
		// by both paths.
		if (isRotationActive && isRotationEnabledForRequestedBannerView) {
			BDLogger.d(TAG, "BDArenaAdvConnector has banner rotation option activated. To perform single ad calls, first stop ad rotation.", BDArenaSettings.isEnabledArenaAdvConsoleLog());
			
			BDArenaError advError = new BDArenaError("ArenaErrorDomain",800);
			advError.addParam("description", "Banner rotation option is active");
		    listener.arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(bannerViewReq, advError);
		    
		    return;
		}
		
		// The second pass picks the web view and returns silently if that format is already in
		// flight; an unknown format stops here without any callback.
		switch (_bannerFormat) {
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat320x53:
				webViewReq = bannerWebView320x53;
				if (isBanner320x53RequestInAction.getResult()) {
					return;
				}
				break;
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat300x250:
				webViewReq = bannerWebView300x250;
				if (isBanner300x250RequestInAction.getResult()) {
					return;
				}
				break;
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat468x60:
				webViewReq = bannerWebView468x60;
				if (isBanner468x60RequestInAction.getResult()) {
					return;
				}
				break;
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat728x90:
				webViewReq = bannerWebView728x90;
				if (isBanner728x90RequestInAction.getResult()) {
					return;
				}
				break;
			default:
				return;

		}
		
		// A capped slot gives error 804. Otherwise the request runs on the calling thread,
		// blocking it for the socket exchange, and only a non-null result is loaded; no-ad and
		// network failures were already reported inside performAdRequestWithParams.
		if (webViewReq != null && !BDArenaFrequencyCapManager.getInstance().canDisplayAdForItemWithId(webViewReq.getFrequencyCapSlotIdentifier())) {
			
			BDArenaError advError = new BDArenaError("ArenaErrorDomain",804);
			advError.addParam("description", "Daily cap reached");
		    listener.arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(bannerViewReq,advError);
		}
		else {
			
			String advResultString = performAdRequestForBanner(_bannerFormat);

			if (advResultString != null) {
				String finalBannerHtml = String.format(BannerHtmlBaseContentString, webViewReq.getLayoutParams().width,advResultString);
				updateWebView(webViewReq, finalBannerHtml, bannerSize);
			}
		}
	}
	
	//----------------------//
    //     Utils methods    //
    //----------------------//
	protected String performAdRequestForBanner(int _bannerFormat) {
		
		// Maps the format to its wrapper for the will-start callback; an unknown format sends
		// null.
		LinearLayout bannerView = null;
		
		switch (_bannerFormat) {
		case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat320x53:
			bannerView = bannerView320x53;
			break;
		case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat300x250:
			bannerView = bannerView300x250;
			break;
		case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat468x60:
			bannerView = bannerView468x60;
			break;
		case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat728x90:
			bannerView = bannerView728x90;
			break;
		}
		
		//Call listener
		listener.arenaAdvConnectorWillStartRequestForBannerViewWithParams(bannerView);
		
		// Builds the inner parameters read back by performAdRequestWithParams; the format travels
		// as decimal text and is parsed again there.
		BDParams param = new BDParams();
		param.put("adType", "banner");
		param.put("bannerFormatString", Integer.valueOf(_bannerFormat).toString());
		
		return performAdRequestWithParams(param);
	}
	
	/**
	 * This method sends a request to Arena ADV service to visualize a large banner associated with the banner view requested.
	 *
	 * In order to see the banner ad view, you must add at least one @ref LinearLayout instance to view hierarchy. You can retrieve progamatically the banner views through @ref SG_ArenaAdvManager getBannerView* method.
	 * Important: banner size must be taken in strict consideration to ensure the correct ad visualization.
	 *
	 * @daemon_code{advRequestFullscreenBannerWithFormat,ar}
	 *
	 * @param _bannerFormat Ad banner format requested.
	 *
	 */
	public void requestFullscreenBannerAdWithFormat(int _bannerFormat) {
		
		//Check if general request is in action
		if (isFullscreenBannerSmartphoneRequestInAction.getResult() || isFullscreenBannerTabletRequestInAction.getResult()) {
			// One gate covers both fullscreen formats: an in-flight request for either returns
			// silently.
			return;
		}
		
		//Prepare data for sending request
		BDArenaAdvWebView webViewReq = null;
		LinearLayout bannerViewReq = null;
		
		switch (_bannerFormat) {
			case BDArenaAdvFullscreenBannerFormat.BDArenaAdvFullscreenBannerSmartphone:
				webViewReq = fullscreenSmartphoneWebView;
				bannerViewReq = fullscreenSmartphoneBannerView;
				break;
			case BDArenaAdvFullscreenBannerFormat.BDArenaAdvFullscreenBannerTablet:
				webViewReq = fullscreenTabletWebView;
				bannerViewReq = fullscreenTabletBannerView;
				break;
		}
		
		// An unknown format leaves both views null, skips the cap check and reaches
		// performAdRequestWithParams, which finds no view and returns null without a failure
		// callback.
		if (webViewReq != null && !BDArenaFrequencyCapManager.getInstance().canDisplayAdForItemWithId(webViewReq.getFrequencyCapSlotIdentifier())) {
			
			BDArenaError advError = new BDArenaError("ArenaErrorDomain",804);
			advError.addParam("description", "Daily cap reached");
		    listener.arenaAdvConnectorDidFailToReceiveAdForFullscreenBannerViewWithError(bannerViewReq,advError);
		}
		else {
			//Perform ad request
			String advResultString = performAdRequestForFullscreenBanner(_bannerFormat);

			if (advResultString != null) {
				// Fullscreen content uses the same template, filled with the fullscreen web view's
				// pixel width.
				String finalBannerHtml = String.format(BannerHtmlBaseContentString, webViewReq.getLayoutParams().width,advResultString);
				updateWebView(webViewReq, finalBannerHtml, 0);
			}
		}
	}
	
	/**
	 * Fullscreen counterpart of performAdRequestForBanner: same will-start callback pattern, with
	 * the request tagged as "fullscreen_image".
	 */
	protected String performAdRequestForFullscreenBanner(int _fullscreenBannerFormat) {
		
		LinearLayout bannerView = null;
		
		switch (_fullscreenBannerFormat) {
			case BDArenaAdvFullscreenBannerFormat.BDArenaAdvFullscreenBannerSmartphone:
				bannerView = fullscreenSmartphoneBannerView;
				break;
			case BDArenaAdvFullscreenBannerFormat.BDArenaAdvFullscreenBannerTablet:
				bannerView = fullscreenTabletBannerView;
				break;
		}
		
		listener.arenaAdvConnectorWillStartRequestForFullscreenBannerView(bannerView);
	
		BDParams param = new BDParams();
		param.put("adType", "fullscreen_image");
		param.put("bannerFormatString", Integer.valueOf(_fullscreenBannerFormat).toString());
		
		return performAdRequestWithParams(param);
	}
	
	// One request at a time: the socket, its streams and errorListener are shared by every request thread.
	protected synchronized String performAdRequestWithParams(BDParams _param) {
		
		// Holds the in-flight box for banner and fullscreen requests; clip requests get none, so
		// concurrent clip requests are only serialized by the method lock.
		CustomBoolean requestInAction = null;
		
		try {
			
			int res = 0;
			
			String advResultString = null;
			
			String adType = (String)_param.get("adType");
			String bannerFormatString = (String)_param.get("bannerFormatString");
			
			BDArenaAdvWebView adWebView = null;
			View bannerViewReq = null;
			
			// The ad type fixes which failure callback callListener will use and which views are
			// looked up; a clip takes its view from the "clipContainerView" parameter.
			if (adType.equals("clip")) {
				
				errorListener = ClipListener;
				
				bannerViewReq = (View)_param.get("clipContainerView");
			}
			else if (adType.equals("banner")) {
				
				errorListener = BannerListener;
				
				switch (Integer.valueOf(bannerFormatString)) {
					case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat320x53:
						// A fresh box is stored in the field and kept in requestInAction, so the
						// flag cleared later is exactly the one set here.
						isBanner320x53RequestInAction = new CustomBoolean(true);
						requestInAction = isBanner320x53RequestInAction;
						adWebView = bannerWebView320x53;
						bannerViewReq = bannerView320x53;
						break;
					case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat300x250:
						isBanner300x250RequestInAction = new CustomBoolean(true);
						requestInAction = isBanner300x250RequestInAction;
						adWebView = bannerWebView300x250;
						bannerViewReq = bannerView300x250;
						break;
					case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat468x60:
						isBanner468x60RequestInAction = new CustomBoolean(true);
						requestInAction = isBanner468x60RequestInAction;
						adWebView = bannerWebView468x60;
						bannerViewReq = bannerView468x60;
						break;
					case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat728x90:
						isBanner728x90RequestInAction = new CustomBoolean(true);
						requestInAction = isBanner728x90RequestInAction;
						adWebView = bannerWebView728x90;
						bannerViewReq = bannerView728x90;
						break;
				}
			}
			else if (adType.equals("fullscreen_image")) {
				
				errorListener = FullscreenBannerListener;
				
				switch (Integer.valueOf(bannerFormatString)) {
					case BDArenaAdvFullscreenBannerFormat.BDArenaAdvFullscreenBannerSmartphone:
						isFullscreenBannerSmartphoneRequestInAction = new CustomBoolean(true);
						requestInAction = isFullscreenBannerSmartphoneRequestInAction;
						adWebView = fullscreenSmartphoneWebView;
						bannerViewReq = fullscreenSmartphoneBannerView;
						break;
					case BDArenaAdvFullscreenBannerFormat.BDArenaAdvFullscreenBannerTablet:
						isFullscreenBannerTabletRequestInAction = new CustomBoolean(true);
						requestInAction = isFullscreenBannerTabletRequestInAction;
						adWebView = fullscreenTabletWebView;
						bannerViewReq = fullscreenTabletBannerView;
						break;
				}
			}
			
			// With no view resolved (unknown format or a null clip container) nothing is sent and
			// null is returned without a callback.
			if (bannerViewReq == null && adWebView == null) {
				return null;
			}
			
			String env = "live";
			if (BDArenaSettings.isRunInSandbox()) {
				env = "sandbox";
			}
			
			// The envelope is {"method":"get_ad","params":{...}}; the access token and device
			// fields are added only for an authenticated player, with device strings
			// Base64-encoded from their default-charset bytes.
			BDParams param = new BDParams();
			param.put("method", "get_ad");
			
			BDParams innerParam = new BDParams();
			
			if (BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated()) {
				innerParam.put("access_token", BDArenaConnectorCore.getInstance().getAccessToken());
				
				innerParam.put("device_system_name",BDBase64.encodeBytes(BDArenaConnectorCore.getInstance().getLocalPlayerData().getDeviceSystemName().getBytes()));
				innerParam.put("device_system_version",BDBase64.encodeBytes(BDArenaConnectorCore.getInstance().getLocalPlayerData().getDeviceSystemVersion().getBytes()));
				innerParam.put("device_model",BDBase64.encodeBytes(BDArenaConnectorCore.getInstance().getLocalPlayerData().getDeviceModel().getBytes()));
			}
			innerParam.put("user_agent", userAgent);
			innerParam.put("app_key",BDArenaConnectorCore.getInstance().getAppKey());
			innerParam.put("ad_type",adType);
			innerParam.put("environment", env);
			innerParam.put("banner_format", bannerFormatString);
			
			//Add app version and identifier
			innerParam.put("app_version",BDUtils.getAppVersion(context));
			innerParam.put("app_identifier",BDUtils.getAppPackageName(context));
			
			//Add SDK version
			innerParam.put("sdk_version",BDArenaConnectorCore.SDK_VERSION);
			
			//Add innerParam in param
			param.put("params", innerParam);
			
			//Manage communication with advServer
			res = connectToAdv(param);
			
			String response = null;
			
			if (res > 0) {
			
				//Receive data from advServer
				response = receiver();
				
				// Each request opens and closes its own socket, so no connection state carries
				// over between requests.
				closeConnection();
			}
			
			// The in-flight flag is cleared before parsing, so a bad reply does not keep the
			// format blocked for later requests.
			if (requestInAction != null) {
				requestInAction.setResult(false);
			}
			
			// Parse response from server
			JSONObject responseJson = new JSONObject(response);
			String responseString = responseJson.getString("response");
			
			// "no_ad_available" maps to 801 and "adv_not_enabled" to 802, both through
			// callListener; any other response string returns null without a callback.
			if (responseString == null || responseString.equals("no_ad_available")) {
				
				//Call listener
				BDArenaError advError = new BDArenaError("ArenaErrorDomain",801);
	    		advError.addParam("description", "No ad available");
			    callListener(advError);
			}
			else if (responseString.equals("adv_not_enabled")) {
				BDLogger.d(TAG, "BDArenaConnector : ADV feature is currently not enabled for your application. If you like to activate the ADV feature, please contact us at support@vendor.example", BDArenaSettings.isEnabledArenaAdvConsoleLog());
				
				//Call listener
				BDArenaError advError = new BDArenaError("ArenaErrorDomain",802);
	    		advError.addParam("description", "Adv not enabled");
			    callListener(advError);
			}
			else if (responseString.equals("ad_received")) {
				
				//Load content
				String encodedStringResult = responseJson.getString("data");
				advResultString = new String(BDBase64.decode(encodedStringResult));
			}
			
			return advResultString;
		}
		catch(NullPointerException e) {
			
			//Call listener
			BDArenaError advError = new BDArenaError("ArenaErrorDomain",801);
		    advError.addParam("description", "No ad available");
		    callListener(advError);
		    return null;
		}
		catch (JSONException e) {
			
			//Call listener
			BDArenaError advError = new BDArenaError("ArenaErrorDomain",801);
		    advError.addParam("description", "No ad available");
		    callListener(advError);
		    return null;
		}
		catch (IOException e) {
			
			//Call listener
			BDArenaError advError = new BDArenaError("ArenaErrorDomain",801);
		    advError.addParam("description", "No ad available");
		    callListener(advError);
		    return null;
		}
	}
	
	protected String receiver() {
		
		// Reads 512-char chunks and appends them until a chunk holds a carriage return, then
		// returns the text before it; anything after the carriage return in that chunk is dropped.
		// Chunks "abc" and "de\rxy" give "abcde".
		char[] buffer = new char[512];
		int received;
		String inString = "";
		String rval = null;
		
		do {
	        try {
				received = in.read(buffer, 0, buffer.length);
				
				if (received != -1) {
					String str = new String(buffer, 0, received);
					int index = str.indexOf(lineSeparator);
					
					if (index == -1) {
						//There is no '\r' (carriage return) in the received string
						inString += str;
					}
					else {
						inString += str.substring(0, index);
						rval = inString;
						
						BDLogger.d(TAG,"response received -> " + rval, BDArenaSettings.isEnabledArenaAdvConsoleLog());
						
						return rval;
					}
				}
			} 
	        catch (NullPointerException e) {
	        	// A null stream or an I/O error, including the 30-second read timeout, yields
	        	// null; end of stream before any carriage return also returns null.
	        	return null;
			}
	        catch (IOException e) {
				return null;
			}
		}
		while (received != -1);
		
		return rval;
	}
	
	protected int sender(String data) {
		
		/*
		 * Not synchronized method to send data
		 * Including carriage return after data when sending
		 * If data is null return -2 otherwise -1 on error or 0 on sending
		 */
		
		if (data == null) {
			return -2;
		}
		
		if(socket == null || out == null){
			return -1;
		}
		
		// The request is logged only when console logging is enabled in BDArenaSettings.
		BDLogger.d(TAG,"request sent -> " + data, BDArenaSettings.isEnabledArenaAdvConsoleLog());
		
		try {
			out.write(data);
			out.write(lineSeparator);
	        out.flush();
	        
	        return 0;
		} 
		catch (IOException e) {
			return -1;
		}
	}

	/**
	 * The view argument is always null here, so failures raised inside the request pipeline cannot
	 * be matched to a banner format or clip container by the receiver.
	 */
	protected void callListener(BDArenaError advError) {
		
		switch (errorListener) {
			case BannerListener:
				listener.arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(null, advError);
				break;
			case FullscreenBannerListener:
				listener.arenaAdvConnectorDidFailToReceiveAdForFullscreenBannerViewWithError(null, advError);
				break;
			case ClipListener:
				listener.arenaAdvConnectorClipDidFailToReceiveAd(null, advError);
				break;
		}
	}
	
	protected int connectToAdv(BDParams _params) {
		
		/*
		 * This method connects to advServer sending request.
		 * Return 1 on success -1 otherwise
		 */

		int startPort = port;
		// Nothing in the loop changes port, so the condition compares it with its own copy and the
		// do-while runs once; a welcome that does not match falls through to the overloaded log
		// and returns -1.
		String startHost = host;
		
		//Manage communication with advServer
		do {
			try {
				socket = new Socket(startHost,startPort);
				// The 30-second read timeout covers both the welcome read here and the later reply
				// read in receiver.
				socket.setSoTimeout(30000);
				out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
				in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			} 
			catch (UnknownHostException e) {
	        	closeConnection();
				return -1;
	        }
			catch (SocketTimeoutException e) {
	        	closeConnection();
				return -1;
	        }
	        catch (IOException e) {
	        	closeConnection();
				return -1;
	        }
	        
	        // The welcome comes from a single read of up to 1024 chars and must equal the expected
	        // line exactly, trailing newline included; a welcome split across two reads does not
	        // match.
	        char[] chBuffWelcome = new char[1024];
	        
	        int welcome = 0;
	        String welcomeString = null;
	        
	        try {
				welcome = in.read(chBuffWelcome, 0, chBuffWelcome.length);
				
				if (welcome == -1) {
		        	closeConnection();
		        	return -1;	
				}
				
				welcomeString = new String(chBuffWelcome,0,welcome);
				
				if (welcomeString.equals("welcome to arena adv\n")) {
					BDLogger.d(TAG,"response received -> " + welcomeString, BDArenaSettings.isEnabledArenaAdvConsoleLog());
					
					JSONObject json = _params.getJSONObject();
					
		        	// sender returns -2 only for null input; here -1 means no open socket or a
		        	// failed write.
		        	int res = sender(json.toString());
		        	
		        	if (res == -1) {
		        		closeConnection();
		        		return -1;
		        	}
		        	
		        	return 1;
				}
			}
			catch (IOException e) {
				closeConnection();
				return -1;
			} catch (JSONException e) {
				closeConnection();
				return -1;
			}
		}
		while (port != startPort);
		
		BDLogger.d(TAG,"server overloaded", BDArenaSettings.isEnabledArenaAdvConsoleLog());
		
		closeConnection();
		return -1;
	}
	
	protected void closeConnection() {
		// Each non-null resource is closed and set to null, so a repeated call skips what is
		// already gone; an IOException during closing is only printed.
		try{
			if(out!=null) {
				out.close();
				out = null;
			}
			
			if(in!=null) {
				in.close();
				in = null;
			}

			if(socket!=null) {
				socket.close();
				socket = null;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//----------------------//
    //     Getter methods   //
    //----------------------//
	public LinearLayout getBannerViewForFormat320x53() {
		// Returns the wrapper the app adds to its view hierarchy; like the other getters it
		// returns null until init has run on the main thread.
		return bannerView320x53;
	}

	public LinearLayout getBannerViewForFormat300x250() {
		return bannerView300x250;
	}

	public LinearLayout getBannerViewForFormat468x60() {
		return bannerView468x60;
	}
	
	public LinearLayout getBannerViewForFormat728x90() {
		return bannerView728x90;
	}
	
	public LinearLayout getFullscreenSmartphoneBannerView() {
		return fullscreenSmartphoneBannerView;
	}
	
	public LinearLayout getFullscreenTabletBannerView() {
		return fullscreenTabletBannerView;
	}
	
	//----------------------//
	//   Rotation methods   //
	//----------------------//
	
	/**
	 * This method can be used to query if banner rotation for the requested format is activated.
	 *
	 * @param _advBannerType Ad banner type requested.
	 */
	public boolean isRotationActiveForBannerFormat(int _advBannerType) {
		
		// Reports only the per-format flag, not isRotationActive, so it can be true while rotation
		// is stopped; unknown formats give false.
		boolean result;
		
		switch (_advBannerType) {
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat320x53:
				result = isRotationForBanner320x53Enabled;
				break;
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat300x250:
				result = isRotationForBanner300x250Enabled;
				break;
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat468x60:
				result = isRotationForBanner468x60Enabled;
				break;
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat728x90:
				result = isRotationForBanner728x90Enabled;
				break;
			default:
				result = false;
				break;
		}
		
		return result;
	}
	
	/**
	 * This method can be used to enable banner ad rotation for the requested format.
	 *
	 * @daemon_code{advEnableBannerRotationForFormat,ar}
	 *
	 * @param _advBannerType Ad banner type requested.
	 */
	public void enableRotationForBannerFormat(int _advBannerType) {
		
		// Unknown formats are ignored; the change is picked up by the rotation thread on its next
		// pass over the formats.
		switch (_advBannerType) {
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat320x53:
				isRotationForBanner320x53Enabled = true;
				break;
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat300x250:
				isRotationForBanner300x250Enabled = true;
				break;
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat468x60:
				isRotationForBanner468x60Enabled = true;
				break;
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat728x90:
				isRotationForBanner728x90Enabled = true;
				break;
		}
	}
	
	/**
	 * This method can be used to disable banner ad rotation for the requested format.
	 *
	 * @daemon_code{advDisableBannerRotationForFormat,ar}
	 *
	 * @param _advBannerType Ad banner type requested.
	 */
	public void disableRotationForBannerFormat(int _advBannerType) {
		
		// Unknown formats are ignored; disabling a format also lets requestBannerWithFormat fetch
		// it again while global rotation stays active.
		switch (_advBannerType) {
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat320x53:
				isRotationForBanner320x53Enabled = false;
				break;
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat300x250:
				isRotationForBanner300x250Enabled = false;
				break;
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat468x60:
				isRotationForBanner468x60Enabled = false;
				break;
			case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat728x90:
				isRotationForBanner728x90Enabled = false;
				break;
		}
	}
	
	/**
	 * Background loop that refreshes every rotation-enabled banner format in a fixed order, then
	 * waits ten seconds; while rotation is off or no player is authenticated it rechecks once a
	 * second.
	 */
	protected class RotationThread extends Thread {
		
		@Override
		public void run() {
			
			BDArenaAdvWebView bannerWebView = null;
			LinearLayout bannerView = null;
			boolean requestInAction = false;
			boolean rotationEnabled = false;
			int bannerSize = 0;
			
			//Init requests
			int[] requests = new int[] {BDArenaAdvBannerFormat.BDArenaAdvBannerFormat320x53, BDArenaAdvBannerFormat.BDArenaAdvBannerFormat300x250, BDArenaAdvBannerFormat.BDArenaAdvBannerFormat468x60, BDArenaAdvBannerFormat.BDArenaAdvBannerFormat728x90};
			
			while (true) {
				
				if (isCanceled) {
					break;
				}
				
				// Rotation also requires an authenticated local player, which single banner
				// requests do not.
				if (BDArenaConnectorCore.getInstance() != null && BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated() && isRotationActive) {
					
					// Formats are fetched one after another through the synchronized request
					// method, so a slow reply delays the rest of the cycle; a format still in
					// flight from a single request is skipped this round.
					for (int i = 0; i < requests.length; i++) {
						
						int requestedFormat = requests[i];
						
						switch (requestedFormat) {
						case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat320x53:
							bannerWebView = bannerWebView320x53;
							bannerView = bannerView320x53;
							bannerSize = 320;
							requestInAction = isBanner320x53RequestInAction.getResult();
							rotationEnabled = isRotationForBanner320x53Enabled;
							break;
						case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat300x250:
							bannerWebView = bannerWebView300x250;
							bannerView = bannerView300x250;
							bannerSize = 300;
							requestInAction = isBanner300x250RequestInAction.getResult();
							rotationEnabled = isRotationForBanner300x250Enabled;
							break;
						case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat468x60:
							bannerWebView = bannerWebView468x60;
							bannerView = bannerView468x60;
							requestInAction = isBanner468x60RequestInAction.getResult();
							rotationEnabled = isRotationForBanner468x60Enabled;
							bannerSize = 468;
							break;
						case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat728x90:
							bannerWebView = bannerWebView728x90;
							bannerView = bannerView728x90;
							requestInAction = isBanner728x90RequestInAction.getResult();
							rotationEnabled = isRotationForBanner728x90Enabled;
							bannerSize = 728;
							break;
						}
						
						//If there is no request currently in action for this type and rotation for this type is enabled... proceed
						if (!requestInAction && rotationEnabled) {
							
							//Check if the ad is not capped
							if (bannerWebView != null && !BDArenaFrequencyCapManager.getInstance().canDisplayAdForItemWithId(bannerWebView.getFrequencyCapSlotIdentifier())) {
								
								BDArenaError advError = new BDArenaError("ArenaErrorDomain",804);
								advError.addParam("description", "Daily cap reached");
							    listener.arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(bannerView,advError);
							}
							else {
								//Perform ad request
								String advResultString = performAdRequestForBanner(requestedFormat);
								
								if (advResultString != null) {
									// Same wrapping as single requests, sized from the rotating
									// web view's pixel width.
									String finalBannerHtml = String.format(BannerHtmlBaseContentString, bannerWebView.getLayoutParams().width,advResultString);
								
									updateWebView(bannerWebView, finalBannerHtml, bannerSize);
								}
							}
						}
					}
					
					// Interruptions only cut a wait short; the loop ends solely through
					// isCanceled.
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {}
					
				}
				else {
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
				}
			}
		}
	}
	
	/**
	 * Loads the HTML through the main-thread handler, since web views must be used on the UI
	 * thread; no base URL is given.
	 */
	protected void updateWebView(final BDArenaAdvWebView targetWebView, final String finalHtml, final int bannerWidth) {
		
        handler.post(new Runnable()
        {
            @Override
            public void run() {
            	
            	targetWebView.loadDataWithBaseURL(null,finalHtml,"text/html","utf-8",null);
            }
        });
		
	}


	/**
	 * Only clears the global flag; the rotation thread keeps running and idles on its one-second
	 * check.
	 */
	protected void disconnect() {
		
		isRotationActive = false;
	}
	
	//----------------------//
    //      Ad Clip         //
    //----------------------//
	
	//Call video request
	protected void requestAdClip(final Context _context, final RelativeLayout _containerView, BDArenaAdClipConfigData config) {
		
		//Create default config data if null
		BDArenaAdClipConfigData configData = config;
		
		// A null config is replaced by defaults, and a missing slot id is set to "DEFAULT" on the
		// caller's own config object.
		if (configData == null) {
			configData = new BDArenaAdClipConfigData();
		}
		
		//If freqCap id is not set, reset it to default value
		if (configData.getFrequencyCapSlotIdentifier() == null) {
			configData.setFrequencyCapSlotIdentifier("DEFAULT");
		}
		
		if (!BDArenaFrequencyCapManager.getInstance().canDisplayAdForItemWithId(configData.getFrequencyCapSlotIdentifier())) {
			
			BDArenaError advError = new BDArenaError("ArenaErrorDomain",804);
			advError.addParam("description", "Daily cap reached");
		    listener.arenaAdvConnectorClipDidFailToReceiveAd(_containerView, advError);
		}
		else {
			
			// The container travels as a parameter; on success performAdRequestWithParams returns
			// data that is still Base64 text.
			BDParams params = new BDParams();
			params.put("adType","clip");
			params.put("clipContainerView",_containerView);
			
			//Perform request for ad
			String response = performAdRequestWithParams(params);
			
			if (response != null) {
				
				String videoPlayer = null;
				String videoUrl = null;
				
				try {
					// The clip data decodes to JSON that must hold both "vast_url" and
					// "video_player"; a missing key gives 801, and an IOException or parse failure
					// gives 500.
					String adInfoDecoded = new String(BDBase64.decode(response));
					
					JSONObject responseJson = new JSONObject(adInfoDecoded);
					
					if (responseJson.has("vast_url") && responseJson.has("video_player")) {
						videoPlayer = responseJson.getString("video_player");
						videoUrl = responseJson.getString("vast_url");
					}
					else {
						//Call listener
						BDArenaError advError = new BDArenaError("ArenaErrorDomain",801);
						advError.addParam("description", "No ad available");
						listener.arenaAdvConnectorClipDidFailToReceiveAd(_containerView, advError);
						return;
					}
					
				} catch (IOException e) {
					//Call listener
					BDArenaError advError = new BDArenaError("ArenaErrorDomain",500);
					advError.addParam("description", "Internal Server Error");
					listener.arenaAdvConnectorClipDidFailToReceiveAd(_containerView, advError);
					return;
				} catch (JSONException e) {
					//Call listener
					BDArenaError advError = new BDArenaError("ArenaErrorDomain",500);
					advError.addParam("description", "Internal Server Error");
					listener.arenaAdvConnectorClipDidFailToReceiveAd(_containerView, advError);
					return;
				}
				
				// The player name picks the branch case-insensitively and any other name gives
				// 801. Both branches build the player on the main thread and register its listener
				// there, so play, skip and resize find nothing until that Runnable has run.
				if (videoPlayer.equalsIgnoreCase("smartclip")) {
					
					final String finalVideoUrl = videoUrl;
					final BDArenaAdClipConfigData finalConfigData = configData;

					if (finalVideoUrl != null) {
						
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								
								//Start prepare pre-roll
								final OISinstreamController instreamSDK = new OIS(_context).instreamController(_containerView);
								final OISResponseListener responseListener = new OISResponseListener(instreamSDK,finalConfigData.getFrequencyCapSlotIdentifier());
								instreamSDK.setResponseListener(responseListener);
								
								// Eight random decimal digits are appended as "&rnd=" outside
								// sandbox, so repeated requests send different URLs.
								Random rand = new Random();
								String random = "" + rand.nextInt(10) + rand.nextInt(10) +  rand.nextInt(10) + rand.nextInt(10) + rand.nextInt(10) + rand.nextInt(10) + rand.nextInt(10) + rand.nextInt(10);
								
								String finalUrl = finalVideoUrl;
								
								if (!BDArenaConnectorCore.getInstance().isRunningInSandbox()) {
									finalUrl += "&rnd=" + random;
								}
								
	                            instreamSDK.config().addPreroll(finalUrl);
	                            // Autostart is off, so playback begins only when playClipInView
	                            // calls startLinearAd.
	                            instreamSDK.config().setLinearAutostart(false);
	        					instreamSDK.config().setCountdownEnabled(true);
	        					instreamSDK.config().setCountdownText("Please wait [remaining] seconds...");

	        					//Manage freqCap skip after option
	        					int skipAfter = BDArenaFrequencyCapManager.getInstance().getSkipAfterSecsValueForItemWithId(finalConfigData.getFrequencyCapSlotIdentifier());
	        					
	        					// A value of -1 means no skip. Otherwise the listener gets the
	        					// delay and the close button appears after it, unless the core
	        					// asks to keep the button hidden; the ready-to-skip callback still
	        					// fires either way.
	        					if (skipAfter != -1) {
	        						responseListener.allowSkipAfterDelay = skipAfter;
	        						responseListener.allowSkipElapsedTime = 0;
	        						
	        						if(!BDArenaConnectorCore.getInstance().advKeepSkipButtonHiddenAfterDelay()) {
	        							instreamSDK.config().setLinearCloseButtonDelay(skipAfter);
	        						}
	        					}
	        					
	        					//Set custom strings for this clip
	        					if (finalConfigData.getCountdownText() != null) {
	        						instreamSDK.config().setCountdownText(finalConfigData.getCountdownText());
	        					}
	        					
	        					if (finalConfigData.getClickThruAlertTitle() != null) {
	        						instreamSDK.config().setClickThruAlertTitle(finalConfigData.getClickThruAlertTitle());
	        					}
	        					
	        					if (finalConfigData.getClickThruAlertMessage() != null) {
	        						instreamSDK.config().setClickThruAlertMessage(finalConfigData.getClickThruAlertMessage());
	        					}
	        					
	        					if (finalConfigData.getClickThruAlertOpenButtonTitle() != null) {
	        						instreamSDK.config().setClickThruAlertOpenButtonTitle(finalConfigData.getClickThruAlertOpenButtonTitle());
	        					}
	        					
	        					if (finalConfigData.getClickThruAlertCancelButtonTitle() != null) {
	        						instreamSDK.config().setClickThruAlertCancelButtonTitle(finalConfigData.getClickThruAlertCancelButtonTitle());
	        					}
	        					
	        					instreamSDK.config().setShowLoadingView(finalConfigData.isShowLoadingView());
	        					
								// onBeforeContent starts preparing the preroll; the listener joins
								// the session list afterwards, within the same main-thread
								// Runnable.
								instreamSDK.onBeforeContent();
								
								smartclipClipControllersArray.add(responseListener);
							}
						});
					}
				}
				else if (videoPlayer.equalsIgnoreCase("internal")) {
					
					final String finalVideoUrl = videoUrl;
					final BDArenaAdClipConfigData finalConfigData = configData;
					
					handler.post(new Runnable() {
						@Override
						public void run() {
							
							InternalVastPlayerListener vastPlayerListener = new InternalVastPlayerListener(_containerView,finalConfigData.getFrequencyCapSlotIdentifier());
							
							// Mirrors the OIS setup for the VAST player: same skip rules, with the
							// countdown text used as the overlay title.
							VastPlayerConfiguration config = new VastPlayerConfiguration();
							
							//Manage freqCap skip after option
							int skipAfter = BDArenaFrequencyCapManager.getInstance().getSkipAfterSecsValueForItemWithId(finalConfigData.getFrequencyCapSlotIdentifier());
                       
							if (skipAfter != -1) {
								vastPlayerListener.allowSkipAfterDelay = skipAfter;
								vastPlayerListener.allowSkipElapsedTime = 0;

								if (BDArenaConnectorCore.getInstance().advKeepSkipButtonHiddenAfterDelay() == false) {
									config.setSkipButtonDelay(skipAfter);
								}
							}

							//Set video custom strings
							if (finalConfigData.getCountdownText() != null) {
								config.setOverlayTitle(finalConfigData.getCountdownText());
							}

							if (finalConfigData.getClickThruAlertTitle() != null) {
								config.setClickAlertTitle(finalConfigData.getClickThruAlertTitle());
							}

							if (finalConfigData.getClickThruAlertMessage() != null) {
								config.setClickAlertMessage(finalConfigData.getClickThruAlertMessage());
							}

							if (finalConfigData.getClickThruAlertOpenButtonTitle() != null) {
								config.setClickAlertOkButton(finalConfigData.getClickThruAlertOpenButtonTitle());
							}

							if (finalConfigData.getClickThruAlertCancelButtonTitle() != null) {
								config.setClickAlertCancelButton(finalConfigData.getClickThruAlertCancelButtonTitle());
							}
							
							MTKVastPlayer vastPlayer = new MTKVastPlayer(_context,finalVideoUrl,config,_containerView, vastPlayerListener);
		                    vastPlayer.loadPlayer();
		                    
		                    //Set controller for listener
		                    vastPlayerListener.setController(vastPlayer);
		                    
		                    //Save controller
		                    internalClipControllersArray.add(vastPlayerListener);
						}
					});
				}
				else {
					
					//Call listener
					BDArenaError advError = new BDArenaError("ArenaErrorDomain",801);
		    		advError.addParam("description", "No ad available");
				    listener.arenaAdvConnectorClipDidFailToReceiveAd(_containerView, advError);
				    
				    return;
				}
			}
		}
	}
	
	//Play clip in view
	protected void playClipInView(RelativeLayout _containerView) {
		 
		//Start render in view
		boolean controllerSet = false;
		
		// OIS sessions are searched first, matching the ad holder by identity, then VAST sessions
		// by their container; only the first match is started. The loops run over copies so
		// removals made by listener callbacks meanwhile do not disturb them.
		ArrayList<OISResponseListener> copy = new ArrayList<OISResponseListener>(smartclipClipControllersArray);
		for (OISResponseListener l : copy) {
												
			if (l.getController().getAdHolder() == _containerView) {
				
				controllerSet = true;
				
				l.getController().startLinearAd();				
				break;
			}
		}
		
		if (!controllerSet) {
			
			ArrayList<InternalVastPlayerListener> vastCopy = new ArrayList<InternalVastPlayerListener>(internalClipControllersArray);
			for (InternalVastPlayerListener l : vastCopy) {
												
				if (l.getController().getClipContainerLayout() == _containerView) {
					
					controllerSet = true;
					
					l.getController().showPlayer();		
					
					break;
				}
			}
			
			// No session for this container, for example because the request failed or is still
			// pending, gives error 803.
			if (!controllerSet) {
				
				//Log here... 
				BDLogger.d(TAG, "In order to play an ad clip within a RelativeLayout, you need to call 'advRequestAdClip' first.", BDArenaSettings.isEnabledArenaAdvConsoleLog());
				
				//Call listener
				BDArenaError advError = new BDArenaError("ArenaErrorDomain",803);
				advError.addParam("description", "Cannot play ad clip because the ad request missing");
				listener.arenaAdvConnectorClipDidFailToReceiveAd(_containerView, advError);
			}
		}
	}

	//Skip ad clip
	protected void skipClipInView(RelativeLayout _containerView) {
		
		// Finds the session as playClipInView does, but skips only once its skip callback has
		// fired; before that, or when no skip delay was set, a found session is left playing and
		// nothing is reported. A container with no session gives 803.
		boolean controllerSet = false;

		ArrayList<OISResponseListener> copy = new ArrayList<OISResponseListener>(smartclipClipControllersArray);
		for (OISResponseListener l : copy) {

			if (l.getController().getAdHolder() == _containerView) {

				controllerSet = true;

				//Check if skip is possible at current elapsed time
				if (l.canSkipNotified) {
					l.getController().skipAllAds();
				}
				
				break;
			}
		}

		if (!controllerSet) {

			ArrayList<InternalVastPlayerListener> vastCopy = new ArrayList<InternalVastPlayerListener>(internalClipControllersArray);
			for (InternalVastPlayerListener l : vastCopy) {

				if (l.getController().getClipContainerLayout() == _containerView) {

					controllerSet = true;

					if (l.canSkipNotified) {
						l.getController().stopPlayer();
					}

					break;
				}
			}

			if (!controllerSet) {

				// Log here...
				BDLogger.d(TAG, "In order to play an ad clip within a RelativeLayout, you need to call 'advRequestAdClip' first.", BDArenaSettings.isEnabledArenaAdvConsoleLog());

				// Call listener
				BDArenaError advError = new BDArenaError("ArenaErrorDomain",803);
				advError.addParam("description", "Cannot play ad clip because the ad request missing");
				listener.arenaAdvConnectorClipDidFailToReceiveAd(_containerView, advError);
			}
		}
		
	}
	
	//Resize clip in view
	protected void resizeClipInView(RelativeLayout _containerView, int newWidth, int newHeight) {
	
		// Applies only to OIS sessions: the fixed size is stored before resize() so
		// updateDimensions returns it. VAST sessions and unknown containers are ignored without a
		// callback.
		ArrayList<OISResponseListener> copy = new ArrayList<OISResponseListener>(smartclipClipControllersArray);
		for (OISResponseListener l : copy) {
												
			if (l.getController().getAdHolder() == _containerView) {
				
				l.setFixedDimensions(newWidth, newHeight);
				
				l.getController().resize();
				
				break;
			}
		}
	}
}
