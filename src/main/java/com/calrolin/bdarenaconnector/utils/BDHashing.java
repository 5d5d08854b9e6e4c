package com.calrolin.bdarenaconnector.utils;

/**
 * Class provides methods for getting hash values that used within REST requests to arena API
 *
 */
public class BDHashing {
	
	/**
	 * Get hash for 'report-achievement' request
	 * @param params BDParams request params
	 * @return Hash for 'report-achievement' request
	 */
    public static String hashForReportAchievement(BDParams params) {
        Integer auid = (Integer)params.get("auid");
        Integer achievementID = (Integer)params.get("achievementId");
        Float percentComplete = (Float)params.get("percentComplete");

        // Whole seconds since the epoch. The same value is the prefix of the result, before the
        // colon.
        long timestamp = System.currentTimeMillis()/1000;

        String accessToken = (String)params.get("accessToken");
        String appKey = (String)params.get("appKey");

        // App key comes first here; the post-score hash uses the reverse order.
        String tmpKey = appKey + accessToken;
        String tmpKeyHash = BDUtils.md5(BDBase64.encodeBytes(tmpKey.getBytes()));

        // The cast to long comes before the multiply, so the product is done in long. Example:
        // auid 5, achievementId 3, percentComplete 40.7 gives intValue 40, so minusValue = 100 +
        // 15 - 40 = 75 and keyValue = timestamp - 75.
        long minusValue = 100L + ((long) auid.intValue() * achievementID.intValue() - percentComplete.intValue());
        long keyValue = timestamp - minusValue;

        String key = timestamp + "\r" + keyValue + "\r" + tmpKeyHash;

        String hash = timestamp + ":" + BDUtils.md5(BDBase64.encodeBytes(key.getBytes()));

        return hash;
    }

    /**
     * Get hash for 'post-score' request
     * @param params BDParams request params
     * @return Hash for 'post-score' request
     */
    public static String hashForPostScore(BDParams params) {
        String auid = (String)params.get("auid");
        String leaderboardID = (String)params.get("leaderboardId");
        String score = (String)params.get("score");

        long timestamp = System.currentTimeMillis()/1000;

        String accessToken = (String)params.get("accessToken");
        String appKey = (String)params.get("appKey");

        String tmpKey = accessToken + appKey;

        String tmpKeyHash = BDUtils.md5(BDBase64.encodeBytes(tmpKey.getBytes()));

        // These params are Strings, and parseInt throws NumberFormatException on non-numeric text.
        // The product auid * leaderboardId is int arithmetic; it becomes long only when the
        // timestamp is added.
        String key = timestamp + "\r" + (100 + Integer.parseInt(auid) * Integer.parseInt(leaderboardID) + Integer.parseInt(score) + timestamp) + "\r" + tmpKeyHash;

        String hash = timestamp + ":" + BDUtils.md5(BDBase64.encodeBytes(key.getBytes()));

        return hash;
    }
    
    /**
     * Get hash for 'reset-password' request
     * @param params BDParams request params
     * @return Hash for 'reset-password' request
     */
    public static String hashForResetPassword(BDParams params){
    	String email = (String)params.get("email");
        String auid = (String)params.get("auid");
        String accessToken = (String)params.get("accessToken");
        String udid = (String)params.get("udid");

        long timestamp = System.currentTimeMillis()/1000;

        // This takes the char code of the udid's first character. An empty udid throws
        // StringIndexOutOfBoundsException.
        int udidFirstCharASCII = (int)udid.charAt(0);

        // Only this method strips line breaks from the Base64 text before hashing. The other two
        // hash it as encodeBytes returns it.
        String tmpKey = BDBase64.encodeBytes((email + accessToken).getBytes()).replace("\r", "").replace("\n", "");
        String key = timestamp + "\r" + (timestamp - (100 + (Integer.valueOf(auid).intValue() * udidFirstCharASCII))) + "\r" + BDUtils.md5(tmpKey) ;

        key = BDBase64.encodeBytes(key.getBytes()).replace("\r", "").replace("\n", "");

        String hash = timestamp + ":" + BDUtils.md5(key);

        return hash;
    }
}
