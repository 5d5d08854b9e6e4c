package com.calrolin.bdarenaconnector.data;

/**
 * A chat room as listed by the chat server: its name, the players in it (-1 when not known) and
 * its param string.
 */
public class BDArenaRoomData {
    private String name;
    private int numberOfPlayers;
    private String param;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumberOfPlayers() {
        return numberOfPlayers;
    }

    public void setNumberOfPlayers(int numberOfPlayers) {
        this.numberOfPlayers = numberOfPlayers;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
