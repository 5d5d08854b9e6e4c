/*
 * Checks both directions of BDParams. getJSONObject turns puts into JSON, keeping strings,
 * booleans and ints, nesting a BDParams as an object and a list as an array, and leaving out null
 * values. decodeFromJSonObject Base64-decodes each value of a server object back into params.
 */
package com.calrolin.bdarenaconnector.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** Request params as JSON, and Base64 param objects from the servers. */
public class BDParamsTest {

	@Test
	public void getJSONObjectKeepsTypesNestsParamsAndListsAndDropsNulls() throws Exception {
		BDParams inner = new BDParams();
		inner.put("k", "v");
		BDParams params = new BDParams();
		params.put("name", "x");
		params.put("flag", Boolean.TRUE);
		params.put("n", 3);
		params.put("inner", inner);
		params.put("list", new ArrayList<String>(Arrays.asList("a", "b")));
		// A null value must not show up as a key in the JSON at all.
		params.put("image", null);

		JSONObject json = params.getJSONObject();
		assertEquals("x", json.getString("name"));
		assertEquals(true, json.getBoolean("flag"));
		assertEquals(3, json.getInt("n"));
		assertEquals("v", json.getJSONObject("inner").getString("k"));
		assertEquals("b", json.getJSONArray("list").getString(1));
		assertFalse(json.has("image"));
		// getAsString is checked against the JSON object's own text.
		assertEquals(json.toString(), params.getAsString());
	}

	@Test
	public void decodeFromJSonObjectDecodesEveryValueOrGivesNull() throws Exception {
		JSONObject json = new JSONObject().put("room_name", BDBase64.encodeBytes("Lobby".getBytes()))
				.put("number_of_players", BDBase64.encodeBytes("12".getBytes()) + "\n").put("room_param", "");
		BDParams params = BDParams.decodeFromJSonObject(json);
		assertEquals("Lobby", params.get("room_name"));
		assertEquals("12", params.get("number_of_players"));
		assertEquals("", params.get("room_param"));

		// put returns the same JSONObject, so room_param is replaced in place. A single value that
		// does not decode makes the whole result null, not a partial object.
		assertNull(BDParams.decodeFromJSonObject(json.put("room_param", "#?")));
	}
}
