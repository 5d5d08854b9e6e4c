package com.calrolin.bdarenaconnector.core;

/**
 * Questa classe raccoglie dati, sia statici che consultabili/impostabili, relativi a macro impostazioni dei servizi
 */
public class BDArenaSettings {

	/**
     * WARNING - Modifies the variable to enable invocation of Arena backend services in production mode.
     */
    private static boolean RUN_IN_SANDBOX = true;

	/**
	 * Questo campo rappresenta l'indirizzo del servizio ArenaGate
	 */
	private static final String ArenaGateHost = "daemons.backend-service.example";

    /**
     * Questo campo rappresenta la server port del servizio ArenaGate
     */
    private static final int ArenaGatePort = 1030;

	/**
	 * Questo campo rappresenta l'indirizzo del servizio ArenaAdv
	 */
	private static final String ArenaAdvHost = "daemons.backend-service.example";

    /**
     * Questo campo rappresenta la server port del servizio ArenaAdv
     */
    private static final int ArenaAdvPort = 2030;

    /**
     * Questo campo rappresenta l'indirizzo del servizio ArenaLeaderboard
     */
    private static final String ArenaLeaderboardHost = "api.backend-service.example";

    /**
     * Questo campo rappresenta la server port del servizio ArenaLeaderboard
     */
    private static final int ArenaLeaderboardPort = 3030;

    /**
     * Questo campo rappresenta l'indirizzo del servizio Arena Push
     */
    private static final String ArenaPushHost = "daemons.backend-service.example";

    /**
     * Questo campo rappresenta la server port del servizio ArenaPush
     */
    private static final int ArenaPushPort = 4030;

    /**
     * Questo campo rappresenta l'indirizzo del servizio Rest API di Arena
     */
    private static final String ArenaRestApiURL = "https://api.backend-service.example/";

    /**
     * Questo campo rappresenta l'indirizzo del servizio del contenuto privacy
     */
    private static final String PRIVACY_URL = ArenaRestApiURL + "privacy_contents/get_privacy.php?language=";
	/**
	 * Abilita la stampa di log nella console
	 */
	private static boolean ENABLE_ARENA_GATE_CONSOLE_LOG = false;
	
	/**
	 * Abilita la stampa di log nella console
	 */
	private static boolean ENABLE_ARENA_PLAY_CONSOLE_LOG = false;
	
	/**
	 * Abilita la stampa di log nella console
	 */
	private static boolean ENABLE_ARENA_CHAT_CONSOLE_LOG = false;

    /**
     * Abilita la stampa di log nella console
     */
    private static boolean ENABLE_ARENA_ADV_CONSOLE_LOG = false;

    /**
     * Permette di visualizzare il pannello *Notifiche* aperto in automatico quando arriva una push notification. Default è "true".
     */
    private static boolean SHOW_NOTIFICATION_PANEL = true;

	/**
	 * These getters and setters are protected, so only the package and subclasses can switch
	 * between sandbox and production.
	 */
	protected static boolean isRunInSandbox() {
		return RUN_IN_SANDBOX;
	}
	
	protected static void setRunInSandbox(boolean runInSandbox) {
		RUN_IN_SANDBOX = runInSandbox;
	}
	
	protected static String getArenaGateHost() {
		return ArenaGateHost;
	}
    protected static int getArenaGatePort() {
        return ArenaGatePort;
    }

	protected static String getArenaAdvHost() {
		return ArenaAdvHost;
	}

    protected static int getArenaAdvPort() {
        return ArenaAdvPort;
    }

    protected static String getArenaLeaderboardsHost() {
        return ArenaLeaderboardHost;
    }
    protected static int getArenaLeaderboardsPort() {
        return ArenaLeaderboardPort;
    }

    /**
     * The host and port are fixed constants with no sandbox variant; they are read each time a
     * feedback connection is made.
     */
    public static String getArenaPushHost() {
        return ArenaPushHost;
    }

    public static int getArenaPushPort() {
        return ArenaPushPort;
    }

    public static String getArenaRestApiURL() {
        String resurl = ArenaRestApiURL;
        if (!ArenaRestApiURL.endsWith("/")) {   // se non finisce con / aggiunge una /
            resurl += "/";
        }
        return resurl;
    }

	/**
	 * Flags are static and not synchronized; BDArenaPushFeedback reads them from its background
	 * thread.
	 */
	public static boolean isEnabledArenaGateConsoleLog() {
		return ENABLE_ARENA_GATE_CONSOLE_LOG;
	}

	public static void setEnabledArenaGateConsoleLog(
			boolean enabled) {
        ENABLE_ARENA_GATE_CONSOLE_LOG = enabled;
	}

	public static boolean isEnabledArenaPlayConsoleLog() {
		return ENABLE_ARENA_PLAY_CONSOLE_LOG;
	}

	public static void setEnabledArenaPlayConsoleLog(
			boolean enabled) {
		ENABLE_ARENA_PLAY_CONSOLE_LOG = enabled;
	}

	public static boolean isEnabledArenaChatConsoleLog() {
		return ENABLE_ARENA_CHAT_CONSOLE_LOG;
	}

	public static void setEnabledArenaChatConsoleLog(
			boolean enabled) {
		ENABLE_ARENA_CHAT_CONSOLE_LOG = enabled;
	}

    public static boolean isEnabledArenaAdvConsoleLog() {
        return ENABLE_ARENA_ADV_CONSOLE_LOG;
    }

    public static void setEnabledArenaAdvConsoleLog(
            boolean enabled) {
        ENABLE_ARENA_ADV_CONSOLE_LOG = enabled;
    }

    public static String getPrivacyURL(String lang) {
        // Any value other than "en", case ignored, falls back to "it". A null lang throws
        // NullPointerException.
        String privacy = (lang.equalsIgnoreCase("en") ? lang : "it"); // solo "en" e "it" sono supportate
        return PRIVACY_URL + privacy;
    }

    /**
     * Permette di visualizzare il pannello "Notifiche" aperto in automatico quando arriva una push notification.
     * Default è "true".
     * @param show Imposta la visibilità a true o false
     */
    public static void setShowNotificationPanel(boolean show) {
        SHOW_NOTIFICATION_PANEL = show;
    }

    public static boolean showsNotificationPanel() {
        return SHOW_NOTIFICATION_PANEL;
    }
}
