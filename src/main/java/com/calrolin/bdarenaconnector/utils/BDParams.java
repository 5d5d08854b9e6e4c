package com.calrolin.bdarenaconnector.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class is a LinkedHashMap to get request params as JSON Object or as a String
 * 
 */
public class BDParams extends LinkedHashMap<String, Object> {
    
    private static final long serialVersionUID = 1L;

    /**
     * Get params as JSONObject
     * @return JSON object
     * @throws JSONException
     */
    @SuppressWarnings("unchecked")
    public JSONObject getJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        Collection<String> c = this.keySet();
        Iterator<String> itr = c.iterator();
        String key;
        Object value;
      
        while (itr.hasNext()) {
         key = itr.next();
         value =  this.get(key);

         // Nested BDParams become nested JSON objects and ArrayLists become JSON arrays. Every
         // other value is put in as it is.
         if (value instanceof String) {
             json.put(key, value);
         }
         else if (value instanceof Boolean) {
             json.put(key, value);
         }
         else if (value instanceof Integer) {
             json.put(key, value);
         }
         else if (value instanceof BDParams) {
             json.put(key, ((BDParams)value).getJSONObject());
         }
         else if (value instanceof ArrayList) {
             json.put(key, new JSONArray((ArrayList<Object>)value));
         }
         else {
             json.put(key, value);
         }
        }
        
        return json;
    }

    /**
     * Convert params to a JSON String
     * @return Params as a String, or null if conversion failed
     */
    public String getAsString() {
        // Callers must handle null, which is returned when a JSONException is thrown.
        String s = null;
        
        try {
            s = this.getJSONObject().toString();
        } catch (JSONException e) {
            
        }
        
        return s;
    }

    /**
     * Parse params from JSONObject
     * @param jsonObject Params in JSONObject
     * @return BDParams or null if parsing was unsuccessfull
     */
    public static BDParams decodeFromJSonObject(JSONObject jsonObject) {
        // Every value must be a Base64 string. One value that fails to read or decode makes the
        // whole result null. An empty object gives empty params, not null.
        Iterator<String> keys = jsonObject.keys();
        
        BDParams params = new BDParams();
        
        while (keys.hasNext()) {
            String key = keys.next();
            
            String objectString;
            
            try {
                objectString = new String(BDBase64.decode(jsonObject.getString(key)));
                
                params.put(key, objectString);
            } catch (IOException e) {
                params = null;
                break;
            } catch (JSONException e) {
                params = null;
                break;
            }
        }
        
        return params;
    }
}
