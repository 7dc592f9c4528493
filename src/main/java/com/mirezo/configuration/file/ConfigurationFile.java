/*
 * Reads and writes objects as XML through one XStream instance that is built without object
 * references and bound to a chosen class loader. Callers register aliases, attribute fields and
 * implicit collections first, because that shared mapping decides how every later read and write
 * names classes and fields. readFile reads one object from a local file, or from a URL when the
 * name starts with "http" or "HTTP". createObject reads one object from a DOM node, and writeFile
 * writes one under the root element name. filterNode runs an XPath query over a file or URL,
 * parsed by ConfigurationFileMin.parse.
 */
package com.mirezo.configuration.file;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomReader;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ConfigurationFile 
{
	/**
	 * Holds all the mapping set through the methods below, so it must be set up before any read or
	 * write.
	 */
	private XStream xstream = null;
	/**
	 * Used only by writeFile, as the name of the element that encloses the written object.
	 */
	private String root = null;
	
	/*
	 * XStream constructor
	 */
	public ConfigurationFile(String root)
	{
		xstream = new XStream(new XppDriver());
		// With no references, an object reached twice is written out in full both times instead of
		// as a pointer to its first copy.
		xstream.setMode(XStream.NO_REFERENCES);

		// This loader resolves the class names found in the XML when reading.
		xstream.setClassLoader(this.getClass().getClassLoader());
		
		this.root = root;
	}

	/*
	 * XStream constructor
	 */
	public ConfigurationFile(String root, ClassLoader cl)
	{
		xstream = new XStream(new XppDriver());
		xstream.setMode(XStream.NO_REFERENCES);

		// A null loader falls back to the loader that loaded this class.
		if (cl == null)
			xstream.setClassLoader(this.getClass().getClassLoader());
		else
			xstream.setClassLoader(cl);
		
		this.root = root;
	}

	/*
	 * XStream constructor
	 */
	public ConfigurationFile(ClassLoader cl)
	{
		xstream = new XStream(new XppDriver());
		xstream.setMode(XStream.NO_REFERENCES);

		if (cl == null)
			xstream.setClassLoader(this.getClass().getClassLoader());
		else
			xstream.setClassLoader(cl);
	}
	
	// XStream reads only the classes it is told to allow: the classes given aliases here.
	public void setAlias(Class<?> cz, String name)
	{
		xstream.alias(name, cz);
		xstream.allowTypes(new Class[] { cz });
	}

	public void useAttributeFor(Class<?> cz, String field)
	{
		// The field's value is written as an attribute of the owner's element instead of as a
		// child element.
		xstream.useAttributeFor(cz,field);
	}

	public void addImplicitCollection(Class<?> ownerType, String fieldName, String itemFieldName, Class<?> itemType)
	{
		// The collection's items appear directly under the owner's element, each named
		// itemFieldName, with no element for the collection itself.
		xstream.addImplicitCollection(ownerType, fieldName, itemFieldName, itemType);
	}

	public void addImplicitCollection(Class<?> ownerType, String fieldName)
	{
		xstream.addImplicitCollection(ownerType, fieldName);
	}

	public void setAliasField(String alias, Class<?> cx, String fieldName)
	{
		xstream.aliasField(alias, cx, fieldName);
	}
	
	/**
	 * Returns null on any failure; the stack trace is printed instead of the error being thrown.
	 */
	public Object createObject(Node node)
	{
		ObjectInputStream objIn = null;
		Object obj = null;
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.newDocument();
			Element e = doc.createElement("main");
			
			// A deep copy is needed because the node belongs to another document and cannot be
			// appended here directly.
			Node imported = doc.importNode(node, true);

			doc.appendChild(e);
			// XStream's object stream treats the root's children as the sequence of objects, so
			// the wrapper makes the node the first object.
			e.appendChild(imported);
			
			objIn = xstream.createObjectInputStream(new DomReader(doc));
			obj = objIn.readObject();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return obj;
	}
	
	public Object readFile(String fileName) throws Exception
	{
		ObjectInputStream oin = null;
		Object obj = null;
		InputStream ins = null;
		try
		{
			if (fileName.startsWith("http") || fileName.startsWith("HTTP"))
				ins = new URL(fileName).openStream();
			else
				ins = new FileInputStream(fileName);
			
			oin = xstream.createObjectInputStream(ins);
			obj = oin.readObject();
		}
		finally
		{
			// Errors on close are swallowed so they cannot replace the object read or the
			// exception thrown by the read.
			try
			{
				if (oin != null)
					oin.close();
			}
			catch(Exception e) 
			{}

			try
			{
				if (ins != null)
					ins.close();
			}
			catch(Exception e) 
			{}
		}
		
		return obj;
	}
	
	public boolean writeFile(String fileName, Object obj)
	{
		FileWriter fr = null;
		ObjectOutputStream out = null;

		try
		{
			// Write out Settings
	        fr = new FileWriter(fileName);
	        // For example, a root of "settings" puts the object inside <settings>...</settings>.
	        out = xstream.createObjectOutputStream(fr, root);
        
	        out.writeObject(obj);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
        finally
        {
        	try
        	{
	        	// Closing the XStream stream writes the closing root tag, so it must happen before
	        	// the writer closes; a failure here returns false even after a successful write.
	        	if (out != null)
	        		out.close();
	
	        	if(fr != null)
	        		fr.close();
			}
        	catch (Exception e1)
			{
        		e1.printStackTrace();
        		return false;
			}
        }
        
        return true;
		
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
		InputStream ins = null;
		try
		{
			if ( filename.startsWith("http") || filename.startsWith("HTTP"))
				ins = new URL(filename).openStream();
			else
				ins = new FileInputStream(filename);
				
			// There should exist a Schema to validate the file against...
			InputSource is =  new InputSource(ins);
			XPathFactory factory = XPathFactory.newInstance();
			XPath xp = factory.newXPath();
		
			// The query runs on a DOM already in memory, so the returned nodes stay usable after
			// the stream closes in the finally block.
			return (NodeList) xp.evaluate(expr, ConfigurationFileMin.parse(is), XPathConstants.NODESET);
		}
		finally
		{
			try
			{
				if(ins != null)
					ins.close();
			}
			catch(Exception e)
			{}
		}
	}

}
