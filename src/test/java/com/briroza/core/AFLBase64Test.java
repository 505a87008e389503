/*
 * Checks that AFLBase64 round-trips text losslessly, including empty, non-ASCII and emoji text,
 * and that it rejects foreign input.
 */
package com.briroza.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AFLBase64Test {

	@Test
	public void textRoundTripsForEveryTailLength() throws Exception {
		// With the FF FE marker, 1, 2 and 3 chars leave 1, 0 and 2 bytes past the last full group.
		for (String text : new String[] { "", "A", "Ab", "Abc", "Grüße, 世界 ✓ 🎮" }) {
			assertEquals(text, AFLBase64.DecodeBase64(AFLBase64.EncodeBase64(text)));
		}
	}

	@Test
	public void charOutsideTheAlphabetDecodesToNull() throws Exception {
		// Appending a plus sign to valid output must make DecodeBase64 return null.
		assertNull(AFLBase64.DecodeBase64(AFLBase64.EncodeBase64("game") + "+"));
	}
}
