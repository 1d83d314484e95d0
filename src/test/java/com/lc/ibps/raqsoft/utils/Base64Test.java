/*
 * Checks that a string mixing Chinese and ASCII text survives Base64 encoding and decoding
 * unchanged, against a fixed encoded value.
 */
package com.lc.ibps.raqsoft.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test {

	@Test
	public void encodesAndDecodesUtf8() throws Exception {
		String encoded = Base64.encodeBase64("报表 report");
		assertEquals("5oql6KGoIHJlcG9ydA==", encoded);
		assertEquals("报表 report", Base64.decodeBase64(encoded));
	}
}
