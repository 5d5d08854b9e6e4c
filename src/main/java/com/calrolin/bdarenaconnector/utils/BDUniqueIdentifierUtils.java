package com.calrolin.bdarenaconnector.utils;

import android.os.AsyncTask;
import android.os.Environment;

import com.calrolin.bdarenaconnector.core.BDArenaSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Class provides methods for generating, saving/reading unique device identifier(UDID) to/from external storage
 * 
 */
public class BDUniqueIdentifierUtils {
	/** Path on external storage for unique device identifier(UDID) */
	private final static String EXTERNAL_STORAGE_PATH = "/BDArenaConnector/.arena_udid";
	/** UDID prefix string */
	private final static String EXTERNAL_FILE_PREFIX = "arenadaemon|";
	/** UDID encryption key */
	private final static String EXTERNAL_FILE_KEY = "bdarenaconnector";
	
	private static BDUniqueIdentifierUtils instance;
	
	/** Callback for generating UDID asynchronously */
	public interface UDIDGeneratorCallback {
		void onUDIDReceived(String udid);
		void onError();
	}
	
	/**
	 * Get singleton instance of BDUniqueIdentifierUtils
	 * @return Singleton instance of BDUniqueIdentifierUtils
	 */
	public static BDUniqueIdentifierUtils getInstance() {
		if (instance == null) {
			instance = new BDUniqueIdentifierUtils();
		}
		
		return instance;
	}
	
	private BDUniqueIdentifierUtils(){
		
	}
	
	/**
	 * Get already saved UDID from external storage
	 * @return Saved UDID. Null if UDID was not found
	 */
	public String getSavedUDID() {
		// Returns null when storage is unreadable, the file is absent, or any read or decrypt step
		// fails; errors are not reported.
		String result = null;
		
		if (isExternalStorageReadable()) {
			
			// Reads from shared external storage, not the app's private directory; the same path
			// is used by saveUDIDOnDevice.
			File file = new File(Environment.getExternalStorageDirectory() + EXTERNAL_STORAGE_PATH);

			if (file.exists()) {
				try { 
					FileInputStream fis;
					fis = new FileInputStream(file);

					InputStreamReader isr = new InputStreamReader(fis); 
					BufferedReader bufferedReader = new BufferedReader(isr); 
					StringBuilder sb = new StringBuilder();
					String line; 
					// readLine drops line breaks, so the Base64 text is rejoined into one string
					// before decoding.
					while ((line = bufferedReader.readLine()) != null) { 
						sb.append(line);
					} 
					
					bufferedReader.close();
					
					result = decryptUDID(sb.toString());
				} catch (Exception e) {
					
				} 
			}
		}
		
		return result;
	}
	
	/**
	 * Get UDID asynchronously
	 * @param callback Callback to pass UDID info
	 */
	public void getBDUniqueIdentifier(UDIDGeneratorCallback callback) {
		// Each call starts a new task, because an AsyncTask can run only once. The callback is
		// called on the main thread.
		UDIDGenerator generator = new UDIDGenerator(callback);
		
		generator.execute();
	}
	
