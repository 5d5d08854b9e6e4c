/*
 * Sends a one-time "push opened" feedback message to a push daemon over a plain TCP socket.
 * feedbackServicePushOpened records the push identifier in SharedPreferences, builds a
 * save_feedback request and hands it to a thread that starts itself. That thread calls
 * connectToDaemon, retrying on failures. connectToDaemon reads a greeting, may move to another
 * port the server names, sends the JSON request terminated by "\r" through sender, then reads and
 * Base64-decodes a reply that also ends with "\r". closeConnection is called on nearly every exit
 * path to release the streams and socket.
 */
package com.calrolin.bdarenaconnector.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Questa classe gestisce l'invio del feedback del servizio di push notification Arena Push
 */
public class BDArenaPushFeedback {

	private static final String TAG = "BDArenaPushFeedback";
	/**
	 * Terminator for both the outgoing request and the incoming reply.
	 */
	private static final String lineSeparator = "\r";

	/**
	 * Trasferisce il feedback di apertura della push.
     * Se il feedback e' gia' stato inviato non viene fatto nulla.
	 * @param context
	 * @param pushIdentifier
	 */
	public static void feedbackServicePushOpened(Context context, String pushIdentifier) {
        // The preferences store one boolean per push identifier, and that boolean is what makes
        // the feedback one-shot.
        SharedPreferences prefs = context.getSharedPreferences("BDArenaPushFeedback", Context.MODE_PRIVATE);
        boolean pushProcessed = prefs.getBoolean(pushIdentifier, false);
        if (!pushProcessed) {
            // salva la push come gia' processata per garantirne l'invio una sola volta
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // The flag is stored before sending. Later calls for the same identifier do nothing,
            // even if every send attempt fails.
            prefsEditor.putBoolean(pushIdentifier, true);
            prefsEditor.commit();

            BDParams innerparams = new BDParams();
            innerparams.put("identifier", pushIdentifier);
            innerparams.put("app_state", "0");
            // Seconds since the epoch, truncated by integer division: 12345678 ms becomes "12345".
            innerparams.put("timestamp", "" + (System.currentTimeMillis() / 1000));
            innerparams.put("udid", BDUtils.getUniqueDeviceIdentifier());

            BDParams params = new BDParams();
            params.put("method", "save_feedback");
            params.put("params", innerparams);

            // trasferimento in background
            new PerformSendEventInBackground(params);
        }
	}
	
	/**
	 * The constructor calls start(), so creating the object is enough to begin sending.
	 */
	private static class PerformSendEventInBackground extends Thread {
		private BDParams params;
		
		/**
		 * Esegue il trasferimento del feedback push in background con riprovi
		 * @param params
		 */
		public PerformSendEventInBackground(BDParams params) {
			this.params = params;
			this.start();
		}

