/*
 * Reads key/value settings from XML laid out like XStream's map output, and offers DOM and XPath
 * helpers. getDoc parses a file, getNodeListFromDoc picks elements by tag, and getHashMap turns
 * each "entry" element into one map pair, using the sibling walkers to skip text between elements.
 * filterNode and ConfigurationFile.filterNode both parse through the static parse method, so both
 * get the parser settings made by newFactory.
 */
package com.mirezo.configuration.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConfigurationFileMin
{
    /**
     * Matched ignoring case, so "ENTRY" also counts.
     */
    private static final String ENTRY_NODE = "entry";
	/**
	 * Returns cn itself when it is already an element; returns null when no element follows.
	 */
	public Node getNextElementNode(Node cn) throws Exception
	{
		Node n = cn;
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		
		return n;
	}
	
	/**
	 * Names are compared ignoring case; unlike the method above, running out of siblings throws
	 * instead of returning null.
	 */
	public Node getNextElementNode(Node cn, String elementName) throws Exception
	{
		Node n = cn;
		while (n != null && !(n.getNodeName().equalsIgnoreCase(elementName)))
			n = n.getNextSibling();
		
		if (n == null)
			throw new Exception("No such element");
		
		return n;
	}
	
	/**
	 * Method filterNode.
	 * @param expr
	 * @param filename
	 * @return NodeList
	 * @throws XPathExpressionException
	 */
	public NodeList filterNode(String expr, String filename) throws XPathExpressionException, IOException
	{
		// Opened before the try block, so the finally block only ever closes a stream that exists.
		FileInputStream fis = new FileInputStream(filename);
		try
		{
			// There should exist a Schema to validate the file against...
			InputSource is =  new InputSource(fis);
			XPathFactory factory = XPathFactory.newInstance();
			XPath xp = factory.newXPath();
		
			return (NodeList) xp.evaluate(expr, parse(is), XPathConstants.NODESET);
		}
		finally
		{
			fis.close();
		}
	}

	/**
	 * Parses the document that filterNode searches, as XPath would, but resolves no external
	 * entity and loads no external DTD. A failure comes as XPath's own would.
	 */
	static Document parse(InputSource is) throws XPathExpressionException
	{
		try
		{
			// Any parser failure is wrapped, so callers only have to handle
			// XPathExpressionException.
			return newFactory().newDocumentBuilder().parse(is);
		}
		catch (Exception e)
		{
			throw new XPathExpressionException(e);
		}
	}
	
	/**
	 * Returns only the first child named "#text"; a child holding only CDATA is named
	 * "#cdata-section", so it throws.
	 */
	public String getText(Node n) throws Exception
	{
		NodeList nl = n.getChildNodes();
		
		for (int i = 0; i < nl.getLength(); i++)
		{
			if (nl.item(i).getNodeName().equalsIgnoreCase("#text"))
			{
				return nl.item(i).getTextContent();
			}
		}
		
		// No text child found
		throw new Exception("No text node");
	}
	
	/**
	 * Example: <entry><string> a </string><string>1</string></entry> adds "a" mapped to "1", with
	 * both values trimmed. A later entry with the same key overwrites the earlier one. A null list
	 * gives an empty map, and an entry without two string elements throws.
	 */
	public HashMap<String, String> getHashMap(NodeList nl) throws Exception
	{
		HashMap<String, String> hm = new HashMap<String, String>();
		String key = null;
		String value = null;

		Node n = null;

		if (nl == null)
			return hm;

		for (int i = 0; i < nl.getLength(); i++)
		{
			if (nl.item(i).getNodeName().equalsIgnoreCase(ENTRY_NODE))
			{
				// Starting at the first child skips the whitespace text before the key element.
				n = getNextElementNode(nl.item(i).getFirstChild(), "string");

				// Get the key
				key = n.getTextContent().trim();
				// Get the value
				n = n.getNextSibling();
				// The search starts after the key element, so the key is never found again as the
				// value.
				n = getNextElementNode(n, "string");

				value = n.getTextContent().trim();

				hm.put(key, value);
			}
		}
		
		return hm;
	}

	// Namespace-aware; resolves no external entities and loads no external DTD
	private static DocumentBuilderFactory newFactory() throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory;
	}

	public Document getDoc(String fileName) throws ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilder builder = newFactory().newDocumentBuilder();
		Document doc  = builder.parse(fileName);
		// Merges adjacent text nodes, so getText sees each run of text as a single node.
		doc.normalize();
		
		return doc;
	}

	public NodeList getNodeListFromDoc(Document doc, String elementName) throws ParserConfigurationException, SAXException, IOException
	{
		// Matches the tag exactly and case-sensitively at any depth, in document order, unlike the
		// case-blind matching in getHashMap.
		return doc.getElementsByTagName(elementName);
	}

}
