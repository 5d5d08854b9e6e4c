/*
 * Turns a URL template into a request and fetches it over HTTP GET in the background. Macros are
 * filled in with a timestamp and values from the environment, and the result is percent-encoded.
 * The fetch follows redirects by hand and carries cookies through the WebView CookieManager. get()
 * runs setPlaceholder, which ends in encodeURI, and then starts an AsyncHttpClient task. The task
 * reads the shared httpListener on the main thread when it finishes, so the listener must be set
 * before the request completes. setCounterPlaceholder is never applied by get(); callers must
 * substitute the count macro themselves.
 */
package com.peltevel.android.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.peltevel.android.OIS;
import com.peltevel.android.model.OISconst;
import com.peltevel.android.model.OISenv;
import com.peltevel.android.model.OISmodel;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class OIShttp {
    /**
     * Every task started from this instance reports to this field; if it is null when a task
     * finishes, the result is dropped.
     */
    private HttpListener httpListener;

    // characters that are kept as they are when encoding a URI
    private final static String mark = "-._~:/?#[]@!$&'()*+,;=";

    /*
     * Encodes any character that isn't alphanumeric, one of
     * - . _ ~ : / ? # [ ] @ ! $ & ' ( ) * + , ; =
     * or the % sign.
     * Those characters are kept unchanged, so an already encoded
     * %-sequence is not encoded twice.
     */
    public static String encodeURI(String str) {
        StringBuilder uri = new StringBuilder();
        char[] ch = str.toCharArray();

        for (int i = 0; i < ch.length; i++) {
            // Letters, digits, the mark characters and '%' are copied as they are; any other char
            // is escaped on its own, so "a b%20" becomes "a%20b%20".
            if ((ch[i] >= '0' && ch[i] <= '9') ||
                (ch[i] >= 'a' && ch[i] <= 'z') ||
                (ch[i] >= 'A' && ch[i] <= 'Z') ||
                (mark.indexOf(ch[i]) != -1) ||
                (ch[i] == '%')) {
                uri.append(ch[i]);
            }
            else {
                uri.append(Uri.encode(Character.toString(ch[i])));
            }
        }

        return uri.toString();
    }


    /**
     * set macros (cache busting and SDK variables) in the URL string.
     *
     * @param url the URL we need to set the macros at.
     * @return the new URL string.
     */
    public static String setPlaceholder(String url) {
        // One timestamp is shared by all four cache-busting macros, so they get the same value
        // within one URL.
        String timestamp = String.valueOf(System.currentTimeMillis());

        // "%%" is collapsed first, so "t=%%timestamp%%" becomes "t=%timestamp%" and then matches
        // the percent spelling; bracket forms are escaped because replaceAll takes a regex.
        String tmp = url.replaceAll("%%", "%").
                replaceAll("\\[timestamp\\]", timestamp).replaceAll("\\[cachebuster\\]", timestamp).replaceAll("\\[random\\]", timestamp).replaceAll("\\[randnum\\]", timestamp).
                replaceAll("%5Btimestamp%5D", timestamp).replaceAll("%5Bcachebuster%5D", timestamp).replaceAll("%5Brandom%5D", timestamp).replaceAll("%5Brandnum%5D", timestamp).
                replaceAll("%timestamp%", timestamp).replaceAll("%cachebuster%", timestamp).replaceAll("%random%", timestamp).replaceAll("%randnum%", timestamp);

        // Each environment value is looked up only if one of its three spellings is present;
        // URLEncoder form-encodes it, so a space becomes '+'.
        if (tmp.indexOf("%5Bos%5D") > 0 || tmp.indexOf("[os]") > 0 || tmp.indexOf("%os%") > 0) {
            String os = URLEncoder.encode(OISenv.os());
            tmp = tmp.replaceAll("\\[os\\]", os).replaceAll("%5Bos%5D", os).replaceAll("%os%", os);
        }

        if (tmp.indexOf("%5Bos_version%5D") > 0 || tmp.indexOf("[os_version]") > 0 || tmp.indexOf("%os_version%") > 0)
        {
            String os_version = URLEncoder.encode(OISenv.osVersion());
            tmp = tmp.replaceAll("\\[os_version\\]", os_version).replaceAll("%5Bos_version%5D", os_version).replaceAll("%os_version%", os_version);
        }

        if (tmp.indexOf("%5Bscreen_res%5D") > 0 || tmp.indexOf("[screen_res]") > 0 || tmp.indexOf("%screen_res%") > 0)
        {
            String screen_res = URLEncoder.encode(OISenv.screenRes());
            tmp = tmp.replaceAll("\\[screen_res\\]", screen_res).replaceAll("%5Bscreen_res%5D", screen_res).replaceAll("%screen_res%", screen_res);
        }

        if (tmp.indexOf("%5Bcarrier%5D") > 0 || tmp.indexOf("[carrier]") > 0 || tmp.indexOf("%carrier%") > 0)
        {
            String carrier = URLEncoder.encode(OISenv.carrier());
            tmp = tmp.replaceAll("\\[carrier\\]", carrier).replaceAll("%5Bcarrier%5D", carrier).replaceAll("%carrier%", carrier);
        }

        if (tmp.indexOf("%5Bconnection_type%5D") > 0 || tmp.indexOf("[connection_type]") > 0 || tmp.indexOf("%connection_type%") > 0)
        {
            String connection_type = URLEncoder.encode(OISenv.connectionType());
            tmp = tmp.replaceAll("\\[connection_type\\]", connection_type).replaceAll("%5Bconnection_type%5D", connection_type).replaceAll("%connection_type%", connection_type);
        }

        if (tmp.indexOf("%5Borientation%5D") > 0 || tmp.indexOf("[orientation]") > 0 || tmp.indexOf("%orientation%") > 0)
        {
            String orientation = URLEncoder.encode(OISenv.orientation());
            tmp = tmp.replaceAll("\\[orientation\\]", orientation).replaceAll("%5Borientation%5D", orientation).replaceAll("%orientation%", orientation);
        }

        if (tmp.indexOf("%5Bsdk_version%5D") > 0 || tmp.indexOf("[sdk_version]") > 0 || tmp.indexOf("%sdk_version%") > 0)
        {
            String sdk_version = URLEncoder.encode(OISconst.VERSION);
            tmp = tmp.replaceAll("\\[sdk_version\\]", sdk_version).replaceAll("%5Bsdk_version%5D", sdk_version).replaceAll("%sdk_version%", sdk_version);
        }

        if (tmp.indexOf("%5Bapp_name%5D") > 0 || tmp.indexOf("[app_name]") > 0 || tmp.indexOf("%app_name%") > 0)
        {
            String app_name = URLEncoder.encode(OISenv.appName());
            tmp = tmp.replaceAll("\\[app_name\\]", app_name).replaceAll("%5Bapp_name%5D", app_name).replaceAll("%app_name%", app_name);
        }

        if (tmp.indexOf("%5Bgeo_lat%5D") > 0 || tmp.indexOf("[geo_lat]") > 0 || tmp.indexOf("%geo_lat%") > 0)
        {
            String geo_lat = URLEncoder.encode(OISenv.geoLat());
            tmp = tmp.replaceAll("\\[geo_lat\\]", geo_lat).replaceAll("%5Bgeo_lat%5D", geo_lat).replaceAll("%geo_lat%", geo_lat);
        }

        if (tmp.indexOf("%5Bgeo_long%5D") > 0 || tmp.indexOf("[geo_long]") > 0 || tmp.indexOf("%geo_long%") > 0)
        {
            String geo_long = URLEncoder.encode(OISenv.geoLong());
            tmp = tmp.replaceAll("\\[geo_long\\]", geo_long).replaceAll("%5Bgeo_long%5D", geo_long).replaceAll("%geo_long%", geo_long);
        }

        if (tmp.indexOf("%5Bscdid%5D") > 0 || tmp.indexOf("[scdid]") > 0 || tmp.indexOf("%scdid%") > 0) {
            String scdid = "";
            OIS.OISdeviceIdSource deviceIdSource = OISmodel.getDeviceIdSource();
            // The device id macro takes the value for the source configured in OISmodel; any
            // source not listed here replaces the macro with nothing.
            switch (deviceIdSource) {
                case ANDROIDID:
                    scdid = URLEncoder.encode(OISenv.androidId());
                    break;
                case EMEI:
                    scdid = URLEncoder.encode(OISenv.imei());
                    break;
                case MACID:
                    scdid = URLEncoder.encode(OISenv.macId());
                    break;
                case CUSTOM:
                    scdid = URLEncoder.encode(OISenv.customDeviceId());
                    break;
                default:
                    break;
            }
            tmp = tmp.replaceAll("\\[scdid\\]", scdid).replaceAll("%5Bscdid%5D", scdid).replaceAll("%scdid%", scdid);
        }

        // Characters left outside the allowed set are escaped here, while '+' and the %-sequences
        // from URLEncoder pass through unchanged.
        return encodeURI(tmp);
    }

    /**
     * set count placeholder with the current value.
     *
     * @param url the URL we need to set the macro at.
     * @return the new URL string.
     */
    public static String setCounterPlaceholder(String url, int cntValue) {
        // Example: cntValue 3 turns "c=[count]" into "c=3"; the value is not encoded again.
        String cnt = String.valueOf(cntValue);
        return url.replaceAll("\\[count\\]", cnt).replaceAll("%5Bcount%5D", cnt).replaceAll("%count%", cnt);
    }

    /**
     * set macros (cache busting and SDK variables) and get HTTP request to the given url.
     *
     * @param url the url we want to make request to.
     */
    public void get(String url) {
        // Macros are filled in on the calling thread, and each call runs a new task whose only
        // parameter is read back as urls[0].
        new OIShttp.AsyncHttpClient().execute(setPlaceholder(url));
    }

    /**
     * set HttpListener.
     *
     * @param l the listener.
     */
    public void setHttpListener(HttpListener l) {
        this.httpListener = l;
    }

    /**
     * a class representation of an http response.
     */
    private class AsyncHttpClientResponse {
        /**
         * contentType stays empty when the final response has no Content-Type header.
         */
        public String content;
        public String contentType;
    }

    /**
     * an interface for http response listener.
     */
    public interface HttpListener {
        /**
         * onError is used for every failure, including a final status other than 200, and always
         * receives an empty string.
         */
        public void onResponse(String responseContent, String contentType);
        public void onError(String e);
    }

    /**
     * http request thread.
     */
    private class AsyncHttpClient extends AsyncTask <String, Void, AsyncHttpClientResponse> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected AsyncHttpClientResponse doInBackground (String... urls) { // runs in background thread
            // The loop allows redirect_count values 0 through 10, so at most 11 requests are made;
            // a chain longer than that ends with a non-200 status and a null result.
            int redirect_count = 0;
            CookieManager cookieManager = CookieManager.getInstance();
            // Creating the sync manager here is what makes getInstance().sync() below usable.
            CookieSyncManager.createInstance(OISmodel.getContext());
            cookieManager.removeExpiredCookie();
            cookieManager.setAcceptCookie(true);

            String url = urls[0];
            OISlog.v("GET " + url);

            HttpResponse response = null;
            int responseCode = 400;
            String response_string;

            DefaultHttpClient client = new DefaultHttpClient();
            // The client gets an empty cookie store of its own; stored cookies reach the request
            // only as the Cookie headers built below.
            client.setCookieStore(new BasicCookieStore());
            // redirects are followed manually so cookies can be stored for every host
            client.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);

            try {
                // An empty url means the last response was final, whether 200 or a status with no
                // Location.
                while (redirect_count <= 10 && url.length() > 0) {
                    HttpGet getRequest = new HttpGet(url);
                    String domain = Uri.parse(url).getHost();
                    getRequest.addHeader("User-Agent", OISenv.appName() + ", OIS v" + OISconst.VERSION + ", " + OISenv.os() + " v" + OISenv.osVersion());

                    // A stored cookie string such as "a=1; b=2" is split on ';' and sent as two
                    // Cookie headers, "a=1" and "b=2".
                    if (cookieManager.getCookie(domain) != null) {
                        String combinedCookie[] = cookieManager.getCookie(domain).split(";");
                        for (String c : combinedCookie) {
                            int i = c.indexOf("=");
                            // Pieces with no '=' or with an empty name (index 0) are skipped.
                            if (i > 0) {
                                String cookieName = c.substring(0, i).trim();
                                String cookieVal = c.substring(i + 1).trim();
                                OISlog.v("send cookie: (" + cookieName + ")");
                                getRequest.addHeader("Cookie", cookieName + "=" + cookieVal);
                            }
                        }
                    }

                    response = client.execute(getRequest);
                    responseCode = response.getStatusLine().getStatusCode();

                    // Any non-200 status that carries a Location header is treated as a redirect,
                    // not only 3xx codes.
                    if (responseCode != HttpStatus.SC_OK) {
                        Header[] locationHeaders = response.getHeaders("Location");
                        if (locationHeaders != null && locationHeaders.length != 0) {
                            // A relative Location value is resolved against the URL just fetched.
                            url = new java.net.URL(new java.net.URL(url), locationHeaders[locationHeaders.length - 1].getValue()).toString();
                            redirect_count++;
                            if (response.getEntity() != null) {
                                // The body of the redirect response is drained before the same
                                // client sends the next request.
                                response.getEntity().consumeContent();
                            }
                        }
                        else {
                            url = "";
                        }
                    }
                    else {
                        url = "";
                    }

                    // domain still holds the host of the request just sent, so cookies from each
                    // hop are stored under the host that set them.
                    Header[] cookieHeaders = response.getHeaders("Set-Cookie");

                    saveCookiesFromHeader(cookieManager, domain, cookieHeaders);
                }
                // A missing response or any final status other than 200 yields null, which
                // onPostExecute turns into onError.
                if (response == null || responseCode != HttpStatus.SC_OK) {
                    return null;
                }
                HttpEntity entity = response.getEntity();
                // EntityUtils falls back to UTF-8 only when the entity declares no charset.
                response_string = EntityUtils.toString(entity, "UTF-8");
            }
            catch (Exception e) {
                // Any exception, such as a network error or a malformed Location, turns into a
                // null result.
                OISlog.w("OIShttp.get " + url + " failed");
                e.printStackTrace();
                return null;
            }
            finally {
                // The client serves this one request: its connections close on every path.
                client.getConnectionManager().shutdown();
            }

            // Cookies are flushed to storage only on the successful path; every null return skips
            // this.
            CookieSyncManager.getInstance().sync();

            AsyncHttpClientResponse r = new AsyncHttpClientResponse();
            r.content = response_string;
            r.contentType = "";

            if (response != null && response.getFirstHeader("Content-Type") != null) {
                r.contentType = response.getFirstHeader("Content-Type").getValue();
            }

            return r;
        }

        private void saveCookiesFromHeader(CookieManager cookieManager, String domain, Header[] cookieHeaders) {
            // Each Set-Cookie value is handed to CookieManager unparsed; an empty header array
            // stores nothing.
            for (int i = 0; i < cookieHeaders.length; i++ ) {
                String cookie_string = cookieHeaders[i].getValue();
                OISlog.v("get cookie: " + domain);
                cookieManager.setCookie(domain, cookie_string); // set cookie
            }
        }

        @Override
        protected void onPostExecute(AsyncHttpClientResponse response) { // runs in main thread
            // This runs on the main thread after doInBackground; with no listener the outcome is
            // ignored.
            if (httpListener != null && response != null) {
                httpListener.onResponse(response.content, response.contentType);
            }
            else if (httpListener != null && response == null) {
                httpListener.onError("");
            }
        }
    }
}
