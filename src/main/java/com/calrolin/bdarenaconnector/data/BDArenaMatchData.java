/*
 * Plain holder for one match: its number, table id and name, a params string, the player limit and
 * the players taking part. Nothing here checks the player count against maxPlayers.
 */
package com.calrolin.bdarenaconnector.data;

import java.util.List;

public class BDArenaMatchData {
    private int matchID;
    private String tableID;
    private String tableName;
    private String params;
    private int maxPlayers;
    private List<BDArenaPlayerData> players;

    public int getMatchID() {
        return matchID;
    }

    public void setMatchID(int matchID) {
        this.matchID = matchID;
    }

    public String getTableID() {
        return tableID;
    }

    public void setTableID(String tableID) {
        this.tableID = tableID;
    }

    /**
     * Reads the tableName field despite the method name; the matching setter writes it.
     */
    public String getTableReferenceName() {
        return tableName;
    }

    public void setTableReferenceName(String tableName) {
        this.tableName = tableName;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public List<BDArenaPlayerData> getPlayers() {
        return players;
    }

    /**
     * Stores the given list itself, so later changes made by the caller show through getPlayers.
     */
    public void setPlayers(List<BDArenaPlayerData> players) {
        this.players = players;
    }
}
