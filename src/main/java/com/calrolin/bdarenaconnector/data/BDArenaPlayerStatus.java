/*
 * Connection state codes: 0 not connected, 1 connected.
 */
package com.calrolin.bdarenaconnector.data;

public class BDArenaPlayerStatus {
    public static final int NOT_CONNECTED = 0;
    public static final int CONNECTED = 1;
}
