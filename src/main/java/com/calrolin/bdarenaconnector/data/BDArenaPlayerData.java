/*
 * Describes a player: identity (auid, nickname), device details, profile details, and chat role
 * and restriction values. saveData and loadData store and restore it in private SharedPreferences
 * and must use the same keys. initWith64 builds it from a server JSON object instead. Fields that
 * initWith64 leaves unset stay null, while loadData fills them with "" or "-", so readers such as
 * encodeProfileData and isMale meet both. encodeProfileData turns the profile into a single hashed
 * string.
 */
package com.calrolin.bdarenaconnector.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.calrolin.bdarenaconnector.utils.BDBase64;
import com.calrolin.bdarenaconnector.utils.BDUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BDArenaPlayerData {
    /**
     * Preferences file name used by both saveData and loadData.
     */
    public static final String PREFS_NAME = "PlayerDataFile";

    private int auid;
    private String device_name;
    private String device_system_name;
    private String device_system_version;
    private String device_model;

    private String email;
    private String gender;
    /**
     * 0 is treated as unset by getAge; any other value is subtracted from BDUtils.getYear().
     */
    private int dateOfBirth;
    private String avatar_image_original;
    private String avatar_image_thumb;
    private String nickname;
    private boolean registered;
    /**
     * Holds one of the ARENA_ADMINISTRATION_ROLE_ codes. The preferences and JSON paths default it
     * to UNDEFINED (-1), though a new instance starts at 0.
     */
    private int chatAdministrationRoleStatus;
    /**
     * Bit mask of ARENA_RESTRICTION_MASK_ flags, defaulted to UNDEFINED (-1) by the same paths.
     */
    private int chatRoomRestrictionMask;

    public int getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(int dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public BDArenaPlayerData() {

    }

    public int getAuid() {
        return auid;
    }

    public void setAuid(int auid) {
        this.auid = auid;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDeviceName(String device_name) {
        this.device_name = device_name;
    }

    public String getDeviceSystemName() {
        return device_system_name;
    }

    public void setDeviceSystemName(String device_system_name) {
        this.device_system_name = device_system_name;
    }

    public String getDeviceSystemVersion() {
        return device_system_version;
    }

    public void setDeviceSystemVersion(String device_system_version) {
        this.device_system_version = device_system_version;
    }

    public String getDeviceModel() {
        return device_model;
    }

    public void setDeviceModel(String device_model) {
        this.device_model = device_model;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatarImageOriginal() {
        return avatar_image_original;
    }

    public void setAvatarImageOriginal(String avatar_image_url) {
        this.avatar_image_original = avatar_image_url;
    }

    public String getAvatarImageThumb() {
        return avatar_image_thumb;
    }

    public void setAvatarImageThumb(String avatar_image_url) {
        this.avatar_image_thumb = avatar_image_url;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getChatAdministrationRoleStatus() {
        return chatAdministrationRoleStatus;
    }

    public void setChatAdministrationRoleStatus(int chatAdministrationRoleStatus) {
        this.chatAdministrationRoleStatus = chatAdministrationRoleStatus;
    }

    public int getChatRoomRestrictionMask() {
        return chatRoomRestrictionMask;
    }

    public void setChatRoomRestrictionMask(int chatRoomRestrictionMask) {
        this.chatRoomRestrictionMask = chatRoomRestrictionMask;
    }

    // SharedPreferences
    public static void saveData(Context context, BDArenaPlayerData playerData) {
        // Writes every field through one editor; commit() writes synchronously, and its boolean
        // result is ignored. The chat fields use the keys "chat_is_administrator" and
        // "chat_restriction_mask", which loadData reads back. A null playerData throws
        // NullPointerException.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("registered", playerData.registered);
        editor.putString("nickname", playerData.nickname);
        editor.putInt("auid", playerData.auid);
        editor.putString("device_name", playerData.device_name);
        editor.putString("device_system_name", playerData.device_system_name);
        editor.putString("device_system_version", playerData.device_system_version);
        editor.putString("device_model", playerData.device_model);
        editor.putString("email", playerData.email);
        editor.putString("avatar_image_original", playerData.avatar_image_original);
        editor.putString("avatar_image_thumb", playerData.avatar_image_thumb);
        editor.putString("gender", playerData.gender);
        editor.putInt("dateOfBirth", playerData.dateOfBirth);
        editor.putInt("chat_is_administrator", playerData.chatAdministrationRoleStatus);
        editor.putInt("chat_restriction_mask", playerData.chatRoomRestrictionMask);
        editor.commit();
    }

    /**
     * Rebuilds a player from the preferences file, with a default for each absent key, such as
     * "Android" for the system name, "-" for the device name and UNDEFINED for the chat values.
     */
    public static BDArenaPlayerData loadData(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        BDArenaPlayerData playerData = new BDArenaPlayerData();

        playerData.setAuid(settings.getInt("auid", -1));
        playerData.setNickname(settings.getString("nickname", ""));

        playerData.setDeviceName(settings.getString("device_name", "-"));
        playerData.setDeviceSystemName(settings.getString("device_system_name", "Android"));
        playerData.setDeviceSystemVersion(settings.getString("device_system_version", ""));
        playerData.setDeviceModel(settings.getString("device_model", ""));

        playerData.setRegistered(settings.getBoolean("registered", false));
        playerData.setEmail(settings.getString("email", ""));
        playerData.setAvatarImageOriginal(settings.getString("avatar_image_original", ""));
        playerData.setAvatarImageThumb(settings.getString("avatar_image_thumb", ""));
        playerData.setGender(settings.getString("gender", ""));
        playerData.setDateOfBirth(settings.getInt("dateOfBirth", 0));
        playerData.setChatAdministrationRoleStatus(settings.getInt("chat_is_administrator", BDArenaConstants.ARENA_ADMINISTRATION_ROLE_UNDEFINED));
        playerData.setChatRoomRestrictionMask(settings.getInt("chat_restriction_mask", BDArenaConstants.ARENA_RESTRICTION_MASK_UNDEFINED));

        // Return null if auid is unset or nickname is empty
        if (playerData.getAuid() == -1 || playerData.getNickname().length() == 0) {
            // Callers must treat null as meaning no saved player; any other saved fields are
            // discarded along with it.
            playerData = null;
        }

        return playerData;
    }

    /**
     * Builds a player from JSON whose text fields pass through BDBase64.decode. It returns null
     * when a required step fails: "nickname" or "auid" missing, or any decode failure. The three
     * device fields use optString, so missing keys there do not fail. "auid" is read as a string
     * and parsed, and a non-numeric value throws NumberFormatException, which is not caught.
     */
    public static BDArenaPlayerData initWith64(JSONObject jsonObject) {
        BDArenaPlayerData p = new BDArenaPlayerData();

        /* Required fields */
        try {
            p.setNickname(new String(BDBase64.decode(jsonObject.getString("nickname"))));
            p.setDeviceModel(new String(BDBase64.decode(jsonObject.optString("device_model", ""))));
            p.setDeviceSystemName(new String(BDBase64.decode(jsonObject.optString("device_system_name", ""))));
            p.setDeviceSystemVersion(new String(BDBase64.decode(jsonObject.optString("device_system_version", ""))));
            p.setAuid(Integer.valueOf(jsonObject.getString("auid")));
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }

        /* Optional fields */
        try {
            // A missing key and a failed decode both fall back to "-", the same default loadData
            // uses.
            p.setDeviceName(new String(BDBase64.decode(jsonObject.getString("device_name"))));
        } catch (JSONException e) {
            p.setDeviceName("-");
        } catch (IOException e) {
            p.setDeviceName("-");
        }

        try {
            // On failure, email keeps its current value, null for a new instance, because the
            // catches are empty.
            p.setEmail(new String(BDBase64.decode(jsonObject.getString("email"))));
        } catch (IOException e) {
        } catch (JSONException e) {
        }

        try {
            // A value parsing to 1 (such as "1" or "01") gives true and other numbers give false.
            // A missing or non-numeric value leaves the default false.
            p.setRegistered(Integer.valueOf(jsonObject.getString("registered")) == 1);
        } catch (NumberFormatException e) {
        } catch (JSONException e) {
        }

        try {
            p.setAvatarImageOriginal(new String(BDBase64.decode(jsonObject.getString("avatar_image_original"))));
        } catch (IOException e) {
        } catch (JSONException e) {
        }

        try {
            p.setAvatarImageThumb(new String(BDBase64.decode(jsonObject.getString("avatar_image_thumb"))));
        } catch (IOException e) {
        } catch (JSONException e) {
        }

        try {
            // Gender is stored as received, without decoding.
            p.setGender(jsonObject.getString("gender"));
        } catch (JSONException e) {
        }

        try {
            p.setDateOfBirth(jsonObject.getInt("date_of_birth"));
        } catch (JSONException e) {
        }

        try {
            p.setChatAdministrationRoleStatus(jsonObject.getInt("chat_is_administrator"));
        } catch (JSONException e) {
            // A missing or non-integer chat value falls back to UNDEFINED (-1), matching
            // loadData's default.
            p.setChatAdministrationRoleStatus(BDArenaConstants.ARENA_ADMINISTRATION_ROLE_UNDEFINED);
        }

        try {
            p.setChatRoomRestrictionMask(jsonObject.getInt("chat_restriction_mask"));
        } catch (JSONException e) {
            p.setChatRoomRestrictionMask(BDArenaConstants.ARENA_RESTRICTION_MASK_UNDEFINED);
        }

        return p;
    }

    /**
     * Example: with dateOfBirth 0 the result is -1; otherwise it is BDUtils.getYear() minus
     * dateOfBirth.
     */
    public int getAge() {
        // If date of birth is not set just return -1
        if (dateOfBirth == 0) {
            return -1;
        } else {
            return BDUtils.getYear() - dateOfBirth;
        }
    }

    /**
     * toUpperCase() below uses the device's default locale; the annotation only silences the lint
     * warning about that.
     */
    @SuppressLint("DefaultLocale")
    public String encodeProfileData() {
        // Joins the profile into "-" separated fields in a fixed order: auid, nickname, email,
        // gender, date of birth, age, YES/NO for registered, both avatars, model, system name and
        // system version. Each null adds an empty field, except nickname, which appends the text
        // null. The result is upper-cased and passed to BDUtils.md5. Example: auid 7, nickname
        // "ann", dateOfBirth 0, not registered, the rest null gives "7-ANN---0--1-NO-----". Since
        // age is included, a set date of birth also makes the output depend on BDUtils.getYear().
        StringBuffer profileData = new StringBuffer();

        profileData.append(auid + "-" + nickname);
        // Email
        if (email != null) {
            profileData.append("-" + email);
        } else {
            profileData.append("-");
        }
        // Gender
        if (gender != null) {
            profileData.append("-" + gender);
        } else {
            profileData.append("-");
        }
        // Date of birth
        profileData.append("-" + dateOfBirth);
        // Age
        profileData.append("-" + getAge());
        // Registered
        if (registered) {
            profileData.append("-YES");
        } else {
            profileData.append("-NO");
        }
        // Avatar original
        if (avatar_image_original != null) {
            profileData.append("-" + avatar_image_original);
        } else {
            profileData.append("-");
        }
        // Avatar thumb
        if (avatar_image_thumb != null) {
            profileData.append("-" + avatar_image_thumb);
        } else {
            profileData.append("-");
        }
        // Device model
        if (device_model != null) {
            profileData.append("-" + device_model);
        } else {
            profileData.append("-");
        }
        // System Name
        if (device_system_name != null) {
            profileData.append("-" + device_system_name);
        } else {
            profileData.append("-");
        }
        // System Version
        if (device_system_version != null) {
            profileData.append("-" + device_system_version);
        } else {
            profileData.append("-");
        }

        return BDUtils.md5(profileData.toString().toUpperCase());
    }

    /**
     * Compares case-sensitively against "M", so a gender starting with "m" gives false. A null
     * gender, which initWith64 leaves when the key is missing, throws NullPointerException.
     */
    public Boolean isMale() {
        if (gender.startsWith("M")) {
            return true;
        }

        return false;
    }
}
