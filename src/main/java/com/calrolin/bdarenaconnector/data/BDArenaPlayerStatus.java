package com.calrolin.bdarenaconnector.data;

public class BDArenaPlayerStatus {
    public static final int NOT_CONNECTED = 0;
    /**
     * CONNECTED is 1.
     */
    public static final int CONNECTED = NOT_CONNECTED + 1;
}
