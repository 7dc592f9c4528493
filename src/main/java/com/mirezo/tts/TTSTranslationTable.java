package com.mirezo.tts;

import com.audium.server.session.CallStartAPI;
import com.mirezo.configuration.file.ConfigurationFileMin;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * For each field name, the text to say in place of a value:
 *
 * <TTSTranslationTable>
 *   <AccountType>
 *     <entry><string>CHK</string><string>checking</string></entry>
 *   </AccountType>
 * </TTSTranslationTable>
 */
public class TTSTranslationTable {

	public HashMap<String, HashMap<String, String>> transFieldMap = new HashMap<String, HashMap<String, String>>();

	/**
	 * Reads the first TTSTranslationTable element of the file; each element under it is a field.
	 * The classLoader is not used. Errors from reading the file propagate to the caller.
	 */
	public static TTSTranslationTable loadTranslationTable(String fileName, ClassLoader cl, CallStartAPI api) throws Exception {
		ConfigurationFileMin cf = new ConfigurationFileMin();
		TTSTranslationTable tt = new TTSTranslationTable();
		Document doc = cf.getDoc(fileName);

		NodeList nl = cf.getNodeListFromDoc(doc, "TTSTranslationTable");
		if (nl == null || nl.getLength() == 0) {
			return tt;
		}
		Node n = cf.getNextElementNode(nl.item(0).getFirstChild());
		while (n != null) {
			tt.transFieldMap.put(n.getNodeName(), cf.getHashMap(n.getChildNodes()));
			n = cf.getNextElementNode(n.getNextSibling());
		}
		return tt;
	}
}
