/*
 * Provides a client for a remote push-notification service. It can register a device token, send a
 * push to one player or to a channel, subscribe to or unsubscribe from a channel, and list the
 * player's subscriptions. Each public method checks the shared sign-in state held by the
 * BDArenaConnectorCore singleton and validates its input. On a failed check it reports straight to
 * the listener; otherwise it builds an outer BDParams holding a method name and an inner BDParams,
 * and hands both to a worker thread. The worker posts the encoded inner map to the method's URL,
 * decodes the reply, reads error_code and calls a success or failure callback. A successful
 * registration stores the token in regID, and every other request requires it, so registration
 * must succeed first.
 */
package com.calrolin.bdarenaconnector.core;

import android.content.Context;

import com.calrolin.bdarenaconnector.data.BDArenaPushData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.utils.BDBase64;
import com.calrolin.bdarenaconnector.utils.BDParams;
import com.calrolin.bdarenaconnector.utils.BDUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one listener. It passes itself as the first argument of every callback, so a
 * listener shared by several instances can tell them apart.
 */
public class BDArenaPush
{
    /**
     * Used only to read the host app's package name and version for request fields.
     */
    private Context context;
    /**
     * Receives every outcome. Validation failures are delivered on the calling thread before the
     * public method returns. Server replies and transport errors arrive later on the worker thread
     * that made the request, so listener code must not assume a particular thread.
     */
    private BDArenaPushListener listener;

    /**
     * Read and written only through the getter and the protected setter; no request built in this
     * class uses it.
     */
    private String gcmSenderID = null;
    /**
     * Null until a registration reply carries error_code 0, then holds the token that was
     * registered. Every request except registration checks it and fails with code 900 while it is
     * null. The registration worker thread writes it, and the public methods read it on the
     * caller's thread.
     */
    private String regID = null;

