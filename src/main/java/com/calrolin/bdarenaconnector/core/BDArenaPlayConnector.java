/*
 * Keeps one TCP connection to the arena daemon and turns the connector's public calls into
 * one-line requests, with replies and server pushes coming back through the listener. connect()
 * checks the preconditions and starts DoConnectionThread. That thread opens the socket, reads the
 * greeting, follows port redirects and authenticates. Only after a successful authentication does
 * it start ReceiverThread, which starts MessageProcessor, and PingSenderThread. The request
 * methods write through the synchronized sender() and return a status code at once. ReceiverThread
 * splits incoming text at "\r", decodes each frame and queues it in messageStack, which
 * MessageProcessor drains and dispatches on the "response" field. The socket, in and out fields
 * are shared by all these threads, and a non-null socket counts as connected.
 */
package com.calrolin.bdarenaconnector.core;

import android.content.Context;
import android.util.Log;

import com.calrolin.bdarenaconnector.data.BDArenaMatchData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.data.BDArenaTableData;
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
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The BDArenaPlayConnector  performs the connection to the Daemon and handles
 * all connection events like connection established, connection fail,
 * response received.
 */
public class BDArenaPlayConnector
{
	/***************************************************************************
	 * CONSTANTS
	 **************************************************************************/
	private static final String TAG 							= 	"BDArenaPlayConnector";
	/**
	 * Generic error code for socket failures while connecting, for replies with missing or
	 * unparsable fields, and for server result values that no branch maps to its own code.
	 */
	private static final int REQUEST_FAIL_ERROR_INTERNAL 		= 	500;

	/**
	 * Sent by PingSenderThread on a timer; MessageProcessor has no branch for a reply to it.
	 */
	private static final String ARENA_PLAY_METHOD_PING_COMMAND									= "arena_internal_ping";
	/**
	 * Sent once per connection during the handshake; DoConnectionThread reads and checks its reply
	 * directly, before MessageProcessor exists for the connection.
	 */
	private static final String ARENA_PLAY_METHOD_AUTH_WITH_UDID_AND_TOKEN 						= "arena_internal_auth_with_udid_and_token";
	/**
	 * Sent only by arenaConnectorLocalPlayerDidUpdateProfileInfo(); other clients' updates arrive
	 * under a different response name, "arena_internal_profile_did_update_notification".
	 */
	private static final String ARENA_PLAY_METHOD_PROFILE_DID_UPDATE							= "arena_internal_profile_did_update";
	/**
	 * From here on, each name is written as the "method" value of a request. MessageProcessor
	 * matches most of the same strings against the "response" field of incoming messages, so
	 * renaming one changes both what is sent and which reply is recognised.
	 */
	private static final String ARENA_PLAY_METHOD_GET_TABLES_LIST								= "arena_internal_get_tables_list";
	private static final String ARENA_PLAY_METHOD_GET_PARAM_FOR_TABLE							= "arena_internal_get_param_for_table";
	private static final String ARENA_PLAY_METHOD_GET_PLAYERS_LIST_FOR_TABLE					= "arena_internal_get_players_list_for_table";
	private static final String ARENA_PLAY_METHOD_GET_PLAYERS_LIST_FOR_MATCH					= "arena_internal_get_players_list_for_match";
	private static final String ARENA_PLAY_METHOD_REGISTER_TO_TABLE								= "arena_internal_register_to_table";
	private static final String ARENA_PLAY_METHOD_UNREGISTER_FROM_TABLE							= "arena_internal_unregister_from_table";
	private static final String ARENA_PLAY_METHOD_LEAVE_MATCH									= "arena_internal_leave_match";
	private static final String ARENA_PLAY_METHOD_SEND_MESSAGE_TO_PLAYER_IN_MATCH				= "arena_internal_send_message_to_player_in_match";
	private static final String ARENA_PLAY_METHOD_SEND_MESSAGE_TO_PLAYERS_IN_MATCH				= "arena_internal_send_message_to_players_in_match";
    /**
     * Challenge requests: the daemon's replies to these carry a "result" or "error_code" that
     * MessageProcessor maps to BDArenaError codes in the 700 range.
     */
    private static final String ARENA_PLAY_METHOD_CREATE_CHALLENGE                              = "arena_internal_create_challenge";
    private static final String ARENA_PLAY_METHOD_CANCEL_CHALLENGE                              = "arena_internal_cancel_challenge";
    private static final String ARENA_PLAY_METHOD_ACCEPT_CHALLENGE_INVITATION                   = "arena_internal_accept_challenge_invitation";
    private static final String ARENA_PLAY_METHOD_REFUSE_CHALLENGE_INVITATION                   = "arena_internal_refuse_challenge_invitation";
    private static final String ARENA_PLAY_METHOD_LEAVE_CHALLENGE                               = "arena_internal_leave_challenge";
    private static final String ARENA_PLAY_METHOD_START_CHALLENGE                               = "arena_internal_start_challenge";
    /**
     * The reply carries the player's status as a raw int, which is passed to the listener
     * unchanged.
     */
    private static final String ARENA_PLAY_METHOD_GET_STATUS_FOR_PLAYER                         = "arena_internal_get_status_for_player";

	/***************************************************************************
	 * PRIVATE VARIABLES
	 **************************************************************************/
	private BufferedWriter out;                             // output stream
	/**
	 * Read first by the handshake in DoConnectionThread and then, in a loop, by ReceiverThread.
	 * closeConnection() sets it to null, and the receiver's next read on the null field throws the
	 * NullPointerException it treats as a closed connection.
	 */
	private BufferedReader in;                              // input stream
    /**
     * A non-null value is the only "connected" flag: isConnected() and sender() test it. It is
     * assigned as soon as the socket opens, before the handshake finishes.
     */
    private Socket socket;                                  // socket to the Daemon
    /**
     * Receives every result. It is called on the caller's thread for the failures detected in
     * connect(), and otherwise on DoConnectionThread, ReceiverThread or MessageProcessor, never on
     * a thread of the caller's choosing.
     */
    private BDArenaPlayConnectorListener listener;          // listener
    /**
     * -1 means unset; connect() requires a value >= 0. DoConnectionThread also compares a redirect
     * target against this configured port.
     */
    private int port;                                       // port
    /**
     * The empty string means unset; connect() refuses to start while it is empty.
     */
    private String host;                                    // host
    /**
     * Starts at -1, so the first check in PingSenderThread sees a huge elapsed time and pings at
     * once. It is not reset when a new connection is made.
     */
    private long lastPingTime;                              // last ping time
    /**
     * In seconds; PingSenderThread multiplies it by 1000 before comparing with elapsed
     * milliseconds.
     */
    private final int pingTimeInterval  					=	10;
    /**
     * Frames messages in both directions: sender() appends it after every request, and
     * ReceiverThread cuts the incoming stream at it.
     */
    private final String lineSeparator 						= 	"\r";

	/**
	 * Used as a FIFO queue despite the name: the receiver appends at the end and the processor
	 * takes index 0. Every access synchronizes on this list itself. Nothing here clears it when a
	 * connection closes.
	 */
	private ArrayList<String> messageStack 					= 	new ArrayList<String>();
	/**
	 * Monitor used only by startReceivingThread(), so that two handshakes finishing at once cannot
	 * both start a receiver.
	 */
	private Object receiverLock 							= 	new Object();
	/**
	 * Used only to read the app version that is sent with the authentication request.
	 */
	private Context context;

	/***************************************************************************
	 * THREADS
	 **************************************************************************/
	private ReceiverThread receiver;
	/**
	 * Created and started by ReceiverThread.run(), and stopped through its flag by the receiver
	 * when the connection ends; the field always refers to the most recently started processor.
	 */
	private MessageProcessor processorThread;
	/**
	 * Created only after the daemon accepts authentication, and cancelled by the receiver when the
	 * connection ends.
	 */
	private PingSenderThread pingSenderThread;

	/***************************************************************************
	 * METHODS
	 **************************************************************************/
	protected BDArenaPlayConnector(Context context,
							  BDArenaPlayConnectorListener listener)
	{
		super();
		this.context = context;
		this.lastPingTime = -1;
		socket = null;
		this.listener = listener;
		// The empty host and the port -1 are the "not configured" markers that connect() tests;
		// the setters must be called before connect() can start a handshake.
		host = "";
		port = -1;
	}

	protected String getHost()
	{
		return host;
	}

	/**
	 * Takes effect only for the next handshake; a handshake already running copied the host when
	 * it started.
	 */
	protected void setHost(String host)
	{
		this.host = host;
	}

	protected int getPort()
	{
		return port;
	}

	/**
	 * Any value >= 0 is accepted here; range checking is left to the Socket constructor, whose
	 * failure ends up as the 500 "SOCKET error".
	 */
	protected void setPort(int port)
	{
		this.port = port;
	}

	/**
	 * It closes the connection with the Daemon
	 */
	public void disconnect()
	{
		// Closes the streams and the socket only. The threads stop indirectly: ReceiverThread's
		// pending or next read then fails, and its handler stops the processor, cancels the ping
		// thread and calls arenaPlayConnectionDidClose.
		closeConnection();
	}

	/**
	 * It returns a boolean indicating if the connection is open or not
	 * 
	 * @return TRUE    if the connection is open
	 *         FALSE   otherwise
	 */
	public boolean isConnected()
	{
		// True from the moment DoConnectionThread creates the socket, so it can already report
		// true during the greeting and authentication exchange.
		return (socket != null);
	}

	/**
	 * It closes the connection to the server
	 */
	private void closeConnection(Exception e)
	{
		// Logs only the exception's message, then performs the same teardown as the no-argument
		// overload.
		BDLogger.d(TAG,"Connection closed: cause-> "+e.getMessage(), BDArenaSettings.isEnabledArenaPlayConsoleLog());
		closeConnection();
	}

