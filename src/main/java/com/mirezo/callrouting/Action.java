package com.mirezo.callrouting;

/**
 * This class is used to store function reference and name taken from the
 * transfer table.
 */

public class Action {
    public String action;
    public String actionType;

    /**
     * Both fields start as empty strings rather than null, so toString prints "" for an unset
     * value.
     */
    public Action() {
        action = "";
        actionType = "";
    }

    public String toString() {
        return "[Action=" + action + ", ActionType=" + actionType + "]";
    }
}
