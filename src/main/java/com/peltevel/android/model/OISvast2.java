/*
 * Turns a VAST 2 XML ad response into flat fields that callers read through getters, and follows
 * wrapper chains by fetching the next document and parsing it into the same object.
 * parseFromString builds a DOM with external entities disabled where the parser supports it. When
 * building or parsing throws, it rewraps the input once as VAST through OISvast2wrapper.toVAST2
 * and marks it a display ad. parseDocument walks fixed XPath paths in order: error and impression
 * URLs, wrapper click tracking, slot type detection or the forced type, media or resource choice,
 * tracking events, the linear-menu icon extension and a click-through extension. Tracker URLs from
 * every wrapper level accumulate in one map keyed by event name, and callTracker requests them
 * over HTTP. The parser listener hears completion or error only from the parse that starts no
 * further wrapper fetch.
 */
package com.peltevel.android.model;

import com.peltevel.android.OIS;
import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.utils.OISlog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OISvast2 {
	
	/**
	 * Callbacks for the end of a whole parse chain: onParseComplete when no errors were flagged,
	 * onParseError when errors were flagged or when a fetch or parse failed.
	 */
	public interface ParserListener {
        void onParseComplete();
        void onParseError();
    }

	/**
	 * One icon of the SCLinearMenuExtension menu. The string fields start empty so readers can
	 * test their length instead of null, while width and height stay 0 when their attributes are
	 * missing.
	 */
	public class SClinearIcon {
		public int width;
		public int height;
		public String xPos;
		public String yPos;
		public String click;
		public String clickBack;
		public String clickTrack;
		public String resource;
		public String hiResource;
		public String resourceType;
		public String socialNetwork;
		public String socialMessage;
		public String socialURL;
		public String socialImage;
		
		public SClinearIcon(){
			xPos = "";
			yPos = "";
			click = "";
			clickBack = "";
			clickTrack = "";
			resource = "";
			hiResource = "";
			resourceType = "";
			socialNetwork = "";
			socialMessage = "";
			socialURL = "";
			socialImage = "";
		}
	}

	/**
	 * Scratch result that every XPath query overwrites; document holds the last parsed DOM and is
	 * replaced on each wrapper hop.
	 */
	private NodeList nodes;
	private Document document;
	private ParserListener parserListener;
	private OIS.TrackingListener trackingListener;
	private OISconfig config;

	/**
	 * Wrapper hops still allowed; each followed VASTAdTagURI takes one, and at 0 the error tracker
	 * fires instead of a fetch.
	 */
	private int maxWrapper = 10;
	/**
	 * Set once the "error" event has fired; after that callTracker fires nothing for any event.
	 */
	private boolean error = false;
	private String wrapper = "";
	private String media = "";
	private String click = "";
	private int duration = 0;
	private String resource = "";
	/**
	 * Event name to URL list. Lists are created on demand and only appended to, so URLs from every
	 * wrapper level pile up under the same key.
	 */
	private Map<String, ArrayList<String>> tracker = new HashMap<>();
	/**
	 * Either "Wrapper" or "InLine"; adSlotType is "Linear", "NonLinearAds" or the forced value,
	 * and both feed getPath.
	 */
	private String xmlType = "";
	private String adSlotType = "";
	private String resourceType = "";
	private int resourceWidth;
	private int resourceHeight;
	private int mediaWidth;
	private int mediaHeight;
	private String creativeType = "";
	private String mediaType = "";

	private boolean mediaScalable = true;
	private String apiFramework = "";
	private boolean mediaMaintainAspectRatio = true;
	/**
	 * Holds the whole XML when an InLine ad has both a Linear and a NonLinearAds creative; stays
	 * empty otherwise.
	 */
	private String reminder = "";
	private String xmlContent = "";
	private String forceType = "";
	/**
	 * True once the input has been rewrapped as VAST; it also blocks a second rewrap for the life
	 * of this object.
	 */
	private boolean displayAd = false;

	/**
	 * Decides whether the listener gets onParseError instead of onParseComplete at the end of
	 * parseDocument.
	 */
	private boolean hasErrors = false;
	private String adType = "";

	private ArrayList<SClinearIcon> linearMenu = new ArrayList<>();
	/**
	 * Defaults that stay when the menu extension omits an attribute; the two fade times are in
	 * milliseconds.
	 */
	private String linearMenuPosition = "overlay";
	private long linearMenuFadeOutAfter = 3000;
	private long linearMenuFadeOutDuration = 500;
	private int linearMenuMaxHeightPercent = 20;
	/**
	 * Parsing never sets this; only setLinearMenuHeight changes it.
	 */
	private int linearMenuHeight = 0;
	private String clickExtension = "";

	/**
	 * Default locale, used to lowercase extension attribute values.
	 */
	Locale loc = Locale.getDefault();

	/**
	 * The config supplies the minimum bitrate used when choosing a MediaFile.
	 */
	public OISvast2(OISconfig config){
		this.config = config;
    }

    /**
     * Parses a VAST XML string. If it is no valid XML, it is wrapped as a display ad and parsed again.
     * @param  xml VAST XML String
     * @param  force Tries to parse the given type
     */
    public void parseFromString(String xml, String force) {
		// The raw input is kept so it can become the reminder when a linear ad also carries
		// non-linear parts.
		xmlContent = xml;
		forceType = force;
        try{
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // Turns off external entity expansion; a parser that rejects these features still goes
            // on parsing.
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features
            }

            DocumentBuilder db = dbf.newDocumentBuilder();

            InputSource is = new InputSource( new StringReader( xml ) );

            // Non-XML input throws here and lands in the catch below.
            document = db.parse(is);

            parseDocument();
        } catch (Exception e) {
			// Example: an HTML snippet fails to parse, so displayAd turns true, the snippet is
			// converted with size 0 by 0, and the result is parsed again with the same force type.
			// A second failure, or any failure after displayAd is set, including one on a later
			// wrapper hop, only logs and reports an error.
			if(!displayAd){
				displayAd = true;
				String vastXML = OISvast2wrapper.toVAST2(xml, 0, 0);
				parseFromString(vastXML, force);
			}else {
				OISlog.w("parseFromString Failed");
				if (parserListener != null) {
					parserListener.onParseError();
				}
			}
        }
    }

    /**
     * The tracking listener receives the event name each time callTracker fires a non-empty URL
     * list.
     */
    public void setTrackingListener(OIS.TrackingListener listener) {
		this.trackingListener = listener;
    }

    public void setParserListener(ParserListener listener) {
        this.parserListener = listener;
    }

    public ParserListener getParserListener() {
        return parserListener;
    }

    /**
     * The fetched body is parsed without a force type, and a failed fetch reports a parse error to
     * the parser listener.
     */
    public void parseFromUri(String url) {
        OISlog.i("Parsing " + url);

        OIShttp http = new OIShttp();

        http.setHttpListener( new OIShttp.HttpListener() {
            public void onResponse(String response, String type) {
                // The content type is ignored. The body is parsed into this same object, so the
                // remaining wrapper hops, the trackers and the menu icons carry over.
                parseFromString(response, "");
            }
            public void onError(String error) {
                if (parserListener != null) {
                    parserListener.onParseError();
                }
            }
        });

        http.get(url);
    }

    /**
     * Needs document set by parseFromString. Its catch flags hasErrors and fires the error
     * tracker. isComplete turns false only when a wrapper fetch is started.
     */
    public void parseDocument() {
        boolean isComplete = true;
        try {
            XPath xPath = XPathFactory.newInstance().newXPath();

            // Wrapper is checked first, so a document with both Wrapper and InLine is treated as a
            // wrapper; if neither is present, xmlType keeps its earlier value.
            nodes = (NodeList) xPath.evaluate("/VAST/Ad/Wrapper", document, XPathConstants.NODESET);

            if( nodes.getLength() > 0 ){
                xmlType = "Wrapper";
            } else {
                nodes = (NodeList) xPath.evaluate("/VAST/Ad/InLine", document, XPathConstants.NODESET);
                if( nodes.getLength() > 0 ) {
                    xmlType = "InLine";
                }
            }

            OISlog.i("VAST2 found " + xmlType);
			// Error URLs are collected first so that a callTracker("error") later in this same
			// parse can reach them.
			nodes = (NodeList) xPath.evaluate("/VAST/Ad/" + xmlType + "/Error", document, XPathConstants.NODESET);
			if (!this.tracker.containsKey("error")){
				this.tracker.put("error", new ArrayList<String>());
			}
			for (int i = 0; i < nodes.getLength(); i++){
				this.tracker.get("error").add(nodes.item(i).getTextContent().trim());
			}

			nodes = (NodeList) xPath.evaluate("/VAST/Ad/" + xmlType + "/Impression", document, XPathConstants.NODESET);
			if (!this.tracker.containsKey("impression")){
				this.tracker.put("impression", new ArrayList<String>());
			}
			for (int i = 0; i < nodes.getLength(); i++){
				this.tracker.get("impression").add(nodes.item(i).getTextContent().trim());
			}

			// Click trackings of a wrapper
			if(xmlType.equals("Wrapper")){
				nodes = (NodeList) xPath.evaluate("/VAST/Ad/" + xmlType + "/Creatives/Creative/Linear/VideoClicks/ClickTracking", document, XPathConstants.NODESET);
				if (!this.tracker.containsKey("click")){
					this.tracker.put("click", new ArrayList<String>());
				}
				for (int i = 0; i < nodes.getLength(); i++){
					this.tracker.get("click").add(nodes.item(i).getTextContent().trim());
				}
			}

            if( xmlType.equals("InLine")) {

                // A non-empty force type skips detection; for example, "NonLinearAds" takes the
                // non-linear branch even for a linear creative, and a value that is neither type
                // ends in the no-slot-type branch.
                if( forceType.length() > 0 ){
                    adSlotType = forceType;
                    OISlog.i("VAST2 force type " + adSlotType);
                } else {
                    nodes = (NodeList) xPath.evaluate("/VAST/Ad/" + xmlType + "/Creatives/Creative/Linear", document, XPathConstants.NODESET);
                    if( nodes.getLength() > 0 ) {
                        adSlotType = "Linear";

						// When a linear ad also has NonLinearAds, the whole XML is kept as the
						// reminder.
						nodes = (NodeList) xPath.evaluate("/VAST/Ad/" + xmlType + "/Creatives/Creative/NonLinearAds", document, XPathConstants.NODESET);
						if (nodes.getLength() > 0) {
							reminder = xmlContent;
							OISlog.i("VAST2 Typ Linear with Reminder");
						}else{
							OISlog.i("VAST2 Typ Linear");
						}
                    } else {
                        nodes = (NodeList) xPath.evaluate("/VAST/Ad/" + xmlType + "/Creatives/Creative/NonLinearAds", document, XPathConstants.NODESET);
                        if( nodes.getLength() > 0 ) {
                            adSlotType = "NonLinearAds";
                            OISlog.i("VAST2 Typ NonLinear");
                        }
                    }
                }

                if( adSlotType.equals("Linear") ) {
					Node mediaFileToUse = null;

					// Example: with a minimum of 800 and files at 500, 700 and 1200, the <=800
					// query matches 500 and 700, and the last in document order (700) is chosen.
					// With files at only 1200 and 2000, the first >=800 match (1200) is used.
					// Without a minimum, the last MediaFile in document order is used.
					if (config.getMinBitrate() > 0) {
						nodes = (NodeList) xPath.evaluate(getPath() + "/MediaFiles/MediaFile[@bitrate<=" + config.getMinBitrate() + "]", document, XPathConstants.NODESET);
						if (nodes.getLength() > 0) {
							mediaFileToUse = nodes.item(nodes.getLength() - 1);
						} else {
							nodes = (NodeList) xPath.evaluate(getPath() + "/MediaFiles/MediaFile[@bitrate>=" + config.getMinBitrate() + "]", document, XPathConstants.NODESET);
							if (nodes.getLength() > 0) {
								mediaFileToUse = nodes.item(0);
							}
						}
					} else {
						nodes = (NodeList) xPath.evaluate(getPath() + "/MediaFiles/MediaFile", document, XPathConstants.NODESET);
						if (nodes.getLength() > 0) {
							mediaFileToUse = nodes.item(nodes.getLength() - 1);
						}
					}

					if(mediaFileToUse!=null) {
						// Missing attributes leave earlier values. A non-numeric width or height
						// throws into the catch, which flags errors.
						String mimeType = "";

						if (mediaFileToUse.getAttributes().getNamedItem("type") != null) {
							mimeType = mediaFileToUse.getAttributes().getNamedItem("type").getTextContent().trim();
						}
						if (mediaFileToUse.getAttributes().getNamedItem("width") != null) {
							mediaWidth = Integer.parseInt(mediaFileToUse.getAttributes().getNamedItem("width").getTextContent().trim());
						}
						if (mediaFileToUse.getAttributes().getNamedItem("height") != null) {
							mediaHeight = Integer.parseInt(mediaFileToUse.getAttributes().getNamedItem("height").getTextContent().trim());
						}
                        // Reset to true so that a missing attribute here means true, even after an
                        // earlier hop set them.
                        mediaScalable = true;
                        mediaMaintainAspectRatio = true;
						if (mediaFileToUse.getAttributes().getNamedItem("scalable") != null) {
							mediaScalable = Boolean.parseBoolean(mediaFileToUse.getAttributes().getNamedItem("scalable").getTextContent().trim());
						}
						if (mediaFileToUse.getAttributes().getNamedItem("maintainAspectRatio") != null) {
							mediaMaintainAspectRatio = Boolean.parseBoolean(mediaFileToUse.getAttributes().getNamedItem("maintainAspectRatio").getTextContent().trim());
						}
						if (mediaFileToUse.getAttributes().getNamedItem("apiFramework") != null) {
							apiFramework = mediaFileToUse.getAttributes().getNamedItem("apiFramework").getTextContent().trim();
						}

						String mediaFile = mediaFileToUse.getTextContent().trim();

						// MediaFile Parse
						if (mimeType.equals("video/mp4") || mimeType.equals("video/mpeg")) {
							media = mediaFile;
							mediaType = "video";
						} else if (mimeType.equals("image/jpeg") || mimeType.equals("image/png") || mimeType.equals("image/gif")) {
							media = mediaFile;
							mediaType = "image";
						} else if (mimeType.equals("application/x-javascript")) {
							resource = mediaFile;
							media = mediaFile;
							mediaType = "vpaid";
							creativeType = mimeType;
						}
					}

                    // An empty media value flags an error and fires the error tracker at once, but
                    // parsing goes on.
                    if( media.length() == 0 ){
                        OISlog.w("VAST2 no supported MediaFile found!");
                        hasErrors = true;
                        callTracker("error");
                    }

					// Appended to the same "click" list that holds any wrapper click URLs.
					nodes = (NodeList) xPath.evaluate(getPath() + "/VideoClicks/ClickTracking", document, XPathConstants.NODESET);

					if (!this.tracker.containsKey("click")){
						this.tracker.put("click", new ArrayList<String>());
					}
					for (int i = 0; i < nodes.getLength(); i++){
						this.tracker.get("click").add(nodes.item(i).getTextContent().trim());
					}

                    // Click parse
                    nodes = (NodeList) xPath.evaluate(getPath() + "/VideoClicks/ClickThrough", document, XPathConstants.NODESET);
                    if( nodes.getLength() > 0 ){
                        click = nodes.item(0).getTextContent().trim();
                    }

                    // Duration parse
                    nodes = (NodeList) xPath.evaluate(getPath() + "/Duration", document, XPathConstants.NODESET);
                    if( nodes.getLength() > 0 ) {
                        // Duration must be "HH:MM:SS" or "HH:MM:SS.mmm" with exactly three parts; for
                        // example "00:01:30.5" gives 90 seconds, the fraction dropped. Any other shape
                        // leaves the duration at 0.
                        String durationParts[] = nodes.item(0).getTextContent().trim().split(":");
                        if( durationParts.length == 3 )
                            duration = (int) Double.parseDouble(durationParts[2]) + Integer.parseInt(durationParts[1]) * 60 + Integer.parseInt(durationParts[0]) * 60 * 60;
                    }
                } else if( adSlotType.equals("NonLinearAds") ){
                    // NonLinearAds

                    nodes = (NodeList) xPath.evaluate(getPath() + "/NonLinear", document, XPathConstants.NODESET);
					if( nodes.getLength() > 0
							&& nodes.item(0).getAttributes().getNamedItem("width") != null
							&& nodes.item(0).getAttributes().getNamedItem("height") != null ) {

						resourceWidth = Integer.parseInt(nodes.item(0).getAttributes().getNamedItem("width").getTextContent().trim());
						resourceHeight = Integer.parseInt(nodes.item(0).getAttributes().getNamedItem("height").getTextContent().trim());
					}
					// These reads expect a NonLinear element; without one, item(0) is null and the
					// exception goes to the catch below, which flags errors.
					if( nodes.item(0).getAttributes().getNamedItem("scalable") != null ) {
						mediaScalable = Boolean.parseBoolean(nodes.item(0).getAttributes().getNamedItem("scalable").getTextContent().trim());
					}
					if( nodes.item(0).getAttributes().getNamedItem("maintainAspectRatio") != null ) {
						mediaMaintainAspectRatio = Boolean.parseBoolean(nodes.item(0).getAttributes().getNamedItem("maintainAspectRatio").getTextContent().trim());
					}
					if( nodes.item(0).getAttributes().getNamedItem("apiFramework") != null ) {
						apiFramework = nodes.item(0).getAttributes().getNamedItem("apiFramework").getTextContent().trim();
					}

					// Resource priority is StaticResource, then HTMLResource, then IFrameResource,
					// using the first element of the first kind found; only the static kind reads
					// creativeType.
					nodes = (NodeList) xPath.evaluate(getPath() + "/NonLinear/StaticResource", document, XPathConstants.NODESET);
                    if( nodes.getLength() > 0 ) {
						resource = nodes.item(0).getTextContent().trim();
						resourceType = OISconst.RESOURCE_TYPE_STATIC;
						if( nodes.item(0).getAttributes().getNamedItem("creativeType") != null ) {
							creativeType = nodes.item(0).getAttributes().getNamedItem("creativeType").getTextContent().trim();
						}
					} else {

						nodes = (NodeList) xPath.evaluate(getPath() + "/NonLinear/HTMLResource", document, XPathConstants.NODESET);
                        if( nodes.getLength() > 0 ) {
                            resource = nodes.item(0).getTextContent().trim();
                            resourceType = OISconst.RESOURCE_TYPE_HTML;
                        } else {

							nodes = (NodeList) xPath.evaluate(getPath() + "/NonLinear/IFrameResource", document, XPathConstants.NODESET);
                            if( nodes.getLength() > 0 ) {
                                resource = nodes.item(0).getTextContent().trim();
                                resourceType = OISconst.RESOURCE_TYPE_IFRAME;
                            }
                        }
                    }

					nodes = (NodeList) xPath.evaluate(getPath() + "/NonLinear/NonLinearClickThrough", document, XPathConstants.NODESET);
					if( nodes.getLength() > 0 ){
						click = nodes.item(0).getTextContent();
					}

                } else {

                    // Flags an error without firing the error tracker, so the listener later gets
                    // onParseError.
                    OISlog.w("VAST2 no adSlot type found (capped?)");
					hasErrors = true;

                }
            }

            // Tracking URLs
            nodes = (NodeList) xPath.evaluate(getPath() + "/TrackingEvents/Tracking", document, XPathConstants.NODESET);
            for( int i=0; i<nodes.getLength(); i++) {
                String key = nodes.item(i).getAttributes().getNamedItem("event").getTextContent().trim();
                if (!this.tracker.containsKey(key)) {
                    this.tracker.put(key, new ArrayList<String>());
                }
                this.tracker.get(key).add(nodes.item(i).getTextContent().trim());
            }

            // Check for Wrapper and parse again
            nodes = (NodeList) xPath.evaluate("/VAST/Ad/Wrapper/VASTAdTagURI", document, XPathConstants.NODESET);
            // Following a wrapper sets isComplete to false so this parse stays silent and the
            // nested parse reports. Once the hops are used up, the error tracker fires, but this
            // parse still finishes and reports normally.
            if (nodes.getLength() > 0) {
                if( maxWrapper > 0 ) {
                    wrapper = nodes.item(0).getTextContent().trim();
                    maxWrapper--;
                    isComplete = false;
                    parseFromUri(wrapper);
                } else {
                    callTracker("error");
                }
            }

			// The position is lowercased and only "bottom" or "top" are kept; anything else, or no
			// attribute, gives "overlay".
			Node icons = (Node)xPath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Icons", document, XPathConstants.NODE);
			if( icons != null ){
				Node n = icons.getAttributes().getNamedItem("position");
				if( n != null ){
					String pos = n.getTextContent().toLowerCase(loc).trim();
					if( pos.equals("bottom") || pos.equals("top") )
						linearMenuPosition = pos;
					else
						linearMenuPosition = "overlay";
				}
				else
					linearMenuPosition = "overlay";
				
				n = icons.getAttributes().getNamedItem("fadeOutAfter");
				if( n != null ) {
					// The attribute is in seconds; for example, "1.5" becomes 1500 ms. A
					// non-numeric value throws into the catch.
					Double ms = Double.valueOf(n.getTextContent().toLowerCase(loc).trim()) * 1000;
					linearMenuFadeOutAfter = ms.longValue();
				}

				n = icons.getAttributes().getNamedItem("fadeOutAnimationDuration");
				if( n != null ) {
					Double ms = Double.valueOf(n.getTextContent().toLowerCase(loc).trim()) * 1000;
					linearMenuFadeOutDuration = ms.longValue();
				}
				n = icons.getAttributes().getNamedItem("maxIconHeightPercent");
				if( n != null ) {
					linearMenuMaxHeightPercent = Integer.valueOf(n.getTextContent().toLowerCase(loc).trim());
				}
			}

			// Each Icon becomes an SClinearIcon appended to linearMenu, so icons from every
			// wrapper hop accumulate.
			nodes = (NodeList) xPath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Icons/Icon", document, XPathConstants.NODESET);
			for( int i=0; i<nodes.getLength(); i++) {
				Node n = nodes.item(i);
				SClinearIcon icon = new SClinearIcon();
				if( n.getAttributes().getNamedItem("width") != null ) {
					icon.width = Integer.parseInt(n.getAttributes().getNamedItem("width").getTextContent().trim());
				}
				if( n.getAttributes().getNamedItem("height") != null ) {
					icon.height = Integer.parseInt(n.getAttributes().getNamedItem("height").getTextContent().trim());
				}
				if( n.getAttributes().getNamedItem("xPosition") != null ) {
					icon.xPos = n.getAttributes().getNamedItem("xPosition").getTextContent().toLowerCase(loc).trim();
				}
				if( n.getAttributes().getNamedItem("yPosition") != null ) {
					icon.yPos = n.getAttributes().getNamedItem("yPosition").getTextContent().toLowerCase(loc).trim();
				}

				// These relative paths are evaluated against the Icon node, and only the first
				// match of each is used.
				Node socialMedia = (Node) xPath.evaluate("SocialMedia", n, XPathConstants.NODE);
				if( socialMedia != null ){
					if (socialMedia.getAttributes().getNamedItem("type") != null)
						icon.socialNetwork = socialMedia.getAttributes().getNamedItem("type").getTextContent().toLowerCase(loc).trim();
				}

				Node socialText = (Node) xPath.evaluate("SocialMedia/SocialMediaText", n, XPathConstants.NODE);
				if( socialText != null )
					icon.socialMessage = socialText.getTextContent().trim();
				Node socialUrl = (Node) xPath.evaluate("SocialMedia/SocialMediaURL", n, XPathConstants.NODE);
				if( socialUrl != null )
					icon.socialURL = socialUrl.getTextContent().trim();
				Node socialImage = (Node) xPath.evaluate("SocialMedia/StaticResource", n, XPathConstants.NODE);
				if( socialImage != null )
					icon.socialImage = socialImage.getTextContent().trim();

				Node click = (Node) xPath.evaluate("IconClicks/IconClickThrough", n, XPathConstants.NODE);
				if( click != null )
					icon.click = click.getTextContent().trim();
				Node clickBack = (Node) xPath.evaluate("IconClicks/IconClickFallback", n, XPathConstants.NODE);
				if( clickBack != null )
					icon.clickBack = clickBack.getTextContent().trim();
				Node clickTrack = (Node) xPath.evaluate("IconClicks/IconClickTracking", n, XPathConstants.NODE);
				if( clickTrack != null )
					icon.clickTrack = clickTrack.getTextContent().trim();
				// This takes the first StaticResource of any type, while hiResource needs
				// type='highlightImage'. If the highlight image comes first, it fills both fields.
				Node resource = (Node) xPath.evaluate("StaticResource", n, XPathConstants.NODE);
				if( resource != null ) {
					icon.resource = resource.getTextContent().trim();
					if( resource.getAttributes().getNamedItem("creativeType") != null )
						icon.resourceType = resource.getAttributes().getNamedItem("creativeType").getTextContent().trim();
				}
				Node hiResource = (Node) xPath.evaluate("StaticResource[@type='highlightImage']", n, XPathConstants.NODE);
				if( hiResource != null )
					icon.hiResource = hiResource.getTextContent().trim();

				linearMenu.add(icon);
			}
			// Stored apart from the ClickThrough read from VideoClicks; read through
			// getClickExtension.
			nodes = (NodeList) xPath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCClickThruExtension']/ClickThrough", document, XPathConstants.NODESET);
			if( nodes.getLength() > 0 ) {
				clickExtension = nodes.item(0).getTextContent().trim();
			}
        } catch (Exception e) {
			hasErrors = true;
            OISlog.w("parseDocument Failed");
            callTracker("error");
        }

        // setAdType runs before onParseComplete, so getAdType is already filled inside the
        // callback. Nothing is reported while a wrapper fetch is pending.
        if( parserListener != null && isComplete && ! hasErrors ) {
			setAdType();
            parserListener.onParseComplete();
        }else if( parserListener != null && isComplete && hasErrors) {
            parserListener.onParseError();
        }
    }

	/**
	 * Runs only when no type is set yet, for example by setAdTypeTo. VAST2 is the default, display
	 * replaces it, and an apiFramework of VPAID in any letter case replaces both.
	 */
	private void setAdType(){
		if(adType.length()<=0){

			adType = OISconst.AD_TYPE_VAST2;

			if(displayAd) {
				adType = OISconst.AD_TYPE_DISPLAY;
			}
			if (getApiFramework().toUpperCase(Locale.ENGLISH).equals("VPAID")) {
				adType = OISconst.AD_TYPE_VPAID;
			}
		}
	}

	public String getAdType(){
		return adType;
	}

	public void setAdTypeTo(String adType){
		this.adType = adType;
	}

	/**
	 * Example: InLine with Linear gives "/VAST/Ad/InLine/Creatives/Creative/Linear".
	 */
	private String getPath(){
		return "/VAST/Ad/" + xmlType + "/Creatives/Creative/" + adSlotType;
	}

    public String getMediaFile(){
		return media;
	}

    public String getMediaType(){
		return mediaType;
	}

	public String getClickThrough(){
		return click;
	}

    public String getResource(){
        return resource;
    }

    public String getResourceType(){
		return resourceType;
	}

    public int getResourceWidth(){
		return resourceWidth;
	}

    public int getResourceHeight(){
        return resourceHeight;
    }

	public int getMediaWidth(){
		return mediaWidth;
	}

	public int getMediaHeight(){
		return mediaHeight;
	}

	public boolean isMediaScalable(){
		return mediaScalable;
	}

	public String getApiFramework(){
		return apiFramework;
	}

	public String getCreativeType(){
		return creativeType;
	}

	public boolean isMediaMaintainAspectRatio(){
		return mediaMaintainAspectRatio;
	}

    /**
     * Fires only when the event has a non-empty list and the error event has not fired before.
     * Empty URLs are skipped, and the listener is told once after the requests start. The same
     * event can fire again on a later call.
     */
    public void callTracker(String event) {
    	if(this.tracker.containsKey(event) && !this.error){
    		ArrayList<String> toCall = this.tracker.get(event);
    		if (toCall.size() > 0){
				OISlog.d("callTracker " + event);
				// Once the error event fires, every later call to this method does nothing.
				if(event=="error") error = true;
                for (int i = 0; i < toCall.size(); i++) {
					if(toCall.get(i) != null && toCall.get(i).length() > 0) {
						OIShttp http = new OIShttp();
						http.get(toCall.get(i));
					}
                }

				if( trackingListener != null ){
					trackingListener.onEvent(event);
				}
			}
		}
    }

    /**
     * Removes the list even when callTracker fired nothing because the error flag was set, so the
     * event can never fire later.
     */
    public void callTrackerAndDelete(String event) {
        if(this.tracker.containsKey(event)) {
            this.callTracker(event);
            this.tracker.remove(event);
        }
    }

    /**
     * Returns the list held in the map itself, so a caller's changes affect later firing; returns
     * null for an event that never got a list.
     */
    public ArrayList<String> getTracker(String event) {
        ArrayList<String> urlArray;

        if(this.tracker.containsKey(event)){
            urlArray = tracker.get(event);
        } else {
            urlArray = null;
        }

        return urlArray;
    }

	/**
	 * Empty unless the InLine ad had both a Linear and a NonLinearAds creative.
	 */
	public String getReminder(){
		return reminder;
	}

	/**
	 * In seconds; 0 when Duration is missing or not in three colon-separated parts.
	 */
	public int getDuration() {
		return this.duration;
	}

	public ArrayList<SClinearIcon> getLinearMenu(){ return linearMenu; }
	public String getLinearMenuPosition(){ return linearMenuPosition; }
	public int getLinearMenuHeight(){ return linearMenuHeight; }
	/**
	 * The only way linearMenuHeight changes; parsing leaves it at 0.
	 */
	public void setLinearMenuHeight(int height){ linearMenuHeight = height; }
	public long getLinearMenuFadeOutAfter(){ return linearMenuFadeOutAfter; }
	public long getLinearMenuFadeOutDuration(){ return linearMenuFadeOutDuration; }
	public int getLinearMenuMaxHeightPercent(){ return linearMenuMaxHeightPercent; }

	public String getClickExtension(){ return clickExtension; }

}
