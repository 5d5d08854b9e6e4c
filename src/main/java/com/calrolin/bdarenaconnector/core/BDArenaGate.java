package com.calrolin.bdarenaconnector.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

import com.calrolin.bdarenaconnector.data.BDArenaConstants;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.utils.BDBase64;
import com.calrolin.bdarenaconnector.utils.BDHashing;
import com.calrolin.bdarenaconnector.utils.BDLogger;
import com.calrolin.bdarenaconnector.utils.BDParams;
import com.calrolin.bdarenaconnector.utils.BDUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of ArenaGate, the server that authenticates the device and keeps the player's account.
 * Every request opens its own connection: the server greets, the request goes out as
 * {"method":...,"params":{...}} followed by "\r", and the reply comes back as Base64 of a JSON
 * object followed by "\r", with "error_code" (0 = success) and "error_description". Every
 * result is reported to the BDArenaGateListener, from the calling thread.
 */
public class BDArenaGate {

	private static final String TAG = "BDArenaGate";
	private static final String GREETING = "welcome to arenagate\n";
	private static final String lineSeparator = "\r";
	private static final String DOMAIN = "ArenaErrorDomain";
	/** Code of every failure to reach the gate: the account screens show a connection error. */
	public static final int ERROR_CONNECTION = -1009;
	/** Code of a reply the gate sent but this client could not read. */
	public static final int ERROR_INTERNAL = 407;
	/** Pause between two auth attempts when forceAutoretryIfAuthFails is set. */
	private static final long AUTH_RETRY_DELAY = 10000L;

	private Context context;
	private BDArenaGateListener listener;
	private volatile boolean authLoopAlreadyInProgress;
	private volatile boolean forceAutoretryIfAuthFails;
	private volatile boolean localPlayerAuthenticated;
	private volatile String accessToken;
	private volatile BDArenaPlayerData localPlayerData;