    /**
     * Only stores both references; no request is made until a public method is called.
     */
    public BDArenaPush(Context context, BDArenaPushListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    public String getGCMSenderID()
    {
        return gcmSenderID;
    }

    /**
     * Protected, so only code in this package or a subclass can change the value the getter
     * returns.
     */
    protected void setGCMSenderID(String googleSenderID)
    {
        gcmSenderID = googleSenderID;
    }

    /**
     * Registers the token with the service and, on error_code 0, makes it the regID that the other
     * requests require. It does not check regID itself, so calling it again replaces the stored
     * token once the next reply succeeds. The token is sent as given, while three descriptive
     * fields are encoded with BDBase64 here and the whole body is encoded again in createEntity.
     */
    public void registerDeviceToken(String deviceToken)
    {
        // Both the signed-in flag and a non-null access token are required; if either is missing
        // the call ends with code 504 below. The same pair of checks opens every public request
        // method.
        if(BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated() && BDArenaConnectorCore.getInstance().getAccessToken() != null)
        {
            // innerparams alone becomes the request body. None of its values is checked here, so
            // whatever deviceToken holds, null included, is put as given.
            BDParams innerparams = new BDParams();
            innerparams.put("auid", BDArenaConnectorCore.getInstance().getLocalPlayerData().getAuid());
            innerparams.put("device_token", deviceToken);
            innerparams.put("udid", BDUtils.getUniqueDeviceIdentifier());
            innerparams.put("device_system_name", BDBase64.encodeBytes("Android".getBytes()));
            // Integer.valueOf(...).toString() yields decimal text, so a version of 19 is sent as
            // the encoded bytes of "19".
            innerparams.put("device_system_version", BDBase64.encodeBytes(Integer.valueOf(BDUtils.getAndroidVersion()).toString().getBytes()));
            innerparams.put("device_model", BDBase64.encodeBytes(BDUtils.getDeviceModel().getBytes()));
            // Unlike the send, subscribe and list requests, this body has no accessToken field;
            // the token check above only decides whether the request is made.
            innerparams.put("app_key", BDArenaConnectorCore.getInstance().getAppKey());
            innerparams.put("app_version", BDUtils.getAppVersion(context));
            innerparams.put("app_identifier", BDUtils.getAppPackageName(context));
            innerparams.put("sdk_version", BDArenaConnectorCore.SDK_VERSION);
            // Every request built in this class sends the fixed environment value PRODUCTION.
            innerparams.put("app_environment", "PRODUCTION");
            // Sent as the text "0", not as a number.
            innerparams.put("current_icon_badge_number", "0");

            // The outer map carries the method name, which the worker turns into the URL, and the
            // inner map, which becomes the body.
            BDParams params = new BDParams();
            params.put("method", "register_push_device_token");
            params.put("params", innerparams);

            // The constructor starts the thread, so this call returns at once and the result
            // arrives through the listener from that thread.
            new PerformRegisterDeviceTokenInBackground(params);
        }
        else
        {
            // Reported synchronously with the token the caller passed, so the callback runs before
            // registerDeviceToken returns.
            BDArenaError error = new BDArenaError("ArenaErrorDomain", 504);
            error.addParam("description", "Authentication required");
            listener.arenaPushRegisterDeviceTokenDidFail(this, deviceToken, error);
        }
    }

    /**
     * Validates on the caller's thread in a fixed order: sign-in (504), regID present (900),
     * pushData non-null (901), badge not below -2 (902), body or locKey present (903), and custom
     * parameters serializable (906). The first failing check ends the call with one failure
     * callback; a request starts only when all of them pass. Because regID is tested before
     * pushData, a null pushData with no regID reports 900, not 901.
     */
    public void sendPushToPlayer(BDArenaPushData pushData, int auid)
    {
        if(BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated() && BDArenaConnectorCore.getInstance().getAccessToken() != null)
        {
            if(regID == null)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 900);
                error.addParam("description", "Push notification module not enabled");
                // pushData may still be null at this point, so an identifier is passed only when
                // there is one.
                listener.arenaPushSendPushDidFail(this, pushData == null ? null : pushData.getIdentifier(), auid, error);
            }
            else if(pushData == null)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 901);
                error.addParam("description", "Push data cannot be nil");
                listener.arenaPushSendPushDidFail(this, null, auid, error);
            }
            else if(pushData.getBadge() < -2)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 902);
                error.addParam("description", "Invalid badge value");
                listener.arenaPushSendPushDidFail(this, pushData.getIdentifier(), auid, error);
            }
            else if(pushData.getBody() == null && pushData.getLocKey() == null)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 903);
                error.addParam("description", "No message found. Use 'body' or 'locKey' to set the text of the message");
                listener.arenaPushSendPushDidFail(this, pushData.getIdentifier(), auid, error);
            }
            else
            {
                // Custom parameters are serialized before the request is built, so a bad value
                // fails synchronously with 906 instead of on the worker thread. Null custom
                // parameters give the empty string, which later means the key is left out.
                String customParamString;
                try
                {
                    if(pushData.getCustomParams() == null)
                        customParamString = "";
                    else
                        customParamString = pushData.getCustomParams().getJSONObject().toString();
                }
                catch(JSONException e)
                {
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 906);
                    error.addParam("description", "Custom parameters must contain only values of type string, number, or array of strings and numbers");
                    listener.arenaPushSendPushDidFail(this, pushData.getIdentifier(), auid, error);
                    // Ends the call so that no request starts after the failure has been reported.
                    return;
                }

                // Built only after every check has passed. The worker reads these keys back by
                // name, so the order of the puts does not matter.
                BDParams pushParams = new BDParams();
                pushParams.put("identifier", pushData.getIdentifier());
                // auid identifies the sender, the signed-in player; destination_auid below is the
                // receiving player.
                pushParams.put("auid", BDArenaConnectorCore.getInstance().getLocalPlayerData().getAuid());
                pushParams.put("destination_auid", auid);
                // The access token travels inside the body itself.
                pushParams.put("accessToken", BDArenaConnectorCore.getInstance().getAccessToken());
                pushParams.put("app_key", BDArenaConnectorCore.getInstance().getAppKey());
                pushParams.put("app_identifier", BDUtils.getAppPackageName(context));
                pushParams.put("app_environment", "PRODUCTION");
                // The boolean is sent as 1 or 0, so true becomes 1.
                pushParams.put("content_available", pushData.isContentAvailable() ? 1 : 0);
                pushParams.put("badge", pushData.getBadge());
                // body is put even when it is null, which happens when only locKey is set. The
                // keys below are added only when their value is non-null.
                pushParams.put("body", pushData.getBody());

                if(pushData.getLocArgs() != null)
                    pushParams.put("loc_args", pushData.getLocArgs());

                if(pushData.getSound() != null)
                    pushParams.put("sound", pushData.getSound());

                if(pushData.getActionLocKey() != null)
                    pushParams.put("action_loc_key", pushData.getActionLocKey());

                if(pushData.getLocKey() != null)
                    pushParams.put("loc_key", pushData.getLocKey());

                if(pushData.getLaunchImage() != null)
                    pushParams.put("launch_image", pushData.getLaunchImage());

                // Only a non-empty string adds the key. A custom-parameter object with no entries
                // still serializes to "{}", which is not empty, so it is sent; only null custom
                // parameters leave the key out.
                if(customParamString.isEmpty() == false)
                    pushParams.put("custom_parameters", customParamString);

                BDParams params = new BDParams();
                params.put("method", "send_push_to_player");
                params.put("params", pushParams);

                // One worker class serves both send methods. It reads the method name back from
                // params to choose between the player and channel callbacks.
                new PerformSendPushInBackground(params);
            }
        }
        else
        {
            // This check comes before all the others, so an unsigned call with null pushData
            // reports 504 with a null identifier.
            BDArenaError error = new BDArenaError("ArenaErrorDomain", 504);
            error.addParam("description", "Authentication required");
            listener.arenaPushSendPushDidFail(this, pushData == null ? null : pushData.getIdentifier(), auid, error);
        }
    }

    /**
     * Uses the same validation order and codes as sendPushToPlayer, but every result goes to the
     * channel callbacks together with channelName. The body carries channel_name instead of
     * destination_auid, and channelName itself is sent without any check.
     */
    public void sendPushToChannel(BDArenaPushData pushData, String channelName)
    {
        if(BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated() && BDArenaConnectorCore.getInstance().getAccessToken() != null)
        {
            if(regID == null)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 900);
                error.addParam("description", "Push notification module not enabled");
                listener.arenaPushSendPushToChannelDidFail(this, pushData == null ? null : pushData.getIdentifier(), channelName, error);
            }
            else if(pushData == null)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 901);
                error.addParam("description", "Push data cannot be nil");
                listener.arenaPushSendPushToChannelDidFail(this, null, channelName, error);
            }
            else if(pushData.getBadge() < -2)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 902);
                error.addParam("description", "Invalid badge value");
                listener.arenaPushSendPushToChannelDidFail(this, pushData.getIdentifier(), channelName, error);
            }
            else if(pushData.getBody() == null && pushData.getLocKey() == null)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 903);
                error.addParam("description", "No message found. Use 'body' or 'locKey' to set the text of the message");
                listener.arenaPushSendPushToChannelDidFail(this, pushData.getIdentifier(), channelName, error);
            }
            else
            {
                // Serialized on the caller's thread exactly as in sendPushToPlayer; a failure is
                // reported with 906 through the channel failure callback.
                String customParamString;
                try
                {
                    if(pushData.getCustomParams() == null)
                        customParamString = "";
                    else
                        customParamString = pushData.getCustomParams().getJSONObject().toString();
                }
                catch(JSONException e)
                {
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 906);
                    error.addParam("description", "Custom parameters must contain only values of type string, number, or array of strings and numbers");
                    listener.arenaPushSendPushToChannelDidFail(this, pushData.getIdentifier(), channelName, error);
                    return;
                }

                BDParams pushParams = new BDParams();
                pushParams.put("identifier", pushData.getIdentifier());
                pushParams.put("auid", BDArenaConnectorCore.getInstance().getLocalPlayerData().getAuid());
                // Takes the place of destination_auid. The worker's report method detects the
                // channel case from the method name, not from this key.
                pushParams.put("channel_name", channelName);
                pushParams.put("accessToken", BDArenaConnectorCore.getInstance().getAccessToken());
                pushParams.put("app_key", BDArenaConnectorCore.getInstance().getAppKey());
                pushParams.put("app_identifier", BDUtils.getAppPackageName(context));
                pushParams.put("app_environment", "PRODUCTION");
                pushParams.put("content_available", pushData.isContentAvailable() ? 1 : 0);
                pushParams.put("badge", pushData.getBadge());
                pushParams.put("body", pushData.getBody());

                if(pushData.getLocArgs() != null)
                    pushParams.put("loc_args", pushData.getLocArgs());

                if(pushData.getSound() != null)
                    pushParams.put("sound", pushData.getSound());

                if(pushData.getActionLocKey() != null)
                    pushParams.put("action_loc_key", pushData.getActionLocKey());

                if(pushData.getLocKey() != null)
                    pushParams.put("loc_key", pushData.getLocKey());

                if(pushData.getLaunchImage() != null)
                    pushParams.put("launch_image", pushData.getLaunchImage());

                if(customParamString.isEmpty() == false)
                    pushParams.put("custom_parameters", customParamString);

                BDParams params = new BDParams();
                // report compares against this exact method name, so changing it here alone would
                // send channel results to the player callbacks.
                params.put("method", "send_push_to_channel");
                params.put("params", pushParams);

                new PerformSendPushInBackground(params);
            }
        }
        else
        {
            BDArenaError error = new BDArenaError("ArenaErrorDomain", 504);
            error.addParam("description", "Authentication required");
            listener.arenaPushSendPushToChannelDidFail(this, pushData == null ? null : pushData.getIdentifier(), channelName, error);
        }
    }

    /**
     * Requires sign-in and regID only; channelName is passed through unchecked. The reply's
     * already_subscribed flag tells the success callback whether the player was subscribed before
     * this call.
     */
    public void subscribeToChannel(String channelName)
    {
        if(BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated() && BDArenaConnectorCore.getInstance().getAccessToken() != null)
        {
            if(regID == null)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 900);
                error.addParam("description", "Push notification module not enabled");
                listener.arenaPushSubscriptionToChannelDidFail(this, channelName, error);
            }
            else
            {
                // The body carries the player's identity, the channel and the app fields, but no
                // push content.
                BDParams pushParams = new BDParams();
                pushParams.put("auid", BDArenaConnectorCore.getInstance().getLocalPlayerData().getAuid());
                pushParams.put("channel_name", channelName);
                pushParams.put("accessToken", BDArenaConnectorCore.getInstance().getAccessToken());
                pushParams.put("app_key", BDArenaConnectorCore.getInstance().getAppKey());
                pushParams.put("app_identifier", BDUtils.getAppPackageName(context));
                pushParams.put("app_environment", "PRODUCTION");

                BDParams params = new BDParams();
                params.put("method", "subscribe_to_push_channel");
                params.put("params", pushParams);

                new PerformSubscribeToChannelInBackground(params);
            }
        }
        else
        {
            BDArenaError error = new BDArenaError("ArenaErrorDomain", 504);
            error.addParam("description", "Authentication required");
            listener.arenaPushSubscriptionToChannelDidFail(this, channelName, error);
        }
    }

    /**
     * Mirrors subscribeToChannel with the unsubscribe method. The reply's auid_found_in_channel
     * flag is passed to the success callback.
     */
    public void unsubscribeToChannel(String channelName)
    {
        if(BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated() && BDArenaConnectorCore.getInstance().getAccessToken() != null)
        {
            if(regID == null)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 900);
                error.addParam("description", "Push notification module not enabled");
                listener.arenaPushUnsubscriptionToChannelDidFail(this, channelName, error);
            }
            else
            {
                BDParams pushParams = new BDParams();
                pushParams.put("auid", BDArenaConnectorCore.getInstance().getLocalPlayerData().getAuid());
                pushParams.put("channel_name", channelName);
                pushParams.put("accessToken", BDArenaConnectorCore.getInstance().getAccessToken());
                pushParams.put("app_key", BDArenaConnectorCore.getInstance().getAppKey());
                pushParams.put("app_identifier", BDUtils.getAppPackageName(context));
                pushParams.put("app_environment", "PRODUCTION");

                BDParams params = new BDParams();
                params.put("method", "unsubscribe_from_push_channel");
                params.put("params", pushParams);

                new PerformUnsubscribeToChannelInBackground(params);
            }
        }
        else
        {
            BDArenaError error = new BDArenaError("ArenaErrorDomain", 504);
            error.addParam("description", "Authentication required");
            listener.arenaPushUnsubscriptionToChannelDidFail(this, channelName, error);
        }
    }

    /**
     * Asks for the channels the signed-in player is subscribed to. The body carries no channel
     * name, only the identity and app fields.
     */
    public void getSubscriptions()
    {
        if(BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated() && BDArenaConnectorCore.getInstance().getAccessToken() != null)
        {
            if(regID == null)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 900);
                error.addParam("description", "Push notification module not enabled");
                listener.arenaPushGetSubcriptionsDidFail(this, error);
            }
            else
            {
                BDParams pushParams = new BDParams();
                pushParams.put("auid", BDArenaConnectorCore.getInstance().getLocalPlayerData().getAuid());
                pushParams.put("accessToken", BDArenaConnectorCore.getInstance().getAccessToken());
                pushParams.put("app_key", BDArenaConnectorCore.getInstance().getAppKey());
                pushParams.put("app_identifier", BDUtils.getAppPackageName(context));
                pushParams.put("app_environment", "PRODUCTION");

                BDParams params = new BDParams();
                params.put("method", "get_push_subscriptions");
                params.put("params", pushParams);

                // The result, a list of channel names or an error, arrives on the worker thread.
                new PerformGetSubscriptionsInBackground(params);
            }
        }
        else
        {
            BDArenaError error = new BDArenaError("ArenaErrorDomain", 504);
            error.addParam("description", "Authentication required");
            listener.arenaPushGetSubcriptionsDidFail(this, error);
        }
    }

    /**
     * Every worker uses this, and only the inner params become the body. The map is converted to
     * JSON text, turned into bytes with the platform default charset, encoded with BDBase64 and
     * wrapped in a string entity. getJSONObject can throw JSONException and the StringEntity
     * constructor can throw UnsupportedEncodingException; the workers map both to code 500
     * Internal Error.
     */
    private StringEntity createEntity(BDParams params) throws JSONException, UnsupportedEncodingException
    {
        JSONObject obj = params.getJSONObject();
        return new StringEntity(BDBase64.encodeBytes(obj.toString().getBytes()));
    }

    /**
     * Reads the whole stream line by line and appends "\n" after each line, so the result always
     * ends with a newline when there was any content. Base64 decoding of the reply must accept
     * that trailing newline. A read that fails partway throws, so no partial reply is decoded.
     */
    private String stream2String(InputStream instream) throws IOException
    {
        // InputStreamReader without a charset uses the platform default. readLine drops each line
        // ending, so the loop below rebuilds every line break as a single "\n".
        BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
        StringBuilder sb = new StringBuilder();

        try
        {
            String line = null;
            while((line = reader.readLine()) != null)
                sb.append(line + "\n");
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // The worker's IOException catch turns this into code 500 Internal Error.
            throw e;
        }
        finally
        {
            try
            {
                // Closing in finally releases the stream on both success and failure. A failed
                // close is only printed, so it neither discards the text already read nor replaces
                // an exception from the read loop.
                instream.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        // An empty reply gives the empty string, because no line was appended.
        return sb.toString();
    }

    /**
     * Registration worker. Besides notifying the listener, a successful reply also sets regID.
     */
    private class PerformRegisterDeviceTokenInBackground extends Thread
    {
        private BDParams params;

        /**
         * params is assigned before start(); start() has to stay last, or run() could read a null
         * params.
         */
        public PerformRegisterDeviceTokenInBackground(BDParams params)
        {
            this.params = params;
            this.start();
        }

        /**
         * Reads device_token back from the inner params, so every failure callback reports the
         * token the caller passed to registerDeviceToken.
         */
        private void fail(int code, String description)
        {
            BDArenaError error = new BDArenaError("ArenaErrorDomain", code);
            error.addParam("description", description);
            listener.arenaPushRegisterDeviceTokenDidFail(BDArenaPush.this, (String)((BDParams)params.get("params")).get("device_token"), error);
        }

        @Override
        public void run()
        {
            // Exceptions are sorted by where they occur. JSONException from createEntity and
            // UnsupportedEncodingException from the entity reach the outer catches, network
            // failures arrive as ClientProtocolException or IOException, and reply parsing has its
            // own nested catches below. Each caught path ends in one listener call.
            try
            {
                StringEntity entity = createEntity((BDParams)params.get("params"));

                DefaultHttpClient client = new DefaultHttpClient();
                // The URL is the configured base plus the method name plus ".php"; for example,
                // register_push_device_token gives the base followed by
                // "register_push_device_token.php".
                HttpPost httpPost = new HttpPost(BDArenaSettings.getArenaRestApiURL() + params.get("method") + ".php");
                httpPost.setEntity(entity);

                // Blocks this worker thread until the reply arrives. The HTTP status is not
                // inspected; only the body decides the outcome.
                HttpResponse response = client.execute(httpPost);

                HttpEntity entityres = response.getEntity();
                // A reply with no body is reported as code 500 Internal Error.
                if(entityres != null)
                {
                    InputStream instream = entityres.getContent();
                    String result = stream2String(instream);

                    // The whole reply, newlines included, is decoded with BDBase64 and turned into
                    // text with the platform default charset before JSON parsing.
                    byte[] data = BDBase64.decode(result);
                    String decodedResult = new String(data);

                    try
                    {
                        // Text that is not a JSON object goes to the catch below with the
                        // description JSONException. Missing fields are instead reported as
                        // Internal Error.
                        JSONObject object = new JSONObject(decodedResult);

                        try
                        {
                            // A missing or non-integer error_code, or a missing error_description
                            // on a failure reply, falls to the inner catch as code 500 Internal
                            // Error.
                            int error_code = object.getInt("error_code");
                            // Only error_code 0 counts as success; other codes go to the failure
                            // callback with the server's description.
                            if(error_code == 0)
                            {
                                // regID is set before the success callback, so listener code
                                // reacting to success can already send pushes and manage channels.
                                regID = (String)((BDParams)params.get("params")).get("device_token");
                                listener.arenaPushRegisterDeviceDidSucceed(BDArenaPush.this, regID);
                            }
                            else
                                fail(error_code, object.getString("error_description"));
                        }
                        catch(JSONException e)
                        {
                            fail(500, "Internal Error");
                        }
                    }
                    catch(JSONException e)
                    {
                        fail(500, "JSONException");
                    }
                }
                else
                {
                    fail(500, "Internal Error");
                }
            }
            catch(UnsupportedEncodingException e)
            {
                // All four outer catches report the same 500 Internal Error, so the listener
                // cannot tell a network failure from a serialization failure.
                fail(500, "Internal Error");
            }
            catch(ClientProtocolException e)
            {
                fail(500, "Internal Error");
            }
            catch(IOException e)
            {
                fail(500, "Internal Error");
            }
            catch(JSONException e)
            {
                fail(500, "Internal Error");
            }
        }
    }

    /**
     * Send worker shared by sendPushToPlayer and sendPushToChannel; every outcome goes through
     * report, which picks the callback family.
     */
    private class PerformSendPushInBackground extends Thread
    {
        private BDParams params;

        /**
         * As with the registration worker, start() runs last so that run() sees the assigned
         * params.
         */
        public PerformSendPushInBackground(BDParams params)
        {
            this.params = params;
            this.start();
        }

        /**
         * Code 0 reports the push as sent; any other code reports it failed with description.
         */
        private void report(int code, String description)
        {
            // The identifier and the target, channel_name or destination_auid, are read back from
            // the inner params that were sent, so callbacks carry the caller's values.
            BDParams pushParams = (BDParams)params.get("params");
            String identifier = (String)pushParams.get("identifier");
            BDArenaError error = new BDArenaError("ArenaErrorDomain", code);
            error.addParam("description", description);
            // Routing uses the outer method name: only send_push_to_channel reaches the channel
            // callbacks, and any other method reaches the player callbacks. The error object is
            // built even for code 0 but is passed only on failure.
            if("send_push_to_channel".equals(params.get("method")))
            {
                String channelName = (String)pushParams.get("channel_name");
                if(code == 0)
                    listener.arenaPushSendPushToChannelDidSucceed(BDArenaPush.this, identifier, channelName);
                else
                    listener.arenaPushSendPushToChannelDidFail(BDArenaPush.this, identifier, channelName, error);
            }
            else if(code == 0)
                listener.arenaPushSendPushDidSucceed(BDArenaPush.this, identifier, (Integer)pushParams.get("destination_auid"));
            else
                listener.arenaPushSendPushDidFail(BDArenaPush.this, identifier, (Integer)pushParams.get("destination_auid"), error);
        }

        @Override
        public void run()
        {
            // Request and reply handling match the registration worker; only the reporting
            // differs.
            try
            {
                StringEntity entity = createEntity((BDParams)params.get("params"));

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(BDArenaSettings.getArenaRestApiURL() + params.get("method") + ".php");
                httpPost.setEntity(entity);

                HttpResponse response = client.execute(httpPost);

                HttpEntity entityres = response.getEntity();
                if(entityres != null)
                {
                    InputStream instream = entityres.getContent();
                    String result = stream2String(instream);

                    byte[] data = BDBase64.decode(result);
                    String decodedResult = new String(data);

                    try
                    {
                        JSONObject object = new JSONObject(decodedResult);

                        try
                        {
                            // error_code 0 is a sent push; any other code goes to the failure
                            // callback with the server's description.
                            int error_code = object.getInt("error_code");
                            // For code 0 no error_description is read, so a success reply need not
                            // contain one. In that case report(0, null) calls the matching
                            // DidSucceed callback.
                            report(error_code, error_code == 0 ? null : object.getString("error_description"));
                        }
                        catch(JSONException e)
                        {
                            report(500, "Internal Error");
                        }
                    }
                    catch(JSONException e)
                    {
                        report(500, "JSONException");
                    }
                }
                else
                {
                    report(500, "Internal Error");
                }
            }
            catch(UnsupportedEncodingException e)
            {
                report(500, "Internal Error");
            }
            catch(ClientProtocolException e)
            {
                report(500, "Internal Error");
            }
            catch(IOException e)
            {
                report(500, "Internal Error");
            }
            catch(JSONException e)
            {
                report(500, "Internal Error");
            }
        }
    }

    /**
     * Subscription worker. It differs from the send worker by reading already_subscribed and
     * reporting to the subscription callbacks.
     */
    private class PerformSubscribeToChannelInBackground extends Thread
    {
        private BDParams params;

        public PerformSubscribeToChannelInBackground(BDParams params)
        {
            this.params = params;
            this.start();
        }

        @Override
        public void run()
        {
            // channelName is read before the try so that every catch below can pass it to the
            // failure callback.
            String channelName = (String)((BDParams)params.get("params")).get("channel_name");

            try
            {
                StringEntity entity = createEntity((BDParams)params.get("params"));

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(BDArenaSettings.getArenaRestApiURL() + params.get("method") + ".php");
                httpPost.setEntity(entity);

                HttpResponse response = client.execute(httpPost);

                HttpEntity entityres = response.getEntity();
                if(entityres != null)
                {
                    InputStream instream = entityres.getContent();
                    String result = stream2String(instream);

                    byte[] data = BDBase64.decode(result);
                    String decodedResult = new String(data);

                    try
                    {
                        JSONObject object = new JSONObject(decodedResult);

                        try
                        {
                            int error_code = object.getInt("error_code");
                            // already_subscribed is read before error_code is tested, so a reply
                            // without it is reported as 500 Internal Error even when error_code is
                            // non-zero.
                            boolean alreadySubscribed = object.getBoolean("already_subscribed");

                            // Only error_code 0 succeeds; the flag tells the listener whether the
                            // channel was already subscribed.
                            if(error_code == 0)
                                listener.arenaPushSubscriptionToChannelDidSucceed(BDArenaPush.this, channelName, alreadySubscribed);
                            else
                            {
                                String errorDescription = object.getString("error_description");
                                BDArenaError error = new BDArenaError("ArenaErrorDomain", error_code);
                                error.addParam("description", errorDescription);
                                listener.arenaPushSubscriptionToChannelDidFail(BDArenaPush.this, channelName, error);
                            }
                        }
                        catch(JSONException e)
                        {
                            // A missing error_code, already_subscribed or error_description ends
                            // up here.
                            BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                            error.addParam("description", "Internal Error");
                            listener.arenaPushSubscriptionToChannelDidFail(BDArenaPush.this, channelName, error);
                        }
                    }
                    catch(JSONException e)
                    {
                        BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                        error.addParam("description", "JSONException");
                        listener.arenaPushSubscriptionToChannelDidFail(BDArenaPush.this, channelName, error);
                    }
                }
                else
                {
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                    error.addParam("description", "Internal Error");
                    listener.arenaPushSubscriptionToChannelDidFail(BDArenaPush.this, channelName, error);
                }
            }
            catch(UnsupportedEncodingException e)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                error.addParam("description", "Internal Error");
                listener.arenaPushSubscriptionToChannelDidFail(BDArenaPush.this, channelName, error);
            }
            catch(ClientProtocolException e)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                error.addParam("description", "Internal Error");
                listener.arenaPushSubscriptionToChannelDidFail(BDArenaPush.this, channelName, error);
            }
            catch(IOException e)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                error.addParam("description", "Internal Error");
                listener.arenaPushSubscriptionToChannelDidFail(BDArenaPush.this, channelName, error);
            }
            catch(JSONException e)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                error.addParam("description", "Internal Error");
                listener.arenaPushSubscriptionToChannelDidFail(BDArenaPush.this, channelName, error);
            }
        }
    }

    /**
     * Unsubscription worker. It has the same structure as the subscription worker, with
     * auid_found_in_channel in place of already_subscribed.
     */
    private class PerformUnsubscribeToChannelInBackground extends Thread
    {
        private BDParams params;

        public PerformUnsubscribeToChannelInBackground(BDParams params)
        {
            this.params = params;
            this.start();
        }

        @Override
        public void run()
        {
            // Read before the try, as in the subscription worker, so every failure callback
            // carries the channel name.
            String channelName = (String)((BDParams)params.get("params")).get("channel_name");

            try
            {
                StringEntity entity = createEntity((BDParams)params.get("params"));

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(BDArenaSettings.getArenaRestApiURL() + params.get("method") + ".php");
                httpPost.setEntity(entity);

                HttpResponse response = client.execute(httpPost);

                HttpEntity entityres = response.getEntity();
                if(entityres != null)
                {
                    InputStream instream = entityres.getContent();
                    String result = stream2String(instream);

                    byte[] data = BDBase64.decode(result);
                    String decodedResult = new String(data);

                    try
                    {
                        JSONObject object = new JSONObject(decodedResult);

                        try
                        {
                            int error_code = object.getInt("error_code");
                            // As with already_subscribed, every reply, successful or not, must
                            // contain this key, or the result becomes 500 Internal Error.
                            boolean foundInChannel = object.getBoolean("auid_found_in_channel");

                            if(error_code == 0)
                                listener.arenaPushUnsubscriptionToChannelDidSucceed(BDArenaPush.this, channelName, foundInChannel);
                            else
                            {
                                String errorDescription = object.getString("error_description");
                                BDArenaError error = new BDArenaError("ArenaErrorDomain", error_code);
                                error.addParam("description", errorDescription);
                                listener.arenaPushUnsubscriptionToChannelDidFail(BDArenaPush.this, channelName, error);
                            }
                        }
                        catch(JSONException e)
                        {
                            BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                            error.addParam("description", "Internal Error");
                            listener.arenaPushUnsubscriptionToChannelDidFail(BDArenaPush.this, channelName, error);
                        }
                    }
                    catch(JSONException e)
                    {
                        BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                        error.addParam("description", "JSONException");
                        listener.arenaPushUnsubscriptionToChannelDidFail(BDArenaPush.this, channelName, error);
                    }
                }
                else
                {
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                    error.addParam("description", "Internal Error");
                    listener.arenaPushUnsubscriptionToChannelDidFail(BDArenaPush.this, channelName, error);
                }
            }
            catch(UnsupportedEncodingException e)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                error.addParam("description", "Internal Error");
                listener.arenaPushUnsubscriptionToChannelDidFail(BDArenaPush.this, channelName, error);
            }
            catch(ClientProtocolException e)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                error.addParam("description", "Internal Error");
                listener.arenaPushUnsubscriptionToChannelDidFail(BDArenaPush.this, channelName, error);
            }
            catch(IOException e)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                error.addParam("description", "Internal Error");
                listener.arenaPushUnsubscriptionToChannelDidFail(BDArenaPush.this, channelName, error);
            }
            catch(JSONException e)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                error.addParam("description", "Internal Error");
                listener.arenaPushUnsubscriptionToChannelDidFail(BDArenaPush.this, channelName, error);
            }
        }
    }

    /**
     * Subscription-list worker; the success callback receives the channel names in a newly built
     * list.
     */
    private class PerformGetSubscriptionsInBackground extends Thread
    {
        private BDParams params;

        public PerformGetSubscriptionsInBackground(BDParams params)
        {
            this.params = params;
            this.start();
        }

        @Override
        public void run()
        {
            try
            {
                StringEntity entity = createEntity((BDParams)params.get("params"));

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(BDArenaSettings.getArenaRestApiURL() + params.get("method") + ".php");
                httpPost.setEntity(entity);

                HttpResponse response = client.execute(httpPost);
                HttpEntity entityres = response.getEntity();

                if(entityres != null)
                {
                    InputStream instream = entityres.getContent();
                    String result = stream2String(instream);

                    byte[] data = BDBase64.decode(result);
                    String decodedResult = new String(data);

                    try
                    {
                        JSONObject object = new JSONObject(decodedResult);

                        try
                        {
                            int error_code = object.getInt("error_code");
                            // channels is parsed before error_code is checked, so every reply
                            // needs a channels array; without one the outcome is 500 Internal
                            // Error.
                            JSONArray channelsJsonArray = object.getJSONArray("channels");
                            ArrayList<String> channels = new ArrayList<String>();

                            // Copies each entry in array order; an empty array gives an empty
                            // list, which still goes to the success callback when error_code is 0.
                            for(int i = 0; i < channelsJsonArray.length(); i++)
                            {
                                String channel = channelsJsonArray.getString(i);
                                channels.add(channel);
                            }

                            // The list is built before this test but reaches the listener only on
                            // success; on failure it is dropped.
                            if(error_code == 0)
                                listener.arenaPushGetSubcriptionsDidSucceed(BDArenaPush.this, channels);
                            else
                            {
                                String errorDescription = object.getString("error_description");
                                BDArenaError error = new BDArenaError("ArenaErrorDomain", error_code);
                                error.addParam("description", errorDescription);
                                listener.arenaPushGetSubcriptionsDidFail(BDArenaPush.this, error);
                            }

                        }
                        catch(JSONException e)
                        {
                            BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                            error.addParam("description", "Internal Error");
                            listener.arenaPushGetSubcriptionsDidFail(BDArenaPush.this, error);
                        }
                    }
                    catch(JSONException e)
                    {
                        BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                        error.addParam("description", "JSONException");
                        listener.arenaPushGetSubcriptionsDidFail(BDArenaPush.this, error);
                    }
                }
                else
                {
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                    error.addParam("description", "Internal Error");
                    listener.arenaPushGetSubcriptionsDidFail(BDArenaPush.this, error);
                }
            }
            catch(UnsupportedEncodingException e)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                error.addParam("description", "Internal Error");
                listener.arenaPushGetSubcriptionsDidFail(BDArenaPush.this, error);
            }
            catch(ClientProtocolException e)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                error.addParam("description", "Internal Error");
                listener.arenaPushGetSubcriptionsDidFail(BDArenaPush.this, error);
            }
            catch(IOException e)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                error.addParam("description", "Internal Error");
                listener.arenaPushGetSubcriptionsDidFail(BDArenaPush.this, error);
            }
            catch(JSONException e)
            {
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                error.addParam("description", "Internal Error");
                listener.arenaPushGetSubcriptionsDidFail(BDArenaPush.this, error);
            }
        }
    }
}
