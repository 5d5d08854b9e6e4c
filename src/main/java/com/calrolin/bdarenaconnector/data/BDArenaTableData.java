package com.calrolin.bdarenaconnector.data;

/**
 * A play table as listed by the play server.
 */
public class BDArenaTableData {
    private String tableID;
    private String symbolicName;
    private String referenceName;
    private String params;
    private int maxPlayers;
    private int registeredPlayers;
    private boolean alreadyRegistered;

    public String getTableID() {
        return tableID;
    }

    public void setTableID(String tableID) {
        this.tableID = tableID;
    }

    public String getSymbolicName() {
        return symbolicName;
    }

    public void setSymbolicName(String symbolicName) {
        this.symbolicName = symbolicName;
    }

    public String getReferenceName() {
        return referenceName;
    }

    public void setReferenceName(String referenceName) {
        this.referenceName = referenceName;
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

    public int getRegisteredPlayers() {
        return registeredPlayers;
    }

    public void setRegisteredPlayers(int registeredPlayers) {
        this.registeredPlayers = registeredPlayers;
    }

    public boolean isAlreadyRegistered() {
        return alreadyRegistered;
    }

    public void setAlreadyRegistered(boolean alreadyRegistered) {
        this.alreadyRegistered = alreadyRegistered;
    }
}
