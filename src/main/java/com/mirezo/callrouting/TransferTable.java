/*
 * Builds a lookup of routing rows from a configuration document and answers requests against it,
 * falling back to "default" parts when a specific key is missing. loadTransferTable reads the
 * document through ConfigurationFileMin and passes the children of the first TransferTable element
 * to createTransferTable. createTransferTable turns each TransferLabel element into a
 * RoutingAttribute stored under key1:--:key2:--:key3, trimmed, lowercased and with blank parts
 * replaced by "default". The lookups try up to eight key combinations from most specific to fully
 * default. The static variants reach the map by reflection on any object's declared transfertable
 * field and return null on any failure; getAction1 looks up two-part and one-part keys, a
 * different shape from the three-part keys createTransferTable stores.
 */
package com.mirezo.callrouting;

import com.mirezo.configuration.file.ConfigurationFileMin;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * this class contains all functions for the creation and loading of a transfer
 * table
 **/

public class TransferTable {

    /**
     * Joins key parts; for example, keys "Sales", "" and "" become "sales:--:default:--:default"
     * after normalisation.
     */
    public static final String SEPARATOR = ":--:";

    /**
     * Replaces a blank key part when rows are loaded and is the wildcard part tried during lookup
     * fallback.
     */
    private static final String DEFAULT_STRING = "default";

    /**
     * Maps composite lowercase keys to rows; the static lookups find this map by the exact name
     * "transfertable" through getDeclaredField.
     */
    public HashMap<String,RoutingAttribute> transfertable = new HashMap<String,RoutingAttribute>();

    /**
     * returns the action and actionType of a transfer table line in a Action
     * object
     *
     * @param key1 [String] first key request
     * @param key2 [String] second key request
     * @param att
     *            object whose "transfertable" field is searched
     * @return the function referenced in the transfer table on the place of
     *         request
     **/
    public static Action getAction1(String key1, String key2, Object att) {

        // Null keys become empty strings so the lowercase and trim calls cannot throw. The lookup
        // order is key1:--:key2, then default:--:key2, then key1 alone, then default alone, and
        // the first hit wins.
        HashMap transferTable;
        String keyStr;
        Action action = new Action();
        if (key2 == null) {
            key2 = "";
        }
        if (key1 == null) {
            key1 = "";
        }

        try {

            key2 = key2.toLowerCase().trim();
            key1 = key1.toLowerCase().trim();

            // getDeclaredField only sees fields declared on att's own runtime class, not inherited
            // ones, so a missing field, a null att or a value that is not a HashMap ends in the
            // catch and yields null.
            Class classObj = att.getClass();
            Field transferTableObj = classObj.getDeclaredField("transfertable");
            transferTable = (HashMap) transferTableObj.get(att);
            // For example, key1 "Sales " and key2 "EN" give "sales:--:en".
            keyStr = key1 + SEPARATOR + key2;
            Object ra = transferTable.get(keyStr);

            if (ra == null) {
                keyStr = DEFAULT_STRING + SEPARATOR + key2;
                ra = transferTable.get(keyStr);
            }

            // Third attempt uses key1 with no separator at all.
            if (ra == null) {
                keyStr = key1;
                ra = transferTable.get(keyStr);
            }

            if (ra == null) {
                keyStr = DEFAULT_STRING;
                ra = transferTable.get(keyStr);
            }

            // No candidate key matched, so the caller gets null rather than an empty Action.
            if (ra == null) {
                return null;
            }
            // action and actionType are read by name from the stored object's class, so the stored
            // value may be any object declaring those two String fields; the new Action receives
            // their values.
            classObj = ra.getClass();
            Field f = classObj.getDeclaredField("action");
            action.action = (String) f.get(ra);
            f = classObj.getDeclaredField("actionType");
            action.actionType = (String) f.get(ra);

        } catch (Exception e) {
            // Any reflection or cast failure returns null, which callers cannot tell apart from a
            // missing row.
            return null;
        }

        return action;
    }

