package com.peltevel.android.model;

/**
 * Wraps content that is not a VAST document (a display ad in HTML) as a VAST 2 InLine ad with one
 * NonLinear HTMLResource, so OISvast2 can parse it like any other ad.
 */
public class OISvast2wrapper {

	/**
	 * content must not be null. Example: "a]]>b" becomes "a]]]]><![CDATA[>b", which a parser reads
	 * back as "a]]>b". width and height go into the attributes as given.
	 */
	public static String toVAST2(String content, int width, int height) {
		// "]]>" would end the CDATA section early, so it is split across two sections.
		String cdata = content.replace("]]>", "]]]]><![CDATA[>");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<VAST version=\"2.0\"><Ad id=\"display\"><InLine>"
				+ "<AdSystem>OIS</AdSystem><AdTitle>display</AdTitle>"
				+ "<Creatives><Creative><NonLinearAds>"
				+ "<NonLinear width=\"" + width + "\" height=\"" + height + "\">"
				+ "<HTMLResource><![CDATA[" + cdata + "]]></HTMLResource>"
				+ "</NonLinear></NonLinearAds></Creative></Creatives>"
				+ "</InLine></Ad></VAST>";
	}
}
