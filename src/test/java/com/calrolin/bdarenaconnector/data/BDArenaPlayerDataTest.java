/*
 * Checks BDArenaPlayerData.initWith64, which builds a player from a JSONObject whose text fields
 * are Base64 encoded, and the saveData and loadData pair that persists one player in the app
 * context. player() builds a fresh valid object on each call, so every test alters its own copy
 * with put or remove.
 */
package com.calrolin.bdarenaconnector.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calrolin.bdarenaconnector.utils.BDBase64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player object as the Arena servers send it, and the copy kept for offline use. */
@RunWith(RobolectricTestRunner.class)
public class BDArenaPlayerDataTest {

	/**
	 * Uses the platform default charset, which is enough for the ASCII values used here.
	 */
	private static String b64(String s) {
		return BDBase64.encodeBytes(s.getBytes());
	}

	private static JSONObject player() throws Exception {
		String nick = b64("Giulia");
		// The encoded nickname is split by "\r\n" after three characters, so decoding it back to
		// the plain name shows line breaks inside the Base64 text are accepted; auid and
		// registered are given as strings.
		return new JSONObject().put("nickname", nick.substring(0, 3) + "\r\n" + nick.substring(3)).put("auid", "42")
				.put("device_model", b64("Pixel")).put("device_system_name", b64("Android"))
				.put("device_system_version", "").put("email", b64("g@example.org")).put("registered", "1")
				.put("avatar_image_thumb", b64("http://img/t.png")).put("gender", "F").put("date_of_birth", 1990)
				.put("chat_is_administrator", 1);
	}

	@Test
	public void initWith64DecodesTheWireFieldsAndDefaultsTheOptionalOnes() throws Exception {
		BDArenaPlayerData p = BDArenaPlayerData.initWith64(player());
		assertEquals("Giulia", p.getNickname());
		assertEquals(42, p.getAuid());
		assertEquals("Pixel", p.getDeviceModel());
		// An empty device_system_version stays empty, while an absent device name becomes "-" and
		// an absent chat room restriction mask becomes -1.
		assertEquals("", p.getDeviceSystemVersion());
		assertEquals("-", p.getDevice_name());
		assertEquals("g@example.org", p.getEmail());
		assertEquals("http://img/t.png", p.getAvatarImageThumb());
		assertTrue(p.isRegistered());
		assertFalse(p.isMale());
		assertEquals(1990, p.getDateOfBirth());
		assertEquals(1, p.getChatAdministrationRoleStatus());
		assertEquals(-1, p.getChatRoomRestrictionMask());

		// A numeric auid is read as well as the string form.
		assertEquals(7, BDArenaPlayerData.initWith64(player().put("auid", 7)).getAuid());
		assertFalse(BDArenaPlayerData.initWith64(player().put("registered", "0")).isRegistered());
	}

	@Test
	public void initWith64GivesNullWithoutNicknameOrAuidOrOnBadBase64() throws Exception {
		JSONObject noNick = player();
		noNick.remove("nickname");
		JSONObject noAuid = player();
		noAuid.remove("auid");
		assertNull(BDArenaPlayerData.initWith64(noNick));
		assertNull(BDArenaPlayerData.initWith64(noAuid));
		// A nickname that is not valid Base64 yields null rather than an exception.
		assertNull(BDArenaPlayerData.initWith64(player().put("nickname", "not base64!")));
	}

	@Test
	public void savedPlayerLoadsBackWithTheSameProfileHash() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Nothing has been saved yet in this test's application, so loading gives null.
		assertNull(BDArenaPlayerData.loadData(context));

		BDArenaPlayerData p = BDArenaPlayerData.initWith64(player());
		BDArenaPlayerData.saveData(context, p);
		BDArenaPlayerData loaded = BDArenaPlayerData.loadData(context);
		assertEquals("Giulia", loaded.getNickname());
		assertEquals(p.encodeProfileData(), loaded.encodeProfileData());
		// The profile hash is 32 lowercase hex digits and is the same for the saved and the loaded
		// copy.
		assertTrue(p.encodeProfileData().matches("[0-9a-f]{32}"));

		loaded.setNickname("Marta");
		// The hash covers the nickname: changing only the nickname changes it.
		assertNotEquals(p.encodeProfileData(), loaded.encodeProfileData());

		loaded.setNickname("");
		BDArenaPlayerData.saveData(context, loaded);
		// A saved player with an empty nickname does not load back; loadData returns null.
		assertNull(BDArenaPlayerData.loadData(context));
	}
}