	/**
	 * Closes the writer, then the reader, then the socket, and nulls each field once it is closed.
	 * Other threads therefore see null fields afterwards: sender() returns -1 and the receiver's
	 * read throws.
	 */
	private void closeConnection()
	{
		try
		{
			if(out!=null)
			{
				out.close();
				out = null;
			}
			if(in!=null)
			{
				in.close();
				in = null;
			}
			if(socket != null)
			{
                socket.close();
				socket = null;
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// a stream that fails to close still leaves the connection closed
			try { if(socket != null) socket.close(); } catch(IOException e2) { }
			// Nulls all three fields even when a close threw part way, so isConnected() reports
			// false and a later connect() starts a fresh handshake.
			out = null; in = null; socket = null;
		}
	}

    /**
     * It allows to connect to the Daemon. The connection to the Daemon is
     * required in order to perform online multiplayer matches. The result of
     * the connection is notified to the listener.
     */
    public void connect()
	{
        // check that local player is authenticated
        if(!BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated())
        {
            // This failure is reported synchronously on the caller's thread with code 504, before
            // any socket work starts.
            Log.d(TAG, "before connecting to chat, the local player needs to be authenticated.");
            BDArenaError error = new BDArenaError("ArenaErrorDomain", 504);
            error.addParam("description", "Authentication required");
            listener.arenaPlayConnectionFailed(error);
        }
        // check that the socket is already connected.
        else if(socket != null)
		{
			// An existing socket is reported as established straight away, without a new
			// handshake; this also happens while an earlier handshake is still in progress.
			listener.arenaPlayConnectionEstablished();
		}
        // check that the socket parameters (port and host) are correctly set
		else if(!host.equals("") && port>=0)
		{
			// The handshake runs on its own thread; connect() returns at once, and success or
			// failure reaches the listener later from that thread.
			DoConnectionThread connectionThread = new DoConnectionThread();
			connectionThread.start();
		}
        // something is missing.
		else
		{
            // Reached when the host is still empty or the port is negative, usually because the
            // setters were never called; it reports the same 504 error as the authentication
            // check.
            BDLogger.d(TAG, " missing connection parameters (try to authenticate first)", BDArenaSettings.isEnabledArenaPlayConsoleLog());
            BDArenaError error = new BDArenaError("ArenaErrorDomain", 504);
            error.addParam("description", "Authentication required");
            listener.arenaPlayConnectionFailed(error);
		}
	}

    /**
     * It sends a message terminated by \r
     *
     * @param cmd
     *            the command string to send
     * @return 0 if the send is executed, -2 if the command is null, -1 otherwise
     */
    private synchronized int sender(String cmd)
    {
        // The result is 0 when the line was written and flushed, -2 for a null command, and -1
        // both when there is no connection and when the write fails. The method is synchronized,
        // so requests from caller threads and pings from PingSenderThread never interleave within
        // one line.
        int status = -1;
        BufferedWriter out = this.out;    // the receiver may close the connection meanwhile
        if(cmd == null)
        {
            // A null command is rejected before the connection is checked, so -2 is returned even
            // when disconnected.
            status = -2;
        }
        else if(socket != null && out != null)
        {
            // commands carrying the access token are not written to the log
            BDLogger.d(TAG, "request sent -> " + (cmd.contains("access_token") ? "<redacted>" : cmd), BDArenaSettings.isEnabledArenaPlayConsoleLog());
            try
            {
                // The command, then the "\r" separator, then a flush. Without the flush the line
                // could sit in the BufferedWriter and the daemon would never see the request.
                out.write(cmd);
                out.write(lineSeparator);
                out.flush();
                status = 0;
            }
            catch(IOException e)
            {
                // A failed write only reports -1; it does not close the connection. ReceiverThread
                // detects the broken socket on its own side.
                status = -1;
            }
        }
        return status;
    }

	/**
	 * Allows to start the reading thread
	 */
	private void startReceivingThread()
	{
		// Only one receiver runs at a time: a new one is created only when there is none, or when
		// the previous one has set its stop flag after its connection ended.
		synchronized(receiverLock)
		{
			if(receiver == null || receiver.stop)
			{
				receiver = new ReceiverThread();
				receiver.start();
			}
		}
	}

	/**
	 * Add message to stack
	 *
	 * @param message
	 *            Message to be added to stack
	 */
	private void addMessageToStack(String message)
	{
		synchronized(messageStack)
		{
			// Called only from ReceiverThread, once per complete decoded frame, in arrival order.
			messageStack.add(message);
		}
	}

	/**
	 * Get message from stack
	 *
	 * @return first message in the stack
	 */
	private String getMessageFromStack()
	{
		synchronized(messageStack)
		{
			String msg = null;
			try
			{
				// Returns null on an empty queue; MessageProcessor then sleeps instead of
				// spinning.
				if(messageStack.size() > 0)
				{
					// Taking index 0 gives the oldest message first, so replies are dispatched in
					// the order the daemon sent them.
					msg = messageStack.get(0);
					messageStack.remove(0);
				}
			}
			catch(ArrayIndexOutOfBoundsException e) { msg = null; }
			return msg;
		}
	}

    /**
     * This method should be called when user update personal data, this allows to update player informations on Daemon and at the same time to notify this change to other players.
     */
	protected void arenaConnectorLocalPlayerDidUpdateProfileInfo()
    {
        // Does nothing when not connected; the update is not queued for a later connection.
        if(socket!=null)
        {
            BDArenaPlayerData localPlayer = BDArenaConnectorCore.getInstance().getLocalPlayerData();

            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_PROFILE_DID_UPDATE);
            // The auid goes on the wire as a decimal string, for example 42 becomes "42".
            params.put("auid", Integer.valueOf(localPlayer.getAuid()).toString());

            // The access token and the device identifier are BDBase64-encoded exactly as in the
            // authentication request; the daemon receives both again with the update.
            String base64SessionID = BDBase64.encodeBytes(BDArenaConnectorCore.getInstance().getAccessToken().getBytes());
            String base64UDID = BDBase64.encodeBytes(BDUtils.getUniqueDeviceIdentifier().getBytes());
            params.put("access_token",base64SessionID);
            params.put("udid",base64UDID);
            // The result of sender() is ignored, so a failed write here passes unnoticed.
            sender(params.getAsString());
        }
    }

    /*
     * ARENA PLAY INTERFACE
     ***************************************************************************************/