    /**
     * returns the attribute of a transfer table line in a RoutingAttribute object
     *
     * @param key1
     *            [String] first key request
     * @param key2
     *            [String] second key request
     * @param key3
     *            [String] third key request
     * @return the function referenced in the transfer table on the place of
     *         request
     **/
    public RoutingAttribute getRoutingAttribute(String key1, String key2, String key3) {

        // Normalisation mirrors createTransferTable except for key1: a blank key1 stays empty, so
        // keys beginning with ":--:" never match a loaded row, and only the default-prefixed
        // attempts can succeed.
        String keyStr = "";
        RoutingAttribute ra;
        if (key1 == null) {
            key1 = "";
        }
        if (key2 == null) {
            key2 = "";
        }
        if (key3 == null) {
            key3 = "";
        }
        key1 = key1.toLowerCase().trim();
        key2 = key2.toLowerCase().trim();
        key3 = key3.toLowerCase().trim();

        if (key2.equals("")) {
            key2 = DEFAULT_STRING;
        }
        if (key3.equals("")) {
            key3 = DEFAULT_STRING;
        }
        // Search order relaxes key3 first, then key2, then both, and repeats that pattern with
        // key1 as default, so a key1 match always outranks key2 and key3. Example: for "sales",
        // "en", "vip", with only sales:--:default:--:vip and default:--:en:--:vip stored, the
        // third attempt wins.
        keyStr = key1 + SEPARATOR + key2 + SEPARATOR + key3;
        ra = transfertable.get(keyStr);
        if (ra == null) {
            keyStr = key1 + SEPARATOR + key2 + SEPARATOR + DEFAULT_STRING;
            ra = transfertable.get(keyStr);
        }
        if (ra == null) {
            keyStr = key1 + SEPARATOR + DEFAULT_STRING + SEPARATOR + key3;
            ra = transfertable.get(keyStr);
        }
        if (ra == null) {
            keyStr = key1 + SEPARATOR + DEFAULT_STRING + SEPARATOR + DEFAULT_STRING;
            ra = transfertable.get(keyStr);
        }
        if (ra == null) {
            keyStr = DEFAULT_STRING + SEPARATOR + key2 + SEPARATOR + key3;
            ra = transfertable.get(keyStr);
        }
        if (ra == null) {
            keyStr = DEFAULT_STRING + SEPARATOR + key2 + SEPARATOR + DEFAULT_STRING;
            ra = transfertable.get(keyStr);
        }
        if (ra == null) {
            keyStr = DEFAULT_STRING + SEPARATOR + DEFAULT_STRING + SEPARATOR + key3;
            ra = transfertable.get(keyStr);
        }
        if (ra == null) {
            keyStr = DEFAULT_STRING + SEPARATOR + DEFAULT_STRING + SEPARATOR + DEFAULT_STRING;
            ra = transfertable.get(keyStr);
        }

        // Returns the stored object itself, so changes made by the caller alter the table; null if
        // not even the all-default row exists.
        return ra;
    }

