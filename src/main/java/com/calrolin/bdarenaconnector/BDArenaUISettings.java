package com.calrolin.bdarenaconnector;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.calrolin.bdarenaconnector.core.BDArenaSettings;

/**
 * Keeps general UI settings of BDArena, public.
 */
public class BDArenaUISettings {

    /**
     * Fills in the colour and background defaults that depend on the host app's resources. It
     * assigns every field unconditionally, so a value set through a setter before this runs is
     * replaced.
     */
    protected static void init(final Context context) {
        // getIdentifier returns 0 when the app has no colour named "red_arena", so the ring,
        // button and base colour IDs would all be 0 in that case.
        AchievementsPercentageRingColor_Id = context.getResources().getIdentifier("red_arena","color", context.getPackageName());
        // Copies the resolved ID rather than linking the fields. A later call to
        // setAchievementsPercentageRingColorResource does not change the button colour.
        ButtonColorID = AchievementsPercentageRingColor_Id;
        // The base colour starts as the same ID as the ring and button colours. Each can be
        // changed on its own afterwards.
        BASE_COLOR_ID = AchievementsPercentageRingColor_Id;

        // Resolved by name in the host package. It is 0 if no colour named "avatar_image_border"
        // exists.
        AvatarImageBorderColorID = context.getResources().getIdentifier("avatar_image_border","color", context.getPackageName());
        // This is the only background given a default here. The ME, leaderboard and achievement
        // backgrounds start at -1 and are not touched by init.
        BACKGROUND_ID =  context.getResources().getIdentifier("bdarenaconnector_background_dark_gray","drawable", context.getPackageName());
    }

    /** Base color of BDArena User Interface */
    private static int BASE_COLOR_ID;
    /** Base color getter */
    public static int getBaseColorResource() { return BASE_COLOR_ID; }
    /** Base color of BDArena User Interface */
    public static void setBaseColorResource(final int baseColorResource) { BASE_COLOR_ID = baseColorResource; }

    /** Button color of BDArena User Interface */
    private static int ButtonColorID;
    /** Button color getter */
    public static int getButtonColorResource() { return ButtonColorID; }
    /** Button color of BDArena User Interface */
    public static void setButtonColorResource(final int buttonColorResource) { ButtonColorID = buttonColorResource; }

    /** Avatar image border color of BDArena User Interface */
    private static int AvatarImageBorderColorID;
    /** Avatar image border color getter */
    public static int getAvatarImageBorderColorResource() { return AvatarImageBorderColorID; }
    /** Avatar image border color of BDArena User Interface */
    public static void setAvatarImageBorderColorResource(final int avatarImageBorderColorResource) { AvatarImageBorderColorID = avatarImageBorderColorResource; }

    /** Resource to be used for Login and Logout buttons */
    private static int loginLogoutButtonResource = -1;
    /** Resource getter for Login and Logout buttons*/
    public static int getLoginLogoutButtonResource() { return loginLogoutButtonResource; }
    /** Set the resource to be used for Login and Logout buttons. It wont be used if the specified integer value is <b>-1</b>, which is the default value. */
    public static void setLoginLogoutButtonResource(final int eLoginLogoutButtonResource) { loginLogoutButtonResource = eLoginLogoutButtonResource; }

    /** Resource to be used for Edit and Register buttons */
    private static int editRegisterButtonResource = -1;
    /** Resource getter for Edit and Register buttons*/
    public static int getEditRegisterButtonResource() { return editRegisterButtonResource; }
    /** Set the resource to be used for Edit and Register buttons. It wont be used if the specified integer value is <b>-1</b>, which is the default value. */
    public static void setEditRegisterButtonResource(final int eEditRegisterButtonResource) { editRegisterButtonResource = eEditRegisterButtonResource; }

    /** Resource to be used for Confirm buttons */
    private static int dialogConfirmButtonResource = -1;
    /** Resource getter for Confirm buttons*/
    public static int getDialogConfirmButtonResource() { return dialogConfirmButtonResource; }
    /** Set the resource to be used for Confirm buttons. It wont be used if the specified integer value is <b>-1</b>, which is the default value. */
    public static void setDialogConfirmButtonResource(final int eDialogConfirmButtonResource) { dialogConfirmButtonResource = eDialogConfirmButtonResource; }

    /** Resource to be used for Cancel buttons */
    private static int dialogCancelButtonResource = -1;
    /** Resource getter for Cancel buttons*/
    public static int getDialogCancelButtonResource() { return dialogCancelButtonResource; }
    /** Set the resource to be used for Cancel buttons. It wont be used if the specified integer value is <b>-1</b>, which is the default value. */
    public static void setDialogCancelButtonResource(final int eDialogCancelButtonResource) { dialogCancelButtonResource = eDialogCancelButtonResource; }