    /**
     * It allows to retrieve the list of tables available for a certain Arena project. A listener (that implements the BDArenaPlayConnectorListener protocol) must be added to BDArenaPlayConnector to handle the response correctly.
     *
     * @return the result of the request
     */
	public int getTablesList()
	{
		int status;
        // Every request method follows this pattern: -1 when disconnected, otherwise the result of
        // sender(). A 0 only means the line was written. The actual answer arrives later through
        // MessageProcessor and a listener callback.
        if(!isConnected())
        {
            status = -1;
        }
        else
        {
            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_GET_TABLES_LIST);
            // The current language goes with the request, so the daemon can choose the language of
            // the table names it returns.
            params.put("language", BDArenaConnectorCore.getInstance().getCurrentLanguage());
            status = sender(params.getAsString());
        }
		return status;
	}

    /**
     * It allows to retrieve the list of players that have registered for a match on the table with id *table_id*. A listener (that implements the BDArenaPlayConnectorListener protocol) must be added to BDArenaPlayConnector to handle the response correctly.
     *
     * @param identifier
     *            The table id of the table. Provide the table id identifier received using .getTablesList()
     * @return the result of the call
     */
	public int getPlayersListForTableWithId(String identifier)
	{
		int status;
        if(!isConnected())
        {
            status = -1;
        }
        else
        {
            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_GET_PLAYERS_LIST_FOR_TABLE);
            // The identifier is passed through unchanged; an unknown id produces a server reply,
            // not a local error.
            params.put("table_id", identifier);
            status = sender(params.getAsString());
        }
		return status;
	}

    /**
     * It allows to retrieve the parameters, as a string, for a certain "*table_id*". A listener (that implements the BDArenaPlayConnectorListener protocol) must be added to BDArenaPlayConnector to handle the response correctly.
     *
     * @param identifier
     *            *The table id of the table. Provide the table id identifier received using .getTablesList()*
     * @return the result of the call
     */
	public int getParamStringForTableWithId(String identifier)
	{
		int status;
		if(!isConnected())
        {
            status = -1;
        }
        else
        {
            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_GET_PARAM_FOR_TABLE);
            // The reply returns the table's parameter as BDBase64 text, which MessageProcessor
            // decodes before handing it to the listener.
            params.put("table_id", identifier);
            status = sender(params.getAsString());
        }
		return status;
	}

    /**
     * It allows to retrieve the list of players informations for a certain "*match_id*". A listener (that implements the BDArenaPlayConnectorListener protocol) must be added to BDArenaPlayConnector to handle the confirmation correctly.
     *
     * @param identifier
     *            Match id
     * @return the result of the call
     */
	public int getPlayersListForMatchWithId(int identifier)
	{
		int status;
		if(!isConnected())
        {
            status = -1;
        }
        else
        {
            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_GET_PLAYERS_LIST_FOR_MATCH);
            // The int id is sent as its decimal string; the reply is handled by the literal
            // "arena_internal_get_players_list_for_match" branch in MessageProcessor.
            params.put("match_id", ""+identifier);
            status = sender(params.getAsString());
        }

		return status;
	}

	/**
	 * It allows to register the local player to the pool of players available for a certain "*table_id*".
	 * The match id assigned to the local player is notified to the listener.
	 * A listener (that implements the BDArenaPlayConnectorListener protocol) must be added to BDArenaPlayConnector to handle the registration to the table correctly.
	 * @param identifier
	 *            *The table id of the table on which the user wishes to join a new match. Provide the table id identifier received using .getTablesList()*
	 * @return the result of the call
	 */
	public int registerToTableWithId(String identifier)
	{
		int status;
		if(!isConnected())
        {
            status = -1;
        }
        else
        {
            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_REGISTER_TO_TABLE);
            // The reply says either that the player was already registered, or which match id was
            // assigned; MessageProcessor picks the callback from the "already_registered" field.
            params.put("table_id", identifier);
            status = sender(params.getAsString());
        }
		return status;
	}

    /**
     * It allows to unregister the local player from the pool of players available for a certain "*table_id*". A listener (that implements the BDArenaPlayConnectorListener protocol) must be added to BDArenaPlayConnector to handle the confirmation correctly.
     *
     * @param identifier
     *            *The table id of the table. Provide the table id identifier received using .getTablesList()*
     * @return the result of the call
     */
	public int unregisterFromTableWithId(String identifier)
	{
		int status;
		if(!isConnected())
        {
            status = -1;
        }
        else
        {
            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_UNREGISTER_FROM_TABLE);
            // The reply carries two flags, "not_registered_to_table" and "unregistration_result",
            // which MessageProcessor combines into one of three callbacks.
            params.put("table_id", identifier);
            status = sender(params.getAsString());
        }
		return status;
	}

    /**
     * It allows to leave a match on a certain table, for a certain "*match_id*". A listener (that implements the BDArenaPlayConnectorListener protocol) must be added to BDArenaPlayConnector to handle the confirmation correctly.
     *
     * @param identifier
     *            *The match id of the match */
	public int leaveMatchWithId(int identifier)
	{
		int status;
		if(!isConnected())
        {
            status = -1;
        }
        else
        {
            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_LEAVE_MATCH);
            // The reply's "result" is mapped in MessageProcessor: 1 means left, -1 and -2 become
            // errors 711 and 712, and -3 is a generic failure.
            params.put("match_id", ""+identifier);
            status = sender(params.getAsString());
        }
		return status;
	}

    /**
     * It allows to send text messages in the match, for example to allow direct communication between players. A listener (that implements the BDArenaPlayConnectorListener protocol) must be added to BDArenaPlayConnector to handle the confirmation correctly.
     *
     * @param msg
     *            message to send
     * @param auid
     *            *The Arena unique id of the player (auid)*
     * @param identifier
     *            *The match id of the match */
	public int sendMessageToPlayerInMatch(String msg, int auid, int identifier)
	{
		int status;
		if(!isConnected())
        {
            status = -1;
        }
		else if(msg == null || msg.length() == 0)
		{
			status = -2;
		}
        else
        {
            // The text is converted with the platform default charset and then BDBase64-encoded,
            // so any characters survive the single-line framing; MessageProcessor decodes the
            // echoed reply with the same default charset.
            String base64Msg =  BDBase64.encodeBytes(msg.getBytes());

            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_SEND_MESSAGE_TO_PLAYER_IN_MATCH);
            params.put("match_id", ""+identifier);
            // The recipient's auid and the match id both go out as decimal strings; the daemon's
            // confirmation echoes them along with the message.
            params.put("auid", ""+auid);
            params.put("message",base64Msg);
            status = sender(params.getAsString());
        }
		return status;
	}

    /**
     * It allows to send text messages in the match, for example to allow direct communication between players. A listener (that implements the BDArenaPlayConnectorListener protocol) must be added to BDArenaPlayConnector to handle the confirmation correctly.
     *
     * @param msg
     *            message to send
     * @param identifier
     *            *The match id of the match */
	public int sendMessageToAllPlayersInMatch(String msg, int identifier)
	{
		int status;
		if(!isConnected())
        {
            status = -1;
        }
		else if(msg == null || msg.length() == 0)
		{
			status = -2;
		}
        else
        {
            // Same encoding as the single-recipient variant; the confirmation comes back under the
            // broadcast method name and reaches the two-argument-id listener overload.
            String base64Msg =  BDBase64.encodeBytes(msg.getBytes());

            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_SEND_MESSAGE_TO_PLAYERS_IN_MATCH);
            params.put("match_id", ""+identifier);
            params.put("message",base64Msg);
            status = sender(params.getAsString());
        }
		return status;
	}

    /**
     * This method can be used to create a challenge.
     *
     * @param symbolicName
     *              A valid Arena symbolic name
     * @param param
     *              parameter of the party (Can be null)
     * @param players
     *              players to be invited
     * @return the result of the call
     */
    public int createChallenge(String symbolicName, String param,List<BDArenaPlayerData> players)
    {
        int status;
        if(!isConnected())
        {
            status = -1;
        }
        else if(players==null || players.size()==0)
        {
            // The player list is checked only after the connection check; -4 is distinct from the
            // -2 used for empty messages.
            status = -4;
        }
        else
        {
            // getBytes() is called on symbolicName directly, so a null name is not accepted; only
            // param may be null.
            String name = BDBase64.encodeBytes(symbolicName.getBytes());
            // A null param is sent as the empty string rather than being left out.
            String encodedParam = param ==null ? "" : BDBase64.encodeBytes(param.getBytes());
            JSONArray playerArray = new JSONArray();

            for(BDArenaPlayerData player : players)
            {
                // you cannot invite yourself.
                if(player.getAuid() != BDArenaConnectorCore.getInstance().getLocalPlayerData().getAuid())
                {
                    playerArray.put(player.getAuid());
                }
            }

            // The auid array is turned into JSON text such as "[7]" and then BDBase64-encoded, so
            // the whole list travels as one field value.
            String playersBase64 = BDBase64.encodeBytes(playerArray.toString().getBytes());

            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_CREATE_CHALLENGE);
            params.put("name", name);
            params.put("param",encodedParam);
            params.put("players",playersBase64);
            status = sender(params.getAsString());
        }
        return status;
    }

    /**
     * This method can be used to cancel a challenge.
     *
     * @param challengeID
     *              challenge identifier
     * @return the result of the call
     */
    public int cancelChallengeWithId(String challengeID)
    {
        int status;
        if(!isConnected())
        {
            status = -1;
        }
        else
        {
            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_CANCEL_CHALLENGE);
            // The id is sent as given. The reply's "result" of 1, -1 or -2 selects success, error
            // 703 or error 704, and any other value is reported as a generic failure.
            params.put("challenge_id",challengeID);
            status = sender(params.getAsString());
        }
        return status;
    }

    /**
     * This method can be used to accept an invitation to join a challenge.
     *
     * @param challengeID
     *              challenge identifier
     * @return the result of the call
     */
    public int acceptInvitationToChallengeWithId(String challengeID)
    {
        int status;
        if(!isConnected())
        {
            status = -1;
        }
        else
        {
            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_ACCEPT_CHALLENGE_INVITATION);
            // On the reply, result 1 means accepted; 703, 705, 706, 707 and 709 come back as the
            // error codes themselves.
            params.put("challenge_id",challengeID);
            status = sender(params.getAsString());
        }
        return status;
    }

    /**
     * This method can be used to refuse an invitation to join a challenge.
     *
     * @param challengeID
     *              challenge identifier
     * @return the result of the call
     */
    public int refuseInvitationToChallengeWithId(String challengeID)
    {
        int status;
        if(!isConnected())
        {
            status = -1;
        }
        else
        {
            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_REFUSE_CHALLENGE_INVITATION);
            // The reply uses the same result values as acceptance and is reported through the
            // refusal callbacks.
            params.put("challenge_id",challengeID);
            status = sender(params.getAsString());
        }
        return status;
    }

    /**
     * This method can be used by a player who has accepted a challenge and that now, for any reason, wants to leave.
     *
     * @param challengeID
     *              challenge identifier
     * @return the result of the call
     */
    public int leaveChallengeWithId(String challengeID)
    {
        int status;
        if(!isConnected())
        {
            status = -1;
        }
        else
        {
            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_LEAVE_CHALLENGE);
            // The reply's result codes match those of acceptance and refusal; a result of 1
            // produces arenaPlayChallengeSuccessfullyLeft.
            params.put("challenge_id",challengeID);
            status = sender(params.getAsString());
        }
        return status;
    }

    /**
     * This method can be used to manually start a challenge with all players that have already accepted to join it.
     *
     * @param challengeID
     *              challenge identifier
     * @return the result of the call
     */
    public int startChallengeWithId(String challengeID)
    {
        int status;
        if(!isConnected())
        {
            status = -1;
        }
        else
        {
            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_START_CHALLENGE);
            // Only a failed start is reported by MessageProcessor. The start itself shows up later
            // as a separate "arena_internal_challenge_ready_to_start" push.
            params.put("challenge_id",challengeID);
            status = sender(params.getAsString());
        }
        return status;
    }

    /**
     * This method can be used to to know the status of a player.
     *
     * @param auid
     *              player's AUID
     * @return the result of the call
     */
    public int getStatusForPlayerWithAuid(int auid)
    {
        int status;
        if(!isConnected())
        {
            status = -1;
        }
        else
        {
            BDParams params = new BDParams();
            params.put("method",ARENA_PLAY_METHOD_GET_STATUS_FOR_PLAYER);
            // The auid is sent as a decimal string; the reply echoes it so the listener can tell
            // which player a status belongs to.
            params.put("auid", Integer.valueOf(auid).toString());
            status = sender(params.getAsString());
        }
        return status;
    }

    /*
     * INNER CLASSES
     ****************************************************************************/

	/**
	 * This class performs the connection with the Daemon. It opens the input and
	 * the output stream
	 */
	private class DoConnectionThread extends Thread
	{
        @Override
        public void run()
		{
			// A local copy, so redirects change only the port this handshake uses; the configured
			// port field stays as set and is later compared against the redirect target.
			int currentPort = port;                             // connection port.
            // The host is copied once; a setHost() during the handshake does not affect it.
            String host = BDArenaPlayConnector.this.host;      // daemon hostname

            // read the daemon response
            String response;

            // Each pass opens a socket and reads a greeting. A redirect greeting closes that
            // socket and loops with the new port, and any other greeting breaks out for
            // authentication.
            while(true)
            {
                // try to connect
                try
                {
                    // Assigning the field directly makes isConnected() true from this point, even
                    // though the daemon has not yet accepted authentication.
                    socket = new Socket(host, currentPort);
                    // The 30 000 ms read timeout bounds each handshake read. It stays on the
                    // socket afterwards, where ReceiverThread ignores the timeouts and simply
                    // reads again.
                    socket.setSoTimeout(30000);                 // read timeout of 30 seconds.
                    out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                    in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                }
                catch(UnknownHostException e)
                {
                    // Name resolution failure is reported as 505; the field cleanup in
                    // closeConnection() runs before the listener is told.
                    BDLogger.d(TAG,"gethostbyname failed", BDArenaSettings.isEnabledArenaPlayConsoleLog());
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 505);
                    error.addParam("description", "Daemon is unreachable");
                    closeConnection(e);
                    listener.arenaPlayConnectionFailed(error);
                    return;
                }
                catch(IOException e)
                {
                    // Any other connect or stream error, such as a refused connection, becomes the
                    // generic 500 with the description "SOCKET error".
                    BDLogger.d(TAG,"socket error", BDArenaSettings.isEnabledArenaPlayConsoleLog());
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_INTERNAL);
                    error.addParam("description", "SOCKET error");
                    closeConnection(e);
                    listener.arenaPlayConnectionFailed(error);
                    return;
                }

                try
                {
                    // The greeting is taken from a single read of up to 1024 chars; whatever that
                    // one call returns is treated as the whole greeting.
                    char[] buffer = new char[1024];
                    int len;
                    // -1 means the daemon closed the stream before sending anything; this is
                    // reported as 506.
                    if((len = in.read(buffer, 0, buffer.length)) == -1)
                    {
                        BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaPlayConsoleLog());
                        BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                        error.addParam("description", "Daemon handshake failed");
                        closeConnection();
                        listener.arenaPlayConnectionFailed(error);
                        return;
                    }
                    else
                    {
                        response = new String(buffer, 0, len);
                    }
                }
                catch(SocketTimeoutException e)
                {
                    // No greeting within the 30 s socket timeout; the same 506 as for a closed
                    // stream, except that the exception message is logged.
                    BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaPlayConsoleLog());
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                    error.addParam("description", "Daemon handshake failed");
                    closeConnection(e);
                    listener.arenaPlayConnectionFailed(error);
                    return;
                }
                catch(IOException e)
                {
                    BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaPlayConsoleLog());
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                    error.addParam("description", "Daemon handshake failed");
                    closeConnection(e);
                    listener.arenaPlayConnectionFailed(error);
                    return;
                }

                // check if the message is a redirect message.
                if(response.startsWith("server overloaded, retry connecting on port:"))
                {
                    try
                    {
                        // The port is the text after the prefix, trimmed first. For example,
                        // "server overloaded, retry connecting on port:4001\n" yields 4001. The
                        // socket to the old port is closed before the loop reconnects on the same
                        // host.
                        currentPort = Integer.valueOf((response.trim().substring("server overloaded, retry connecting on port:".length())));
                        closeConnection();
                    }
                    catch(NumberFormatException e)
                    {
                        // A redirect whose tail is not a number ends the handshake with 506, not
                        // with the overload error.
                        BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                        error.addParam("description", "Daemon handshake failed");
                        closeConnection(e);
                        listener.arenaPlayConnectionFailed(error);
                        return;
                    }
                    // A redirect back to the configured port is read as "no other port available",
                    // and the handshake stops with 507 instead of reconnecting.
                    if(port == currentPort)
                    {
                        BDLogger.d(TAG, "server overloaded", BDArenaSettings.isEnabledArenaPlayConsoleLog());
                        BDArenaError error = new BDArenaError("ArenaErrorDomain", 507);
                        error.addParam("description", "Daemon is overloaded");
                        closeConnection();
                        listener.arenaPlayConnectionFailed(error);
                        return;
                    }
                }
                else
                {
                    // Any greeting that is not a redirect ends the loop; whether it is acceptable
                    // is decided right after.
                    break;
                }
            }

            // the daemon greeted the client: authenticate before notifying listeners.
            if(response.equals("welcome to arena proxy\n"))
            {
                // Only this exact greeting, including the trailing newline, leads to
                // authentication; any other text falls to the final else and fails with 506.
                BDLogger.d(TAG,"response received -> " + response, BDArenaSettings.isEnabledArenaPlayConsoleLog());

                // Authentication
                BDParams params = new BDParams();
                // The authentication request carries the BDBase64-encoded access token and device
                // identifier and the app version read through the stored context.
                params.put("method",ARENA_PLAY_METHOD_AUTH_WITH_UDID_AND_TOKEN);
                String base64SessionID = BDBase64.encodeBytes(BDArenaConnectorCore.getInstance().getAccessToken().getBytes());
                String base64UDID = BDBase64.encodeBytes(BDUtils.getUniqueDeviceIdentifier().getBytes());
                params.put("access_token", base64SessionID);
                params.put("udid", base64UDID);
                // The app version is what the daemon checks for the -1 "Client version not allowed
                // to connect" result.
                params.put("app_version", BDUtils.getAppVersion(context));

                try
                {
                    // want to authenticate
                    if(sender(params.getJSONObject().toString()) == -1)
                    {
                        // Only -1 is tested because the command here is never null, so -2 cannot
                        // occur.
                        BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaPlayConsoleLog());
                        BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                        error.addParam("description", "Daemon handshake failed");
                        closeConnection();
                        listener.arenaPlayConnectionFailed(error);
                        return;
                    }
                    else
                    {
                        // wait response
                        try
                        {
                            // The authentication reply is also taken from a single read of up to
                            // 1024 chars, then BDBase64-decoded and parsed as JSON.
                            char[] buffer = new char[1024];
                            // read on the socket input stream.
                            int len;
                            if((len = in.read(buffer, 0, buffer.length)) == -1)
                            {
                                BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaPlayConsoleLog());
                                BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                                error.addParam("description", "Daemon handshake failed");
                                closeConnection();
                                listener.arenaPlayConnectionFailed(error);
                                return;
                            }
                            else
                            {
                                response = new String(buffer, 0, len);
                                // Unlike the greeting, the reply is encoded; the decoded bytes are
                                // turned into text before JSON parsing.
                                byte[] byteResponse = BDBase64.decode(response);
                                response = new String(byteResponse, 0, byteResponse.length);
                                BDLogger.d(TAG, "response received -> (len = "+len+") " + response, BDArenaSettings.isEnabledArenaPlayConsoleLog());
                                JSONObject json = new JSONObject(response);

                                // A reply whose "response" is anything but the authentication
                                // method name fails the handshake with 506.
                                String responseMethod = json.getString("response");

                                if(responseMethod.equals(ARENA_PLAY_METHOD_AUTH_WITH_UDID_AND_TOKEN))
                                {
                                    int result = json.getInt("result");

                                    // 1 means accepted, -1 means this client version is refused
                                    // (508), and any other value is a generic handshake failure
                                    // (506).
                                    switch(result)
                                    {
                                        case 1:
                                        {
                                            // The receiver is started before the listener hears of
                                            // success, so replies to requests made from the
                                            // success callback are already being read.
                                            startReceivingThread();
                                            // A new ping thread is created on every successful
                                            // authentication; the previous one is expected to have
                                            // been cancelled by the receiver's teardown.
                                            pingSenderThread = new PingSenderThread();
                                            pingSenderThread.start();
                                        }
                                        // Leaves the switch and falls through to the "established"
                                        // notification at the end of run().
                                        break;
                                        case -1:
                                        {
                                            BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaPlayConsoleLog());
                                            BDArenaError error = new BDArenaError("ArenaErrorDomain", 508);
                                            error.addParam("description", "Client version not allowed to connect");
                                            closeConnection();
                                            listener.arenaPlayConnectionFailed(error);
                                            return;
                                        }
                                        default:
                                        {
                                            BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaPlayConsoleLog());
                                            BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                                            error.addParam("description", "Daemon handshake failed");
                                            closeConnection();
                                            listener.arenaPlayConnectionFailed(error);
                                        }
                                        // The default case logs, closes and notifies inside its
                                        // block, then returns here, so only result 1 reaches the
                                        // success notification.
                                        return;
                                    }
                                }
                                else
                                {
                                    BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaPlayConsoleLog());
                                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                                    error.addParam("description", "Daemon handshake failed");
                                    closeConnection();
                                    listener.arenaPlayConnectionFailed(error);
                                    return;
                                }
                            }
                        }
                        catch(JSONException e)
                        {
                            // A reply that is not valid JSON, or lacks "response" or "result",
                            // fails the handshake with 506.
                            BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                            error.addParam("description", "Daemon handshake failed");
                            closeConnection(e);
                            listener.arenaPlayConnectionFailed(error);
                            return;
                        }
                        catch(SocketTimeoutException e)
                        {
                            // No authentication reply within 30 s; reported the same way as a
                            // malformed reply.
                            BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                            error.addParam("description", "Daemon handshake failed");
                            closeConnection(e);
                            listener.arenaPlayConnectionFailed(error);
                            return;
                        }
                        catch(IOException e)
                        {
                            BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                            error.addParam("description", "Daemon handshake failed");
                            closeConnection(e);
                            listener.arenaPlayConnectionFailed(error);
                            return;
                        }
                    }
                }
                catch(JSONException e)
                {
                    // Thrown while building the JSON request from the parameters, before anything
                    // is sent.
                    BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaPlayConsoleLog());
                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                    error.addParam("description", "Daemon handshake failed");
                    closeConnection(e);
                    listener.arenaPlayConnectionFailed(error);
                    return;
                }
            }
            else
            {
                // The greeting was neither a redirect nor the expected welcome text.
                BDLogger.d(TAG, "handshake failed", BDArenaSettings.isEnabledArenaPlayConsoleLog());
                BDArenaError error = new BDArenaError("ArenaErrorDomain", 506);
                error.addParam("description", "Daemon handshake failed");
                closeConnection();
                listener.arenaPlayConnectionFailed(error);
                return;
            }

            // Reached only through result 1 of the authentication reply; every other path returns
            // early after notifying failure.
            BDLogger.d(TAG, "connection with arena server estabilished", BDArenaSettings.isEnabledArenaPlayConsoleLog());
            listener.arenaPlayConnectionEstablished();
		}
	}


	/**
	 * This thread reads the response from the server and add the message to the stack
	 */
	private class ReceiverThread extends Thread
	{
		/**
		 * Set by this thread when its connection ends; startReceivingThread() also reads it to
		 * decide whether a new receiver is needed.
		 */
		private volatile boolean stop = false;                 // stop thread

		@Override
        public void run()
		{
			// Named so it can be identified in thread dumps alongside "MessageProcessor" and the
			// ping thread.
			setName("Receiver");

			// create MessageProcessor thread.
            processorThread = new MessageProcessor();
            // The processor is started from the receiver, so each connection gets its own
            // processor, which the receiver stops when it stops.
            processorThread.start();

            // response buffer.
			char[] buffer = new char[512];
			// read string
			int len;
            // accumulates a message received in more than one chunk.
			String incomingToken = "";

			BDLogger.d(TAG, "Receiver started", BDArenaSettings.isEnabledArenaPlayConsoleLog());
			while(!stop)
			{
				// A read that exceeds the 30 s socket timeout throws SocketTimeoutException, which
				// is caught first and ignored, so idle periods just loop. End of stream, a null
				// stream and other IOExceptions all end the connection the same way.
				try
				{
					// wait response
					if((len = in.read(buffer, 0, buffer.length)) != -1)
					{
						// convert response in string
						String chunk = new String(buffer, 0, len);


                        // It can happen that the message is sent by Daemon in pieces and not as a whole. For this reason the following section of code
                        // accumulates incoming chunks until the message separator is found, then decodes the message and queues it.


                        // repeat while the chunk contains complete messages.
						while(true)
						{
                            // check if the incoming chunk contains the message separator.
							int position = chunk.indexOf(lineSeparator);
							// Frames may arrive split or several to a chunk. For example, reads of
							// "abc" and "def\rgh" first store "abc", then decode and queue
							// "abcdef" and keep "gh" in incomingToken for the next read. The inner
							// loop continues while a separator was found and text remains after
							// it.
							if(position == -1)
							{
                                // until the message separator is not found
								incomingToken += chunk;
							}
							else
							{
                                // message separator found
                                // get prefix
								incomingToken += chunk.substring(0, position);
                                // decode it
								String decodedJSONMessage = new String(BDBase64.decode(incomingToken));
								// The decoded JSON text is logged in full when console logging is
								// enabled.
								BDLogger.d(TAG, "response received -> " + decodedJSONMessage, BDArenaSettings.isEnabledArenaPlayConsoleLog());
                                // Cleared before the rest of the chunk is scanned, so the next
                                // frame starts empty.
                                incomingToken = "";
                                // add it to the message stack that will be handled by the MessageProcessor
								addMessageToStack(decodedJSONMessage);
                                // get suffix
								chunk = chunk.substring(position + 1, chunk.length());
							}

                            // handle additional messages in the incoming chunk
							if(position != -1 && chunk.length() > 0)
							{
                                // go on to handle them.
							}
                            else
							{
                                // no additional message, leave the loop
								break;
							}
						}
					}
					// connection closed
					else
					{
						// End of stream from the daemon. Teardown order: close the socket, stop
						// this loop, stop the processor, cancel pings, then tell the listener.
						BDLogger.d(TAG, "connection closed", BDArenaSettings.isEnabledArenaPlayConsoleLog());
						disconnect();
						stop = true;
						// The processor stops after the message it is handling; anything still in
						// messageStack stays queued.
						processorThread.stop = true;
						// Only sets a flag; the ping thread exits after its current one-second
						// sleep.
						pingSenderThread.cancel();
						listener.arenaPlayConnectionDidClose();
					}
				}
				catch(java.net.SocketTimeoutException e) { }
                catch(NullPointerException e)
				{
					// Raised when closeConnection() has set the in field to null, for example
					// after disconnect() from another thread; handled exactly like a closed
					// stream.
					BDLogger.d(TAG, "connection closed", BDArenaSettings.isEnabledArenaPlayConsoleLog());
					disconnect();
					stop = true;
					processorThread.stop = true;
					pingSenderThread.cancel();
					listener.arenaPlayConnectionDidClose();
				}
				catch(IOException e)
				{
					// Includes the exception from a blocked read whose socket was closed from
					// another thread.
					BDLogger.d(TAG, "connection closed", BDArenaSettings.isEnabledArenaPlayConsoleLog());
					disconnect();
					stop = true;
					processorThread.stop = true;
					pingSenderThread.cancel();
					listener.arenaPlayConnectionDidClose();
				}
				try
                {
                    // A short pause between reads, applied after every read or exception, so a
                    // read that returns at once does not spin the CPU.
                    Thread.sleep(10);
				}
				catch(InterruptedException e) { }
			}
			// Logged once, after the stop flag has been set by one of the teardown paths.
			BDLogger.d(TAG, "Receiver stopped", BDArenaSettings.isEnabledArenaPlayConsoleLog());
		}
	}

	/**
	 * This thread reads messages from the stack and perform the related handler call
	 */
	private class MessageProcessor extends Thread
	{
		/**
		 * Set only by ReceiverThread; checked once per loop iteration, so a message being
		 * dispatched is finished first.
		 */
		private volatile boolean stop = false;

		public MessageProcessor()
		{
			super();
			// The name is set in the constructor, unlike the other threads, which set theirs in
			// run().
			setName("MessageProcessor");
		}

		@Override
        public void run()
		{
			BDLogger.d(TAG, "MessageProcessor started", BDArenaSettings.isEnabledArenaPlayConsoleLog());
			// Takes one message per iteration and sleeps only when the queue is empty, so a
			// backlog is drained without pauses.
			while(!stop)
			{
				String message = getMessageFromStack();
				if(message != null)
				{
					try
					{
						// Every queued message is the decoded JSON text produced by
						// ReceiverThread.
						JSONObject json = new JSONObject(message);

						// The "response" field selects the branch. A value that matches no branch
						// is dropped without any callback.
						String response = json.getString("response");
						if(response.equals("error"))
						{
							// The server's own code and description are passed through unchanged
							// in the error.
							int code = json.getInt("code");
							String description = json.getString("description");
							BDLogger.d(TAG, "MessageProcessor error: " + code + " - " + description, BDArenaSettings.isEnabledArenaPlayConsoleLog());
							BDArenaError error = new BDArenaError("ArenaErrorDomain", code);
                            error.addParam("description", description);
							listener.arenaPlayRequestDidFail(BDArenaPlayConnector.this, error);
						}
						else if(response.equals(ARENA_PLAY_METHOD_GET_TABLES_LIST))
						{
							// The table list is a BDBase64-encoded JSON array, and inside it the
							// names and param of each table are encoded again, so each is decoded
							// one by one.
							String BASE64Tables = json.getString("tables");
                            // The global counts of active matches and active players come with the
                            // list and go to the listener next to it.
                            int activeMatches = json.getInt("active_matches");
                            int onlinePlayers = json.getInt("active_players");

							String decodedString = new String(BDBase64.decode(BASE64Tables));
							JSONArray array = new JSONArray(decodedString);
							ArrayList<BDArenaTableData> tables  = new ArrayList<BDArenaTableData>();
							for(int i = 0;i<array.length();i++)
							{
								JSONObject tableJSON = array.getJSONObject(i);
								// init di bdarenatabledata
								BDArenaTableData table = new BDArenaTableData();
								table.setTableID(tableJSON.getString("table_id"));
								table.setSymbolicName(new String(BDBase64.decode(tableJSON.getString("symbolic_name"))));
								table.setReferenceName(new String(BDBase64.decode(tableJSON.getString("reference_name"))));
								table.setParams(new String(BDBase64.decode(tableJSON.getString("param"))));
								table.setMaxPlayers(tableJSON.getInt("max_players"));
								table.setRegisteredPlayers(tableJSON.getInt("registered_players"));
								// Tells the listener whether the local player is already
								// registered to this table.
								table.setAlreadyRegistered(tableJSON.getBoolean("already_registered"));
								// aggiungere nella lista
								tables.add(table);
							}
							// An empty array still produces the callback, with an empty list.
							listener.arenaPlayTablesListReceived(BDArenaPlayConnector.this, tables, activeMatches,onlinePlayers);
						}
						else if(response.equals(ARENA_PLAY_METHOD_GET_PARAM_FOR_TABLE))
						{
							String tableID = json.getString("table_id");
                            String BASE64Param = json.getString("param");
							// The parameter is decoded here, so the listener receives plain text.
							String decodedParam = new String(BDBase64.decode(BASE64Param));

                            listener.arenaPlayParamReceivedForTable(BDArenaPlayConnector.this, decodedParam, tableID);
						}
						else if(response.equals(ARENA_PLAY_METHOD_GET_PLAYERS_LIST_FOR_TABLE))
						{
							String table_id = json.getString("table_id");
							// Unlike the table list, the players array is plain JSON; each element
							// is turned into a player by BDArenaPlayerData.initWith64.
							JSONArray array = json.getJSONArray("players");
							ArrayList<BDArenaPlayerData> players = new ArrayList<BDArenaPlayerData>();

							for(int i = 0;i<array.length();i++)
							{
								JSONObject playerJSON = array.getJSONObject(i);
								BDArenaPlayerData player = BDArenaPlayerData.initWith64(playerJSON);
								players.add(player);
							}
							listener.arenaPlayPlayersListReceived(BDArenaPlayConnector.this, players,table_id);
						}
						else if(response.equals(ARENA_PLAY_METHOD_REGISTER_TO_TABLE))
						{
							String tableID = json.getString("table_id");
							int alreadyRegistered = json.getInt("already_registered");
							// 1 means the player was already registered and no match id is read;
							// any other value makes "assigned_match_id" required.
							if(alreadyRegistered == 1)
							{
								listener.arenaPlayAlreadyRegisteredToTable(BDArenaPlayConnector.this, tableID);
							}
							else
							{
								String matchID = json.getString("assigned_match_id");
								listener.arenaPlayRegistrationToTableSuccessfullyCompleted(BDArenaPlayConnector.this, tableID, matchID);
							}

						}
						else if(response.equals(ARENA_PLAY_METHOD_UNREGISTER_FROM_TABLE))
						{
							String tableID = json.getString("table_id");
							int notRegistered = json.getInt("not_registered_to_table");
							int result = json.getInt("unregistration_result");
                            // The two flags give three outcomes. not_registered=1 with result=1 is
                            // reported as a failure, not_registered=1 with any other result as
                            // "not registered", not_registered=0 with result=1 as success, and
                            // not_registered=0 with any other result as a failure.
                            if(notRegistered == 1)
                            {
                                if(result==1) { listener.arenaPlayUnregistrationFailedFromTable(BDArenaPlayConnector.this, tableID);  }
                                else { listener.arenaPlayNotRegisteredToTable(BDArenaPlayConnector.this, tableID);  }

                            }
                            else
                            {
                                if(result==1) { listener.arenaPlayUnregistrationSuccessfullyCompletedFromTable(BDArenaPlayConnector.this, tableID); }
                                else { listener.arenaPlayUnregistrationFailedFromTable(BDArenaPlayConnector.this,tableID); }
                            }
						}
						else if(response.equals("arena_internal_match_started"))
						{
							// Pushed by the daemon when a match begins. The table's reference name
							// and param are BDBase64-decoded and, with the decoded players, packed
							// into one BDArenaMatchData for the listener.
							String tableID = json.getString("table_id");
                            int identifier = json.getInt("match_id");
                            String referenceName = new String(BDBase64.decode(json.getString("reference_name")));
                            String param = new String(BDBase64.decode(json.getString("param")));
                            int maxPlayers = json.getInt("max_players");

							JSONArray array = json.getJSONArray("players");
							ArrayList<BDArenaPlayerData> players = new ArrayList<BDArenaPlayerData>();

							for(int i = 0;i<array.length();i++)
							{
								JSONObject playerJSON = array.getJSONObject(i);
								BDArenaPlayerData player = BDArenaPlayerData.initWith64(playerJSON);
								players.add(player);
							}

                            BDArenaMatchData matchData = new BDArenaMatchData();
                            matchData.setTableID(tableID);
                            matchData.setMatchID(identifier);
                            matchData.setTableReferenceName(referenceName);
                            matchData.setParams(param);
                            matchData.setMaxPlayers(maxPlayers);
                            matchData.setPlayers(players);

							listener.arenaPlayMatchDidStart(BDArenaPlayConnector.this, matchData);
						}
						else if(response.equals(ARENA_PLAY_METHOD_SEND_MESSAGE_TO_PLAYERS_IN_MATCH))
						{
							// Confirms a broadcast message; the server echoes the encoded text
							// back, and it is decoded before reaching the listener.
							int identifier = json.getInt("match_id");
                            String BASE64Message = json.getString("message");
							String msg = new String(BDBase64.decode(BASE64Message));
							listener.arenaPlayMessageSuccessfullySentInMatch(BDArenaPlayConnector.this,msg,identifier);
						}
						else if(response.equals(ARENA_PLAY_METHOD_SEND_MESSAGE_TO_PLAYER_IN_MATCH))
						{
							// The single-recipient confirmation also echoes the target auid and
							// uses the four-argument listener overload.
							int identifier = json.getInt("match_id");
                            int auid = json.getInt("auid");
                            String BASE64Message = json.getString("message");
							String msg = new String(BDBase64.decode(BASE64Message));
                            listener.arenaPlayMessageSuccessfullySentInMatch(BDArenaPlayConnector.this,msg,auid,identifier);
						}
						else if(response.equals("arena_internal_logged_in_from_different_device"))
						{
							// Pushed when the same account logs in elsewhere; no fields are read,
							// and the connection is left as it is.
							listener.arenaPlayLocalPlayerDidLoginFromDifferentDevice();
						}
						else if(response.equals("arena_internal_profile_did_update_notification"))
						{
							// Profile changes of other players go to BDArenaConnectorCore rather
							// than to this connector's listener.
							JSONObject senderJSON = json.getJSONObject("sender");
							BDArenaPlayerData player = BDArenaPlayerData.initWith64(senderJSON);
							BDArenaConnectorCore.getInstance().profileDidChangeForPlayer(player);
						}
						else if(response.equals("arena_internal_table_removed"))
						{
                            // The table id is passed to the listener as sent by the server.
                            String tableID = json.getString("table_id");
                            listener.arenaPlayDidRemoveTableTableWithId(BDArenaPlayConnector.this, tableID);
						}
						else if(response.equals("arena_internal_new_message_from_player"))
						{
							// Incoming chat: the text is decoded and the sender is built from the
							// nested "sender" object.
							int identifier = json.getInt("match_id");
							String BASE64Message = json.getString("message");
							String msg = new String(BDBase64.decode(BASE64Message));
							BDArenaPlayerData senderPlayer = BDArenaPlayerData.initWith64(json.getJSONObject("sender"));
							listener.arenaPlayNewMessageReceivedInMatch(BDArenaPlayConnector.this,msg,senderPlayer,identifier);
						}
                        else if(response.equals("arena_internal_leave_match"))
                        {
                            // Missing fields are reported as a 500 failure, and continue moves
                            // straight to the next queued message, skipping the rest of this one.
                            int identifier;
                            int result;
                            try
                            {
                                identifier = json.getInt("match_id");
                                result = json.getInt("result");
                            }
                            catch(JSONException e)
                            {
                                BDArenaError error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_INTERNAL);
                                error.addParam("description", "Internal Server Error");
                                listener.arenaPlayRequestDidFail(BDArenaPlayConnector.this, error);
                                continue;
                            }
                            // 1 means left; -1 becomes 711, "match not found"; -2 becomes 712,
                            // "player not in match"; -3 becomes a generic 500. Any other value is
                            // ignored without a callback.
                            switch(result)
                            {
                                case 1:
                                    listener.arenaPlayMatchSuccessfullyLeft(BDArenaPlayConnector.this,identifier);
                                    break;
                                case -1:
                                {
                                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 711);
                                    error.addParam("description","Match with given id not found");
                                    listener.arenaPlayLeaveMatchWithIdDidFailWithError(BDArenaPlayConnector.this, identifier, error);
                                }
                                break;
                                case -2:
                                {
                                    BDArenaError error = new BDArenaError("ArenaErrorDomain", 712);
                                    error.addParam("description","Player not found in match");
                                    listener.arenaPlayLeaveMatchWithIdDidFailWithError(BDArenaPlayConnector.this, identifier, error);
                                }
                                break;
                                case -3:
                                {
                                    BDArenaError error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_INTERNAL);
                                    error.addParam("description","Internal Server Error");
                                    listener.arenaPlayRequestDidFail(BDArenaPlayConnector.this, error);
                                }
                                break;
                                default:
                                break;
                            }
                        }
                        else if(response.equals("arena_internal_player_left_match"))
                        {
                            // Another player's departure; missing fields are handled like a
                            // malformed leave reply.
                            int identifier;
                            int auid;
                            try
                            {
                                identifier = json.getInt("match_id");
                                auid = json.getInt("auid");
                            }
                            catch(JSONException e)
                            {
                                BDArenaError error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_INTERNAL);
                                error.addParam("description", "Internal Server Error");
                                listener.arenaPlayRequestDidFail(BDArenaPlayConnector.this, error);
                                continue;
                            }
                            listener.arenaPlayPlayerLeftMatch(BDArenaPlayConnector.this, auid,identifier);
                        }
                        else if(response.equals("arena_internal_get_players_list_for_match"))
                        {
                            // The match id and players array are read inside the try, so their
                            // absence gives a 500. A bad player entry is caught instead by the
                            // outer handlers.
                            int match_id;
                            JSONArray array;
                            try
                            {
                                match_id = json.getInt("match_id");
                                array = json.getJSONArray("players");
                            }
                            catch(JSONException e)
                            {
                                BDArenaError error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_INTERNAL);
                                error.addParam("description", "Internal Server Error");
                                listener.arenaPlayRequestDidFail(BDArenaPlayConnector.this, error);
                                continue;
                            }
                            ArrayList<BDArenaPlayerData> players = new ArrayList<BDArenaPlayerData>();

                            for(int i=0;i<array.length();i++)
                            {
                                JSONObject playerJSON = array.getJSONObject(i);
                                BDArenaPlayerData player = BDArenaPlayerData.initWith64(playerJSON);
                                players.add(player);
                            }
                            listener.arenaPlayPlayersListReceivedForMatch(BDArenaPlayConnector.this,players,match_id);
                        }
                        else if(response.equals("arena_internal_challenge_invitation"))
                        {
                            // Pushed to invited players: the symbolic name and param are decoded,
                            // the organizer and players are built with initWith64, and the match
                            // id comes along.
                            String challengeID = json.getString("challenge_id");
                            int matchID = json.getInt("match_id");
                            String symbolicName = new String(BDBase64.decode(json.getString("symbolic_name")));
                            String param = new String(BDBase64.decode(json.getString("param")));
                            BDArenaPlayerData organizer = BDArenaPlayerData.initWith64(json.getJSONObject("organizer"));

                            JSONArray array = json.getJSONArray("players");
                            ArrayList<BDArenaPlayerData> players = new ArrayList<BDArenaPlayerData>();

                            for(int i = 0;i<array.length();i++)
                            {
                                JSONObject playerJSON = array.getJSONObject(i);
                                BDArenaPlayerData player = BDArenaPlayerData.initWith64(playerJSON);
                                players.add(player);
                            }

                            listener.arenaPlayChallengeInvitationReceivedFromPlayer(BDArenaPlayConnector.this, organizer,challengeID,symbolicName,param,players,matchID);
                        }
                        else if(response.equals(ARENA_PLAY_METHOD_CREATE_CHALLENGE))
                        {
                            // A reply to createChallenge is a failure exactly when it has an
                            // "error_code" field; otherwise it carries the created challenge.
                            if(json.has("error_code"))
                            {
                                BDArenaError error;
                                int error_code = json.getInt("error_code");
                                switch (error_code)
                                {
                                    // 700 includes the BDBase64-encoded JSON list of auids that
                                    // are not connected. It is re-serialized as text into the
                                    // error's "auids" parameter, and any failure while decoding it
                                    // turns the whole error into a 500.
                                    case 700:
                                        try
                                        {
                                            JSONArray auids = new JSONArray(new String(BDBase64.decode(json.getString("auids"))));
                                            error = new BDArenaError("ArenaErrorDomain", error_code);
                                            error.addParam("description","Unable to create challenge (player not connected to daemon)");
                                            error.addParam("auids",auids.toString());
                                        }
                                        catch (Exception e)
                                        {
                                            error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_INTERNAL);
                                            error.addParam("description","Internal Server Error");
                                        }
                                        break;
                                    // The daemon's own check of the rule enforced locally by
                                    // filtering the local player out of the invite list.
                                    case 701:
                                        error = new BDArenaError("ArenaErrorDomain", error_code);
                                        error.addParam("description","Challenge organizer cannot invite himself");
                                        break;
                                    case 702:
                                        error = new BDArenaError("ArenaErrorDomain", error_code);
                                        error.addParam("description","Challenge organizer is already owner of 10 or more challenges");
                                        break;
                                    // Unknown error codes are not passed through; they become the
                                    // generic 500.
                                    default:
                                        error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_INTERNAL);
                                        error.addParam("description","Internal Server Error");
                                        break;
                                }
                                listener.arenaPlayChallengeCreationFailed(BDArenaPlayConnector.this,error);
                            }
                            else
                            {
                                // On success the echoed name and param are decoded, and the
                                // players array, built with initWith64, is delivered together with
                                // the new challenge and match ids.
                                String challengeID = json.getString("challenge_id");
                                String symbolicName = new String(BDBase64.decode(json.getString("symbolic_name")));
                                String param = new String(BDBase64.decode(json.getString("param")));
                                int matchID = json.getInt("match_id");

                                JSONArray array = json.getJSONArray("players");
                                ArrayList<BDArenaPlayerData> players = new ArrayList<BDArenaPlayerData>();

                                for(int i = 0;i<array.length();i++)
                                {
                                    JSONObject playerJSON = array.getJSONObject(i);
                                    BDArenaPlayerData player = BDArenaPlayerData.initWith64(playerJSON);
                                    players.add(player);
                                }

                                listener.arenaPlayChallengeCreationSuccessfullyCompleted(BDArenaPlayConnector.this,challengeID,symbolicName,param,players,matchID);
                            }
                        }
                        else if(response.equals(ARENA_PLAY_METHOD_CANCEL_CHALLENGE))
                        {
                            String challengeID = json.getString("challenge_id");
                            int result = json.getInt("result");

                            // Only 1, -1 and -2 have their own outcomes; any other value goes to
                            // arenaPlayRequestDidFail rather than to the cancellation-failure
                            // callback.
                            switch (result)
                            {
                                case 1:
                                    listener.arenaPlayChallengeCancellationSuccessfullyCompleted(BDArenaPlayConnector.this,challengeID);
                                    break;
                                case -1:
                                    {
                                        BDArenaError error = new BDArenaError("ArenaErrorDomain",703);
                                        error.addParam("description","Challenge not found");
                                        listener.arenaPlayChallengeCancellationFailed(BDArenaPlayConnector.this,challengeID,error);
                                    }
                                    break;
                                case -2:
                                    {
                                        BDArenaError error = new BDArenaError("ArenaErrorDomain",704);
                                        error.addParam("description","Requester is not the challenge organizer");
                                        listener.arenaPlayChallengeCancellationFailed(BDArenaPlayConnector.this,challengeID,error);
                                    }
                                    break;
                                default:
                                    {
                                        BDArenaError error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_INTERNAL);
                                        error.addParam("description","Internal Server Error");
                                        listener.arenaPlayRequestDidFail(BDArenaPlayConnector.this, error);
                                    }
                                    break;
                            }
                        }
                        else if(response.equals("arena_internal_challenge_cancelled"))
                        {
                            // The reason is passed to the listener as the raw int from the server.
                            String challengeID = json.getString("challenge_id");
                            int reason = json.getInt("reason");
                            listener.arenaPlayChallengeCancelled(BDArenaPlayConnector.this, challengeID, reason);
                        }
                        else if(response.equals("arena_internal_challenge_player_left"))
                        {
                            // Pushed when a participant leaves a challenge; the auid and challenge
                            // id go to the listener as received.
                            String challengeID = json.getString("challenge_id");
                            int auid = json.getInt("auid");
                            listener.arenaPlayPlayerLeftChallenge(BDArenaPlayConnector.this, auid, challengeID);
                        }
                        else if(response.equals("arena_internal_player_did_refuse_challenge_invitation"))
                        {
                            // Pushed to the organizer side when an invitee refuses.
                            String challengeID = json.getString("challenge_id");
                            int auid = json.getInt("auid");
                            listener.arenaPlayInvitationToChallengeRefusedByPlayer(BDArenaPlayConnector.this, challengeID, auid);

                        }
                        else if(response.equals("arena_internal_player_did_accept_challenge_invitation"))
                        {
                            // Pushed when an invitee accepts.
                            String challengeID = json.getString("challenge_id");
                            int auid = json.getInt("auid");
                            listener.arenaPlayInvitationToChallengeAcceptedByPlayer(BDArenaPlayConnector.this, challengeID, auid);
                        }
                        else if(response.equals(ARENA_PLAY_METHOD_REFUSE_CHALLENGE_INVITATION))
                        {
                            String challengeID = json.getString("challenge_id");
                            int result = json.getInt("result");

                            BDArenaError error = null;
                            // Here the result values are the error codes themselves, unlike the
                            // negative results of cancellation. 1 leaves error null, and any
                            // unlisted value becomes 500.
                            switch (result)
                            {
                                case 1:
                                    break;
                                case 703:
                                    error = new BDArenaError("ArenaErrorDomain",703);
                                    error.addParam("description","Challenge not found");
                                    break;
                                case 705:
                                    error = new BDArenaError("ArenaErrorDomain",705);
                                    error.addParam("description","Player already accepted invitation to challenge");
                                    break;
                                case 706:
                                    error = new BDArenaError("ArenaErrorDomain",706);
                                    error.addParam("description","Player not connected to Daemon");
                                    break;
                                case 707:
                                    error = new BDArenaError("ArenaErrorDomain",707);
                                    error.addParam("description","Player not invited to challenge");
                                    break;
                                case 709:
                                    error = new BDArenaError("ArenaErrorDomain",709);
                                    error.addParam("description","Operation not permitted for challenge organizer");
                                    break;
                                default:
                                    error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_INTERNAL);
                                    error.addParam("description","Internal Server Error");
                                    break;
                            }
                            // A null error means result 1, so success and failure each produce
                            // exactly one callback.
                            if(error!=null)
                            {
                                listener.arenaPlayInvitationRefusalToChallengeDidFail(BDArenaPlayConnector.this, challengeID, error);

                            }
                            else
                            {
                                listener.arenaPlayInvitationToChallengeSuccessfullyRefused(BDArenaPlayConnector.this, challengeID);

                            }
                        }
                        else if(response.equals(ARENA_PLAY_METHOD_ACCEPT_CHALLENGE_INVITATION))
                        {
                            String challengeID = json.getString("challenge_id");
                            int result = json.getInt("result");

                            BDArenaError error = null;
                            // Same result-to-error mapping as refusal, reported through the
                            // acceptance callbacks.
                            switch (result)
                            {
                                case 1:
                                    break;
                                case 703:
                                    error = new BDArenaError("ArenaErrorDomain",703);
                                    error.addParam("description","Challenge not found");
                                    break;
                                case 705:
                                    error = new BDArenaError("ArenaErrorDomain",705);
                                    error.addParam("description","Player already accepted invitation to challenge");
                                    break;
                                case 706:
                                    error = new BDArenaError("ArenaErrorDomain",706);
                                    error.addParam("description","Player not connected to Daemon");
                                    break;
                                case 707:
                                    error = new BDArenaError("ArenaErrorDomain",707);
                                    error.addParam("description","Player not invited to challenge");
                                    break;
                                case 709:
                                    error = new BDArenaError("ArenaErrorDomain",709);
                                    error.addParam("description","Operation not permitted for challenge organizer");
                                    break;
                                default:
                                    error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_INTERNAL);
                                    error.addParam("description","Internal Server Error");
                                    break;
                            }
                            if(error!=null)
                            {
                                listener.arenaPlayInvitationAcceptanceToChallengeDidFail(BDArenaPlayConnector.this,challengeID,error);
                            }
                            else
                            {
                                listener.arenaPlayInvitationToChallengeSuccessfullyAccepted(BDArenaPlayConnector.this,challengeID);

                            }
                        }
                        else if(response.equals(ARENA_PLAY_METHOD_START_CHALLENGE))
                        {
                            String challengeID = json.getString("challenge_id");
                            int result = json.getInt("result");

                            BDArenaError error = null;
                            // 704 and 710 are specific to starting. Result 1 produces no callback
                            // in this branch.
                            switch (result)
                            {
                                case 1:
                                    break;
                                case 703:
                                    error = new BDArenaError("ArenaErrorDomain",703);
                                    error.addParam("description","Challenge not found");
                                    break;
                                case 704:
                                    error = new BDArenaError("ArenaErrorDomain",704);
                                    error.addParam("description","Requester is not the challenge organizer");
                                    break;
                                case 706:
                                    error = new BDArenaError("ArenaErrorDomain",706);
                                    error.addParam("description","Player not connected to Daemon");
                                    break;
                                case 710:
                                    error = new BDArenaError("ArenaErrorDomain",710);
                                    error.addParam("description","No one has yet accepted the challenge");
                                    break;
                                default:
                                    error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_INTERNAL);
                                    error.addParam("description","Internal Server Error");
                                    break;
                            }
                            if(error!=null)
                            {
                                listener.arenaPlayStartChallengeDidFail(BDArenaPlayConnector.this,challengeID,error);
                            }

                        }
                        else if(response.equals(ARENA_PLAY_METHOD_LEAVE_CHALLENGE))
                        {
                            String challengeID = json.getString("challenge_id");
                            int result = json.getInt("result");

                            BDArenaError error = null;
                            // Same codes as acceptance and refusal, reported through the
                            // leave-challenge callbacks.
                            switch (result)
                            {
                                case 1:
                                    break;
                                case 703:
                                    error = new BDArenaError("ArenaErrorDomain",703);
                                    error.addParam("description","Challenge not found");
                                    break;
                                case 705:
                                    error = new BDArenaError("ArenaErrorDomain",705);
                                    error.addParam("description","Player already accepted invitation to challenge");
                                    break;
                                case 706:
                                    error = new BDArenaError("ArenaErrorDomain",706);
                                    error.addParam("description","Player not connected to Daemon");
                                    break;
                                case 707:
                                    error = new BDArenaError("ArenaErrorDomain",707);
                                    error.addParam("description","Player not invited to challenge");
                                    break;
                                case 709:
                                    error = new BDArenaError("ArenaErrorDomain", 709);
                                    error.addParam("description","Operation not permitted for challenge organizer");
                                    break;
                                default:
                                    error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_INTERNAL);
                                    error.addParam("description","Internal Server Error");
                                    break;
                            }
                            if(error!=null)
                            {
                                listener.arenaPlayLeaveChallengeDidFail(BDArenaPlayConnector.this,challengeID,error);
                            }
                            else
                            {
                                listener.arenaPlayChallengeSuccessfullyLeft(BDArenaPlayConnector.this,challengeID);
                            }
                        }
                        else if(response.equals("arena_internal_challenge_ready_to_start"))
                        {
                            String challengeID = json.getString("challenge_id");
                            int matchID = json.getInt("match_id");
                            // The value passed as the symbolic name is read from the
                            // "reference_name" field and decoded.
                            String symbolicName = new String(BDBase64.decode(json.getString("reference_name")));
                            String param = new String(BDBase64.decode(json.getString("param")));
                            BDArenaPlayerData organizer = BDArenaPlayerData.initWith64(json.getJSONObject("organizer"));

                            JSONArray array = json.getJSONArray("players");
                            ArrayList<BDArenaPlayerData> players = new ArrayList<BDArenaPlayerData>();

                            for(int i = 0;i<array.length();i++)
                            {
                                JSONObject playerJSON = array.getJSONObject(i);
                                BDArenaPlayerData player = BDArenaPlayerData.initWith64(playerJSON);
                                players.add(player);
                            }

                            // Carries everything needed to start: challenge id, name, match id,
                            // param, participants and organizer.
                            listener.arenaPlayReadyToStartChallenge(BDArenaPlayConnector.this, challengeID,symbolicName,matchID, param, players, organizer);

                        }
                        else if(response.equals(ARENA_PLAY_METHOD_GET_STATUS_FOR_PLAYER))
                        {
                            // Both values are passed through unchanged; the meaning of the status
                            // number is left to the listener.
                            int auid = json.getInt("auid");
                            int status = json.getInt("status");
                            listener.arenaPlayStatusReceivedForPlayer(BDArenaPlayConnector.this,status,auid);
                        }
					}
					catch(IOException e)
					{
						// IOExceptions raised by the decoding calls inside the dispatch are
						// reported as 500, and processing continues with the next message.
						BDLogger.d(TAG, "MessageProcessor: error to decode message -> " + message, BDArenaSettings.isEnabledArenaPlayConsoleLog());
						BDArenaError error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_INTERNAL);
						error.addParam("description", "Internal Server Error");
						listener.arenaPlayRequestDidFail(BDArenaPlayConnector.this, error);
					}
					catch(JSONException e)
					{
						// Invalid JSON or a missing required key in any branch ends up here as a
						// 500; the message text is logged.
						BDLogger.d(TAG, "MessageProcessor: error to decode message -> " + message, BDArenaSettings.isEnabledArenaPlayConsoleLog());
						BDArenaError error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_INTERNAL);
						error.addParam("description", "Internal Server Error");
						listener.arenaPlayRequestDidFail(BDArenaPlayConnector.this, error);
					}
                    catch(Exception e)
                    {
                        // Any other exception, including one thrown by a listener callback, is
                        // also reported as 500, so one bad message does not end the processor
                        // thread.
                        BDLogger.d(TAG, "MessageProcessor: error to decode message -> " + message, BDArenaSettings.isEnabledArenaPlayConsoleLog());
                        BDArenaError error = new BDArenaError("ArenaErrorDomain", REQUEST_FAIL_ERROR_INTERNAL);
                        error.addParam("description", "Internal Server Error");
                        listener.arenaPlayRequestDidFail(BDArenaPlayConnector.this, error);
                    }
				}
				else
				{
					try
					{
						// With an empty queue, a newly arrived reply waits up to about 250 ms
						// before it is dispatched.
						Thread.sleep(250);
					}
					catch(InterruptedException e) { }
				}
			}
			// Logged once after the receiver has set the stop flag.
			BDLogger.d(TAG, "MessageProcessor stopped", BDArenaSettings.isEnabledArenaPlayConsoleLog());
		}
	}

	/**
	 * This thread sends a ping command for the ArenaPlay connection
	 */
	private class PingSenderThread extends Thread
	{
		/**
		 * Set only through cancel(), which ReceiverThread calls when the connection ends.
		 */
		private volatile boolean stop = false;                 // stop thread

		public void cancel()
		{
            // Does not interrupt the sleep; the loop ends at its next check, within about a
            // second.
            stop = true;
		}

        @Override
        public void run()
		{
			// Named in run(), so the name applies only once the thread is running.
			setName("BDArenaPlayPingSenderThread");
			BDLogger.d(TAG, "PingSenderThread started", BDArenaSettings.isEnabledArenaPlayConsoleLog());

			while(!stop)
			{
				// While there is no socket the thread keeps looping without sending, until it is
				// cancelled.
				if(isConnected())
				{
					long nowTime = System.currentTimeMillis();
					long timePassed = nowTime - lastPingTime;

					// Checked about once a second. With the 10 s interval, a ping goes out when
					// more than 10 000 ms have passed, so in practice roughly every 10 to 11 s.
					// The first check sends at once because lastPingTime starts at -1.
					if(timePassed > (pingTimeInterval * 1000))
					{
						lastPingTime = nowTime;
						BDParams params = new BDParams();
						params.put("method", ARENA_PLAY_METHOD_PING_COMMAND);
						// The result of sender() is ignored; a failed ping does not close the
						// connection or stop this thread.
						sender(params.getAsString());
					}
				}
				try
				{
					// Sets the check rate, and therefore the precision of the ping interval and
					// how fast cancel() takes effect.
					Thread.sleep(1000);
				}
				catch(InterruptedException e) { }
			}
			// Logged once after cancel() has taken effect.
			BDLogger.d(TAG, "PingSenderThread stopped", BDArenaSettings.isEnabledArenaPlayConsoleLog());
		}
	}

}
