/*
 * Sends leaderboard requests for the authenticated local player to a socket server and reports
 * each outcome to a listener. Each public method checks authentication through the connector core
 * singleton, builds a nested parameter map and hands it to a one-shot worker thread that starts
 * itself. Every worker calls connectToDaemon. That method does a greeting handshake, follows
 * overload redirects to other ports, sends the request as JSON followed by the line separator, and
 * returns the Base64-decoded reply. The worker parses that reply as JSON and reports success or
 * failure to the listener from its own background thread, not from the caller's thread.
 */
package com.calrolin.bdarenaconnector.core;

import android.content.Context;
import android.util.Log;

import com.calrolin.bdarenaconnector.data.BDArenaLeaderboardData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.data.BDArenaScoreData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.utils.BDBase64;
import com.calrolin.bdarenaconnector.utils.BDHashing;
import com.calrolin.bdarenaconnector.utils.BDLogger;
import com.calrolin.bdarenaconnector.utils.BDParams;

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
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BDArenaLeaderboards {
	
	/**
	 * Receives every callback. It is shared by all worker threads, which call it from background
	 * threads.
	 */
	private BDArenaLeaderboardsListener listener;
    /**
     * Set to "\r". It ends each outgoing request in sender and marks the end of the Base64 reply
     * in connectToDaemon, so the same value serves both directions.
     */
    private final String lineSeparator;
	
	private static final String TAG = "BDArenaLeaderboards";
	
	/**
	 * Method names placed under the "method" key of the outer params, one for each public request
	 * method.
	 */
	private static final String GETSCOREFORPLAYER = "get_score_for_player";
	private static final String GETSCOREFORLEADERBOARD = "get_score_for_leaderboard";
	private static final String POSTSCORE = "post_score";
	private static final String SETSCORE = "set_score";
	private static final String SETHIGHSCORE = "set_highscore";
	private static final String GETLEADERBOARDS = "get_leaderboards";
	
	/**
	 * Stores the listener and fixes the line separator to a carriage return. The constructor is
	 * protected, so instances come from this package or from subclasses.
	 */
	protected BDArenaLeaderboards(Context context, BDArenaLeaderboardsListener listener) {
		this.listener = listener;
        this.lineSeparator = "\r";
	}
	
	/**
	 * Posts a score for the local player. When the player is not authenticated, the 504 failure is
	 * delivered at once on the calling thread and nothing is sent. Otherwise the request goes out
	 * on a new thread and the result arrives later through the listener.
	 */
	public void postScore(int scoreValue, int leaderboardIdentifier) {
		if (!BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated()) {
			BDArenaError error = new BDArenaError("ArenaErrorDomain", 504);
			error.addParam("description", "Authentication required");
			listener.arenaLeaderboardsPostScoreToLeaderboardWithIdDidFailWithError(leaderboardIdentifier, error);
		} else {
			BDParams innerparams = new BDParams();
			// Numbers are stored as strings. The worker threads read leaderboardId back with a
			// String cast and Integer.parseInt, so an Integer stored here would fail that cast.
			innerparams.put("auid", ""+BDArenaConnectorCore.getInstance().getLocalPlayerData().getAuid());
			innerparams.put("accessToken", BDArenaConnectorCore.getInstance().getAccessToken());
			innerparams.put("appKey", BDArenaConnectorCore.getInstance().getAppKey());
			innerparams.put("leaderboardId", ""+leaderboardIdentifier);
			innerparams.put("score", ""+scoreValue);
			innerparams.put("language", Locale.getDefault().getLanguage());
			// The environment defaults to "live" and becomes "sandbox" only when BDArenaSettings
			// reports sandbox mode.
			String environment = "live";
			if (BDArenaSettings.isRunInSandbox()) {
				environment = "sandbox";
			}
			innerparams.put("environment", environment);
			// The hash is put after every other field, so hashForPostScore is called with all the
			// other fields already in the map.
			innerparams.put("hash", BDHashing.hashForPostScore(innerparams));
			// The outer map pairs the method name with the inner params. connectToDaemon
			// serializes this whole structure as one JSON object.
			BDParams params = new BDParams();
			params.put("method", POSTSCORE);
			params.put("params", innerparams);
			// The thread's constructor calls start() itself, so this method returns before any
			// network work happens.
			new PerformPostScoreToLeaderboardInBackground(params);
		}
	}

	/**
	 * Same request shape as postScore, including the hash from hashForPostScore, but sent under
	 * the set_score method name. On success the worker reports a score and a placement, not the
	 * posted and new scores.
	 */
	public void setScore(int scoreValue, int leaderboardIdentifier) {
		if (!BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated()) {
			BDArenaError error = new BDArenaError("ArenaErrorDomain", 504);
			error.addParam("description", "Authentication required");
			listener.arenaLeaderboardsSetScoreToLeaderboardWithIdDidFailWithError(leaderboardIdentifier, error);
		} else {
			BDParams innerparams = new BDParams();
			innerparams.put("auid", ""+BDArenaConnectorCore.getInstance().getLocalPlayerData().getAuid());
			innerparams.put("accessToken", BDArenaConnectorCore.getInstance().getAccessToken());
			innerparams.put("appKey", BDArenaConnectorCore.getInstance().getAppKey());
			innerparams.put("leaderboardId", ""+leaderboardIdentifier);
			innerparams.put("score", ""+scoreValue);
			innerparams.put("language", Locale.getDefault().getLanguage());
			String environment = "live";
			if (BDArenaSettings.isRunInSandbox()) {
				environment = "sandbox";
			}
			innerparams.put("environment", environment);
			innerparams.put("hash", BDHashing.hashForPostScore(innerparams));
			BDParams params = new BDParams();
			params.put("method", SETSCORE);
			params.put("params", innerparams);
			new PerformSetScoreToLeaderboardInBackground(params);
		}
	}

	/**
	 * Same request shape as postScore, sent under set_highscore. On success the listener gets the
	 * old and new high score, the placement and whether the previous value was overwritten.
	 */
	public void setHighscore(int scoreValue, int leaderboardIdentifier) {
		if (!BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated()) {
			BDArenaError error = new BDArenaError("ArenaErrorDomain", 504);
			error.addParam("description", "Authentication required");
			listener.arenaLeaderboardsSetHighscoreToLeaderboardWithIdDidFailWithError(leaderboardIdentifier, error);
		} else {
			BDParams innerparams = new BDParams();
			innerparams.put("auid", ""+BDArenaConnectorCore.getInstance().getLocalPlayerData().getAuid());
			innerparams.put("accessToken", BDArenaConnectorCore.getInstance().getAccessToken());
			innerparams.put("appKey", BDArenaConnectorCore.getInstance().getAppKey());
			innerparams.put("leaderboardId", ""+leaderboardIdentifier);
			innerparams.put("score", ""+scoreValue);
			innerparams.put("language", Locale.getDefault().getLanguage());
			String environment = "live";
			if (BDArenaSettings.isRunInSandbox()) {
				environment = "sandbox";
			}
			innerparams.put("environment", environment);
			innerparams.put("hash", BDHashing.hashForPostScore(innerparams));
			BDParams params = new BDParams();
			params.put("method", SETHIGHSCORE);
			params.put("params", innerparams);
			new PerformSetHighscoreToLeaderboardInBackground(params);
		}
	}
	
	/**
	 * Requests the list of leaderboards. Unlike the score-writing methods, it sends no
	 * leaderboardId, environment or hash: only the player identity, app key and language.
	 */
	public void getLeaderboards() {
		if (!BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated()) {
			BDArenaError error = new BDArenaError("ArenaErrorDomain", 504);
			error.addParam("description", "Authentication required");
			listener.arenaLeaderboardsGetLeaderboardsDidFailWithError(error);
		} else {
			BDParams innerparams = new BDParams();
			innerparams.put("auid", ""+BDArenaConnectorCore.getInstance().getLocalPlayerData().getAuid());
			innerparams.put("accessToken", BDArenaConnectorCore.getInstance().getAccessToken());
			innerparams.put("appKey", BDArenaConnectorCore.getInstance().getAppKey());
			innerparams.put("language", Locale.getDefault().getLanguage());
			BDParams params = new BDParams();
			params.put("method", GETLEADERBOARDS);
			params.put("params", innerparams);
			new PerformGetLeaderboardsInBackground(params);
		}
	}

	/**
	 * Requests a page of scores for one leaderboard. page and perPage are sent as the "start" and
	 * "limit" fields with no conversion, so page=2 and perPage=20 go out as start "2" and limit
	 * "20".
	 */
	public void getScoreForLeaderboardWithId(int leaderboardIdentifier, int page, int perPage) {
		if (!BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated()) {
			BDArenaError error = new BDArenaError("ArenaErrorDomain", 504);
			error.addParam("description", "Authentication required");
			listener.arenaLeaderboardsGetScoreForLeaderboardWithIdDidFailWithError(leaderboardIdentifier, error);
		} else {
			BDParams innerparams = new BDParams();
			innerparams.put("auid", ""+BDArenaConnectorCore.getInstance().getLocalPlayerData().getAuid());
			innerparams.put("accessToken", BDArenaConnectorCore.getInstance().getAccessToken());
			innerparams.put("appKey", BDArenaConnectorCore.getInstance().getAppKey());
			innerparams.put("leaderboardId", ""+leaderboardIdentifier);
			innerparams.put("start", ""+page);
			innerparams.put("limit", ""+perPage);
			innerparams.put("language", Locale.getDefault().getLanguage());
			BDParams params = new BDParams();
			params.put("method", GETSCOREFORLEADERBOARD);
			params.put("params", innerparams);
			new PerformGetScoreForLeaderboardInBackground(params);
		}
	}

	/**
	 * Requests another player's score, given by requestedAuid, on one leaderboard. The local
	 * player's auid is still sent as "auid" alongside it. Both ids are stored as strings so the
	 * worker can parse them back for its callbacks.
	 */
	public void getScoreForPlayerWithAuid(int requestedAuid, int leaderboardIdentifier) {
		if (!BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated()) {
			BDArenaError error = new BDArenaError("ArenaErrorDomain", 504);
			error.addParam("description", "Authentication required");
			listener.arenaLeaderboardsGetScoreForPlayerWithAuidDidFailWithError(requestedAuid, leaderboardIdentifier, error);
		} else {
			BDParams innerparams = new BDParams();
			innerparams.put("auid", ""+BDArenaConnectorCore.getInstance().getLocalPlayerData().getAuid());
			innerparams.put("accessToken", BDArenaConnectorCore.getInstance().getAccessToken());
			innerparams.put("appKey", BDArenaConnectorCore.getInstance().getAppKey());
			innerparams.put("requestedAuid", ""+requestedAuid);
			innerparams.put("leaderboardId", ""+leaderboardIdentifier);
			innerparams.put("language", Locale.getDefault().getLanguage());
			BDParams params = new BDParams();
			params.put("method", GETSCOREFORPLAYER);
			params.put("params", innerparams);
			new PerformGetScoreForPlayerInBackground(params);
		}
	}
	
	/**
	 * Performs one request/response exchange and returns the decoded reply, or null on failure.
	 * Failures include an unreachable host, a closed stream, a send or JSON error, a timeout, an
	 * unexpected greeting and an unparsable redirect port. The server speaks first: only the exact
	 * greeting "welcome to arenaleaderboard\n" leads to sending the request, while an overload
	 * message names another port to reconnect to.
	 */
	private String connectToDaemon(BDParams params) {
		BufferedWriter out;
		BufferedReader in;
		Socket socket;
		String inString = null;
		String host = BDArenaSettings.getArenaLeaderboardsHost();
		int port = BDArenaSettings.getArenaLeaderboardsPort();
		// currentPort starts at the configured port and changes only when the server answers with
		// an overload redirect.
		int currentPort = port;
		// An overloaded server redirects to another port; retry there until redirected back to the original one
		do {
		try {
			socket = new Socket(host, currentPort);
			// Each blocking read waits at most 60000 ms (60 s) before throwing
			// SocketTimeoutException, which the catches below turn into a null result.
			socket.setSoTimeout(60000);
			out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		} catch (UnknownHostException e) {
			// No pass that reaches this point has set inString, so a failed connect yields null,
			// the same as the other failure paths.
			return inString;
		} catch (IOException e) {
			return inString;
		} catch (NullPointerException e) {
			return inString;
		}
		try {
			char[] responseBuffer = new char[1024];
			// The greeting comes from a single read of up to 1024 chars and is compared as a whole
			// against the expected text.
			final int greetingLength = in.read(responseBuffer,0,responseBuffer.length);
			// -1 means the server closed the connection before sending anything.
			if(greetingLength == -1) {
				closeConnection(socket, out, in);
				return null;
			}
			String responseString = new String(responseBuffer, 0, greetingLength);
			if (responseString.equals("welcome to arenaleaderboard\n")) {
				BDLogger.d(TAG, "response received -> " + responseString, BDArenaSettings.isEnabledArenaChatConsoleLog());
				try {
					// The whole outer params map, holding the method name and the inner params, is
					// sent as one JSON text.
					String jsonString = params.getJSONObject().toString();
					// sender returns -1 when the write fails or the writer or socket is missing,
					// and this aborts with null.
					if(sender(jsonString, socket, out) == -1){
						closeConnection(socket, out, in);
						return null;
					}
				} catch (JSONException e) {
					closeConnection(socket, out, in);
					return null;
				}
				char[] buffer = new char[512];
				int charsRead = 0;
				// From here inString collects the still-encoded Base64 text, chunk by chunk.
				inString = "";
				try {
					// The Base64 response is terminated by the line separator
					while(true) {
						charsRead = in.read(buffer,0,buffer.length);
						if (charsRead<=0) {
							break;
						}
						responseString = new String(buffer, 0, charsRead);
						// Each chunk is decoded separately, only for this debug log line. The
						// value kept is decoded once, after the loop.
						Log.d(TAG, "rec: " + new String(BDBase64.decode(responseString)));
						// Text after the separator in the same chunk is dropped. For example,
						// chunks "AAAA" then "BBBB\rXX" leave inString as "AAAABBBB".
						final int lineEndIndex = responseString.indexOf(lineSeparator);
						if (lineEndIndex != -1) {
							inString += responseString.substring(0, lineEndIndex);
							break;
						} else {
							inString += responseString;
						}
					}
					// Leaving the loop with -1 means the stream ended before any separator
					// arrived. The partial text is discarded and null is returned.
					if(charsRead == -1){
						closeConnection(socket, out, in);
						return null;
					}
				} catch (SocketTimeoutException e) {
					closeConnection(socket, out, in);
					return null;
				} catch (IOException e) {
					closeConnection(socket, out, in);
					return null;
				}
				closeConnection(socket, out, in);
				// Only the text before the separator is Base64-decoded. The decoded text is the
				// JSON that the worker threads parse.
				inString = new String(BDBase64.decode(inString));
				BDLogger.d(TAG, "response received -> " + inString, BDArenaSettings.isEnabledArenaChatConsoleLog());
				return inString;
			} else if(responseString.startsWith("server overloaded, retry connecting on port:")) {
				int newPort = 0;
				try {
					newPort = Integer.valueOf(responseString.trim().substring("server overloaded, retry connecting on port:".length()));
					closeConnection(socket, out, in);
				} catch (NumberFormatException e) {
					closeConnection(socket, out, in);
					return null;
				}
				// The loop condition compares against the configured port. A redirect naming that
				// same port therefore ends the loop, and the code after it returns the still-null
				// inString.
				currentPort = newPort;
			} else {
				// Any other greeting ends the exchange. inString is still null here, so the caller
				// sees a failure.
				closeConnection(socket, out, in);
				return inString;
			}
		} catch (SocketTimeoutException e) {
			closeConnection(socket, out, in);
			return null;
		} catch (IOException e) {
			closeConnection(socket, out, in);
			return null;
		}
		} while (port!=currentPort);
		// Reached only after a redirect back to the configured port, whose connection the redirect
		// branch has already closed.
		closeConnection(socket, out, in);
		return inString;
	}
	
	/**
	 * Closes the writer, the reader and the socket in that order, skipping nulls. An IOException
	 * from a close is swallowed, so callers never see a close failure.
	 */
	private void closeConnection(Socket socket, BufferedWriter out, BufferedReader in) {
		try {
			if (out!=null) {
				out.close();
			}
			if (in!=null) {
				in.close();
			}
			if (socket!=null) {
				socket.close();
			}
		} catch (IOException e) {
		}
	}
	
	/**
	 * Writes the request followed by the line separator and flushes. Returns 0 on success, -1 when
	 * the writer or socket is null or the write fails, and -2 when the string is null.
	 */
	private int sender(String stringToSend, Socket socket, BufferedWriter out ){
		int result = 0;
		// Each test yields 1 or 0, and the bitwise AND is 1 only when all three are non-null. For
		// example, a null socket gives 1&0&1 = 0.
		int isValid = (((out != null )?1:0)&((socket != null )?1:0)&((stringToSend != null )?1:0));
		if(isValid > 0){
			BDLogger.d(TAG , "request sent -> " + stringToSend, BDArenaSettings.isEnabledArenaGateConsoleLog());
			try{
				out.write(stringToSend);
				out.write(lineSeparator);
				// The flush pushes the buffered request onto the socket before connectToDaemon
				// starts reading the reply.
				out.flush();
			} catch (SocketException e) {
				result = -1;
			} catch (IOException e) {
				result = -1;
			}
		}else{
			if(stringToSend == null){
				result = -2;
			}else{
				result = -1;
			}
		}
		return result;
	}
	
	/**
	 * One-shot worker for postScore. It starts on construction, runs the socket exchange off the
	 * caller's thread and turns the reply into listener callbacks.
	 */
	private class PerformPostScoreToLeaderboardInBackground extends Thread {
		
		private BDParams params;
		
		public PerformPostScoreToLeaderboardInBackground(BDParams params) {
			this.params = params;
			start();
		}
		
		@Override
		public void run() {
			// The leaderboard id is read back from the inner params before the exchange, so every
			// callback, including the failures, can name it.
			int leaderboardIdentifier = Integer.parseInt((String)((BDParams)params.get("params")).get("leaderboardId"));
			String response = connectToDaemon(params);
			// A null reply stands for every connection or transport failure in connectToDaemon. It
			// is reported as 500 with the description "JSONException".
			if (response==null) {
				BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
				error.addParam("description", "JSONException");
				listener.arenaLeaderboardsPostScoreToLeaderboardWithIdDidFailWithError(leaderboardIdentifier, error);
			} else {
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					// error_code is read with getString and then parsed, so a non-numeric code
					// ends in the NumberFormatException branch as a 500.
					int code = Integer.parseInt(obj.getString("error_code"));
					// Zero means success. Any other value is passed to the listener as the error
					// code.
					if (code==0) {
						int postedScore = obj.getInt("score");
						int newScore = obj.getInt("new_score");
						int placement = obj.getInt("placement");
						// Both success overloads are called: first the one with only the id, then
						// the one with the posted score, new score and placement.
						listener.arenaLeaderboardsPostScoreSuccessfullyCompletedToLeaderboardWithId(leaderboardIdentifier);
						listener.arenaLeaderboardsPostScoreSuccessfullyCompletedToLeaderboardWithId(leaderboardIdentifier, postedScore, newScore, placement);
					} else {
						// A missing error_description becomes "Undefined Error".
						String eDesc = null;
						try {
							eDesc = obj.getString("error_description");
						} catch (JSONException e) {
							eDesc = "Undefined Error";
						}
						if (eDesc==null) {
							eDesc = "Undefined Error";
						}
						BDArenaError error = new BDArenaError("ArenaErrorDomain", code);
						error.addParam("description", eDesc);
						listener.arenaLeaderboardsPostScoreToLeaderboardWithIdDidFailWithError(leaderboardIdentifier, error);
					}
				} catch (JSONException | NumberFormatException e) {
					BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
					error.addParam("description", "JSONException");
					listener.arenaLeaderboardsPostScoreToLeaderboardWithIdDidFailWithError(leaderboardIdentifier, error);
				}
			}
		}
	}

	/**
	 * Worker for setScore. It follows the same flow as the postScore worker, but success carries
	 * only the score and placement.
	 */
	private class PerformSetScoreToLeaderboardInBackground extends Thread {

		private BDParams params;

		public PerformSetScoreToLeaderboardInBackground(BDParams params) {
			this.params = params;
			start();
		}

		@Override
		public void run() {
			int leaderboardIdentifier = Integer.parseInt((String)((BDParams)params.get("params")).get("leaderboardId"));
			String response = connectToDaemon(params);
			if (response==null) {
				BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
				error.addParam("description", "JSONException");
				listener.arenaLeaderboardsSetScoreToLeaderboardWithIdDidFailWithError(leaderboardIdentifier, error);
			} else {
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					int code = Integer.parseInt(obj.getString("error_code"));
					if (code==0) {
						int score = obj.getInt("score");
						int placement = obj.getInt("placement");
						// As with posting, the id-only overload is called before the one with
						// details.
						listener.arenaLeaderboardsSetScoreSuccessfullyCompletedToLeaderboardWithId(leaderboardIdentifier);
						listener.arenaLeaderboardsSetScoreSuccessfullyCompletedToLeaderboardWithId(leaderboardIdentifier, score, placement);
					} else {
						String eDesc = null;
						try {
							eDesc = obj.getString("error_description");
						} catch (JSONException e) {
							eDesc = "Undefined Error";
						}
						if (eDesc==null) {
							eDesc = "Undefined Error";
						}
						BDArenaError error = new BDArenaError("ArenaErrorDomain", code);
						error.addParam("description", eDesc);
						listener.arenaLeaderboardsSetScoreToLeaderboardWithIdDidFailWithError(leaderboardIdentifier, error);
					}
				} catch (JSONException | NumberFormatException e) {
					BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
					error.addParam("description", "JSONException");
					listener.arenaLeaderboardsSetScoreToLeaderboardWithIdDidFailWithError(leaderboardIdentifier, error);
				}
			}
		}
	}

	/**
	 * Worker for setHighscore. Same flow, with a single success callback carrying the previous
	 * high score, the stored score, the placement and the did_overwrite flag.
	 */
	private class PerformSetHighscoreToLeaderboardInBackground extends Thread {

		private BDParams params;

		public PerformSetHighscoreToLeaderboardInBackground(BDParams params) {
			this.params = params;
			start();
		}

		@Override
		public void run() {
			int leaderboardIdentifier = Integer.parseInt((String)((BDParams)params.get("params")).get("leaderboardId"));
			String response = connectToDaemon(params);
			if (response==null) {
				BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
				error.addParam("description", "JSONException");
				listener.arenaLeaderboardsSetHighscoreToLeaderboardWithIdDidFailWithError(leaderboardIdentifier, error);
			} else {
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					int code = Integer.parseInt(obj.getString("error_code"));
					if (code==0) {
						// old_high_score, score, placement and did_overwrite_previous_value must
						// all be present. If any is missing, the whole reply is reported as a 500
						// JSON failure.
						int old_score = obj.getInt("old_high_score");
						int new_score = obj.getInt("score");
						int placement = obj.getInt("placement");
						boolean overwrite = obj.getBoolean("did_overwrite_previous_value");
						listener.arenaLeaderboardsSetHighscoreSuccessfullyCompletedToLeaderboardWithId(leaderboardIdentifier, old_score, new_score, placement, overwrite);
					} else {
						String eDesc = null;
						try {
							eDesc = obj.getString("error_description");
						} catch (JSONException e) {
							eDesc = "Undefined Error";
						}
						if (eDesc==null) {
							eDesc = "Undefined Error";
						}
						BDArenaError error = new BDArenaError("ArenaErrorDomain", code);
						error.addParam("description", eDesc);
						listener.arenaLeaderboardsSetHighscoreToLeaderboardWithIdDidFailWithError(leaderboardIdentifier, error);
					}
				} catch (JSONException | NumberFormatException e) {
					BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
					error.addParam("description", "JSONException");
					listener.arenaLeaderboardsSetHighscoreToLeaderboardWithIdDidFailWithError(leaderboardIdentifier, error);
				}
			}
		}
	}

	/**
	 * Worker for getLeaderboards. It has no leaderboard id, so its callbacks carry only the list
	 * or the error.
	 */
	private class PerformGetLeaderboardsInBackground extends Thread {
		
		private BDParams params;
		
		public PerformGetLeaderboardsInBackground(BDParams params) {
			this.params = params;
			start();
		}
		
		@Override
		public void run() {
			String response = connectToDaemon(params);
			if (response==null) {
				BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
				error.addParam("description", "JSONException");
				listener.arenaLeaderboardsGetLeaderboardsDidFailWithError(error);
			} else {
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					try {
						int code = Integer.parseInt(obj.getString("error_code"));
						if (code==0) {
							// Each element of "leaderboards" becomes a BDArenaLeaderboardData in
							// reply order. An empty array gives an empty list, which is still
							// reported as success.
							JSONArray leaderboard_objs = obj.getJSONArray("leaderboards");
							List<BDArenaLeaderboardData> leaderboardsArray = new ArrayList<BDArenaLeaderboardData>();
							for (int i=0; i<leaderboard_objs.length(); i++) {
								BDArenaLeaderboardData node = BDArenaLeaderboardData.initWithParams(leaderboard_objs.getJSONObject(i));
								leaderboardsArray.add(node);
							}
							listener.arenaLeaderboardsGetLeaderboardsSuccessfullyCompletedWithArray(leaderboardsArray);
						} else {
							String eDesc = null;
							try {
								eDesc = obj.getString("error_description");
							} catch (JSONException e) {
								eDesc = "Undefined Error";
							}
							if (eDesc==null) {
								eDesc = "Undefined Error";
							}
							BDArenaError error = new BDArenaError("ArenaErrorDomain", code);
							error.addParam("description", eDesc);
							listener.arenaLeaderboardsGetLeaderboardsDidFailWithError(error);
						}
					} catch (IOException e) {
						BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
						error.addParam("description", "Internal Error");
						listener.arenaLeaderboardsGetLeaderboardsDidFailWithError(error);
					}
				} catch (JSONException | NumberFormatException e) {
					BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
					error.addParam("description", "JSONException");
					listener.arenaLeaderboardsGetLeaderboardsDidFailWithError(error);
				}
			}
		}
	}
	
	/**
	 * Worker for getScoreForLeaderboardWithId. On success it turns each "scores" element into a
	 * BDArenaScoreData in reply order and passes the list with the leaderboard id.
	 */
	private class PerformGetScoreForLeaderboardInBackground extends Thread {
		
		private BDParams params;
		
		public PerformGetScoreForLeaderboardInBackground(BDParams params) {
			this.params = params;
			start();
		}
		
		@Override
		public void run() {
			int leaderboardIdentifier = Integer.parseInt((String)((BDParams)params.get("params")).get("leaderboardId"));
			String response = connectToDaemon(params);
			if (response==null) {
				BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
				error.addParam("description", "JSONException");
				listener.arenaLeaderboardsGetScoreForLeaderboardWithIdDidFailWithError(leaderboardIdentifier, error);
			} else {
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					int code = Integer.parseInt(obj.getString("error_code"));
					if (code==0) {
						JSONArray score_objs = obj.getJSONArray("scores");
						List<BDArenaScoreData> scoresArray = new ArrayList<BDArenaScoreData>();
						for (int i=0; i<score_objs.length(); i++) {
							BDArenaScoreData node = BDArenaScoreData.initWithParams(score_objs.getJSONObject(i));
							scoresArray.add(node);
						}
						listener.arenaLeaderboardsGetScoreForLeaderboardWithIdSuccessfullyCompletedWithArray(leaderboardIdentifier, scoresArray);
					} else {
						String eDesc = null;
						try {
							eDesc = obj.getString("error_description");
						} catch (JSONException e) {
							eDesc = "Undefined Error";
						}
						if (eDesc==null) {
							eDesc = "Undefined Error";
						}
						BDArenaError error = new BDArenaError("ArenaErrorDomain", code);
						error.addParam("description", eDesc);
						listener.arenaLeaderboardsGetScoreForLeaderboardWithIdDidFailWithError(leaderboardIdentifier, error);
					}
				} catch (JSONException | NumberFormatException e) {
					BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
					error.addParam("description", "JSONException");
					listener.arenaLeaderboardsGetScoreForLeaderboardWithIdDidFailWithError(leaderboardIdentifier, error);
				}
			}
		}
	}

	/**
	 * Worker for getScoreForPlayerWithAuid. It reads both ids back from the inner params so every
	 * callback can name them.
	 */
	private class PerformGetScoreForPlayerInBackground extends Thread {
		
		private BDParams params;
		
		public PerformGetScoreForPlayerInBackground(BDParams params) {
			this.params = params;
			start();
		}
		
		@Override
		public void run() {
			int leaderboardIdentifier = Integer.parseInt((String)((BDParams)params.get("params")).get("leaderboardId"));
			int requestedAuid = Integer.parseInt((String)((BDParams)params.get("params")).get("requestedAuid"));
			String response = connectToDaemon(params);
			if (response==null) {
				BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
				error.addParam("description", "JSONException");
				listener.arenaLeaderboardsGetScoreForPlayerWithAuidDidFailWithError(requestedAuid, leaderboardIdentifier, error);
			} else {
				JSONObject  obj;
				try {
					obj = new JSONObject(response);
					int code = Integer.parseInt(obj.getString("error_code"));
					if (code==0) {
						int score = obj.getInt("score");
						int placement = obj.getInt("placement");
						// The nested player_data object is turned into player data by
						// BDArenaPlayerData.initWith64.
						JSONObject pdata_obj = obj.getJSONObject("player_data");
						BDArenaPlayerData pdata = BDArenaPlayerData.initWith64(pdata_obj);
						// The success callback takes its auid from the returned player data, while
						// the failure callbacks pass the requestedAuid from the request.
						int auid = pdata.getAuid();
						listener.arenaLeaderboardsGetScoreForPlayerWithAuidSuccessfullyCompleted(auid, score, placement, pdata, leaderboardIdentifier);
					} else {
						String eDesc = null;
						try {
							eDesc = obj.getString("error_description");
						} catch (JSONException e) {
							eDesc = "Undefined Error";
						}
						if (eDesc==null) {
							eDesc = "Undefined Error";
						}
						BDArenaError error = new BDArenaError("ArenaErrorDomain", code);
						error.addParam("description", eDesc);
						listener.arenaLeaderboardsGetScoreForPlayerWithAuidDidFailWithError(requestedAuid, leaderboardIdentifier, error);
					}
				} catch (JSONException | NumberFormatException e) {
					BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
					error.addParam("description", "JSONException");
					listener.arenaLeaderboardsGetScoreForPlayerWithAuidDidFailWithError(requestedAuid, leaderboardIdentifier, error);
				}
			}
		}
	}
	
}
