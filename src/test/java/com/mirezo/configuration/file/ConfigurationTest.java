/*
 * Checks the configuration loaders: values that may be stored encrypted after "ENCR:", the
 * ApplicationConfiguration sections, the flat key-value settings file and the TTS translation
 * table. Each file is written under the test home, with its entry pairs built by Cvp.entries.
 */
package com.mirezo.configuration.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirezo.Cvp;
import com.mirezo.cvpvxml.app.appstartend.ApplicationConfiguration;
import com.mirezo.filename.CCLs;
import com.mirezo.tts.TTSTranslationTable;

import org.junit.jupiter.api.Test;

class ConfigurationTest {

	@Test
	void decipherEncryptedAndPlainValues() throws Exception {
		// Surrounding spaces are ignored, and the text after "ENCR:" is decrypted with the cipher
		// that encrypted it here.
		assertEquals("secret", Utils.decipher(" ENCR:" + CCLs.encrypt("secret") + " "));
		// Text without the prefix comes back as given.
		assertEquals("plain value", Utils.decipher("plain value"));
		// The bare prefix alone comes back unchanged rather than throwing.
		assertEquals("ENCR:", Utils.decipher("ENCR:"));
	}

	@Test
	void applicationConfigurationSections() throws Exception {
		// Settings1 and Settings2 become flat maps. Each element under properties becomes a named
		// map, even one with no entries, like Log.
		String f = Cvp.file("ac-test.xml", "<ApplicationConfiguration>"
				+ "<Settings1>" + Cvp.entries("a", " 1 ") + "</Settings1>"
				+ "<Settings2>" + Cvp.entries("b", "2", "c", "3") + "</Settings2>"
				+ "<properties><Db>" + Cvp.entries("Class", "x.Dao") + "</Db><Log/></properties>"
				+ "</ApplicationConfiguration>");
		ApplicationConfiguration ac = ApplicationConfiguration.loadConfiguration(f, null);
		// Values are trimmed: " 1 " is stored as "1".
		assertEquals("{a=1}", ac.settings1.toString());
		assertEquals(2, ac.settings2.size());
		assertEquals("x.Dao", ac.properties.get("Db").get("Class"));
		assertTrue(ac.properties.get("Log").isEmpty());

		// A root with no sections gives empty maps, not nulls.
		ApplicationConfiguration empty = ApplicationConfiguration.loadConfiguration(Cvp.file("ac-empty.xml", "<ApplicationConfiguration/>"), null);
		assertTrue(empty.settings1.isEmpty() && empty.properties.isEmpty());
	}

	@Test
	void kvpConfigurationFile() throws Exception {
		KVPConfigurationFile kvp = KVPConfigurationFile.loadConfiguration(
				Cvp.file("kvp.xml", "<settings>" + Cvp.entries("MaxTries", "3") + "</settings>"));
		assertEquals("3", kvp.settings.get("MaxTries"));

		String noSettings = Cvp.file("kvp-none.xml", "<other/>");
		// A file with no settings root throws ConfigurationFileException.
		assertThrows(ConfigurationFileException.class, () -> KVPConfigurationFile.loadConfiguration(noSettings));
		String brokenEntry = Cvp.file("kvp-broken.xml", "<settings><entry><string>k</string></entry></settings>");
		// An entry with one string instead of two also fails, and the message starts with the file
		// path.
		ConfigurationFileException e = assertThrows(ConfigurationFileException.class, () -> KVPConfigurationFile.loadConfiguration(brokenEntry));
		assertTrue(e.getMessage().startsWith("Invalid configuration file:" + brokenEntry));
	}

	@Test
	void ttsTranslationTable() throws Exception {
		TTSTranslationTable t = TTSTranslationTable.loadTranslationTable(Cvp.file("tts.xml", "<TTSTranslationTable>"
				+ "<AccountType>" + Cvp.entries("CHK", "checking", "SAV", "savings") + "</AccountType>"
				+ "<Status>" + Cvp.entries("A", "active") + "</Status>"
				+ "</TTSTranslationTable>"), null, null);
		// Each child of the root is a field name with its own map: two fields here.
		assertEquals(2, t.transFieldMap.size());
		assertEquals("savings", t.transFieldMap.get("AccountType").get("SAV"));
		assertEquals("active", t.transFieldMap.get("Status").get("A"));
		// A missing file makes the load throw instead of returning an empty table.
		assertThrows(Exception.class, () -> TTSTranslationTable.loadTranslationTable(Cvp.HOME.resolve("missing.xml").toString(), null, null));
	}
}
