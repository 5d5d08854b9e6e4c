/*
 * Sends achievement reports and achievement-list requests to the arena REST service on background
 * threads, and passes each outcome to the listener. reportAchievement and loadAchievements first
 * require an authenticated local player with a non-null access token. They then build an inner
 * parameter set, wrap it with a method name, and hand it to a Thread subclass that starts itself.
 * That thread posts the Base64-encoded JSON of the inner parameters and Base64-decodes the reply.
 * It parses the reply as JSON and chooses a success or failure callback from error_code. Those
 * callbacks run on the background thread, not on the caller's thread.
 */
package com.calrolin.bdarenaconnector.core;

import android.content.Context;

import com.calrolin.bdarenaconnector.data.BDArenaAchievementData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.utils.BDBase64;
import com.calrolin.bdarenaconnector.utils.BDHashing;
import com.calrolin.bdarenaconnector.utils.BDParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BDArenaAchievements {
	
	/**
	 * Receives every outcome, from both the calling thread (authentication failures) and the
	 * worker threads (everything else); the constructor's context argument is not stored.
	 */
	private BDArenaAchievementsListener listener;
	
	/**
	 * Each name is sent as the "method" entry and also forms the request path, so it must match a
	 * server script name.
	 */
	private static final String LOADACHIEVEMENTS = "load_achievements";
	private static final String REPORTACHIEVEMENT = "report_achievement";
	
	/**
	 * Read by the report thread when the reply arrives, not when the request is made, so changing
	 * it also affects reports already in flight.
	 */
	private boolean useNotificationPanel = true;
	
	protected BDArenaAchievements(Context context, BDArenaAchievementsListener listener) {
		
		this.listener = listener;
		
	}
	
	/**
	 * Returns at once; the result arrives later through the listener. Without authentication it
	 * fails synchronously with code 504 and calls only the failure overload that carries the
	 * achievement id.
	 */
	public void reportAchievement(int achievementId, float percentComplete) {
		
		BDArenaError error;
		
		if(BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated() && 
				 (BDArenaConnectorCore.getInstance().getAccessToken() != null) ) {
			
			BDParams innerparams = new BDParams();
			innerparams.put("auid", BDArenaConnectorCore.getInstance().getLocalPlayerData().getAuid());
			innerparams.put("accessToken", BDArenaConnectorCore.getInstance().getAccessToken());
			innerparams.put("appKey", BDArenaConnectorCore.getInstance().getAppKey());
			innerparams.put("achievementId", achievementId);
			innerparams.put("percentComplete", percentComplete);
			innerparams.put("language", Locale.getDefault().getLanguage());
			
			String environment;
			if(BDArenaSettings.isRunInSandbox())
				environment = "sandbox";
			else
				environment = "live";
			// Sandbox mode sends "sandbox", otherwise "live".
			innerparams.put("environment", environment);

			// The hash is computed from innerparams as filled up to this point, so it is put last;
			// any field added after this line is not seen by the hash call.
			innerparams.put("hash", BDHashing.hashForReportAchievement(innerparams));
			
			BDParams params = new BDParams();
			params.put("method", REPORTACHIEVEMENT);
			// Only this inner set becomes the request body; "method" is used just to build the
			// URL.
			params.put("params", innerparams);
			
			// The constructor starts the thread, and no reference to it is kept, so a request
			// cannot be cancelled from here.
			new PerformReportAchievementInBackground(params, achievementId);
			
		} else {
			
			error = new BDArenaError("ArenaErrorDomain", 504);
			error.addParam("description", "Authentication required");
			listener.arenaAchievementsReportAchievementDidFailWithError(error, achievementId);
			
		}
		
	}
	
	/**
	 * Same authentication gate as reportAchievement, but the request carries no environment or
	 * hash fields, and failures go only to the single-argument callback.
	 */
	public void loadAchievements() {
	
		BDArenaError error;
		
		if(BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated() && 
				 (BDArenaConnectorCore.getInstance().getAccessToken() != null) ) {
			
			BDParams innerparams = new BDParams();
			innerparams.put("auid", BDArenaConnectorCore.getInstance().getLocalPlayerData().getAuid());
			innerparams.put("accessToken", BDArenaConnectorCore.getInstance().getAccessToken());
			innerparams.put("appKey", BDArenaConnectorCore.getInstance().getAppKey());
			innerparams.put("language", Locale.getDefault().getLanguage());
			
			BDParams params = new BDParams();
			params.put("method", LOADACHIEVEMENTS);
			params.put("params", innerparams);
			
			new PerformLoadAchievementInBackground(params);
		} else {
			
			error = new BDArenaError("ArenaErrorDomain", 504);
			error.addParam("description", "Authentication required");
			listener.arenaAchievementsLoadAchievementsDidFailWithError(error);
			
		}
		
	}
	
	private class PerformReportAchievementInBackground extends Thread {
		
		private BDParams params;
		private int achievementID;

		public PerformReportAchievementInBackground(BDParams params, int achievementID) {
			
			this.params = params;
			this.achievementID = achievementID;
			// Starting inside the constructor means that creating the object is what sends the
			// request.
			start();
			
		}
		
		public void run() {
			
			BDArenaError error;
			String error_description;
			
			try {
				
				StringEntity entity = createEntity( (BDParams)params.get("params") );
				
				DefaultHttpClient client = new DefaultHttpClient();
				
				// The URL is the API base followed by the method name and ".php", e.g. base +
				// "report_achievement.php".
				HttpPost httpPost = new HttpPost(BDArenaSettings.getArenaRestApiURL() + params.get("method") + ".php");
				httpPost.setEntity(entity);                
				HttpResponse resp = client.execute(httpPost);
				HttpEntity entityres = resp.getEntity();
				
				// A reply with no body is reported as code 500 "Internal Error".
				if(entityres != null) {
					InputStream instream = entityres.getContent();
					
					String result = stream2String(instream);
					// The decoded bytes become a String in the platform default charset.
					String decodedResult = new String(BDBase64.decode(result));
					
					try {
						
						// Text that is not a JSON object falls to the outer catch and is reported
						// as 500 "JSONException".
						JSONObject obj = new JSONObject(decodedResult);
						
						try {
							// A missing or non-numeric error_code throws here and is reported by
							// the inner catch as 500 "Internal Error", not as a server error.
							int error_code = obj.getInt("error_code");
							if (error_code != 0) {
								try {
									error_description = obj.getString("error_description");
								} catch (JSONException e) {
									error_description = "Undefined Error";
								}
								if(error_description == null)
									error_description = "Undefined Error";
								error = new BDArenaError("ArenaErrorDomain", error_code);
								error.addParam("description", error_description);
								// Every failure on this thread calls both overloads, so a listener
								// sees two failure calls for one report.
								listener.arenaAchievementsReportAchievementDidFailWithError(error);
								listener.arenaAchievementsReportAchievementDidFailWithError(error, achievementID);
							} else {
								
								BDArenaAchievementData node;
								// A success reply without an "achievement" object also ends in the
								// inner catch as 500 "Internal Error".
								node = BDArenaAchievementData.initWithParams(obj.getJSONObject("achievement"));
								
								if(useNotificationPanel) {
									// Only an exact 100 triggers the notification; a reply with 99
									// completes silently.
									if(node.getPercentComplete() == 100)
										BDArenaConnectorCore.getInstance().showNotificationForAchievements(node.getAchievementTitle());
								}
								
								listener.arenaAchievementsReportAchievementSuccessfullyCompletedWithData(node);
							}
						} catch (JSONException e) {
							error = new BDArenaError("ArenaErrorDomain", 500);
							error.addParam("description", "Internal Error");
							listener.arenaAchievementsReportAchievementDidFailWithError(error);
							listener.arenaAchievementsReportAchievementDidFailWithError(error, achievementID);
						}
						
					} catch (JSONException e) {
						error = new BDArenaError("ArenaErrorDomain", 500);
						error.addParam("description", "JSONException");
						listener.arenaAchievementsReportAchievementDidFailWithError(error);
						listener.arenaAchievementsReportAchievementDidFailWithError(error, achievementID);
					}
				} else {
					error = new BDArenaError("ArenaErrorDomain", 500);
					error.addParam("description", "Internal Error");
					listener.arenaAchievementsReportAchievementDidFailWithError(error);
					listener.arenaAchievementsReportAchievementDidFailWithError(error, achievementID);
				}
				
			} catch (UnsupportedEncodingException e) {
				error = new BDArenaError("UnsupportedEncodingException", -1);
				error.addParam("description", e.getMessage());
				listener.arenaAchievementsReportAchievementDidFailWithError(error);
				listener.arenaAchievementsReportAchievementDidFailWithError(error, achievementID);
			} catch (ClientProtocolException e) {
				error = new BDArenaError("ClientProtocolException", -1);
				error.addParam("description", e.getMessage());
				listener.arenaAchievementsReportAchievementDidFailWithError(error);
				listener.arenaAchievementsReportAchievementDidFailWithError(error, achievementID);
			} catch (IOException e) {
				error = new BDArenaError("IOException", -1);
				error.addParam("description", e.getMessage());
				listener.arenaAchievementsReportAchievementDidFailWithError(error);
				listener.arenaAchievementsReportAchievementDidFailWithError(error, achievementID);
			} catch (JSONException e) {
				error = new BDArenaError("JSONException", -1);
				error.addParam("description", e.getMessage());
				listener.arenaAchievementsReportAchievementDidFailWithError(error);
				listener.arenaAchievementsReportAchievementDidFailWithError(error, achievementID);
			}
			
		}
		
	}
	
	private class PerformLoadAchievementInBackground extends Thread {
		
		private BDParams params;

		/**
		 * Like the report thread, this starts in its constructor and reports only through the
		 * single-argument load-failure callback.
		 */
		public PerformLoadAchievementInBackground(BDParams params) {
			
			this.params = params;
			start();
			
		}
		
		public void run() {
			
			BDArenaError error;
			String error_description;
			
			try {
				
				StringEntity entity = createEntity( (BDParams)params.get("params") );
				
				DefaultHttpClient client = new DefaultHttpClient();
				
				HttpPost httpPost = new HttpPost(BDArenaSettings.getArenaRestApiURL() + params.get("method") + ".php");
				httpPost.setEntity(entity);                
				HttpResponse resp = client.execute(httpPost);
				HttpEntity entityres = resp.getEntity();
				
				if(entityres != null) {
					InputStream instream = entityres.getContent();
					
					String result = stream2String(instream);
					String decodedResult = new String(BDBase64.decode(result));
					
					try {
						
						JSONObject obj = new JSONObject(decodedResult);
						
						try {
							int error_code = obj.getInt("error_code");
							if (error_code != 0) {
								try {
									error_description = obj.getString("error_description");
								} catch (JSONException e) {
									error_description = "Undefined Error";
								}
								if(error_description == null)
									error_description = "Undefined Error";
								error = new BDArenaError("ArenaErrorDomain", error_code);
								error.addParam("description", error_description);
								listener.arenaAchievementsLoadAchievementsDidFailWithError(error);
							} else {
								
								// A success reply without an "achievements" array is reported as
								// 500 "Internal Error".
								JSONArray achievement_objs = obj.getJSONArray("achievements");
								BDArenaAchievementData node;
								
								List<BDArenaAchievementData> achievementsArray = new ArrayList<BDArenaAchievementData>();
								
								// If any element fails to parse, the whole load fails and no
								// partial list is delivered; an empty array succeeds with an empty
								// list.
								for(int i=0; i<achievement_objs.length(); i++) {
									
									node = BDArenaAchievementData.initWithParams(achievement_objs.getJSONObject(i));
									achievementsArray.add(node);
									
								}
								
								// A new list is built for each reply, so the listener may keep it.
								listener.arenaAchievementsLoadAchievementsSuccessfullyCompletedWithData(achievementsArray);
							}
						} catch (JSONException e) {
							error = new BDArenaError("ArenaErrorDomain", 500);
							error.addParam("description", "Internal Error");
							listener.arenaAchievementsLoadAchievementsDidFailWithError(error);
						}
						
					} catch (JSONException e) {
						error = new BDArenaError("ArenaErrorDomain", 500);
						error.addParam("description", "JSONException");
						listener.arenaAchievementsLoadAchievementsDidFailWithError(error);
					}
				} else {
					error = new BDArenaError("ArenaErrorDomain", 500);
					error.addParam("description", "Internal Error");
					listener.arenaAchievementsLoadAchievementsDidFailWithError(error);
				}
				
			} catch (UnsupportedEncodingException e) {
				error = new BDArenaError("UnsupportedEncodingException", -1);
				error.addParam("description", e.getMessage());
				listener.arenaAchievementsLoadAchievementsDidFailWithError(error);
			} catch (ClientProtocolException e) {
				error = new BDArenaError("ClientProtocolException", -1);
				error.addParam("description", e.getMessage());
				listener.arenaAchievementsLoadAchievementsDidFailWithError(error);
			} catch (IOException e) {
				error = new BDArenaError("IOException", -1);
				error.addParam("description", e.getMessage());
				listener.arenaAchievementsLoadAchievementsDidFailWithError(error);
			} catch (JSONException e) {
				error = new BDArenaError("JSONException", -1);
				error.addParam("description", e.getMessage());
				listener.arenaAchievementsLoadAchievementsDidFailWithError(error);
			}
			
		}
		
	}
	
	public boolean isUseNotificationPanel() {
		return useNotificationPanel;
	}

	/**
	 * Applies to later replies, including those for reports already sent.
	 */
	public void setUseNotificationPanel(boolean useNotificationPanel) {
		this.useNotificationPanel = useNotificationPanel;
	}
	
	private StringEntity createEntity(BDParams params) throws JSONException, UnsupportedEncodingException {
		
		JSONObject obj = params.getJSONObject();
		// The JSON text is turned into bytes with the platform default charset and then
		// Base64-encoded, so the body is ASCII and the entity's default charset leaves it
		// unchanged.
		return new StringEntity( BDBase64.encodeBytes( obj.toString().getBytes() ) );
		
	}
	
	/**
	 * Reads the whole stream, adding "\n" after every line, including the last. The stream is
	 * always closed. A read that fails partway throws, so no partial reply is decoded.
	 */
	private String stream2String(InputStream instream) throws IOException {
		
		// Decoded with the platform default charset, which is enough because the reply is expected
		// as Base64 text.
		BufferedReader in = new BufferedReader(new InputStreamReader(instream));
        
        StringBuilder sb = new StringBuilder();
         
        String line;
        try {
			
            while ((line = in.readLine()) != null) {
                sb.append(line + "\n");
            }
            
        } catch (IOException e) {
        	
            e.printStackTrace();
            throw e;
            
        } finally {
        	
            try {
				
                instream.close();
                
            } catch (IOException e) {
            	
                e.printStackTrace();
                
            }
            
        }
        
        return sb.toString();
		
	}

}
