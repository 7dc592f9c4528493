/*
 * Checks TransferTable, which maps up to three keys to a RoutingAttribute. One table, loaded once
 * from a five-label file, serves the lookup tests. A hand-built Table object exercises getAction1,
 * which reads the table from a field, and a broken file checks how loading fails. The lookups are
 * expected to read keys without regard to case or surrounding spaces, and to fall back in a fixed
 * order when a key has no entry.
 */
package com.mirezo.callrouting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mirezo.Cvp;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TransferTableTest {

	static TransferTable tt;

	@BeforeAll
	static void load() throws Exception {
		// Label one has a spaced, mixed-case key1 to prove trimming and case folding. The last
		// label has no keys and is the catch-all.
		tt = TransferTable.loadTransferTable(Cvp.file("tt-test.xml", "<TransferTable>"
				+ "<TransferLabel key1=' Sales ' key2='VIP' A='1' AT='T1' a1='first' a10='tenth'/>"
				+ "<TransferLabel key1='sales' A='2' AT='T2'/>"
				+ "<TransferLabel key1='sales' key3='es' A='4' AT='T4'/>"
				+ "<TransferLabel key2='vip' A='3' AT='T3'/>"
				+ "<TransferLabel A='9' AT='T9'/>"
				+ "</TransferTable>"), null);
	}

	@Test
	void lookupNormalisesKeysAndFallsBackInOrder() {
		// "SALES" and " vip " match label one after trimming and lower-casing, and a null key3 is
		// accepted. Unset attributes come back as "" rather than null, and a10 lands in
		// attribute10.
		RoutingAttribute ra = tt.getRoutingAttribute("SALES", " vip ", null);
		assertEquals("1", ra.action);
		assertEquals("tenth", ra.attribute10);
		assertEquals("", ra.attribute2);
		// key2 "gold" has no entry, so it drops to default first, and sales/default/es then
		// matches the A=4 label before key3 is ever dropped.
		assertEquals("4", tt.getRoutingAttribute("sales", "gold", "ES").action, "key2 falls to default before key3 does");
		assertEquals("2", tt.getRoutingAttribute("sales", "gold", "").action, "key1 outranks key2");
		// An unknown key1 drops to default, which still matches key2 vip on the key1-less label,
		// A=3.
		assertEquals("3", tt.getRoutingAttribute("other", "vip", "").action);
		// All keys empty reach the keyless label, A=9.
		assertEquals("9", tt.getRoutingAttribute("", "", "").action);
	}

	@Test
	void staticLookupCopiesTheEntryAndNeedsTheField() {
		RoutingAttribute ra = TransferTable.getRoutingAttribute("Sales", "VIP", "", tt);
		assertEquals("T1", ra.actionType);
		assertEquals("first", ra.attribute1);
		// The lookup below still sees 1 after this change, so the static lookup hands back a copy,
		// not the stored entry.
		ra.action = "changed";
		assertEquals("1", TransferTable.getRoutingAttribute("sales", "vip", "", tt).action);
		assertEquals("3", TransferTable.getRoutingAttribute("x", "VIP", null, tt).action);
		// An object without the table field, here a String, and null both give null rather than an
		// exception.
		assertNull(TransferTable.getRoutingAttribute("Sales", "VIP", "", "no table here"));
		assertNull(TransferTable.getRoutingAttribute("Sales", "VIP", "", null));
	}

	/** An object that keeps its table in a field named transfertable, keyed key1:--:key2. */
	public static class Table {
		public HashMap<String, Object> transfertable = new HashMap<String, Object>();

		/**
		 * Stores under the key exactly as given, so test keys must already be in the lower-case,
		 * ":--:"-joined form the lookup builds.
		 */
		void put(String key, String action) {
			Action a = new Action();
			a.action = action;
			a.actionType = "T";
			transfertable.put(key, a);
		}
	}

	@Test
	void getAction1FallsBackInOrder() {
		Table t = new Table();
		t.put("sales:--:vip", "1");
		t.put("default:--:vip", "2");
		t.put("sales", "3");
		// " SALES" and "Vip " are trimmed, lower-cased and joined as "sales:--:vip".
		assertEquals("[Action=1, ActionType=T]", TransferTable.getAction1(" SALES", "Vip ", t).toString());
		// Order of fallback: key1 becomes default with key2 kept, then key1 alone when key2 is
		// null, and null when nothing matches.
		assertEquals("2", TransferTable.getAction1("other", "vip", t).action);
		assertEquals("3", TransferTable.getAction1("sales", null, t).action);
		assertNull(TransferTable.getAction1("other", "gold", t));
		// A bare "default" entry becomes the last resort.
		t.put("default", "4");
		assertEquals("4", TransferTable.getAction1("other", "gold", t).action);
		assertNull(TransferTable.getAction1("sales", "vip", null));
	}

	@Test
	void labelWithoutActionFailsTheLoad() throws Exception {
		String f = Cvp.file("tt-broken.xml", "<TransferTable><TransferLabel key1='a' AT='T'/></TransferTable>");
		// A label with no A attribute makes the load throw NullPointerException.
		assertThrows(NullPointerException.class, () -> TransferTable.loadTransferTable(f, null));
	}
}