    /**
     * returns the attribut of a transfer table line in a RoutingAttribute object
     *
     * @param key1
     *            [String] first key request
     * @param key2
     *            [String] second key request
     * @param key3
     *            [String] third key request
     * @param att
     *            object whose "transfertable" field is searched
     * @return the function referenced in the transfer table on the place of
     *         request
     **/
    public static RoutingAttribute getRoutingAttribute(String key1, String key2,
                                                       String key3, Object att) {

        // Same normalisation and eight-step order as the instance method, but the map comes from
        // att by reflection and the result is a new RoutingAttribute filled from the match.
        HashMap transferTable;
        Object ra;
        String keyStr = "";
        if (key1 == null) {
            key1 = "";
        }
        if (key2 == null) {
            key2 = "";
        }
        if (key3 == null) {
            key3 = "";
        }
        key1 = key1.toLowerCase().trim();
        key2 = key2.toLowerCase().trim();
        key3 = key3.toLowerCase().trim();

        if (key2.equals("")) {
            key2 = DEFAULT_STRING;
        }
        if (key3.equals("")) {
            key3 = DEFAULT_STRING;
        }
        // Created before the lookup but returned only after all twelve fields have been read; a
        // partial copy is never returned.
        RoutingAttribute routingAttribute = new RoutingAttribute();
        try {
            // As in getAction1, the field must be declared on att's own class and hold a HashMap,
            // otherwise the catch returns null.
            Class classObj = att.getClass();
            Field transferTableObj = classObj.getDeclaredField("transfertable");
            transferTable = (HashMap) transferTableObj.get(att);
            keyStr = key1 + SEPARATOR + key2 + SEPARATOR + key3;
            ra = transferTable.get(keyStr);
            if (ra == null) {
                keyStr = key1 + SEPARATOR + key2 + SEPARATOR + DEFAULT_STRING;
                ra = transferTable.get(keyStr);
            }
            if (ra == null) {
                keyStr = key1 + SEPARATOR + DEFAULT_STRING + SEPARATOR + key3;
                ra = transferTable.get(keyStr);
            }
            if (ra == null) {
                keyStr = key1 + SEPARATOR + DEFAULT_STRING + SEPARATOR + DEFAULT_STRING;
                ra = transferTable.get(keyStr);
            }
            if (ra == null) {
                keyStr = DEFAULT_STRING + SEPARATOR + key2 + SEPARATOR + key3;
                ra = transferTable.get(keyStr);
            }
            if (ra == null) {
                keyStr = DEFAULT_STRING + SEPARATOR + key2 + SEPARATOR + DEFAULT_STRING;
                ra = transferTable.get(keyStr);
            }
            if (ra == null) {
                keyStr = DEFAULT_STRING + SEPARATOR + DEFAULT_STRING + SEPARATOR + key3;
                ra = transferTable.get(keyStr);
            }
            if (ra == null) {
                keyStr = DEFAULT_STRING + SEPARATOR + DEFAULT_STRING + SEPARATOR + DEFAULT_STRING;
                ra = transferTable.get(keyStr);
            }
            // if no matching entry was found, then return.
            if (ra == null) {
                return null;
            }

            // Each of the twelve fields is read by name from the match's runtime class; if any is
            // missing or not a String, the exception leads to null instead of a partly filled
            // result.
            classObj = ra.getClass();
            Field f = classObj.getDeclaredField("action");
            routingAttribute.action = (String) f.get(ra);
            f = classObj.getDeclaredField("actionType");
            routingAttribute.actionType = (String) f.get(ra);
            f = classObj.getDeclaredField("attribute1");
            routingAttribute.attribute1 = (String) f.get(ra);
            f = classObj.getDeclaredField("attribute2");
            routingAttribute.attribute2 = (String) f.get(ra);
            f = classObj.getDeclaredField("attribute3");
            routingAttribute.attribute3 = (String) f.get(ra);
            f = classObj.getDeclaredField("attribute4");
            routingAttribute.attribute4 = (String) f.get(ra);
            f = classObj.getDeclaredField("attribute5");
            routingAttribute.attribute5 = (String) f.get(ra);
            f = classObj.getDeclaredField("attribute6");
            routingAttribute.attribute6 = (String) f.get(ra);
            f = classObj.getDeclaredField("attribute7");
            routingAttribute.attribute7 = (String) f.get(ra);
            f = classObj.getDeclaredField("attribute8");
            routingAttribute.attribute8 = (String) f.get(ra);
            f = classObj.getDeclaredField("attribute9");
            routingAttribute.attribute9 = (String) f.get(ra);
            f = classObj.getDeclaredField("attribute10");
            routingAttribute.attribute10 = (String) f.get(ra);

        } catch (Exception e) {
            // Reflection failures and casting errors both come back as null, the same result as no
            // matching row.
            return null;
        }

        return routingAttribute;
    }

    /**
     * creates a HashMap, which maps the Label values of a transfer table and
     * returns this structure
     *
     * @param nl
     *            dom-NodeList of the document
     * @return hm that contains the transfer table as a HashMap
     **/