	public BDArenaGate(Context context, BDArenaGateListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public boolean isLocalPlayerAuthenticated() {
		return localPlayerAuthenticated;
	}

	public boolean isLocalPlayerRegistered() {
		BDArenaPlayerData player = localPlayerData;
		return player != null && player.isRegistered();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public BDArenaPlayerData getLocalPlayerData() {
		return localPlayerData;
	}

	public boolean isAuthLoopAlreadyInProgress() {
		return authLoopAlreadyInProgress;
	}

	public void setAuthLoopAlreadyInProgress(boolean inProgress) {
		authLoopAlreadyInProgress = inProgress;
	}

	public void setForceAutoretryIfAuthFails(boolean forceAutoretry) {
		forceAutoretryIfAuthFails = forceAutoretry;
	}

	/**
	 * True when another application's activity is on top.
	 */
	public static boolean isApplicationSentToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		ComponentName top = tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
		return top != null && !top.getPackageName().equals(context.getPackageName());
	}

	/**
	 * Authenticates the device with the core's UDID on a thread of its own, retrying while
	 * forceAutoretryIfAuthFails is set; clears the auth-loop flag when done.
	 */
	public void authWithUDID(final Context context) {
		new Thread() {
			@Override
			public void run() {
				try {
					while (!auth(context) && forceAutoretryIfAuthFails)
						Thread.sleep(AUTH_RETRY_DELAY);
				} catch (InterruptedException e) {
				} finally {
					authLoopAlreadyInProgress = false;
				}
			}
		}.start();
	}

	/**
	 * One auth attempt. When the gate cannot be reached, the player saved by an earlier auth (if
	 * this gate has none yet) is handed on as offline after the failure.
	 */
	private boolean auth(Context context) {
		listener.didStartTask(BDArenaConstants.ARENA_TASK_AUTH);
		BDArenaConnectorCore core = BDArenaConnectorCore.getInstance();
		BDParams params = new BDParams();
		params.put("udid", core.getUDID());
		params.put("appKey", core.getAppKey());
		params.put("appVersion", BDUtils.getAppVersion(context));
		params.put("appIdentifier", BDUtils.getAppPackageName(context));
		params.put("sdkVersion", BDArenaConnectorCore.SDK_VERSION);
		params.put("language", core.getCurrentLanguage());
		params.put("environment", BDArenaSettings.isRunInSandbox() ? "sandbox" : "live");
		params.put("deviceSystemName", BDBase64.encodeBytes("Android".getBytes()));
		params.put("deviceSystemVersion", BDBase64.encodeBytes(String.valueOf(BDUtils.getAndroidVersion()).getBytes()));
		params.put("deviceModel", BDBase64.encodeBytes(BDUtils.getDeviceModel().getBytes()));
		JSONObject reply = request("auth_with_udid", params);
		BDArenaPlayerData player = localPlayer(reply);
		if (player != null) {
			if (reply.has("app_data"))
				listener.appDataReceived(reply.optJSONObject("app_data"));
			listener.performDidAuthForLocalPlayer(reply.optInt("already_met") == 1, false);
			return true;
		}
		BDArenaError error = errorOf(reply);
		listener.authFailedForLocalPlayerWithError(error);
		BDArenaPlayerData saved;
		if (error.getCode() == ERROR_CONNECTION && localPlayerData == null
				&& (saved = BDArenaPlayerData.loadData(context)) != null) {
			localPlayerData = saved;
			listener.performDidAuthForLocalPlayer(true, true);
		}
		return false;
	}

	public void loginWithEmail(Context context, String email, String password) {
		listener.didStartTask(BDArenaConstants.ARENA_TASK_LOGIN);
		BDParams params = session();
		params.put("email", email);
		params.put("password", password);
		JSONObject reply = request("login_with_email", params);
		BDArenaPlayerData player = localPlayer(reply);
		if (player != null)
			listener.loginSuccessForLocalPlayerWithData(player);
		else
			listener.loginFailedForLocalPlayerWithError(errorOf(reply));
	}

	/**
	 * On success the device player is authenticated again, from the main thread: the core clears
	 * the logout task there, so the auth task is set after that.
	 */
	public void logout(Context context) {
		listener.didStartTask(BDArenaConstants.ARENA_TASK_LOGOUT);
		JSONObject reply = request("logout", session());
		if (codeOf(reply) != 0) {
			listener.logoutFailedForLocalPlayerWithError(errorOf(reply));
			return;
		}
		localPlayerAuthenticated = false;
		accessToken = null;
		listener.arenaGateLogoutSuccess();
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BDArenaConnectorCore.getInstance().requestAuth();
			}
		});
	}

	public void resetPassword(Context context, String email) {
		listener.didStartTask(BDArenaConstants.ARENA_TASK_RESET_PASSWORD);
		if (!localPlayerAuthenticated) {
			listener.resetPasswordFailedForPlayerWithError(error(504, "Authentication required"));
			return;
		}
		BDParams params = new BDParams();
		params.put("email", email);
		params.put("auid", String.valueOf(localPlayerData.getAuid()));
		params.put("accessToken", accessToken);
		params.put("udid", BDArenaConnectorCore.getInstance().getUDID());
		params.put("hash", BDHashing.hashForResetPassword(params));
		JSONObject reply = request("reset_password", params);
		if (codeOf(reply) == 0)
			listener.resetPasswordSuccessForPlayerWithEmail(email);
		else
			listener.resetPasswordFailedForPlayerWithError(errorOf(reply));
	}

	/**
	 * infos: email, nickname, password, image (PNG bytes or null), isMale, dateOfBirth.
	 */
	public void registerLocalPlayerProfileInfo(Context context, BDParams infos) {
		listener.didStartTask(BDArenaConstants.ARENA_TASK_REGISTER);
		JSONObject reply = request("register_profile", profile(infos));
		BDArenaPlayerData player = localPlayer(reply);
		if (player != null)
			listener.registerProfileSuccessForLocalPlayerWithData(player);
		else
			listener.registerProfileFailedForLocalPlayerWithError(errorOf(reply));
	}

	/**
	 * infos: nickname, newPassword and oldPassword ("" = unchanged), image, isMale, dateOfBirth.
	 */
	public void updateLocalPlayerProfileInfo(Context context, BDParams infos) {
		listener.didStartTask(BDArenaConstants.ARENA_TASK_UPDATE);
		JSONObject reply = request("update_profile", profile(infos));
		BDArenaPlayerData player = localPlayer(reply);
		if (player != null)
			listener.updateProfileSuccessForLocalPlayerWithData(player);
		else
			listener.updateProfileFailedForLocalPlayerWithError(errorOf(reply));
	}

	public void getDataForPlayerWithAuid(Context context, int auid) {
		listener.didStartTask(BDArenaConstants.ARENA_TASK_GET_PLAYER_INFO);
		BDParams params = session();
		params.put("auid", auid);
		JSONObject reply = request("get_player_info", params);
		BDArenaPlayerData player = codeOf(reply) != 0 || reply.optJSONObject("player") == null ? null
				: BDArenaPlayerData.initWith64(reply.optJSONObject("player"));
		if (player != null)
			listener.getPlayerInfoSuccessfullyCompletedWithData(player);
		else
			listener.getPlayerInfoFailedWithError(errorOf(reply));
	}

	public void getDataForPlayersWithAuid(Context context, List<Integer> auids) {
		listener.didStartTask(BDArenaConstants.ARENA_TASK_GET_PLAYERS_INFO);
		BDParams params = session();
		params.put("auids", new ArrayList<Integer>(auids));
		JSONObject reply = request("get_players_info", params);
		JSONArray found = codeOf(reply) != 0 ? null : reply.optJSONArray("players");
		if (found == null) {
			listener.getPlayersInfoFailedWithError(errorOf(reply));
			return;
		}
		List<BDArenaPlayerData> players = new ArrayList<BDArenaPlayerData>();
		for (int i = 0; i < found.length(); i++) {
			BDArenaPlayerData player = found.optJSONObject(i) == null ? null : BDArenaPlayerData.initWith64(found.optJSONObject(i));
			if (player != null)
				players.add(player);
		}
		listener.getPlayersInfoSuccessfullyCompletedWithArray(players);
	}

	/** The parameters that name this device and its signed-in player. */
	private BDParams session() {
		BDParams params = new BDParams();
		params.put("udid", BDArenaConnectorCore.getInstance().getUDID());
		params.put("accessToken", accessToken);
		return params;
	}

	/** The core's profile parameters as the gate takes them: gender "M"/"F", image in Base64. */
	private BDParams profile(BDParams infos) {
		BDParams params = session();
		for (Map.Entry<String, Object> info : infos.entrySet()) {
			if (info.getKey().equals("isMale"))
				params.put("gender", Boolean.TRUE.equals(info.getValue()) ? "M" : "F");
			else if (info.getKey().equals("image"))
				params.put("image", info.getValue() == null ? "" : BDBase64.encodeBytes((byte[]) info.getValue()));
			else
				params.put(info.getKey(), info.getValue());
		}
		return params;
	}

	/**
	 * The player of a successful reply, made the local player (with the reply's access token, if
	 * any) and saved for offline use; null for a failure.
	 */
	private BDArenaPlayerData localPlayer(JSONObject reply) {
		if (codeOf(reply) != 0 || reply.optJSONObject("player") == null)
			return null;
		BDArenaPlayerData player = BDArenaPlayerData.initWith64(reply.optJSONObject("player"));
		if (player == null)
			return null;
		if (reply.has("access_token"))
			accessToken = reply.optString("access_token");
		localPlayerData = player;
		localPlayerAuthenticated = true;
		BDArenaPlayerData.saveData(context, player);
		return player;
	}

	private static int codeOf(JSONObject reply) {
		if (reply == null)
			return ERROR_CONNECTION;
		try {
			return Integer.parseInt(reply.getString("error_code"));
		} catch (JSONException e) {
			return ERROR_INTERNAL;
		} catch (NumberFormatException e) {
			return ERROR_INTERNAL;
		}
	}

	/** The failure a reply tells of; a success reply that could not be read is an internal error. */
	private static BDArenaError errorOf(JSONObject reply) {
		int code = codeOf(reply);
		if (reply == null)
			return error(ERROR_CONNECTION, "Connection error");
		if (code == 0 || code == ERROR_INTERNAL && !reply.has("error_description"))
			return error(ERROR_INTERNAL, "Unreadable reply");
		return error(code, reply.optString("error_description", "Undefined Error"));
	}

	private static BDArenaError error(int code, String description) {
		BDArenaError error = new BDArenaError(DOMAIN, code);
		error.addParam("description", description);
		return error;
	}

	/**
	 * One exchange with the gate; null when it cannot be reached or its reply cannot be read.
	 */
	private JSONObject request(String method, BDParams params) {
		BDParams request = new BDParams();
		request.put("method", method);
		request.put("params", params);
		Socket socket = null;
		try {
			socket = new Socket(BDArenaSettings.getArenaGateHost(), BDArenaSettings.getArenaGatePort());
			socket.setSoTimeout(60000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			Writer out = new OutputStreamWriter(socket.getOutputStream());
			char[] buffer = new char[1024];
			int read = in.read(buffer, 0, buffer.length);
			if (read == -1 || !new String(buffer, 0, read).equals(GREETING))
				return null;
			String json = request.getJSONObject().toString();
			BDLogger.d(TAG, "request sent -> " + json, BDArenaSettings.isEnabledArenaGateConsoleLog());
			out.write(json);
			out.write(lineSeparator);
			out.flush();
			StringBuilder reply = new StringBuilder();
			for (int c = in.read(); c != lineSeparator.charAt(0); c = in.read()) {
				if (c == -1)
					return null;
				reply.append((char) c);
			}
			String text = new String(BDBase64.decode(reply.toString()));
			BDLogger.d(TAG, "response received -> " + text, BDArenaSettings.isEnabledArenaGateConsoleLog());
			return new JSONObject(text);
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
			}
		}
	}
}
