/*
 * Runs a chat client over one TCP socket, where each frame in either direction ends with a
 * carriage return. connect() checks that the local player is authenticated and that host and port
 * are set, then starts a thread for the handshake. The handshake reads a banner, sends a JSON auth
 * request, reads a base64 JSON reply, and may move to another port if the server says it is
 * overloaded. On success, a Receiver thread splits the stream into frames, decodes them and queues
 * them in messageStack. A MessageProcessor thread drains that queue in order and turns each reply
 * into a listener callback, and a PingSenderThread sends a ping every ten seconds. Public request
 * methods write through the synchronized sender and return only whether the write happened.
 */
package com.calrolin.bdarenaconnector.core;

import android.content.Context;
import android.util.Log;

import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.data.BDArenaRoomData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.utils.BDBase64;
import com.calrolin.bdarenaconnector.utils.BDLogger;
import com.calrolin.bdarenaconnector.utils.BDParams;
import com.calrolin.bdarenaconnector.utils.BDUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BDArenaChatConnector {

    /**
     * Error codes reported to arenaChatRequestDidFail when a leave-room reply carries result "0"
     * (player not in room) or "-1" (room missing).
     */
    private static final int REQUEST_FAIL_ERROR_LOCAL_PLAYER_NOT_IN_ROOM = 601;
    private static final int REQUEST_FAIL_ERROR_ROOM_DOES_NOT_EXISTS = 600;

    //class name override for system log

    private static final String TAG = "BDArenaChatConnector";

    //methods declaration
    private static final String ARENA_CHAT_METHOD_AUTH_WITH_UDID_AND_TOKEN = "arena_internal_auth_with_udid_and_token";
    /**
     * Each name is sent as the "method" value of a request or matched against the "response" field
     * of an incoming frame. Some names appear only on the incoming side, such as the
     * received-message, joined and left room, and notification names.
     */
    private static final String ARENA_CHAT_METHOD_GET_ROOMS_LIST = "arena_internal_get_rooms_list";
    private static final String ARENA_CHAT_METHOD_JOIN_ROOM = "arena_internal_join_room";
    private static final String ARENA_CHAT_METHOD_GET_PLAYERS_LIST_FOR_ROOM = "arena_internal_get_players_list_for_room";
    private static final String ARENA_CHAT_METHOD_LEAVE_ROOM = "arena_internal_leave_room";
    private static final String ARENA_CHAT_METHOD_SEND_MESSAGE_IN_ROOM = "arena_internal_send_message_in_room";
    private static final String ARENA_CHAT_METHOD_SEND_MESSAGE_TO_PLAYER = "arena_internal_send_message_to_player";
    private static final String ARENA_CHAT_METHOD_MESSAGE_RECEIVED_IN_ROOM = "arena_internal_message_received_in_room";
    private static final String ARENA_CHAT_METHOD_MESSAGE_RECEIVED_FROM_PLAYER = "arena_internal_message_received_from_player";
    private static final String ARENA_CHAT_METHOD_PLAYER_LEFT_ROOM = "arena_internal_player_left_room";
    private static final String ARENA_CHAT_METHOD_PING_COMMAND = "arena_internal_ping";
    private static final String ARENA_CHAT_METHOD_GET_NUMBER_OF_PLAYERS_IN_ROOM = "arena_internal_get_number_of_players_in_room";
    /**
     * Sent as a request method by arenaConnectorLocalPlayerDidUpdateProfileInfo. The incoming
     * notification is matched with "_notification" appended to this name.
     */
    private static final String ARENA_CHAT_METHOD_PROFILE_DID_UPDATE = "arena_internal_profile_did_update";
    private static final String ARENA_CHAT_METHOD_GET_NUMBER_OF_PLAYERS_GLOBAL = "arena_internal_get_number_of_players_global";
    private static final String ARENA_CHAT_METHOD_GET_ROOMS_FOR_PLAYER = "arena_internal_get_rooms_for_player";
    private static final String ARENA_CHAT_METHOD_PLAYER_JOINED_ROOM = "arena_internal_player_joined_room";
    private static final String ARENA_CHAT_METHOD_GET_STATUS_FOR_PLAYER = "arena_internal_get_status_for_player";
    private static final String ARENA_CHAT_METHOD_START_IGNORING_MESSAGES_FROM_PLAYER = "arena_internal_start_ignoring_messages_from_player";
    private static final String ARENA_CHAT_METHOD_END_IGNORING_MESSAGES_FROM_PLAYER = "arena_internal_end_ignoring_messages_from_player";
    private static final String ARENA_CHAT_METHOD_GET_IGNORED_PLAYERS_LIST = "arena_internal_get_ignored_players_list";
    private static final String ARENA_CHAT_METHOD_NOTIFICATION_REMOTE_PLAYER_START_END_IGNORING_MESSAGES = "arena_internal_notification_remote_player_start_end_ignoring_messages";
    private static final String ARENA_CHAT_METHOD_RESTRICTION_UPDATED_FOR_PLAYER_IN_ROOM = "arena_internal_restriction_updated_for_player_in_room";
    private static final String ARENA_CHAT_METHOD_NOTIFICATION_RESTRICTION_UPDATED_FOR_LOCAL_PLAYER_IN_ROOM = "arena_internal_notification_restriction_updated_for_local_player_in_room";
    private static final String ARENA_CHAT_METHOD_NOTIFICATION_RESTRICTION_UPDATED_FOR_PLAYER_IN_ROOM = "arena_internal_notification_restriction_updated_for_player_in_room";
    /**
     * The add, remove and set names are only sent. The processor has no branch for them, and it
     * matches restriction results under RESTRICTION_UPDATED_FOR_PLAYER_IN_ROOM.
     */
    private static final String ARENA_CHAT_METHOD_ADD_RESTRICTION_FOR_PLAYER_IN_ROOM = "arena_internal_add_restriction_for_player_in_room";
    private static final String ARENA_CHAT_METHOD_REMOVE_RESTRICTION_FOR_PLAYER_IN_ROOM = "arena_internal_remove_restriction_for_player_in_room";
    private static final String ARENA_CHAT_METHOD_SET_RESTRICTION_FOR_PLAYER_IN_ROOM = "arena_internal_set_restriction_for_player_in_room";
    private static final String ARENA_CHAT_METHOD_GET_RESTRICTIONS_FOR_ROOMS_GLOBAL = "arena_internal_get_restrictions_for_rooms_global";
    private static final String ARENA_CHAT_METHOD_GET_RESTRICTION_MASK_FOR_PLAYER = "arena_internal_get_restriction_mask_for_player";

    /**
     * Used only to read the app version that goes into the auth request.
     */
    private Context context;
    /**
     * Receives every outcome. Callbacks run on whichever thread finds the event: the caller of
     * connect() for immediate failures, otherwise the connection, Receiver, MessageProcessor or
     * PingSenderThread thread.
     */
    private BDArenaChatConnectorListener listener;
    /**
     * A non-null socket is the only test isConnected uses. The socket is assigned before the
     * handshake finishes, so isConnected is already true while authentication is still in
     * progress.
     */
    private Socket socket;
    /**
     * Starts as "" and port starts as -1. connect() refuses with error 504 until setHost and
     * setPort have supplied real values.
     */
    private String host;
    private int port;

    /**
     * The start value of -1 makes the first elapsed-time check pass, so the first ping goes out on
     * the ping thread's first connected pass.
     */
    private long lastPingTime;

    /**
     * Given in seconds and multiplied by 1000 where it is compared with millisecond timestamps, so
     * the threshold is 10000 ms.
     */
    private final int pingTimeInterval = 10; //seconds

    /**
     * Created in connectStart and set to null by closeConnection. Code that reads them from
     * another thread must allow for them becoming null at any time.
     */
    private BufferedWriter out;
    private BufferedReader in;

    /**
     * Replaced by startReceivingThread only when there is no receiver yet or the previous one has
     * stopped.
     */
    private Receiver receiver;
    /**
     * Created by each Receiver when it starts, so the field always holds the processor of the
     * latest Receiver.
     */
    private MessageProcessor processorThread;
    /**
     * Created after a successful handshake. The Receiver cancels it when the connection closes.
     */
    private PingSenderThread pingSenderThread;

    /**
     * Frame terminator for both directions. sender appends it after every command, and the
     * Receiver cuts the incoming stream at each occurrence.
     */
    private final String lineSeparator = "\r";


    /**
     * Used as a FIFO queue despite its name. Frames are appended at the end and taken from index
     * 0, and every access locks on the list itself.
     */
    private ArrayList<String> messageStack = new ArrayList<String>();

    /**
     * Guards the check-and-create in startReceivingThread so two callers cannot both start a
     * Receiver.
     */
    private Object receiverLock = new Object();


    /**
     * Only stores the context and listener and sets the not-connected defaults. No network work
     * happens until connect().
     */
    protected BDArenaChatConnector(Context theContext, BDArenaChatConnectorListener theListener) {
        context = theContext;
        lastPingTime = -1;
        socket = null;
        listener = theListener;

        host = "";
        port = -1;
    }


    /**
     * Only closes the streams and the socket. The threads are not stopped here: the Receiver loop
     * ends when its next read fails or finds the reader gone, then it stops the processor and ping
     * threads and reports arenaChatConnectionDidClose.
     */
    public void disconnect() {
        closeConnection();
    }

    /**
     * True from the moment connectStart creates the socket, which is before the handshake
     * completes, until closeConnection sets it to null.
     */
    public boolean isConnected(){
        return socket != null ? true : false;
    }

    /**
     * Checks run in order: authentication first, then an existing socket, then host and port. Only
     * the last case does network work, and it does it on a new thread so the caller does not
     * block.
     */
    public void connect() {
        // When the player is unauthenticated, the listener gets error 504 at once on the calling
        // thread.
        if (!BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated()) {
            Log.d(TAG, "before connecting to chat, the local player needs to be authenticated.");
            BDArenaError error  =new BDArenaError("ArenaErrorDomain", 504);
            error.addParam("description", "Authentication required");
            listener.arenaChatConnectionFailedWithError(error);
        } else {

            // An existing socket is reported as an established connection without reconnecting.
            // This also happens while a handshake is still running, because the socket exists by
            // then.
            if (socket != null) {
                listener.arenaChatConnectionEstabilished();
            } else {
                // Missing connection parameters get the same 504 "Authentication required" error
                // as an unauthenticated player.
                if ( host.equals("") || port < 0) {
                    BDLogger.d(TAG, " missing connection parameters (try to authenticate first)",  BDArenaSettings.isEnabledArenaChatConsoleLog());
                    BDArenaError error  =new BDArenaError("ArenaErrorDomain", 504);
                    error.addParam("description", "Authentication required");
                    listener.arenaChatConnectionFailedWithError(error);
                } else {
                    // The blocking socket work in connectStart runs on this thread, and its
                    // results reach the listener from there.
                    DoConnectionThread connectionThread = new DoConnectionThread();
                    connectionThread.start();
                }
            }
        }
    }

    /**
     * Runs the handshake on the connection thread. Each pass of the loop opens a socket to
     * localPort and reads the banner. On the normal banner it authenticates and ends the loop. On
     * an overload banner that names a different port, it closes the socket and tries again on that
     * port. Every failure closes the connection, reports exactly one error to the listener and
     * returns.
     */
    private void connectStart() {
        // Set to true only by the overload branch. It is reset at the top of each pass, so a pass
        // that does not redirect ends the loop.
        boolean isOverloadedAndRetry = false;
        // Starts at the configured port and is replaced by the port named in an overload banner.
        // this.port itself is not changed, and the overload branch compares against it.
        int localPort = this.port;
        String serverIP = this.host;

        /* Open a Socket connection (Welcome Port) */

        do {
            isOverloadedAndRetry = false;
            try {
                // The Socket constructor connects at once, so DNS and connection failures are
                // raised here and caught below.
                socket = new Socket(serverIP, localPort);
                // The 30-second read timeout bounds each blocking read, both in the handshake and
                // later in the Receiver, which ignores the timeout and reads again.
                socket.setSoTimeout(30000);
                // The writer and reader wrap the socket streams using the platform default
                // charset.
                out = new BufferedWriter( new OutputStreamWriter(socket.getOutputStream()) );
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            } catch(UnknownHostException e) {
                // Error 505 is kept separate from the generic 500 socket error so the listener can
                // tell a failed host lookup apart.
                BDLogger.d(TAG, "gethostbyname failed", BDArenaSettings.isEnabledArenaChatConsoleLog());
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 505);
                error.addParam("description", "Demon is unreachable");
                closeConnection(e);
                listener.arenaChatConnectionFailedWithError(error);
                return;
            } catch (IOException e) {
                // Connection refused and other I/O failures while opening the socket are reported
                // as error 500.
                BDLogger.d(TAG, "socket error", BDArenaSettings.isEnabledArenaChatConsoleLog());
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                error.addParam("description", "SOCKET error");
                closeConnection(e);
                listener.arenaChatConnectionFailedWithError(error);
                return;
            } catch (NullPointerException e){
                // A NullPointerException raised while opening the socket is reported the same way
                // as the IOException case.
                BDLogger.d(TAG, "socket error", BDArenaSettings.isEnabledArenaChatConsoleLog());
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                error.addParam("description", "SOCKET error");
                closeConnection(e);
                listener.arenaChatConnectionFailedWithError(error);
                return;
            }

            // Each handshake message is taken from a single read into this 1024-char buffer. The
            // banner and the auth reply must each arrive whole in one read.
            char[] buffer =  new char[1024];
            String msg;

            //welcome port reading (first step)

            try {
                // Blocks for at most the 30-second timeout. A timeout here is caught below and
                // reported as a handshake failure.
                int charsRead = in.read(buffer, 0, buffer.length);

                // End of stream before any banner means the server closed the connection. Here the
                // listener is notified before closeConnection runs, so isConnected can still be
                // true during that callback.
                if (charsRead == -1){
                    BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaChatConsoleLog());
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                    error.addParam("description", "Demon handshake failed");
                    listener.arenaChatConnectionFailedWithError(error);
                    closeConnection();
                    return;
                } else {
                    // Only the chars actually read are kept. A 23-char read gives a 23-char
                    // string, even though the buffer is 1024 chars long.
                    msg = new String(buffer, 0 , charsRead);
                }


            } catch (SocketTimeoutException e) {
                BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaChatConsoleLog());
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                error.addParam("description", "Demon handshake failed");
                closeConnection(e);
                listener.arenaChatConnectionFailedWithError(error);
                return;
            } catch (IOException e) {
                BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaChatConsoleLog());
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                error.addParam("description", "Demon handshake failed");
                closeConnection(e);
                listener.arenaChatConnectionFailedWithError(error);
                return;
            }

            // The whole read must equal this text exactly, including the trailing newline.
            // Anything else goes either to the overload parsing or to the handshake failure.
            if (msg.equals("welcome to arena proxy\n")) {
                BDLogger.d(TAG, "response received -> " + msg, BDArenaSettings.isEnabledArenaChatConsoleLog());

                BDParams authParams = new BDParams();
                authParams.put("method", ARENA_CHAT_METHOD_AUTH_WITH_UDID_AND_TOKEN);
                // The access token and device identifier are base64-encoded from their
                // default-charset bytes before they go into the JSON request.
                authParams.put("access_token", BDBase64.encodeBytes(BDArenaConnectorCore.getInstance().getAccessToken().getBytes()));
                authParams.put("udid", BDBase64.encodeBytes(BDUtils.getUniqueDeviceIdentifier().getBytes()));
                // A reply result of -1 to this request is reported below as error 508, "Client
                // version not allowed to connect".
                authParams.put("app_version", BDUtils.getAppVersion(context));

                try {

                    JSONObject authJSon = authParams.getJSONObject();

                    // sender returns -1 when there is no socket or writer, or when the write
                    // fails. Either way the handshake is abandoned with error 506.
                    if (sender(authJSon.toString()) == -1) {
                        BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaChatConsoleLog());
                        BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                        error.addParam("description", "Demon handshake failed");
                        closeConnection();
                        listener.arenaChatConnectionFailedWithError(error);
                        return;
                    }

                } catch (JSONException e) {
                    BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaChatConsoleLog());
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                    error.addParam("description", "Demon handshake failed");
                    closeConnection(e);
                    listener.arenaChatConnectionFailedWithError(error);
                    return;
                }


                // Holds the "result" field of the auth reply. The switch below accepts only 1.
                int result = -1;
                try {
                    //reading auth response
                    int charsRead = in.read(buffer, 0, buffer.length);
                    // End of stream instead of an auth reply is reported as 506. As with the
                    // banner, the listener is called before the connection is closed.
                    if (charsRead == -1) {
                        BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaChatConsoleLog());
                        BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                        error.addParam("description", "Demon handshake failed");
                        listener.arenaChatConnectionFailedWithError(error);
                        closeConnection();
                        return;
                    } else {
                        //decode msg from base64
                        byte[] dataFromBase64 = BDBase64.decode(new String(buffer, 0 , charsRead));
                        // Unlike later frames, the auth reply is not split at the separator. The
                        // entire read is base64-decoded and turned into a string with the default
                        // charset.
                        msg = new String(dataFromBase64, 0, dataFromBase64.length);

                        BDLogger.d(TAG, "response received ->(len = "+ charsRead +") " + msg, BDArenaSettings.isEnabledArenaChatConsoleLog());
                    }

                    // Any parse failure here, or a missing "response" or "result" field, throws
                    // JSONException and is reported as 506 by the catch below.
                    JSONObject json = new JSONObject(msg);

                    String response = json.getString("response");

                    // The reply must echo the auth method name. Any other response value is
                    // treated as a failed handshake.
                    if (response.equals(ARENA_CHAT_METHOD_AUTH_WITH_UDID_AND_TOKEN)) {
                        result = json.getInt("result");
                        // Result -1 maps to 508 and result 1 continues to success. Every other
                        // value maps to 506.
                        switch (result) {
                            case -1: {
                                //client version not allowed
                                BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaChatConsoleLog());
                                BDArenaError error = new BDArenaError("ArenaErrorDomain", 508);
                                error.addParam("description", "Client version not allowed to connect");
                                closeConnection();
                                listener.arenaChatConnectionFailedWithError(error);
                                return;
                            }
                            case 1: {
                                //auth is ok, start receiving and pinging
                                startReceivingThread();
                                // Starts after the Receiver. The break leaves isOverloadedAndRetry
                                // false, so the loop ends and control reaches the success callback
                                // below.
                                pingSenderThread = new PingSenderThread();
                                pingSenderThread.start();
                                break;
                            }
                            default: {
                                BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaChatConsoleLog());
                                BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                                error.addParam("description", "Demon handshake failed");
                                closeConnection();
                                listener.arenaChatConnectionFailedWithError(error);
                                return;
                            }
                        }
                    } else {
                        BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaChatConsoleLog());
                        BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                        error.addParam("description", "Demon handshake failed");
                        closeConnection();
                        listener.arenaChatConnectionFailedWithError(error);
                        return;
                    }

                } catch (JSONException e) {
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                    error.addParam("description", "Demon handshake failed");
                    closeConnection(e);
                    listener.arenaChatConnectionFailedWithError(error);
                    return;
                } catch (SocketTimeoutException e) {
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                    error.addParam("description", "Demon handshake failed");
                    closeConnection(e);
                    listener.arenaChatConnectionFailedWithError(error);
                    return;
                } catch (IOException e) {
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                    error.addParam("description", "Demon handshake failed");
                    closeConnection(e);
                    listener.arenaChatConnectionFailedWithError(error);
                    return;
                }
            } else {
                // Overload banners have the form "server overloaded, retry connecting on port:"
                // followed by a port number.
                if(msg.startsWith("server overloaded, retry connecting on port:")){
                //case: proxy server overloaded we need to retry
                    try {

                        // trim drops the trailing newline so the number can be parsed. For
                        // example, the banner with "5001\n" after the colon becomes "…port:5001",
                        // and the substring after the prefix parses to 5001.
                        msg = msg.trim();

                        localPort = Integer.valueOf(msg.substring("server overloaded, retry connecting on port:".length()));

                        // The current socket is closed before any retry, so each pass of the loop
                        // opens a fresh connection.
                        closeConnection();

                        // The redirect port is compared with the configured port, not with the
                        // previous localPort. With port 5000, a redirect to 5001 retries on 5001.
                        // If 5001 then redirects back to 5000, the attempt stops with 507 "Demon
                        // is overloaded".
                        if (port == localPort) {
                            isOverloadedAndRetry = false;
                            BDLogger.d(TAG, "server overloaded", BDArenaSettings.isEnabledArenaChatConsoleLog());
                            BDArenaError error = new BDArenaError("ArenaErrorDomain", 507);
                            error.addParam("description", "Demon is overloaded");
                            // The connection was already closed above, so this call finds every
                            // field null and does nothing.
                            closeConnection();
                            listener.arenaChatConnectionFailedWithError(error);
                            return;
                        } else {
                            isOverloadedAndRetry = true;
                        }

                    } catch (NumberFormatException nfe) {
                        // A port text that is not a valid integer is reported as a handshake
                        // failure, not as an overload.
                        BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                        error.addParam("description", "Demon handshake failed");
                        closeConnection(nfe);
                        listener.arenaChatConnectionFailedWithError(error);
                        return;
                    }
                } else {
                    // A banner that is neither the welcome text nor an overload notice ends the
                    // attempt with 506.
                    BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaChatConsoleLog());
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                    error.addParam("description", "Demon handshake failed");
                    closeConnection();
                    listener.arenaChatConnectionFailedWithError(error);
                    return;
                }
            }

        } while (isOverloadedAndRetry);


        // Reached only after an auth result of 1, because every other path inside the loop
        // returns.
        BDLogger.d(TAG, "connection with arena server estabilished", BDArenaSettings.isEnabledArenaChatConsoleLog());
        listener.arenaChatConnectionEstabilished();

    }

    /**
     * Creates a Receiver only if none exists or the previous one has set its stop flag. This keeps
     * at most one Receiver started through this path at a time.
     */
    private void startReceivingThread() {
        synchronized (receiverLock) {
            if (receiver == null || receiver.stop) {
                receiver = new Receiver();
                receiver.start();
            }
        }
    }

    /**
     * Exists only to run connectStart off the caller's thread.
     */
    private class DoConnectionThread extends Thread {
        @Override
        public void run() {
            connectStart();
        }
    }

    /**
     * Reads the socket until end of stream or an error. It rebuilds frames across reads,
     * base64-decodes each completed frame and hands it to the MessageProcessor through
     * messageStack, so slow listener callbacks do not hold up reading.
     */
    private class Receiver extends Thread {

        /**
         * Set by this thread when the connection closes. startReceivingThread reads it from
         * another thread, which is why it is volatile.
         */
        private volatile boolean stop = false;

        @Override
        public void run() {

            setName("Receiver");

            //thread which process messages from events -> async way
            processorThread = new MessageProcessor();
            // Each Receiver starts its own processor and stores it in the shared field, which is
            // the processor it later stops.
            processorThread.start();

            // A 512-char read buffer. Frames longer than this are built up in inString across
            // several reads.
            char[] buffer = new char[512];
            int charsRead;

            // Holds the part of a frame received so far. It is carried between reads until a
            // separator completes it.
            String inString = "";

            BDLogger.d(TAG, "Receiver started", BDArenaSettings.isEnabledArenaChatConsoleLog());

            while (!stop) {

                try {

                    // Returns up to 512 chars, or -1 when the server has closed the stream. When
                    // the 30-second timeout expires, it throws SocketTimeoutException instead.
                    if ((charsRead = in.read(buffer, 0, buffer.length)) != -1) {

                        String chunk = new String(buffer, 0, charsRead);

                        int separatorIndex;

                        // Handles every separator in one chunk. For chunk "aaaa\rbbbb", the first
                        // pass finds the separator at index 4, queues the decoded "aaaa" and
                        // leaves "bbbb". The second pass finds none and keeps "bbbb" in inString.
                        // A later read of "cc\r" completes the frame "bbbbcc".
                        do {
                            if ((separatorIndex = chunk.indexOf(lineSeparator)) == -1) {
                                //no separator in chunk, add chunk to current chunk and continue
                                inString = inString + chunk;
                                //get more bytes from the stream
                            } else {
                                //separator found in message
                                inString = inString + chunk.substring(0, separatorIndex);
                                //message fully completed (base64)

                                String decodedMessage = new String(BDBase64.decode(inString));

                                BDLogger.d(TAG, "response received -> " + decodedMessage, BDArenaSettings.isEnabledArenaChatConsoleLog());
                                //drop to processor thread
                                addMessageToStack(decodedMessage);
                                // Cleared after each completed frame so the next frame does not
                                // start with leftover text.
                                inString = "";
                                // Drops the consumed frame and its one-char separator. A chunk
                                // ending exactly at a separator becomes empty, and the loop
                                // condition then stops.
                                chunk = chunk.substring(separatorIndex + 1, chunk.length());
                            }
                        } while ((separatorIndex != -1) && (chunk.length() > 0));

                        //an incomplete message is completed by the next read
                    } else {
                        // End of stream means the server closed the connection. The Receiver
                        // closes its side, stops the processor and ping threads, and reports the
                        // close.
                        BDLogger.d(TAG, "connection closed", BDArenaSettings.isEnabledArenaChatConsoleLog());
                        //connection severed disconnction occours
                        disconnect();

                        // The processor exits at its next loop check. Frames still in messageStack
                        // stay there and are not dispatched by this processor.
                        stop = true;
                        processorThread.stop = true;
                        pingSenderThread.cancel();
                        // Reported once per Receiver, because stop ends the loop after this pass.
                        listener.arenaChatConnectionDidClose();
                    }

                } catch (SocketTimeoutException e) {
                    //do nothing on timeout
                } catch (NullPointerException ne){
                    // closeConnection sets in to null, so a read after another thread has
                    // disconnected throws NullPointerException. It is handled the same way as end
                    // of stream.
                    BDLogger.d(TAG, "connection closed", BDArenaSettings.isEnabledArenaChatConsoleLog());
                    //connection severed disconnction occours
                    disconnect();
                    stop = true;
                    processorThread.stop = true;
                    pingSenderThread.cancel();
                    listener.arenaChatConnectionDidClose();
                } catch (IOException io) {
                    // An IOException, for example a read on a socket closed by disconnect or by a
                    // failed ping, is also treated as a closed connection.
                    BDLogger.d(TAG, "connection closed", BDArenaSettings.isEnabledArenaChatConsoleLog());
                    //connection severed disconnction occours
                    disconnect();
                    stop = true;
                    processorThread.stop = true;
                    pingSenderThread.cancel();
                    listener.arenaChatConnectionDidClose();
                }

                try {
                    // A 10 ms pause between reads, taken after both successful reads and timeouts.
                    Thread.sleep(10);
                } catch (InterruptedException e) {

                }
            }

            BDLogger.d(TAG, "Receiver stopped", BDArenaSettings.isEnabledArenaChatConsoleLog());
        }
    }

    /**
     * Turns each queued frame into listener callbacks, or into a profile update on the core.
     * Dispatch depends on the "response" field. A frame whose response matches no branch produces
     * no callback.
     */
    private class MessageProcessor extends Thread {
        public MessageProcessor() {
            setName("MessageProcessor");
        }

        /**
         * Set by the Receiver that created this processor, from the Receiver's thread, which is
         * why it is volatile.
         */
        private volatile boolean stop = false;

        @Override
        public void run() {

            BDLogger.d(TAG, "Message Processor started", BDArenaSettings.isEnabledArenaChatConsoleLog());

            while (!stop) {

                // Takes the oldest queued frame, or null when the queue is empty.
                String rawMessage = getMessageFromStack();

                if (rawMessage != null) {
                    try {
                        // Each frame must be a JSON object with a string "response". If it is
                        // missing, the frame ends in the JSONException handler and is reported as
                        // a 500 failure.
                        JSONObject jsonObject = new JSONObject(rawMessage);

                        String response = jsonObject.getString("response");

                        // A server-side error carries its own numeric code and description, which
                        // are passed through unchanged.
                        if (response.equals("error")) {
                            //error response (fail)
                            BDArenaError error = new BDArenaError("ArenaErrorDomain", jsonObject.getInt("code"));
                            error.addParam("description", jsonObject.getString("description"));

                            listener.arenaChatRequestDidFail(error);

                        } else if (response.equals(ARENA_CHAT_METHOD_JOIN_ROOM)) {
                            // Room names travel base64-encoded and are decoded below with the
                            // platform default charset.
                            String roomName = jsonObject.getString("room_name");
                            // -100 marks a missing "error" field. For example, {"error":-1} gives
                            // 607 "banned", {"error":3} gives 500, and no field goes on to the
                            // success path.
                            int error = jsonObject.optInt("error", -100);

                            roomName = new String(BDBase64.decode(roomName));

                            if (error != -100) {
                                BDArenaError arenaError;
                                if (error == -1) {
                                    arenaError = new BDArenaError("ArenaErrorDomain", 607);
                                    arenaError.addParam("description", "Local player is banned from the room");
                                } else {
                                    arenaError = new BDArenaError("ArenaErrorDomain", 500);
                                    arenaError.addParam("description", "Internal server error");
                                }

                                listener.arenaChatJoinRoomDidFailWithError(roomName, arenaError);

                            } else {
                                // All four fields are read before the already-joined check, so a
                                // reply missing any of them fails with JSONException even when the
                                // player was already registered.
                                int alreadyRegistered = jsonObject.getInt("already_registered");
                                JSONArray playersArray = jsonObject.getJSONArray("players_array");
                                boolean localPlayerIsAdministrator = jsonObject.getBoolean("is_administrator");
                                int localPlayerRestrictionMask = jsonObject.getInt("restriction_mask");

                                if (alreadyRegistered == 1) {
                                    //local player already joined
                                    listener.arenaChatRoomAlreadyJoined(roomName);
                                } else {

                                    // The count comes from its own field, not from the length of
                                    // players_array.
                                    int numberOfPlayers = jsonObject.getInt("number_of_players");
                                    ArrayList<BDArenaPlayerData> players = new ArrayList<BDArenaPlayerData>();

                                    for (int i = 0; i < playersArray.length(); i++) {
                                        // Each array element is turned into player data by
                                        // initWith64.
                                        BDArenaPlayerData pdata = BDArenaPlayerData.initWith64(playersArray.getJSONObject(i));
                                        players.add(pdata);
                                    }

                                    // The listener receives both overloads of arenaChatRoomJoined,
                                    // first the short one and then the one with role and
                                    // restriction mask.
                                    listener.arenaChatRoomJoined(roomName, numberOfPlayers, players);
                                    // The administrator flag is passed on as an int: 1 when true,
                                    // 0 otherwise.
                                    int administrationRole = (localPlayerIsAdministrator == true) ? 1 : 0;
                                    listener.arenaChatRoomJoined(roomName, numberOfPlayers, players, administrationRole, localPlayerRestrictionMask);
                                }
                            }


                        } else if (response.equals(ARENA_CHAT_METHOD_LEAVE_ROOM)) {
                            // The result is compared as a string. "1" means the room was left, "0"
                            // and "-1" become request failures 601 and 600, and any other value
                            // produces no callback.
                            String roomName = jsonObject.getString("room_name");
                            String result = jsonObject.getString("result");

                            roomName = new String(BDBase64.decode(roomName));

                            if (result.equals("1")) {
                                listener.arenaChatRoomLeft(roomName);
                            } else if (result.equals("0")) {
                                //player not found in room ->

                                BDArenaError error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_LOCAL_PLAYER_NOT_IN_ROOM); //error LEAVE_ROOM_PLAYER_NOT_IN_ROOM
                                error.addParam("description", "local player not found in room");
                                listener.arenaChatRequestDidFail(error);

                            } else if (result.equals("-1")) {
                                //room not found ->

                                BDArenaError error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_ROOM_DOES_NOT_EXISTS); //error LEAVE_ROOM_ROOM_DOES_NOT_EXISTS
                                error.addParam("description", "room does not exists");
                                listener.arenaChatRequestDidFail(error);
                            }
                        } else if (response.equals(ARENA_CHAT_METHOD_GET_PLAYERS_LIST_FOR_ROOM)) {

                            // The room name is decoded, and each entry of players_array becomes
                            // player data for arenaChatPlayersListReceivedForRoom.
                            String roomname = jsonObject.getString("room_name");
                            JSONArray participants = jsonObject.getJSONArray("players_array");

                            roomname = new String(BDBase64.decode(roomname));

                            ArrayList<BDArenaPlayerData> players = new ArrayList<BDArenaPlayerData>();

                            for (int i = 0; i < participants.length(); i++) {
                                BDArenaPlayerData pdata = BDArenaPlayerData.initWith64(participants.getJSONObject(i));
                                players.add(pdata);
                            }

                            listener.arenaChatPlayersListReceivedForRoom(roomname, players);

                        } else if (response.equals(ARENA_CHAT_METHOD_SEND_MESSAGE_IN_ROOM)) {
                            // Here success is "0", unlike leave-room where success is "1". "-1"
                            // and "-2" become failures 400 and 404, "-3" gets its own
                            // restricted-in-room callback, and other values are dropped.
                            String roomName = jsonObject.getString("room_name");
                            String result = jsonObject.getString("result");

                            roomName = new String(BDBase64.decode(roomName));

                            if (result.equals("0")) {
                                listener.arenaChatMessageSuccessfullySentInRoom(roomName);
                            } else if (result.equals("-1")) {

                                BDArenaError error = new BDArenaError("ArenaErrorDomain", 400); //error
                                error.addParam("description", "Player Not In Room");
                                listener.arenaChatRequestDidFail(error);

                            } else if (result.equals("-2")) {

                                BDArenaError error = new BDArenaError("ArenaErrorDomain", 404); //error
                                error.addParam("description", "Room Not Found");
                                listener.arenaChatRequestDidFail(error);

                            } else if (result.equals("-3")){
                                listener.arenaChatMessageFailedToSendBecauseLocalPlayerIsRestrictedInRoom(roomName);
                            }


                        } else if (response.equals(ARENA_CHAT_METHOD_SEND_MESSAGE_TO_PLAYER)) {

                            // "1" is success and "-1" means the recipient ignores the local
                            // player. Every other result is reported as 404 "Player Not Found".
                            int auid = jsonObject.getInt("auid");
                            String result = jsonObject.getString("result");

                            if (result.equals("-1")) {
                                listener.arenaChatMessageFailedToSendBecauseLocalPlayerIsIgnoredByPlayerWithAuid(auid);
                            } else if (result.equals("1")) {
                                listener.arenaChatMessageSuccessfullySentToPlayer(auid);
                            } else {
                                BDArenaError error = new BDArenaError("ArenaErrorDomain", 404); //error
                                error.addParam("description", "Player Not Found");
                                listener.arenaChatRequestDidFail(error);
                            }

                        } else if (response.equals(ARENA_CHAT_METHOD_GET_ROOMS_LIST)) {

                            // Each room entry is decoded through BDParams. number_of_players
                            // arrives as a string and is parsed to an int.
                            JSONArray roomsArray = jsonObject.getJSONArray("rooms");
                            ArrayList<BDArenaRoomData> rooms = new ArrayList<BDArenaRoomData>();
                            for (int i=0; i< roomsArray.length(); i++){
                               BDParams roomParams = BDParams.decodeFromJSonObject(roomsArray.getJSONObject(i));

                                BDArenaRoomData room = new BDArenaRoomData();
                                room.setName((String)roomParams.get("room_name"));
                                room.setNumberOfPlayers(Integer.parseInt((String)roomParams.get("number_of_players")));
                                room.setParam((String) roomParams.get("room_param"));
                                rooms.add(room);
                            }

                            listener.arenaChatRoomsListReceived(rooms);

                        }  else if (response.equals(ARENA_CHAT_METHOD_GET_ROOMS_FOR_PLAYER)) {
                            // The reply carries only room names, which are used as they arrive.
                            // The count is set to -1 and the param to "" as placeholders in each
                            // BDArenaRoomData.
                            int auid = jsonObject.getInt("auid");

                            JSONArray roomsList = jsonObject.getJSONArray("rooms_list");

                            ArrayList<BDArenaRoomData> rooms = new ArrayList<BDArenaRoomData>();
                            for (int i = 0; i < roomsList.length(); i++){
                                BDArenaRoomData room = new BDArenaRoomData();
                                room.setName(roomsList.getString(i));
                                room.setNumberOfPlayers(-1);
                                room.setParam("");
                                rooms.add(room);
                            }

                            listener.arenaChatRoomsListReceivedForPlayer(rooms, auid);


                        } else if (response.equals(ARENA_CHAT_METHOD_MESSAGE_RECEIVED_IN_ROOM)) {

                            // Room name and message text are both base64-decoded before the
                            // callback. The sender object becomes player data.
                            String room = jsonObject.getString("room_name");
                            String message = jsonObject.getString("message");
                            JSONObject sender = jsonObject.getJSONObject("sender");

                            room = new String(BDBase64.decode(room));
                            message = new String(BDBase64.decode(message));

                            BDArenaPlayerData pdata = BDArenaPlayerData.initWith64(sender);

                            listener.arenaChatNewMessageReceivedInRoomFromPlayer(message, room, pdata);

                        } else if (response.equals(ARENA_CHAT_METHOD_MESSAGE_RECEIVED_FROM_PLAYER)) {

                            //private message
                            String message = jsonObject.getString("message");
                            // Private messages carry only the text and the sender, with no room
                            // name.
                            JSONObject sender = jsonObject.getJSONObject("sender");

                            message = new String(BDBase64.decode(message));

                            BDArenaPlayerData pdata = BDArenaPlayerData.initWith64(sender);

                            listener.arenaChatNewPrivateMessageReceivedFromPlayer(message, pdata);

                        } else if (response.equals(ARENA_CHAT_METHOD_GET_NUMBER_OF_PLAYERS_IN_ROOM)) {

                            // The room name is decoded before the count is passed to the listener.
                            String roomName = jsonObject.getString("room_name");
                            int number = jsonObject.getInt("number_of_players");

                            roomName = new String(BDBase64.decode(roomName));

                            listener.arenaChatNumberOfPlayersInRoom(number, roomName);

                        } else if (response.equals(ARENA_CHAT_METHOD_PROFILE_DID_UPDATE+"_notification")) {


                            // A notification without a sender object is skipped without any
                            // callback. continue returns to the loop check and skips the
                            // empty-queue sleep.
                            JSONObject sender = null;
                            try {
                                sender = jsonObject.getJSONObject("sender");
                            } catch (JSONException e){
                                continue;
                            }

                            BDArenaPlayerData pdata = BDArenaPlayerData.initWith64(sender);

                            // Profile changes go to the connector core, not to this listener.
                            BDArenaConnectorCore.getInstance().profileDidChangeForPlayer(pdata);

                        }  else if (response.equals("arena_internal_logged_in_from_different_device")) {

                            // Matched by a literal string, not by one of the constants above. The
                            // connection itself is left open here.
                            listener.arenaChatLocalPlayerDidLoginFromDifferentDevice();

                        } else if (response.equals(ARENA_CHAT_METHOD_GET_NUMBER_OF_PLAYERS_GLOBAL)) {

                            // Only number_of_players is read from the reply.
                            int number = jsonObject.getInt("number_of_players");

                            listener.arenaChatNumberOfPlayersGlobal(number);

                        } else if (response.equals(ARENA_CHAT_METHOD_PLAYER_JOINED_ROOM)) {

                            // The joining player arrives as the sender object, and the room name
                            // is base64-decoded.
                            String roomName = jsonObject.getString("room_name");
                            JSONObject sender = jsonObject.getJSONObject("sender");

                            roomName = new String(BDBase64.decode(roomName));

                            BDArenaPlayerData pdata = BDArenaPlayerData.initWith64(sender);

                            listener.arenaChatPlayerJoinedRoom(pdata, roomName);

                        } else if (response.equals(ARENA_CHAT_METHOD_PLAYER_LEFT_ROOM)) {

                            // Same layout as the joined notification, reported through
                            // arenaChatPlayerLeftRoom.
                            String roomName = jsonObject.getString("room_name");
                            JSONObject sender = jsonObject.getJSONObject("sender");

                            roomName = new String(BDBase64.decode(roomName));

                            BDArenaPlayerData pdata = BDArenaPlayerData.initWith64(sender);

                            listener.arenaChatPlayerLeftRoom(pdata, roomName);

                        } else if (response.equals(ARENA_CHAT_METHOD_GET_STATUS_FOR_PLAYER)) {

                            //get status for player notify delegate

                            int auid = jsonObject.getInt("auid");
                            // The status integer is passed through without interpretation.
                            int status = jsonObject.getInt("status");

                            listener.arenaChatStatusReceivedForPlayerWithAuid(auid, status);

                        } else if (response.equals(ARENA_CHAT_METHOD_START_IGNORING_MESSAGES_FROM_PLAYER)) {

                            // Results: 0 success, 1 already ignoring, 602 player not found through
                            // the per-player failure callback. Any other value becomes a generic
                            // 500 through arenaChatRequestDidFail.
                            int auid = jsonObject.getInt("auid");
                            int result = jsonObject.getInt("result");

                            if (result==0) {
                                listener.arenaChatStartIgnoringMessageDidSucceedForPlayerWithAuid(auid);
                            } else if (result==1) {
                                listener.arenaChatStartIgnoringMessageAlreadySetForPlayerWithAuid(auid);
                            } else if (result==602) {
                                BDArenaError error = new BDArenaError("ArenaErrorDomain", 602);
                                error.addParam("description", "Player not found");
                                listener.arenaChatStartIgnoringMessageFromPlayerWithAuidDidFail(auid, error);
                            } else {
                                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                                error.addParam("description", "Internal Server Error");
                                listener.arenaChatRequestDidFail(error);
                            }

                        } else if (response.equals(ARENA_CHAT_METHOD_END_IGNORING_MESSAGES_FROM_PLAYER)) {

                            // Same result mapping as start-ignoring, with the matching
                            // end-ignoring callbacks.
                            int auid = jsonObject.getInt("auid");
                            int result = jsonObject.getInt("result");

                            if (result==0) {
                                listener.arenaChatEndIgnoringMessageDidSucceedForPlayerWithAuid(auid);
                            } else if (result==1) {
                                listener.arenaChatEndIgnoringMessageAlreadySetForPlayerWithAuid(auid);
                            } else if (result==602) {
                                BDArenaError error = new BDArenaError("ArenaErrorDomain", 602);
                                error.addParam("description", "Player not found");
                                listener.arenaChatEndIgnoringMessageFromPlayerWithAuidDidFail(auid, error);
                            } else {
                                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                                error.addParam("description", "Internal Server Error");
                                listener.arenaChatRequestDidFail(error);
                            }

                        } else if (response.equals(ARENA_CHAT_METHOD_GET_IGNORED_PLAYERS_LIST)) {

                            // Only -1 is treated as failure. Any other result reads the "players"
                            // array.
                            int result = jsonObject.getInt("result");

                            if (result==-1) {
                                BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                                error.addParam("description", "Internal Server Error");
                                listener.arenaChatRequestDidFail(error);
                            } else {

                                JSONArray playersArray = jsonObject.getJSONArray("players");

                                ArrayList<BDArenaPlayerData> players = new ArrayList<BDArenaPlayerData>();

                                for (int i = 0; i < playersArray.length(); i++) {
                                    BDArenaPlayerData pdata = BDArenaPlayerData.initWith64(playersArray.getJSONObject(i));
                                    players.add(pdata);
                                }

                                listener.arenaChatIgnoredPlayersListReceived(players);
                            }


                        } else if (response.equals(ARENA_CHAT_METHOD_NOTIFICATION_REMOTE_PLAYER_START_END_IGNORING_MESSAGES)) {

                            // Compared without regard to case. Values other than "start" and
                            // "stop" produce no callback.
                            String action = jsonObject.getString("action");
                            JSONObject sender = jsonObject.getJSONObject("sender");

                            BDArenaPlayerData pdata = BDArenaPlayerData.initWith64(sender);

                            if (action.equalsIgnoreCase("start")) {
                                listener.arenaChatNotificationStartIgnoringMessagesReceivedFromPlayer(pdata);
                            } else if (action.equalsIgnoreCase("stop")) {
                                listener.arenaChatNotificationEndIgnoringMessagesReceivedFromPlayer(pdata);
                            }

                        } else if (response.equals(ARENA_CHAT_METHOD_RESTRICTION_UPDATED_FOR_PLAYER_IN_ROOM)) {

                            // 0 is success with old and new masks and 1 means already set. The
                            // remaining results go to the failure callback with the old mask. For
                            // example, -3 maps to 604 and an unknown -9 maps to 500.
                            int auid = jsonObject.getInt("auid");
                            int result = jsonObject.getInt("result");
                            String roomName = jsonObject.getString("room_name");
                            int oldRestrictionMask = jsonObject.getInt("old_restriction_mask");
                            int newRestrictionMask = jsonObject.getInt("new_restriction_mask");

                            roomName = new String(BDBase64.decode(roomName));

                            if (result==0) {
                                listener.arenaChatRestrictionMaskSuccessfullyUpdated(oldRestrictionMask, newRestrictionMask, auid, roomName);
                            } else if (result==1) {
                                listener.arenaChatRestrictionMaskAlreadySet(oldRestrictionMask, auid, roomName);
                            } else {
                                // Assigned in every branch below before it is passed to the
                                // listener.
                                BDArenaError error = null;
                                if (result==-1) {
                                    //administrator lacks the permission for the requested restriction
                                    error = new BDArenaError("ArenaErrorDomain", 605);
                                    error.addParam("description", "Local player is an Administrator but doesn't have the permission to set the requested restriction");
                                } else if (result==-2){
                                    //local player is not an administrator
                                    error = new BDArenaError("ArenaErrorDomain", 603);
                                    error.addParam("description", "Local player is not in Administrators list");
                                } else if (result==-3){
                                    //administrators cannot restrict other administrators
                                    error = new BDArenaError("ArenaErrorDomain", 604);
                                    error.addParam("description", "Administrators cannot restrict Administrators");
                                } else if (result==-4){
                                    //administrator cannot unset all restrictions
                                    error = new BDArenaError("ArenaErrorDomain", 606);
                                    error.addParam("description", "Local player is an Administrator but doesn't have the permissions needed to unset all restrictionss");
                                } else {
                                    error = new BDArenaError("ArenaErrorDomain", 500);
                                    error.addParam("description", "Internal Server Error");
                                }
                                listener.arenaChatRestrictionMaskDidFailWithError(oldRestrictionMask, auid, roomName, error);
                            }

                        } else if (response.equals(ARENA_CHAT_METHOD_NOTIFICATION_RESTRICTION_UPDATED_FOR_LOCAL_PLAYER_IN_ROOM)) {

                            // For the local-player notification the administrator is read from
                            // "sender". The other-player notification below reads it from
                            // "administrator".
                            JSONObject administrator = jsonObject.getJSONObject("sender");
                            String roomName = jsonObject.getString("room_name");
                            int oldRestrictionMask = jsonObject.getInt("old_restriction_mask");
                            int newRestrictionMask = jsonObject.getInt("new_restriction_mask");

                            BDArenaPlayerData pdataAdministrator = BDArenaPlayerData.initWith64(administrator);
                            roomName = new String(BDBase64.decode(roomName));

                            listener.arenaChatNotificationRestrictionMaskSuccessfullyUpdatedToMaskForLocalPlayer(oldRestrictionMask, newRestrictionMask, roomName, pdataAdministrator);

                        } else if (response.equals(ARENA_CHAT_METHOD_NOTIFICATION_RESTRICTION_UPDATED_FOR_PLAYER_IN_ROOM)) {

                            // Carries two player objects, the administrator and the target player,
                            // each turned into player data.
                            JSONObject administrator = jsonObject.getJSONObject("administrator");
                            JSONObject player = jsonObject.getJSONObject("target_player");
                            String roomName = jsonObject.getString("room_name");
                            int oldRestrictionMask = jsonObject.getInt("old_restriction_mask");
                            int newRestrictionMask = jsonObject.getInt("new_restriction_mask");

                            BDArenaPlayerData pdataAdministrator = BDArenaPlayerData.initWith64(administrator);
                            BDArenaPlayerData pdataPlayer = BDArenaPlayerData.initWith64(player);
                            roomName = new String(BDBase64.decode(roomName));

                            listener.arenaChatNotificationRestrictionMaskSuccessfullyUpdatedToMaskForPlayer(oldRestrictionMask, newRestrictionMask, pdataPlayer, roomName, pdataAdministrator);

                        } else if (response.equals(ARENA_CHAT_METHOD_GET_RESTRICTION_MASK_FOR_PLAYER)) {
                            // Room name decoded, and the mask passed through as an int.
                            int auid = jsonObject.getInt("auid");
                            String roomName = jsonObject.getString("room_name");
                            int restrictionMask = jsonObject.getInt("restriction_mask");

                            roomName = new String(BDBase64.decode(roomName));

                            listener.arenaChatRestrictionMaskReceivedForPlayer(restrictionMask, auid, roomName);

                        } else if (response.equals(ARENA_CHAT_METHOD_GET_RESTRICTIONS_FOR_ROOMS_GLOBAL)) {

                            // Keys are base64 room names and values are arrays of players. The map
                            // is keyed by decoded name, so entries are sorted by that name, and if
                            // two keys decode to the same name, the later one wins.
                            JSONObject roomsList = jsonObject.getJSONObject("rooms");
                            TreeMap<String, ArrayList<BDArenaPlayerData>> result = new TreeMap<String, ArrayList<BDArenaPlayerData>>();

                            Iterator<String> iter = roomsList.keys();
                            while (iter.hasNext()){
                                String roomName = iter.next();

                                // Only the key is decoded. The undecoded key is still needed below
                                // to look up the array in the JSON object.
                                String decodedRoomName = new String(BDBase64.decode(roomName));
                                JSONArray playersArray = roomsList.getJSONArray(roomName);

                                ArrayList<BDArenaPlayerData> players = new ArrayList<BDArenaPlayerData>();
                                for(int i = 0; i < playersArray.length(); i++){
                                    BDArenaPlayerData pdata = BDArenaPlayerData.initWith64(playersArray.getJSONObject(i));
                                    players.add(pdata);
                                }

                                result.put(decodedRoomName, players);
                            }

                            listener.arenaChatRestrictionsReceivedForRoomsGlobal(result);


                        }

                    } catch (IOException e) {
                        // A frame that cannot be decoded or parsed is logged in full and reported
                        // as a 500 failure. The loop then goes on with the next frame.
                        BDLogger.d(TAG, "Message Processor: error to decode message -> " + rawMessage, BDArenaSettings.isEnabledArenaChatConsoleLog());

                        BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                        error.addParam("description", "Internal Server Error");
                        listener.arenaChatRequestDidFail(error); //internal server error
                    } catch (JSONException e) {
                        BDLogger.d(TAG, "Message Processor: error to decode message -> " + rawMessage, BDArenaSettings.isEnabledArenaChatConsoleLog());

                        BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                        error.addParam("description", "Internal Server Error");
                        listener.arenaChatRequestDidFail(error); //internal server error
                    }

                } else {
                    //wait only while the stack is empty
                    try {
                        // The loop sleeps only when the queue was empty, so a newly queued frame
                        // can wait up to 250 ms before it is dispatched.
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        // NOTHING
                    }
                }
            }

            BDLogger.d(TAG, "Message Processor stopped", BDArenaSettings.isEnabledArenaChatConsoleLog());

        }

    }

    /**
     * Keeps the connection alive with a ping once per interval while a socket exists. It stops
     * only through cancel(), which the Receiver calls when the connection closes.
     */
    private class PingSenderThread extends Thread {

        private volatile boolean stop = false;

        /**
         * Sets the volatile flag. The loop exits after its current sleep.
         */
        public void cancel() {
            stop = true;
        }

        @Override
        public void run() {
            setName("PingSenderThread");

            BDLogger.d(TAG, "PingSenderThread started", BDArenaSettings.isEnabledArenaChatConsoleLog());

            while (!stop) {

                // While there is no socket, no ping is sent, but the thread keeps looping once a
                // second until it is cancelled.
                if (isConnected()) {
                    long nowTime = System.currentTimeMillis();
                    // Strictly greater than 10000 ms. With lastPingTime 1000, a check at 11000
                    // waits (10000) and a check at 11500 sends (10500).
                    if (nowTime - lastPingTime > (pingTimeInterval * 1000)) {
                        // Updated before sending, so a failed ping does not lead to another
                        // attempt on the next one-second pass.
                        lastPingTime = nowTime;
                        //send ping
                        BDParams send = new BDParams();
                        send.put("method", ARENA_CHAT_METHOD_PING_COMMAND);

                        // Sent as the params string followed by the separator. A status of -1
                        // means the write did not happen.
                        int status = sender(send.getAsString());

                        // On failure the connection is closed, which also makes the Receiver's
                        // read fail and leads to arenaChatConnectionDidClose. The error callback
                        // is skipped if this thread was cancelled in the meantime.
                        if (status == -1) {
                            disconnect();

                            BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
                            error.addParam("description", "SOCKET error");
                            if (!stop) {
                                listener.arenaChatConnectionFailedWithError(error);
                            }
                        }
                    }
                }

                try {
                    // With one-second checks, a ping can go out up to about a second after the
                    // interval has passed.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // NOTHING
                }

            }

            BDLogger.d(TAG, "PingSenderThread stopped", BDArenaSettings.isEnabledArenaChatConsoleLog());

        }
    }

    /**
     * Synchronized on this connector, so a ping and a request from another thread cannot mix their
     * bytes. Returns 0 once the command and separator are flushed, -1 when there is no socket or
     * writer or the write fails, and -2 whenever cmd is null.
     */
    private synchronized int sender(String cmd) {
        BufferedWriter out = this.out; //the receiver may close the connection meanwhile
        // The plain & evaluates all three checks. The null cmd case is told apart below.
        boolean allOk = ((socket != null) & (out != null) & (cmd != null));

        if (allOk) {
            int status = -1;
            try {
                //requests carrying the access token are not logged in full
                BDLogger.d(TAG, "request sent -> " + (cmd.contains("access_token") ? "[credentials omitted]" : cmd), BDArenaSettings.isEnabledArenaChatConsoleLog());

                // The separator written right after the command is what lets the server see where
                // the frame ends.
                out.write(cmd);
                out.write(lineSeparator);
                // Without the flush the text could stay in the BufferedWriter's buffer, and 0
                // would be returned for a request the server never received.
                out.flush();

                status = 0;

            } catch (SocketException e) {
                status = -1;
            } catch (IOException ioe) {
                status = -1;
            }
            return status;
        } else {
            if (cmd == null) {
                return -2;
            } else {
                return -1;
            }
        }
    }

    /**
     * Logs through android.util.Log whatever the console-log setting is, then closes as usual.
     */
    private void closeConnection(Exception e) {
        Log.d(TAG, "Connection closed: cause-> " + e.getMessage());
        closeConnection();
    }

    /**
     * Closes the writer, the reader and the socket in that order, setting each to null. Calling it
     * again when already closed does nothing, because each field is checked for null first.
     */
    private void closeConnection() {
        try {
            // Closing the writer closes the socket's output stream, and on a java.net.Socket that
            // also closes the socket.
            if (out != null) {
                out.close();
                out = null;
            }
            if (in != null) {
                in.close();
                in = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException ioe) {
            //a stream that fails to close still leaves the connection closed
            try { if (socket != null) socket.close(); } catch (IOException e) { }
            // All three fields are set to null on this path too, so isConnected reports false even
            // if a close failed.
            out = null; in = null; socket = null;
        }

    }

    /**
     * Sent only while a socket exists. It carries the local auid plus the encoded token and device
     * identifier, and the send status is discarded.
     */
    protected void arenaConnectorLocalPlayerDidUpdateProfileInfo(){
        if (socket != null) {
            BDArenaPlayerData myProfile = BDArenaConnectorCore.getInstance().getLocalPlayerData();

            BDParams params = new BDParams();
            params.put("method", ARENA_CHAT_METHOD_PROFILE_DID_UPDATE);
            // Numeric ids are sent as decimal strings, here and in every request below.
            params.put("auid", Integer.valueOf(myProfile.getAuid()).toString());
            String encodedAccessToken = BDBase64.encodeBytes(BDArenaConnectorCore.getInstance().getAccessToken().getBytes());
            String encodedUdid = BDBase64.encodeBytes(BDUtils.getUniqueDeviceIdentifier().getBytes());

            params.put("access_token", encodedAccessToken);
            params.put("udid", encodedUdid);

            sender(params.getAsString());
        }
    }

    /**
     * -1 means not connected. Otherwise the sender status is returned, where 0 means only that the
     * request was written. The rooms arrive later through arenaChatRoomsListReceived.
     */
    public int getRoomsList() {
        if (!isConnected()) {
            return -1;
        } else {
            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_GET_ROOMS_LIST);

            return sender(send.getAsString());
        }
    }

    /**
     * The room name is base64-encoded from its default-charset bytes, the same encoding the
     * processor decodes in replies.
     */
    public int joinRoom(String room, boolean doGetPlayersList) {
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            String encoded = BDBase64.encodeBytes(room.getBytes());

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_JOIN_ROOM);
            send.put("room_name", encoded);

            // The flag is sent as the string "1" or "0".
            if (doGetPlayersList) {
                send.put("return_players_list", "1");
            } else {
                send.put("return_players_list", "0");
            }

            status = sender(send.getAsString());

            return status;
        }
    }

    /**
     * The reply is handled by the leave-room branch of the processor, which maps results "1", "0"
     * and "-1".
     */
    public int leaveRoom(String room) {
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            String encoded = BDBase64.encodeBytes(room.getBytes());

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_LEAVE_ROOM);
            send.put("room_name", encoded);

            status = sender(send.getAsString());

            return status;
        }
    }

    /**
     * Both the room name and the text are base64-encoded. The reply result "0" means the message
     * was delivered to the room.
     */
    public int sendMessageInRoom(String msg, String room) {
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            String encRoom = BDBase64.encodeBytes(room.getBytes());
            String encMsg = BDBase64.encodeBytes(msg.getBytes());

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_SEND_MESSAGE_IN_ROOM);
            send.put("room_name", encRoom);
            send.put("message", encMsg);

            status = sender(send.getAsString());

            return status;
        }
    }

    /**
     * The text is encoded and the recipient is given by auid. The processor reports the outcome by
     * that auid.
     */
    public int sendPrivateMessageToPlayer(String msg, int auid) {
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            String encMsg = BDBase64.encodeBytes(msg.getBytes());

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_SEND_MESSAGE_TO_PLAYER);
            send.put("message", encMsg);
            send.put("auid", Integer.valueOf(auid).toString());

            status = sender(send.getAsString());

            return status;
        }
    }

    /**
     * The count arrives through arenaChatNumberOfPlayersInRoom together with the decoded room
     * name.
     */
    public int getNumberOfPlayersInRoom(String room) {
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            String encRoom = BDBase64.encodeBytes(room.getBytes());

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_GET_NUMBER_OF_PLAYERS_IN_ROOM);
            send.put("room_name", encRoom);

            status = sender(send.getAsString());

            return status;
        }
    }

    /**
     * No parameters besides the method. The reply is reported through
     * arenaChatNumberOfPlayersGlobal.
     */
    public int getNumberOfPlayersGlobal() {
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_GET_NUMBER_OF_PLAYERS_GLOBAL);

            status = sender(send.getAsString());

            return status;
        }
    }

    /**
     * The players arrive through arenaChatPlayersListReceivedForRoom.
     */
    public int getPlayersListForRoom(String theRoom){
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            String encRoom = BDBase64.encodeBytes(theRoom.getBytes());

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_GET_PLAYERS_LIST_FOR_ROOM);
            send.put("room_name", encRoom);

            status = sender(send.getAsString());

            return status;
        }
    }

    /**
     * The reply lists bare room names, reported with placeholder counts of -1.
     */
    public int getRoomsForPlayerWithAuid(int auid){
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_GET_ROOMS_FOR_PLAYER);
            send.put("auid", Integer.valueOf(auid).toString());

            status = sender(send.getAsString());

            return status;
        }
     }

    /**
     * The status integer returned by the server is passed through by
     * arenaChatStatusReceivedForPlayerWithAuid.
     */
    public int getStatusForPlayerWithAuid(int auid){
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_GET_STATUS_FOR_PLAYER);
            send.put("auid", Integer.valueOf(auid).toString());

            status = sender(send.getAsString());

            return status;
        }
     }

    /**
     * The reply result 0, 1 or 602 chooses the callback in the start-ignoring branch.
     */
    public int startIgnoringMessagesFromPlayer(int auid){
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_START_IGNORING_MESSAGES_FROM_PLAYER);
            send.put("auid", Integer.valueOf(auid).toString());

            status = sender(send.getAsString());

            return status;
        }
    }

    /**
     * The reply is handled by the end-ignoring branch with the same result mapping as
     * start-ignoring.
     */
    public int endIgnoringMessagesFromPlayer(int auid){
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_END_IGNORING_MESSAGES_FROM_PLAYER);
            send.put("auid", Integer.valueOf(auid).toString());

            status = sender(send.getAsString());

            return status;
        }
    }

    /**
     * A reply result of -1 is reported as 500. Otherwise the ignored players arrive as a list.
     */
    public int getIgnoredPlayersList(){
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_GET_IGNORED_PLAYERS_LIST);

            status = sender(send.getAsString());

            return status;
        }
    }

    /**
     * The restriction value and target auid are sent as decimal strings, with the room name
     * base64-encoded.
     */
    public int addRestrictionForPlayer(int restriction, int targetPlayerAuid, String roomName){
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            String roomNameEncoded = BDBase64.encodeBytes(roomName.getBytes());

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_ADD_RESTRICTION_FOR_PLAYER_IN_ROOM);
            send.put("auid", Integer.valueOf(targetPlayerAuid).toString());
            send.put("restriction", Integer.valueOf(restriction).toString());
            send.put("room_name", roomNameEncoded);

            status = sender(send.getAsString());

            return status;
        }
    }

    /**
     * Same fields as addRestrictionForPlayer, under the remove method name.
     */
    public int removeRestrictionForPlayer(int restriction, int targetPlayerAuid, String roomName){
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            String roomNameEncoded = BDBase64.encodeBytes(roomName.getBytes());

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_REMOVE_RESTRICTION_FOR_PLAYER_IN_ROOM);
            send.put("auid", Integer.valueOf(targetPlayerAuid).toString());
            send.put("restriction", Integer.valueOf(restriction).toString());
            send.put("room_name", roomNameEncoded);

            status = sender(send.getAsString());

            return status;
        }
    }

    /**
     * Same fields as addRestrictionForPlayer, under the set method name.
     */
    public int setRestrictionForPlayer(int restriction, int targetPlayerAuid, String roomName){
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            String roomNameEncoded = BDBase64.encodeBytes(roomName.getBytes());

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_SET_RESTRICTION_FOR_PLAYER_IN_ROOM);
            send.put("auid", Integer.valueOf(targetPlayerAuid).toString());
            send.put("restriction", Integer.valueOf(restriction).toString());
            send.put("room_name", roomNameEncoded);

            status = sender(send.getAsString());

            return status;
        }
    }

    /**
     * The mask arrives through arenaChatRestrictionMaskReceivedForPlayer with the decoded room
     * name.
     */
    public int getRestrictionMaskForPlayer(int targetPlayerAuid, String roomName){
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            String roomNameEncoded = BDBase64.encodeBytes(roomName.getBytes());

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_GET_RESTRICTION_MASK_FOR_PLAYER);
            send.put("auid", Integer.valueOf(targetPlayerAuid).toString());
            send.put("room_name", roomNameEncoded);

            status = sender(send.getAsString());

            return status;
        }
    }

    /**
     * The reply maps each room to its players and is delivered as a TreeMap sorted by decoded room
     * name.
     */
    public int getRestrictionsForRoomsGlobal(){
        if (!isConnected()) {
            return -1;
        } else {
            int status = -1;

            BDParams send = new BDParams();
            send.put("method", ARENA_CHAT_METHOD_GET_RESTRICTIONS_FOR_ROOMS_GLOBAL);

            status = sender(send.getAsString());

            return status;
        }
    }



    /**
     * Called by the Receiver thread. Locking on the list is shared with getMessageFromStack, so
     * appends and removals never overlap.
     */
    private void addMessageToStack(String msg) {
        synchronized (messageStack) {
            messageStack.add(msg);
        }
    }

    /**
     * Removes from the front, which makes the queue first-in first-out. If frames A then B were
     * queued, A is returned first. Returns null when nothing is queued.
     */
    private String getMessageFromStack() {
        synchronized (messageStack) {
            try {
                if (messageStack.size() > 0) {
                    String re = messageStack.get(0);
                    messageStack.remove(0);
                    return re;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                return null;
            }
            return null;
        }
    }

    /**
     * connect() requires host to be non-empty and port to be zero or more before it starts a
     * connection.
     */
    protected String getHost() {
        return host;
    }

    protected void setHost(String host) {
        this.host = host;
    }

    protected int getPort() {
        return port;
    }

    protected void setPort(int port) {
        this.port = port;
    }

}