		@Override
		public void run() {
			// Each failure path checks retries++ < 3. That gives at most four attempts, with a
			// 3-second sleep after each of the first three failures. An interrupt during a sleep
			// ends the thread at once.
			int retries = 0;
			while (true) {
				// A null response covers every connection, greeting, send or read failure in
				// connectToDaemon.
				String response = connectToDaemon(params);
				if (response == null) {
					// retry?
					if (retries++ < 3) {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							break;
						}	
					} else {
						break;
					}
				} else {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// error_code is read as a string and parsed. A missing key retries through
						// JSONException, a non-numeric value through NumberFormatException.
						int error_code = Integer.parseInt(jsonObject.getString("error_code"));
						// errore 0 corrispondente a operazione OK
						if (error_code == 0) {
							break;
						} else {
							// retry?
							if (retries++ < 3) {
								try {
									sleep(3000);
								} catch (InterruptedException e) {
									break;
								}
							} else {
								break;
							}
						}
					} catch (JSONException | NumberFormatException e) {
						// retry?
						if (retries++ < 3) {
							try {
								sleep(3000);
							} catch (InterruptedException e2) {
								break;
							}	
						} else {
							break;
						}
					}
				}
			}// end while
		}
	}
	
	/**
	 * Returns the decoded reply text, or null on any failure.
	 */
	private static String connectToDaemon(BDParams params) {
		String host = BDArenaSettings.getArenaPushHost();
        int port = BDArenaSettings.getArenaPushPort();
		
		Socket socket = null;
		BufferedWriter out = null;
		BufferedReader in = null;
		String response = null;
		// The original port is kept so a redirect can be compared against it.
		int currentPort = port;

		char[] buffer;
		String bufferString = null;
		int charsRead;
		
		boolean connecting = true;
		// Runs once normally, and again only when the server redirects to a port different from
		// the original one.
		while (connecting) {
			connecting = false;
            response = null;
		
			try {
				socket = new Socket(host, currentPort);
				// The 60-second timeout applies to each read. A timeout surfaces as
				// SocketTimeoutException and leads to null.
				socket.setSoTimeout(60000);
				
				// output
				out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
		
				// input
				in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			
			} catch (UnknownHostException e) {
                return response;
			} catch (IOException e) {
                closeConnection(socket, out, in);
                return response;
			} catch (NullPointerException e) {
                return response;
            }
		
			// attesa del messaggio di benvenuto
			try {
				buffer = new char[1024];
				// The greeting is taken from a single read of up to 1024 chars. If it arrives
				// split, it fails the exact match below.
				charsRead = in.read(buffer, 0, buffer.length);
				if (charsRead == -1) {
                    closeConnection(socket, out, in);
                    return null;
				}
				bufferString = new String(buffer, 0, charsRead);
			} catch (SocketTimeoutException e) {
                closeConnection(socket, out, in);
                return null;
			} catch (IOException e) {
                closeConnection(socket, out, in);
                return null;
			}

			// The comparison is exact, trailing newline included.
			if (bufferString.equals("welcome to arenapush\n")) {
				// la connessione e' ok, script correttamente connesso
				BDLogger.d(TAG, "response received -> " + bufferString, BDArenaSettings.isEnabledArenaChatConsoleLog());
			} else if (bufferString.startsWith("server overloaded, retry connecting on port:")) {
				try {
                    // riprova la connessione sulla porta indicata, se diversa da quella iniziale
					currentPort = Integer.valueOf(bufferString.trim().substring("server overloaded, retry connecting on port:".length()));
					connecting = port != currentPort;
                    closeConnection(socket, out, in);
				} catch (NumberFormatException nfe) {
                    closeConnection(socket, out, in);
                    return null;
				}
				// Clearing the greeting means that, if the loop stops because the redirect pointed
				// back to the original port, the else branch below returns null without sending.
				bufferString = null;
			} else {
                closeConnection(socket, out, in);
                return null;
			}

		}// end while
		
		// Non-null only when the welcome greeting matched.
		if (bufferString != null){
			try {
				if (sender(params.getJSONObject().toString(), socket, out) == -1) {
                    closeConnection(socket, out, in);
                    return null;
				}		
			} catch (JSONException e1) {
                closeConnection(socket, out, in);
                return null;
			}

			buffer = new char[512];
			bufferString = "";

			try {
				// risposta terminata da \r
				while ((charsRead = in.read(buffer, 0, buffer.length)) > 0) {
					String tempString = new String(buffer, 0, charsRead);
                    Log.d(TAG, "rec: " + new String(BDBase64.decode(tempString)));
					int end_of_packet_index = tempString.indexOf(lineSeparator);

					// final string
					if (end_of_packet_index != -1) {
						bufferString = bufferString + tempString.substring(0, end_of_packet_index);
						break;
					} else {
						bufferString = bufferString + tempString;
					}
				}
				
				// After a break charsRead is positive, so this only fires when the stream closed
				// before any terminator arrived.
				if (charsRead == -1) { // flow is closed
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
			try {
				// The whole accumulated text is decoded at once, so a Base64 block split across
				// chunks is still decoded correctly.
				response = new String(BDBase64.decode(bufferString));
			} catch (IOException e) {
				return null;
			}
            BDLogger.d(TAG, "response received -> " + response, BDArenaSettings.isEnabledArenaChatConsoleLog());
            return response;
		} else {
			// nessuna connessione valida ottenuta
            closeConnection(socket, out, in);
            return null;
		}
	}

	/**
	 * Closes the writer, then the reader, then the socket. An IOException from an earlier close
	 * skips the later ones.
	 */
	private static void closeConnection(Socket socket, BufferedWriter out, BufferedReader in) {
		try {
			if (out != null)
				out.close();
			if (in != null)
				in.close();
			if (socket != null)
				socket.close();
		} catch (IOException ioe) {}
	}

	private static int sender(String str, Socket socket, BufferedWriter out) {
		// important: socket, out, str must be not null
		if (!((str != null) & (socket != null) & (out != null))) {
			// Returns -2 for a null string and -1 for a null socket or writer. The caller only
			// tests for -1.
			return (str == null) ? -2 : -1;
		}
		BDLogger.d(TAG, "request sent -> " + str, BDArenaSettings.isEnabledArenaGateConsoleLog());

		try {
			out.write(str);
			// The "\r" terminator marks where the request ends.
			out.write(lineSeparator);
			out.flush();
		} catch (SocketException e) {
			return -1;
		} catch (IOException e) {
			return -1;
		}
		// 0 means the request was written and flushed.
		return 0;
	}
}
