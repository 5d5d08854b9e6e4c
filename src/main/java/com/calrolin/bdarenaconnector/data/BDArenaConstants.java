/*
 * Integer codes shared across the connector: which task is running, error results, a player's chat
 * administration role, chat restriction flags and reasons a challenge was cancelled.
 */
package com.calrolin.bdarenaconnector.data;

public class BDArenaConstants {
    public static final int ARENA_TASK_IDLE = 0;
    public static final int ARENA_TASK_AUTH = 1;
    public static final int ARENA_TASK_UPDATE = 2;
    public static final int ARENA_TASK_REGISTER = 3;
    public static final int ARENA_TASK_LOGOUT = 4;
    public static final int ARENA_TASK_LOGIN = 5;
    public static final int ARENA_TASK_RESET_PASSWORD = 6;
    public static final int ARENA_TASK_GET_PLAYER_INFO = 7;
    public static final int ARENA_TASK_GET_PLAYERS_INFO = 8;

    /* Errors */
    public static final int ARENA_ERROR_SUCCESS = 0;
    /**
     * Errors are negative, so they never collide with ARENA_ERROR_SUCCESS (0).
     */
    public static final int ARENA_ERROR_NOT_CONNECTED = -1;
    public static final int ARENA_ERROR_EMPTY_MESSAGE = -2;
    public static final int ARENA_ERROR_EMPTY_NICKNAME = -3;
    public static final int ARENA_ERROR_PLAYERS_LIST_EMPTY = -4;

    /**
     * UNDEFINED (-1) is the default BDArenaPlayerData uses when the value is absent from saved
     * preferences or JSON.
     */
    public static final int ARENA_ADMINISTRATION_ROLE_UNDEFINED = -1;
    public static final int ARENA_ADMINISTRATION_ROLE_DISABLED = 0;
    public static final int ARENA_ADMINISTRATION_ROLE_ENABLED = 1;

    /**
     * BAN and UNVOICE are separate bits that can be OR-ed together, so 3 means both. UNDEFINED
     * (-1) has every bit set, so it also matches both flags under &.
     */
    public static final int ARENA_RESTRICTION_MASK_UNDEFINED = -1;
    public static final int ARENA_RESTRICTION_MASK_NONE = 0;
    public static final int ARENA_RESTRICTION_MASK_BAN = 1;
    public static final int ARENA_RESTRICTION_MASK_UNVOICE = 1 << 1;


    /* Challenge cancellation reasons */
    public static final int ARENA_CHALLENGE_CANCELLATION_REASON_ORGANIZER_DID_CANCEL = 1000;
    /**
     * Cancellation reasons start at 1000, apart from the task and error codes.
     */
    public static final int ARENA_CHALLENGE_CANCELLATION_REASON_ORGANIZER_DID_DISCONNECT = 1001;
    public static final int ARENA_CHALLENGE_CANCELLATION_REASON_ALL_PLAYERS_GONE = 1002;
}
