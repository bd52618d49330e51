/*
 * Checks the small helpers of Brasaria_Statics: the SSID, padding, the random secret key and the
 * digit test, plus running a command as root through su.
 */
package brasaria.android.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	@Test
	public void ssidKeyAndNumbers() {
		// An SSID is 18 digits beginning with 20.
		assertTrue(Brasaria_Statics.CreateSSID().matches("20\\d{16}"));
		// format pads to the width on the left when the flag is true and on the right otherwise; a
		// value already longer, like 12345 against width 4, is returned uncut.
		assertEquals("0042", Brasaria_Statics.format("42", 4, '0', true));
		assertEquals("42**", Brasaria_Statics.format("42", 4, '*', false));
		assertEquals("12345", Brasaria_Statics.format("12345", 4, '0', true));

		// Repeated twenty times because the key is random; each one must be eight characters from
		// the allowed set.
		for (int i = 0; i < 20; i++) {
			assertTrue(Brasaria_Statics.CreateSecretKey().matches("[acegikmoqsuwy0-9*#^&$@]{8}"));
		}
		assertTrue(Brasaria_Statics.isNumeric("0123"));
		assertFalse(Brasaria_Statics.isNumeric("12a"));
	}

	@Test
	public void rootCommandRunsThroughSu() throws Exception {
		File out = File.createTempFile("root", ".txt");
		// Passes only where su exists and runs as uid 0. The command's output reaches the temp
		// file through the shell redirect.
		assertTrue(Brasaria_Statics.runRootCommand("id -u > " + out.getAbsolutePath()));
		assertEquals("0", new String(Files.readAllBytes(out.toPath())).trim());
		out.delete();
	}
}
