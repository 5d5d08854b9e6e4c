/*
 * Shared string constants for the library's version and name, ad formats, resource kinds, ad
 * placement slots and player states; the class has no logic or state.
 */
package com.peltevel.android.model;

public class OISconst {

    public static final String VERSION = "1.10.0";
    public static final String NAME = "OIS Android";

    /**
     * Ad format identifiers; as plain strings, any comparison depends on exact spelling.
     */
    public final static String AD_TYPE_DISPLAY = "display";
    public final static String AD_TYPE_MRAID = "mraid";
    public final static String AD_TYPE_VAST2 = "vast2";
    public final static String AD_TYPE_VPAID = "vpaid";

    public static final String RESOURCE_TYPE_IFRAME = "IFrameResource";
    public static final String RESOURCE_TYPE_HTML = "HTMLResource";
    public static final String RESOURCE_TYPE_STATIC = "StaticResource";

    /**
     * Placement slots: an overlay, or a break before, during or after content.
     */
    public final static String OVERLAY = "overlay";
    public final static String PREROLL = "preroll";
    public final static String MIDROLL = "midroll";
    public final static String POSTROLL = "postroll";

    /**
     * Player states; the two overlay states tell a maximized overlay from a minimized one.
     */
    public static final String STATE_LINEAR_PLAY = "linear_play";
    public static final String STATE_LINEAR_PAUSE = "linear_pause";
    public static final String STATE_IDLE = "idle";
    public static final String STATE_OVERLAY_MAX = "overlay_max";
    public static final String STATE_OVERLAY_MIN = "overlay_min";
}