    public HashMap<String,RoutingAttribute> createTransferTable(NodeList nl) {
        // Builds a new map without touching the transfertable field; loadTransferTable assigns the
        // result.
        HashMap<String,RoutingAttribute> hm = new HashMap<String,RoutingAttribute>();

        int i;
        Element e;
        RoutingAttribute ra;
        String key1;
        String key2;
        String key3;
        String a1;
        String a2;
        String a3;
        String a4;
        String a5;
        String a6;
        String a7;
        String a8;
        String a9;
        String a10;

        // Only nodes directly in nl whose name equals TransferLabel, ignoring case, become rows;
        // text nodes, comments, other elements and nested labels are skipped.
        for (i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeName().equalsIgnoreCase("TransferLabel")) {
                ra = new RoutingAttribute();
                e = (Element) nl.item(i);
                // A missing key attribute reads as an empty string and later becomes "default".
                key1 = (e.getAttributeNode("key1") != null) ? e.getAttributeNode(
                        "key1").getValue() : "";
                key2 = (e.getAttributeNode("key2") != null) ? e.getAttributeNode(
                        "key2").getValue() : "";
                key3 = (e.getAttributeNode("key3") != null) ? e.getAttributeNode(
                        "key3").getValue() : "";
                // Missing a1 to a10 attributes become empty strings, matching the RoutingAttribute
                // defaults.
                a1 = (e.getAttributeNode("a1") != null) ? e.getAttributeNode("a1").getValue() : "";
                a2 = (e.getAttributeNode("a2") != null) ? e.getAttributeNode("a2").getValue() : "";
                a3 = (e.getAttributeNode("a3") != null) ? e.getAttributeNode("a3").getValue() : "";
                a4 = (e.getAttributeNode("a4") != null) ? e.getAttributeNode("a4").getValue() : "";
                a5 = (e.getAttributeNode("a5") != null) ? e.getAttributeNode("a5").getValue() : "";
                a6 = (e.getAttributeNode("a6") != null) ? e.getAttributeNode("a6").getValue() : "";
                a7 = (e.getAttributeNode("a7") != null) ? e.getAttributeNode("a7").getValue() : "";
                a8 = (e.getAttributeNode("a8") != null) ? e.getAttributeNode("a8").getValue() : "";
                a9 = (e.getAttributeNode("a9") != null) ? e.getAttributeNode("a9").getValue() : "";
                a10 = (e.getAttributeNode("a10") != null) ? e.getAttributeNode("a10").getValue() : "";

                // Keys are stored trimmed and lowercased so that lookups, which normalise the same
                // way, match regardless of case or surrounding spaces.
                key1 = key1.trim();
                key1 = key1.toLowerCase();
                key2 = key2.trim();
                key2 = key2.toLowerCase();
                key3 = key3.trim();
                key3 = key3.toLowerCase();
                if (key1.equals("")) {
                    key1 = DEFAULT_STRING;
                }
                if (key2.equals("")) {
                    key2 = DEFAULT_STRING;
                }
                if (key3.equals("")) {
                    key3 = DEFAULT_STRING;
                }
                // A and AT are read without a null check: if either attribute is absent,
                // getAttributeNode returns null and the NullPointerException propagates out
                // through loadTransferTable.
                ra.action = e.getAttributeNode("A").getValue();
                ra.actionType = e.getAttributeNode("AT").getValue();
                ra.attribute1 = a1;
                ra.attribute2 = a2;
                ra.attribute3 = a3;
                ra.attribute4 = a4;
                ra.attribute5 = a5;
                ra.attribute6 = a6;
                ra.attribute7 = a7;
                ra.attribute8 = a8;
                ra.attribute9 = a9;
                ra.attribute10 = a10;
                // Duplicate keys overwrite silently; for example, labels with key1 "Sales" and
                // "sales " both land on sales:--:default:--:default and the later element wins.
                hm.put(key1 + SEPARATOR + key2 + SEPARATOR + key3, ra);
            }
        }
        return hm;
    }

    /**
     * loads the transfer table and initialises an object containing the same
     *
     * @param htxpath
     *            Path of the htx-File
     * @param classLoader
     *            not used
     **/
    public static TransferTable loadTransferTable(String htxpath, ClassLoader classLoader) throws Exception {
        // classLoader is accepted but never referenced.
        ConfigurationFileMin c;
        NodeList nl;
        TransferTable tt;
        c = new ConfigurationFileMin();
        tt = new TransferTable();
        Document doc = c.getDoc(htxpath);

        nl = c.getNodeListFromDoc(doc, "TransferTable");
        // With no TransferTable element the table keeps its initial empty map, so every lookup on
        // it returns null.
        if (nl == null || nl.getLength() == 0) {
            return tt;
        }
        // get all child nodes
        nl = nl.item(0).getChildNodes();
        // create Transfer Table
        tt.transfertable = tt.createTransferTable(nl);
        // Only children of the first TransferTable element reach the map; any later TransferTable
        // elements are ignored.
        return tt;
    }

}