    /** Resource to be used for Change Password button */
    private static int passwordEditChangeButtonResource = -1;
    /** Resource getter for Change Password button*/
    public static int getPasswordEditChangeButtonResource() { return passwordEditChangeButtonResource; }
    /** Set the resource to be used for Change Password button. It wont be used if the specified integer value is <b>-1</b>, which is the default value. */
    public static void setPasswordEditChangeButtonResource(final int ePasswordEditChangeButtonResource) { passwordEditChangeButtonResource = ePasswordEditChangeButtonResource; }

    /** Resource to be used for Change Age button */
    private static int ageButtonResource = -1;
    /** Resource getter for Change Age button*/
    public static int getAgeButtonResource() { return ageButtonResource; }
    /** Set the resource to be used for Change Age button. It wont be used if the specified integer value is <b>-1</b>, which is the default value. */
    public static void setAgeButtonResource(final int eAgeButtonResource) { ageButtonResource = eAgeButtonResource; }

    /** Resource to be used for Change Gender button */
    private static int genderButtonResource = -1;
    /** Resource getter for Change Gender button*/
    public static int getGenderButtonResource() { return genderButtonResource; }
    /** Set the resource to be used for Change Gender button. It wont be used if the specified integer value is <b>-1</b>, which is the default value. */
    public static void setGenderButtonResource(final int eGenderButtonResource) { genderButtonResource = eGenderButtonResource; }

    /** Button text color for BDArena */
    private static int UIButtonTextColor_Id = android.R.color.white;
    /** Button text color getter */
    public static int getButtonTextColorResource() { return UIButtonTextColor_Id; }
    /** Button text color setter */
    public static void setButtonTextColorResource(final int eUIButtonTextColorResource) { UIButtonTextColor_Id = eUIButtonTextColorResource; }

    /** Text color for BDArena */
    private static int UITextColor_Id = android.R.color.white;
    /** Text color getter */
    public static int getTextColorResource() { return UITextColor_Id; }
    /** Text color setter */
    public static void setTextColorResource(final int eUITextColorResource) { UITextColor_Id = eUITextColorResource; }

    /** Privacy Policy text color for BDArena */
    private static int UIPrivacyPolicyTextColor_Id = android.R.color.white;
    /** Privacy Policy text color getter */
    public static int getPrivacyPolicyTextColorResource() { return UIPrivacyPolicyTextColor_Id; }
    /** Privacy Policy text color setter */
    public static void setPrivacyPolicyTextColorResource(final int eUIPrivacyPolicyTextColorResource) { UIPrivacyPolicyTextColor_Id = eUIPrivacyPolicyTextColorResource; }

    /** TextFields text color for BDArena */
    private static int UITextFieldFontColor_Id = android.R.color.black;
    /** TextFields text color getter */
    public static int getTextFieldFontColorResource() { return UITextFieldFontColor_Id; }
    /** TextFields text color setter */
    public static void setTextFieldFontColorResource(final int eUITextFieldFontColorResource) { UITextFieldFontColor_Id = eUITextFieldFontColorResource; }

    /** TextFields border color for BDArena */
    private static int UITextFieldBorderColor_Id = android.R.color.black;
    /** TextFields border color getter */
    public static int getTextFieldBorderColorResource() { return UITextFieldBorderColor_Id; }
    /** TextFields border color setter */
    public static void setTextFieldBorderColorResource(final int eUIBorderColorResource) { UITextFieldBorderColor_Id = eUIBorderColorResource; }

    /** Color of achievements percentage ring */
    private static int AchievementsPercentageRingColor_Id;
    /** Color of achievements percentage ring getter */
    public static int getAchievementsPercentageRingColorResource() { return AchievementsPercentageRingColor_Id; }
    /** Color of achievements percentage ring setter */
    public static void setAchievementsPercentageRingColorResource(final int eAchievementsPercentageRingColor) { AchievementsPercentageRingColor_Id = eAchievementsPercentageRingColor; }

    /** Default typeface for UI */
    private static Typeface UIDefaultTypeface;
    /**
     * Returns null until setNormalTypeface is called, because nothing in this class assigns a
     * default.
     */
    public static Typeface getNormalTypeface() { return UIDefaultTypeface; }
    /**
     * Accepts null, which returns the getter to its unset state.
     */
    public static void setNormalTypeface(final Typeface eUIDefaultTypeface) { UIDefaultTypeface = eUIDefaultTypeface; }

