/*
 * Holds one row of a transfer table: an action, its type and ten free attribute strings, all
 * starting as empty strings so that unset values are never null. TransferTable fills these from
 * XML attributes, stores them under composite keys and copies them field by field through
 * reflection, so the field names must stay as they are.
 */
package com.mirezo.callrouting;

/**
 * This class is used to store references and names taken from the transfer
 * table.
 */

public class RoutingAttribute {
    public String action;
    public String actionType;
    public String attribute1;
    public String attribute2;
    public String attribute3;
    public String attribute4;
    public String attribute5;
    public String attribute6;
    public String attribute7;
    public String attribute8;
    public String attribute9;
    public String attribute10;

    public RoutingAttribute() {
        action = "";
        actionType = "";
        attribute1 = "";
        attribute2 = "";
        attribute3 = "";
        attribute4 = "";
        attribute5 = "";
        attribute6 = "";
        attribute7 = "";
        attribute8 = "";
        attribute9 = "";
        attribute10 = "";
    }

    /**
     * The short labels A, AT and a1 to a10 match the XML attribute names that createTransferTable
     * reads for each field.
     */
    public String toString() {
        return "[A=" + action + ", AT=" + actionType + ", a1=" + attribute1 +
               ", a2=" + attribute2 + ", a3=" + attribute3 + ", a4=" + attribute4 +
               ", a5=" + attribute5 + ", a6=" + attribute6 + ", a7=" + attribute7 +
               ", a8=" + attribute8 + ", a9=" + attribute9 + ", a10=" + attribute10 +
               "]";

    }

}