	/**
	 * Checks if external storage is available for read and write
	 * @return If we can write
	 */
	public boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}

	/**
	 * Checks if external storage is available to at least read
	 * @return If we can read
	 */
	public boolean isExternalStorageReadable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	private String encryptUDID(String value) throws Exception {
		// The prefix is added before encrypting so that decryptUDID can reject any content that
		// decrypts without it.
		value = EXTERNAL_FILE_PREFIX + value;
		
		// DESKeySpec uses only the first 8 bytes of the key. Both methods must build the key and
		// the "DES" transformation the same way, or stored files stop decrypting.
		DESKeySpec keySpec = new DESKeySpec(EXTERNAL_FILE_KEY.getBytes("UTF8"));
	    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	    SecretKey key = keyFactory.generateSecret(keySpec);

	    byte[] cleartext = value.getBytes("UTF8");      

	    Cipher cipher = Cipher.getInstance("DES"); 
	    cipher.init(Cipher.ENCRYPT_MODE, key);

	    return BDBase64.encodeBytes(cipher.doFinal(cleartext));
	}
	
	private String decryptUDID(String value) throws Exception {
		DESKeySpec keySpec = new DESKeySpec(EXTERNAL_FILE_KEY.getBytes("UTF8"));
	    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	    SecretKey key = keyFactory.generateSecret(keySpec);

	    byte[] encryptedBytes = BDBase64.decode(value);

	    Cipher cipher = Cipher.getInstance("DES");

	    cipher.init(Cipher.DECRYPT_MODE, key);
	    byte[] plainTextBytes = cipher.doFinal(encryptedBytes);
	    
	    String result = new String(plainTextBytes);

	    // Text without the prefix gives null, the same as a missing file.
	    return result.startsWith(EXTERNAL_FILE_PREFIX) ? result.substring(EXTERNAL_FILE_PREFIX.length()) : null;
	}

	/** Gets a UDID from the server in the background; the callback gets the outcome on the main thread. */
	private class UDIDGenerator extends AsyncTask<Object, Void, String> {
		
		private UDIDGeneratorCallback callback;
		
		protected UDIDGenerator (UDIDGeneratorCallback callback) {
			this.callback = callback;
		}

		@Override
		protected String doInBackground(Object... params) {

				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost (BDArenaSettings.getArenaRestApiURL()+"generate_udid.php");
					
					HttpResponse response = client.execute(httpPost);
					HttpEntity entityres = response.getEntity();
					InputStream instream  = entityres.getContent();
					String result = this.stream2String(instream);
					
					JSONObject obj = new JSONObject(result);
					
					// A non-success result, a missing key or any network or parse error ends in
					// null, and so in onError.
					if (obj.getString("result").equalsIgnoreCase("success")) {
						String udid = obj.getString("udid");
						
						// The save runs on the background thread before the udid is returned. A
						// failed save still returns the udid.
						saveUDIDOnDevice(udid);

						return udid;
					}
				}
				catch (Exception e) {
				}
				
				
			return null;
		}

		@Override
		protected void onPostExecute(String udid) {
			if (udid != null) {
				callback.onUDIDReceived(udid);
			}
			else {
				callback.onError();
			}
		}
		
		private String stream2String(InputStream instream) throws IOException {
			BufferedReader reader= new BufferedReader(new InputStreamReader(instream));
	        StringBuilder sb = new StringBuilder();

	        try {
	            String line = null;
	            while ((line = reader.readLine()) != null) {
	                sb.append(line + "\n");
	            }
	        } catch (IOException e) {
	        	throw e;
	        } finally {
	            try {
	                instream.close();
	            } catch (IOException e) {
	            	// nothing read is lost
	            }
	        }

	     return sb.toString();
		}
		
		/** Keeps the UDID for later starts; one that can't be kept is still used by this start. */
		private void saveUDIDOnDevice(String udid) {
			if (!isExternalStorageWritable()) {
				return;
			}
			
			File file = new File(Environment.getExternalStorageDirectory() + EXTERNAL_STORAGE_PATH);
			
			try {
				// mkdirs on the file's own path also creates the parent folders. The delete then
				// removes the empty folder just made at the file's name, or an old UDID file,
				// before the file is created fresh.
				file.mkdirs();
			    
			    if (file.exists()) {
			    	file.delete();
			    }
			    
		    	file.createNewFile();

				// Writes only if createNewFile actually made the file. Any write or encrypt
				// failure leaves nothing reported.
				if (file.exists()) {
					FileOutputStream fOut = new FileOutputStream(file);
					OutputStreamWriter osw = new OutputStreamWriter(fOut); 
					osw.write(encryptUDID(udid));

					osw.flush();
					osw.close();
				}
			   
			 } catch (Exception e) {
			 }
		}
	}
}
