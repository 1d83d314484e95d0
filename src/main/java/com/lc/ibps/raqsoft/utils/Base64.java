/*
 * Converts text to and from Base64 using Apache Commons Codec, with UTF-8 unless a charset name is
 * given.
 */
package com.lc.ibps.raqsoft.utils;

import java.io.UnsupportedEncodingException;

public class Base64 {
	private Base64(){}
	
	/**
	 *  Base64编码 
	 */  
	public static String encodeBase64(String s) throws UnsupportedEncodingException {   
	    return encodeBase64(s, "utf-8");
	}
	
	public static String encodeBase64(String s, String charsetName) throws UnsupportedEncodingException{
		byte[] byteArray = org.apache.commons.codec.binary.Base64.encodeBase64(s.getBytes(charsetName));
		// Base64 output is ASCII, so reading it back with charsetName gives the expected text only
		// for ASCII-compatible charsets such as UTF-8.
		return new String(byteArray, charsetName);
	}
	
	/**
	 * Base64解码 
	 */
	public static String decodeBase64(String s) throws UnsupportedEncodingException {
		return decodeBase64(s, "utf-8");
	}
	
	public static String decodeBase64(String s, String charsetName) throws UnsupportedEncodingException {
		byte[] convertBytes = org.apache.commons.codec.binary.Base64.decodeBase64(s.getBytes(charsetName));
		// Decoded bytes are read with the same charset, so decoding must use the charset that
		// encoding used.
		return new String(convertBytes, charsetName);
	}
}
