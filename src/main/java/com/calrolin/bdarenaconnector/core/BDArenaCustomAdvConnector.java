/*
 * Requests custom-layout banner ads from the ad server and renders them in a web view that it adds
 * to a caller-supplied LinearLayout. requestCustomBannerWithFormat checks the format, sizes and
 * attaches a BDArenaAdvWebView, then starts a worker thread. The thread calls the synchronized
 * performAdRequestWithParams, which sends a get_ad request, parses the JSON reply and returns the
 * Base64-decoded ad markup. It reports failures through callListener. The worker wraps the markup
 * in BannerHtmlBaseContentString and loads it. CustomWebClient then reports load success, load
 * errors and link clicks to the shared listener.
 */
package com.calrolin.bdarenaconnector.core;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.utils.BDBase64;
import com.calrolin.bdarenaconnector.utils.BDLogger;
import com.calrolin.bdarenaconnector.utils.BDParams;
import com.calrolin.bdarenaconnector.utils.BDUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CustomAdvConnector class is for loading the ad with the custom layout.
 */
public class BDArenaCustomAdvConnector extends BDArenaAdvConnector{
    /**
     * Log tag passed to BDLogger when the server answers that the ad feature is not enabled.
     */
    protected static final String TAG = "BDArenaCustomAdvConnector";

    /**
     * Protected, so instances come from this package or subclasses; the context and listener are
     * handed to the base connector, whose fields this class reads.
     */
    protected BDArenaCustomAdvConnector(Context context, BDArenaAdvConnectorListener listener) {
        super(context, listener);
    }

