/*
 * Checks ConfigurationFile, which writes and reads objects as XML through XStream. A class is
 * given an element alias and chosen fields become attributes, only aliased classes are read back,
 * and XPath queries or single DOM nodes can be turned into results or objects. file() builds a
 * freshly set-up instance for each use.
 */
package com.mirezo.configuration.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirezo.Cvp;
import com.mirezo.callrouting.RoutingAttribute;
import com.thoughtworks.xstream.security.ForbiddenClassException;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.NodeList;

/** The XStream configuration file: the user's own classes under aliases. */
class ConfigurationFileTest {

	private static ConfigurationFile file() {
		ConfigurationFile cf = new ConfigurationFile("labels", null);
		cf.setAlias(RoutingAttribute.class, "label");
		// action becomes an XML attribute, which the text check and the XPath query below rely on.
		cf.useAttributeFor(RoutingAttribute.class, "action");
		return cf;
	}

	@Test
	void writesAndReadsBackAnAliasedObject() throws Exception {
		RoutingAttribute ra = new RoutingAttribute();
		ra.action = "5000";
		ra.attribute3 = "three";
		// The empty file is written only to get a path under the test home.
		String f = Cvp.file("labels.xml", "");
		assertTrue(file().writeFile(f, ra));
		assertTrue(new String(Files.readAllBytes(Paths.get(f)), "UTF-8").contains("<label action=\"5000\">"));

		RoutingAttribute back = (RoutingAttribute) file().readFile(f);
		assertEquals(ra.toString(), back.toString());
		String other = Cvp.file("other.xml", "<labels><com.mirezo.callrouting.Action/></labels>");
		// Action has no alias, so reading it fails with XStream's ForbiddenClassException.
		assertThrows(ForbiddenClassException.class, () -> file().readFile(other), "only the classes given aliases are read");

		// filterNode runs the XPath over the file and returns the matching attribute nodes.
		NodeList nodes = file().filterNode("//label/@action", f);
		assertEquals(1, nodes.getLength());
		assertEquals("5000", nodes.item(0).getNodeValue());
	}

	@Test
	void createsAnObjectFromANode() throws Exception {
		String f = Cvp.file("label-node.xml", "<labels><label action='6001'><attribute1>one</attribute1></label></labels>");
		// The node comes from a separately parsed DOM; createObject maps its attribute and its
		// child element onto fields.
		RoutingAttribute ra = (RoutingAttribute) file().createObject(
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement().getElementsByTagName("label").item(0));
		assertEquals("6001", ra.action);
		assertEquals("one", ra.attribute1);
	}
}