    /** Bold typeface for UI */
    private static Typeface UIBoldTypeface;
    /**
     * Returns null until setBoldTypeface is called.
     */
    public static Typeface getBoldTypeface() { return UIBoldTypeface; }
    /**
     * Accepts null, which returns the getter to its unset state.
     */
    public static void setBoldTypeface(final Typeface eUIBoldTypeface) { UIBoldTypeface = eUIBoldTypeface; }

    /** Background resource */
    private static int BACKGROUND_ID;
    /**
     * Returns 0 before init runs and also when the default drawable name was not found.
     */
    public static int getBackgroundResource() { return BACKGROUND_ID; }
    public static void setBackgroundResource(final int eBackgroundID) { BACKGROUND_ID = eBackgroundID; }

    /** ME section Background resource */
    private static int ME_BACKGROUND_ID = -1;
    /**
     * Starts at -1, like the button resources, which marks it as not set. A separate Drawable can
     * also be set with setMeBackgroundDrawable.
     */
    public static int getMeBackgroundResource() { return ME_BACKGROUND_ID; }
    public static void setMeBackgroundResource(final int eBackgroundID) { ME_BACKGROUND_ID = eBackgroundID; }

    /** Leaderboards section Background resource */
    private static int LEADERBOARD_BACKGROUND_ID = -1;
    /**
     * Starts at -1 until a resource is set. This is independent of
     * LEADERBOARD_BACKGROUND_DRAWABLE.
     */
    public static int getLeaderboardsBackgroundResource() { return LEADERBOARD_BACKGROUND_ID; }
    public static void setLeaderboardsBackgroundResource(final int eBackgroundID) { LEADERBOARD_BACKGROUND_ID = eBackgroundID; }

    /** Achievement section Background resource */
    private static int ACHIEVEMENT_BACKGROUND_ID = -1;
    /**
     * Starts at -1 until a resource is set. This is independent of
     * ACHIEVEMENT_BACKGROUND_DRAWABLE.
     */
    public static int getAchievementsBackgroundResource() { return ACHIEVEMENT_BACKGROUND_ID; }
    public static void setAchievementsBackgroundResource(final int eBackgroundID) { ACHIEVEMENT_BACKGROUND_ID = eBackgroundID; }

    /** Me section background drawable */
    private static Drawable ME_BACKGROUND_DRAWABLE = null;
    /**
     * Null unless a drawable has been set.
     */
    public static Drawable getMeBackgroundDrawable() {
        return ME_BACKGROUND_DRAWABLE;
    }
    /**
     * The drawable is held in a static field, so it stays referenced until it is replaced or set
     * to null.
     */
    public static void setMeBackgroundDrawable(final Drawable eBackgroundDrawable) {
        ME_BACKGROUND_DRAWABLE = eBackgroundDrawable;
    }

    /** Achievement background drawable */
    private static Drawable ACHIEVEMENT_BACKGROUND_DRAWABLE = null;
    /**
     * Null unless a drawable has been set.
     */
    public static Drawable getAchievementBackgroundDrawable() {
        return ACHIEVEMENT_BACKGROUND_DRAWABLE;
    }
    /**
     * The drawable is held in a static field, so it stays referenced until it is replaced or set
     * to null.
     */
    public static void setAchievementBackgroundDrawable(final Drawable eBackgroundDrawable) {
        ACHIEVEMENT_BACKGROUND_DRAWABLE = eBackgroundDrawable;
    }

    /** Leaderboard background drawable */
    private static Drawable LEADERBOARD_BACKGROUND_DRAWABLE = null;
    /**
     * Null unless a drawable has been set.
     */
    public static Drawable getLeaderboardBackgroundDrawable() {
        return LEADERBOARD_BACKGROUND_DRAWABLE;
    }
    /**
     * The drawable is held in a static field, so it stays referenced until it is replaced or set
     * to null.
     */
    public static void setLeaderboardBackgroundDrawable(final Drawable eBackgroundDrawable) { LEADERBOARD_BACKGROUND_DRAWABLE = eBackgroundDrawable; }

    /** Show/Hide Me section in the Tab */
    private static boolean TAB_ME_VISIBLE = false;
    /**
     * All three section flags default to false, so a section is not shown unless it is turned on
     * with its setter.
     */
    public static boolean showsMeSection() { return TAB_ME_VISIBLE; }
    public static void setShowMeSection(final boolean eTAB_ME_VISIBLE) { TAB_ME_VISIBLE = eTAB_ME_VISIBLE; }