    /*****protected*************************************************************************************************************************/
    @Override
    protected synchronized String performAdRequestWithParams(BDParams adParams) {
        // Stays null on every path except a successful ad_received reply, and a null result tells
        // the worker thread to skip rendering.
        String adResult = null;
        try {
            //Get params
            String adType = (String) adParams.get("adType");
            String bannerFormatString = (String) adParams.get("bannerFormatString");
            LinearLayout targetView = (LinearLayout) adParams.get("targetView");
            BDArenaAdvWebView targetWebView = (BDArenaAdvWebView) adParams.get("targetWebView");

            // Maps the ad type to the inherited errorListener code. Any other type leaves the
            // previous value in place.
            if(adType.equals("clip")) {
                errorListener = ClipListener;
            }
            else if(adType.equals("banner")) {
                errorListener = BannerListener;
            }
            else if(adType.equals("fullscreen_image")) {
                errorListener = FullscreenBannerListener;
            }

            // With neither view given, no request is sent and no listener is called; the method
            // just returns null.
            if(targetView != null || targetWebView != null) {
                // Set environment
                String environment = "live";
                if (BDArenaSettings.isRunInSandbox()) {
                    environment = "sandbox";
                }
                //Create the main param
                BDParams param = new BDParams();
                param.put("method", "get_ad");

                BDParams innerParam = new BDParams();
                // The access token and the Base64-encoded device name, version and model are sent
                // only for an authenticated local player; anonymous requests carry just the app
                // and ad fields below.
                if (BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated()) {
                    innerParam.put("access_token", BDArenaConnectorCore.getInstance().getAccessToken());
                    innerParam.put("device_system_name", BDBase64.encodeBytes(BDArenaConnectorCore.getInstance().getLocalPlayerData().getDeviceSystemName().getBytes()));
                    innerParam.put("device_system_version", BDBase64.encodeBytes(BDArenaConnectorCore.getInstance().getLocalPlayerData().getDeviceSystemVersion().getBytes()));
                    innerParam.put("device_model", BDBase64.encodeBytes(BDArenaConnectorCore.getInstance().getLocalPlayerData().getDeviceModel().getBytes()));
                }
                innerParam.put("user_agent", userAgent);
                innerParam.put("app_key", BDArenaConnectorCore.getInstance().getAppKey());
                innerParam.put("ad_type", adType);
                innerParam.put("environment", environment);
                innerParam.put("banner_format", bannerFormatString);

                innerParam.put("app_version", BDUtils.getAppVersion(context));
                innerParam.put("app_identifier", BDUtils.getAppPackageName(context));
                // The SDK version reported to the ad server is the fixed SDK_VERSION, not one taken from
                // the build.
                innerParam.put("sdk_version", BDArenaConnectorCore.SDK_VERSION);

                param.put("params", innerParam);

                // Only a positive result from connectToAdv leads to reading the reply and closing
                // the connection; otherwise requestResult is still null when it reaches the JSON
                // parse.
                int res = connectToAdv(param);
                String requestResult = null;
                if (res > 0) {
                    requestResult = receiver();
                    closeConnection();
                }
                // Parse result
                JSONObject obj = new JSONObject(requestResult);

                // getString throws JSONException when the reply has no response key, which lands
                // in the catch below as error 801; known values are no_ad_available (801),
                // adv_not_enabled (802) and ad_received, and any other value returns null with no
                // listener call.
                String response = obj.getString("response");
                //response is null or response is no_ad_available
                if (response == null || response.equals("no_ad_available")) {
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 801);
                    error.addParam("description", "No ad available");
                    callListener(error);
                }//response parameter is the string "adv_not_enabled"
                else if (response.equals("adv_not_enabled")) {
                    // The third argument passes the console-log setting from BDArenaSettings,
                    // which decides whether this message is logged.
                    BDLogger.d(TAG,"BDArenaConnector : ADV feature is currently not enabled for your application. If you like to activate the ADV feature, please contact us at support@adsupport.example", BDArenaSettings.isEnabledArenaAdvConsoleLog());
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 802);
                    error.addParam("description", "Adv not enabled");
                    callListener(error);
                }// received from response parameter is the string ad_received
                else if (response.equals("ad_received")) {
                    // Show ad
                    adResult = new String(BDBase64.decode(obj.getString("data")));
                    // The data field holds the ad markup in Base64; the decoded bytes become the
                    // string returned to the worker thread.
                    if(adResult != null) {
                        return adResult;
                    }
                }
            }
        } catch (NullPointerException ex) {
            // A null pointer (for example a null adType reaching equals), a JSON parse failure and
            // an I/O failure are all reported like an empty reply, as error 801 with "No ad
            // available".
            BDArenaError error = new BDArenaError("ArenaErrorDomain", 801);
            error.addParam("description", "No ad available");
            callListener(error);
        } catch (JSONException exception) {
            BDArenaError error = new BDArenaError("ArenaErrorDomain", 801);
            error.addParam("description", "No ad available");
            callListener(error);
        } catch (IOException e) {
            BDArenaError error = new BDArenaError("ArenaErrorDomain", 801);
            error.addParam("description", "No ad available");
            callListener(error);
        }
        return adResult;
    }
    /*****public*************************************************************************************************************************/
    /**
     * Requests a banner ad and shows it inside the given holder view.
     * You can show the ad size typical banners with the custom Layout.
     *
     * @param bannerHolder   the reference to your banner view. The banner web view is added to this view.
     * @param bannerAdFormat the required size. The bannerAdFormat will define the format of the returning ad.
     */
    public void requestCustomBannerWithFormat(LinearLayout bannerHolder, int bannerAdFormat) {
        // A null holder makes the call a silent no-op: no web view is created and no listener
        // method runs.
        if(bannerHolder != null) {
            // Also kept in the shared field; the request thread is handed its own format, so two
            // quick calls with different formats each send their own.
            bannerFormat = bannerAdFormat;

            // The first switch picks the width and also rejects unknown formats; for example,
            // format 300x250 sets bannerWidth to 300. An unsupported format returns here, before
            // any web view exists, without a callback.
            int bannerWidth = 320;
            switch (bannerAdFormat) {
                case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat320x53:
                    bannerWidth = 320;
                    break;
                case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat300x250:
                    bannerWidth = 300;
                    break;
                case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat468x60:
                    bannerWidth = 468;
                    break;
                case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat728x90:
                    bannerWidth = 728;
                    break;
                default:
                    return;
            }

            // Create web view
            BDArenaAdvWebView targetWebView = new BDArenaAdvWebView(context);
            // The client is bound to this holder so that its success and error callbacks name the
            // holder view, not the web view.
            targetWebView.setWebViewClient(new CustomWebClient(bannerHolder));
            // Each format gets its own height; for example, 300x250 gives dpToPx(300) by
            // dpToPx(250) layout params. The worker later reads that converted width back from
            // these params.
            switch (bannerAdFormat) {
                case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat320x53:
                    targetWebView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(bannerWidth), dpToPx(53)));
                    break;
                case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat300x250:
                    targetWebView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(bannerWidth), dpToPx(250)));
                    break;
                case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat468x60:
                    targetWebView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(bannerWidth), dpToPx(60)));
                    break;
                case BDArenaAdvBannerFormat.BDArenaAdvBannerFormat728x90:
                    targetWebView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(bannerWidth), dpToPx(90)));
                    break;
                default:
                    return;
            }
            // The web view is attached before the request runs, so the holder already contains it
            // while the ad is still loading.
            bannerHolder.addView(targetWebView);

            // The network request and parsing run on this new thread, so the calling thread is
            // never blocked; bannerWidth and the format are passed by value.
            new AdvRequestBannerInViewWithFormat(bannerHolder, targetWebView, bannerWidth, bannerAdFormat).start();
        }
    }

    /*****private*************************************************************************************************************************/
    private class CustomWebClient extends WebViewClient {
        /**
         * Holder layout that is passed to every listener callback for this banner.
         */
        private LinearLayout bannerView;

        public CustomWebClient(LinearLayout bannerView) {
            this.bannerView = bannerView;
        }

        /**
         * Returning true keeps the web view from navigating itself; a clicked link instead
         * notifies the listener and opens the URL in the ad activity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            listener.arenaAdvConnectorWillPresentLandingScreen(view);
            BDArenaConnectorCore.getInstance().showAdvActivity(url);
            return true;
        }

        /**
         * Any page load error is reported as error 801 "No ad available" for the holder, the same
         * code used for request failures.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            BDArenaError error = new BDArenaError("ArenaErrorDomain", 801);
            error.addParam("description", "No ad available");
            listener.arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(bannerView, error);
        }

        /**
         * Marks the ad as received once the web view finishes loading the page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            listener.arenaAdvConnectorDidReceiveAdForBannerView(bannerView);
        }

    }

    /**
     * Worker that performs one banner request; each instance keeps its own holder, web view, width
     * and format, so it never reads the shared bannerFormat field.
     */
    private class AdvRequestBannerInViewWithFormat extends Thread {
        private LinearLayout targetView;
        private BDArenaAdvWebView targetWebView;
        private int bannerWidth;
        private int bannerFormat;
        public AdvRequestBannerInViewWithFormat(LinearLayout holderView, BDArenaAdvWebView targetWebView, int bannerWidth, int bannerFormat) {
            this.targetView = holderView;
            this.targetWebView = targetWebView;
            this.bannerWidth = bannerWidth;
            this.bannerFormat = bannerFormat;
        }
        @Override
        public void run() {
            // This callback runs on the worker thread, not on the thread that called
            // requestCustomBannerWithFormat.
            listener.arenaAdvConnectorWillStartRequestForBannerViewWithParams(targetView);
            BDParams param = new BDParams();
            param.put("adType", "banner");
            // The format constant is sent as its decimal string in banner_format.
            param.put("bannerFormatString", Integer.valueOf(bannerFormat).toString());
            param.put("targetView", targetView);
            param.put("targetWebView", targetWebView);
            // The method is synchronized on the connector, so overlapping banner requests from
            // several threads on one connector run one at a time.
            String adResultString = performAdRequestWithParams(param);
            if(adResultString != null) {
                // Create final html content
                String finalHtml = String.format(BannerHtmlBaseContentString, targetWebView.getLayoutParams().width, adResultString);
                updateWebView(targetWebView, finalHtml, bannerWidth);
            }
        }
    }
}
