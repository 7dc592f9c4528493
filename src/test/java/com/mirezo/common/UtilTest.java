/*
 * Checks helpers in Util: creating a configured component object from the application's
 * properties, copying an object graph with CLCast, refusing a field copy between unlike types, and
 * formatting dates and exception traces. The first test puts an ApplicationConfiguration under
 * "_$AppConfig" directly, so Util finds the component maps there and no file is read.
 */
package com.mirezo.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.addresslocator.model.Address;
import com.audium.server.global.ApplicationAPI;
import com.audium.server.session.CallStartAPI;
import com.mirezo.Cvp;
import com.mirezo.callrouting.Action;
import com.mirezo.cvpvxml.app.appstartend.ApplicationConfiguration;
import com.mirezo.dao.DaoBase;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class UtilTest {

	@Test
	void createObjectFromComponentProperties() throws Exception {
		ApplicationConfiguration ac = new ApplicationConfiguration();
		HashMap<String, String> dao = new HashMap<String, String>();
		dao.put("Class", DaoBase.class.getName());
		dao.put("logLevel", "1");
		dao.put("url", "jdbc:none");
		// The "Dao" map is a component: "Class" names the class to create and the other keys are
		// offered to it as properties.
		ac.properties.put("Dao", dao);
		// A component with no Class entry, for the error path below.
		ac.properties.put("NoClass", new HashMap<String, String>());
		ApplicationAPI app = new ApplicationAPI("Util");
		app.setApplicationData("_$AppConfig", ac);
		CallStartAPI call = new CallStartAPI(app, new HashMap<String, Object>());

		// A one-slot array lets the lambda given to Cvp.out hand back its result, since a lambda
		// cannot assign a local variable.
		DaoBase[] d = new DaoBase[1];
		// The object gets logLevel 1 through its setter, the call as its element data and every
		// entry in its properties map. url has no setter, so a "No method:setUrl found" line is
		// printed and creation still succeeds.
		String log = Cvp.out(() -> d[0] = Util.createObject("Dao", call, true));
		assertEquals(1, d[0].getLogLevel());
		assertSame(call, d[0].getElementData());
		assertEquals("jdbc:none", d[0].getProperties().get("url"));
		assertTrue(log.contains("No method:setUrl found"));

		// At logLevel 1 only the warning and error lines are printed, each prefixed "[start of
		// call]".
		log = Cvp.out(() -> {
			d[0].logDebug("debug line");
			d[0].logInfo("info line");
			d[0].logWarning("warning line");
			d[0].logError("error line");
		});
		// Carriage returns are removed so the check holds with either line separator.
		assertEquals("[start of call] WARNING: warning line\n[start of call] ERROR: error line\n", log.replace("\r", ""));

		// An unknown component name and a component without Class both throw, and only the message
		// text is checked.
		Exception e = assertThrows(Exception.class, () -> Util.createObject("Nope", call));
		assertTrue(e.getMessage().contains("Conmponent name 'Nope' not found"));
		e = assertThrows(Exception.class, () -> Util.createObject("NoClass", call));
		assertTrue(e.getMessage().contains("Property name:Class must be defined"));
	}

	@Test
	void clCastRebuildsListItemsAndFieldMapperRefusesOtherTypes() throws Exception {
		Action a = new Action();
		a.action = "Hello";
		a.actionType = "world";
		Address ad = new Address();
		ad.city = "city";
		// The list mixes a custom object, a String, an Integer and the same object a second time,
		// so the copy's handling of each kind and of repeats is visible.
		ad.addressDetails.add(a);
		ad.addressDetails.add("text");
		ad.addressDetails.add(5);
		ad.addressDetails.add(a);

		// The copy is a new Address whose custom list items are new objects with the same values,
		// while the string and the boxed number come back equal.
		Address copy = Util.CLCast(ad);
		assertNotSame(ad, copy);
		assertEquals("city", copy.city);
		Action item = (Action) copy.addressDetails.get(0);
		assertNotSame(a, item);
		assertEquals("[Action=Hello, ActionType=world]", item.toString());
		assertEquals("text", copy.addressDetails.get(1));
		assertEquals(5, copy.addressDetails.get(2));
		assertEquals("[Action=Hello, ActionType=world]", copy.addressDetails.get(3).toString(), "the same item again is copied too");
		// The source list still holds the original object, so copying does not touch the source.
		assertSame(a, ad.addressDetails.get(0), "the source's list is left as it was");

		// Mapping an Address onto an Action throws with "does not match" in the message; the set
		// is passed in empty.
		Exception e = assertThrows(Exception.class, () -> Util.fieldMapper(new Action(), ad, new HashSet<Object>()));
		assertTrue(e.getMessage().contains("does not match"));
	}

	@Test
	void formatsDatesAndExceptions() {
		// new Date(1007) is 1 second and 7 ms after the epoch; true adds the milliseconds.
		assertEquals("1970/01/01 00:00:01.007 UTC", Util.formatDateTime(new Date(1007), "UTC", true));
		// The same instant in Paris in January is UTC+1, so 01:00:01 CET, and without the flag
		// there are no milliseconds.
		assertEquals("1970/01/01 01:00:01 CET", Util.formatDateTime(new Date(1007), "Europe/Paris"));
		// A null date gives an empty string.
		assertEquals("", Util.formatDateTime(null, "UTC"));

		Exception e = new Exception("outer", new IllegalStateException("inner"));
		// The trace starts with the label, a line separator and the exception's own line, and
		// names the cause after "Caused By:".
		String trace = Util.getStackTrace("failed", e);
		assertTrue(trace.startsWith("failed" + System.lineSeparator() + "java.lang.Exception: outer"));
		assertTrue(trace.contains("Caused By:java.lang.IllegalStateException: inner"));
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("k", "v");
		// The label, the exception and then the properties map, joined with "\n".
		assertTrue(Util.buildExceptionString("err", props, e, false).toString().startsWith("err: java.lang.Exception: outer\nPropertiesMap: {k=v}\n"));
	}
}