    /** Show/Hide Leaderboards section in the Tab */
    private static boolean TAB_LEADERBOARDS_VISIBLE = false;
    public static boolean showsLeaderboardsSection() { return TAB_LEADERBOARDS_VISIBLE; }
    public static void setShowLeaderboardsSection(final boolean eTAB_LEADERBOARDS_VISIBLE) { TAB_LEADERBOARDS_VISIBLE = eTAB_LEADERBOARDS_VISIBLE; }

    /** Show/Hide Achievements section in the Tab */
    private static boolean TAB_ACHIEVEMENTS_VISIBLE = false;
    public static boolean showsAchievementsSection() { return TAB_ACHIEVEMENTS_VISIBLE; }
    public static void setShowAchievementsSection(final boolean eTAB_ACHIEVEMENTS_VISIBLE) { TAB_ACHIEVEMENTS_VISIBLE = eTAB_ACHIEVEMENTS_VISIBLE; }

    /** The index of the TAB selected by default */
    private static int tabBarDefaultSelectedIndex = -1;
    /**
     * Defaults to -1. Nothing here checks the value against the number of visible sections.
     */
    public static int getTabBarDefaultSelectedIndex() {
        return tabBarDefaultSelectedIndex;
    }
    /**
     * Stores any int without a range check.
     */
    public static void setTabBarDefaultSelectedIndex(final int tabBarDefaultSelectedIndex) {
        BDArenaUISettings.tabBarDefaultSelectedIndex = tabBarDefaultSelectedIndex;
    }

    /** Whether the notification panel is shown; delegates to BDArenaSettings */
    public static boolean showsNotificationPanel() { return BDArenaSettings.showsNotificationPanel(); }
    /** Set whether the notification panel is shown; delegates to BDArenaSettings */
    public static void setShowNotificationPanel(final boolean showPanel) { BDArenaSettings.setShowNotificationPanel(showPanel); }


    /** whether the age of the player will show in me section. Default is true */
    private static boolean showLocalPlayerAgeInMeSection = true;
    /** whether the age of the player will show in me section */
    public static boolean showLocalPlayerAgeInMeSection() {
        // Defaults to true, unlike the section visibility flags.
        return showLocalPlayerAgeInMeSection;
    }
    /** Set whether the age of the player will show in me section or not */
    public static void setShowLocalPlayerAgeInMeSection(final boolean showLocalPlayerAgeInMeSection) {
        BDArenaUISettings.showLocalPlayerAgeInMeSection = showLocalPlayerAgeInMeSection;
    }

    /** whether the gender of the player will show in me section. Default is true */
    private static boolean showLocalPlayerGenderInMeSection = true;
    /** whether the gender of the player will show in me section */
    public static boolean showLocalPlayerGenderInMeSection() {
        // Defaults to true.
        return showLocalPlayerGenderInMeSection;
    }
    /** Set whether the gender of the player will show in me section or not */
    public static void setShowLocalPlayerGenderInMeSection(final boolean showLocalPlayerGenderInMeSection) {
        BDArenaUISettings.showLocalPlayerGenderInMeSection = showLocalPlayerGenderInMeSection;
    }

    /** string for leaderboard point */
    private static String leaderboardsStringForPoint = null;
    /** string for leaderboard point  */
    public static String getLeaderboardsStringForPoint() {
        // Null until set, since there is no default text.
        return leaderboardsStringForPoint;
    }
    /** set string for leaderboard point */
    public static void setLeaderboardsStringForPoint(final String leaderboardsStringForPoint) {
        // Stored as given, with null allowed.
        BDArenaUISettings.leaderboardsStringForPoint = leaderboardsStringForPoint;
    }

    /** string for leaderboard points */
    private static String leaderboardsStringForPoints = null;
    /**
     * string for leaderboard points
     */
    public static String getLeaderboardsStringForPoints() {
        // Null until set, since there is no default text.
        return leaderboardsStringForPoints;
    }
    /** set string for leaderboard points */
    public static void setLeaderboardsStringForPoints(final String leaderboardsStringForPoints) {
        // Stored as given, with null allowed.
        BDArenaUISettings.leaderboardsStringForPoints = leaderboardsStringForPoints;
    }

    /** Set default avatar image when no avatar given by user */
    private static int defaultAvatarImageResource = -1;
    /**
     * Default avatar image resource getter
     */
    public static int getDefaultAvatarImageResource() {
        // Defaults to -1, the same unset marker used by the button resources.
        return defaultAvatarImageResource;
    }
    /** set default avatar image resource */
    public static void setDefaultAvatarImageResource(final int defaultAvatarImage) {
        // Stores any int without a check.
        BDArenaUISettings.defaultAvatarImageResource = defaultAvatarImage;
    }
}
