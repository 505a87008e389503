/*
 * Converts text to and from a Base64-style form that uses its own 64-character alphabet and no
 * padding. EncodeBase64 turns the text into UTF-16LE bytes behind an FF FE byte order mark, then
 * packs each 6 bits into one table character. DecodeBase64 reverses this, drops the first two
 * decoded bytes and decodes the rest as UTF-16LE. The two only work as a pair, since the decoder
 * expects both the mark and the same table. isBase64Char and base64index serve the decoder.
 */
package com.briroza.core;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class AFLBase64 {

	/**
	 * Maps each 6-bit value 0..63 to its character by position; the encoder indexes it directly
	 * and base64index searches it in reverse, so reordering it changes every encoded string.
	 */
	private static char table_64[] = { 
		'>', '<', 'A', 'B', 'C', 'M', 'N', 'O', 'P', 'D', 'E', 'F', 
		'G', 'H', 'I', 'J', 'K', 'L', 'X', 'Y', 'Z', 'a', 'b', 'c',
		'd', 'e','f', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'g', 'h',
		'i', 'j', 'k', 'q', 'r', 's', 't', 'm', 'n', 'o', 'p', 'u',
		'v', 'l', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9' };

	public static byte[] StrToByteArray(String text) throws UnsupportedEncodingException{
		byte[] result;
		try{
			result = text.getBytes("ASCII");
		}catch (UnsupportedEncodingException e){ 
			throw new UnsupportedEncodingException(e.getMessage());
		}
		return result;
	}
	
	public static char[] StrToCharArray(String text){
		return text.toCharArray();
	}

	/**
	 * Accepts exactly the 64 characters of table_64, so after this check base64index always finds
	 * a match.
	 */
	public static boolean isBase64Char(char c) {
		return ((c >= 'A' && c <= 'Z')
				|| (c >= 'a' && c <= 'z') 
				|| (c >= '0' && c <= '9')
				|| c == '>' || c == '<');
	}

	/**
	 * Linear search over the table; it returns 0 both for the first entry and for a character not
	 * in the table, so callers check with isBase64Char first.
	 */
	public static int base64index(char c) {
		int i = 0;
		int j = 0;
		while (j <= 63) {
			if (table_64[j] == c) {
				i = j;
				break;
			}
			j+=1;
		}
		return i;
	}

	public static String EncodeBase64(String text) throws UnsupportedEncodingException{
		String result = "";
		try{
			byte[] bInput = text.getBytes("UTF-16LE");
			
			// prefix the UTF-16LE byte order mark
			byte[] source = new byte[bInput.length + 2];
			source[0] = (byte) 0xFF;
			source[1] = (byte) 0xFE;
			
			for(int t=0;t<bInput.length;t+=1){
				source[t+2] = bInput[t];	
			}
			
			int i = 0;
			int instrlen = source.length;
			// One 4-character group per 3 bytes, plus rem+1 characters for a 1- or 2-byte tail,
			// with no padding; e.g. "A" gives 2 UTF-16LE bytes plus 2 mark bytes, 4 in all, so 4 +
			// 2 = 6 characters.
			int outstrlen = (instrlen / 3) * 4;
			if (instrlen % 3 > 0) {
				outstrlen += (instrlen % 3) + 1;
			}
			char[] des = new char[outstrlen];

			int j=0;
			while (i < instrlen){
				// The offset within each 3-byte group picks the bits: at 0 the byte's top 6 bits,
				// at 1 the previous byte's low 2 with this one's top 4, at 2 the previous byte's
				// low 4 with this one's top 2, then its low 6.
				if (i % 3 == 0){					
					byte temp1 = (byte) ((source[i] & 0xfc) >> 2);
					des[j++] = table_64[temp1];
					i++;
					// Input ended one byte into a group, so that byte's low 2 bits, shifted up by
					// 4, form the last character.
					if (i == instrlen) {
						temp1 = (byte) (((source[i - 1] & 0x03)) << 4);
						des[j++] = table_64[temp1];
						break;
					}
				}
				else if (i % 3 == 1) {
					byte temp1 = (byte) (((source[i - 1] & 0x03)) << 4);
					byte temp2 = (byte) ((source[i] & 0xf0) >> 4);
					i++;
					des[j++] = table_64[temp1 + temp2];

					// Input ended two bytes into a group, so the previous byte's low 4 bits,
					// shifted up by 2, form the last character.
					if (i == instrlen) {
						temp1 = (byte) (((source[i - 1] & 0x0f)) << 2);
						des[j++] = table_64[temp1];
						break;
					}
				}				
				else if (i % 3 == 2) {

					byte temp1 = (byte) (((source[i - 1] & 0x0f)) << 2);
					byte temp2 = (byte) ((source[i++] & 0xc0) >> 6);
					des[j++] = table_64[temp1 + temp2];

					temp1 = (byte) (source[i - 1] & 0x3f);
					des[j++] = table_64[temp1];
				}
			}

			result = new String(des);			
		}catch (UnsupportedEncodingException e){
			throw new UnsupportedEncodingException(e.getMessage());
		}
		return result;
	}		

	public static String DecodeBase64(String encoded){
		String source = encoded.trim();
		String result = null;
		long instrlen = source.length();
		
		// Mirrors the encoder's length rule: 3 bytes per 4 characters, plus rem-1 bytes for a 2-
		// or 3-character tail; a single leftover character holds too few bits and is ignored. E.g.
		// 6 characters give 3 + 1 = 4 bytes.
		long outstrlen = (instrlen / 4) * 3;
		if (instrlen % 4 >= 2) {
			outstrlen += (instrlen % 4) - 1;
		} else if (instrlen % 4 == 1) {
			instrlen -= 1;
		}
		
		char[] cSource = source.toCharArray();
		
		// Any character outside the alphabet makes the whole call return null before decoding
		// starts.
		for(int k=0;k<cSource.length;k+=1){
			if(!isBase64Char(cSource[k])){				
				return result;
			}
		}
		
		int j = 0;
		int i = 0;
		byte[] des = new byte[(int) outstrlen];
		
		
		while (i < instrlen - 1){			
			// The byte casts drop index bits shifted past bit 7, so each output byte keeps only
			// its own 8 bits.
			byte temp1 = (byte) (base64index(cSource[i++]) << 2);
			byte temp2 = (byte) ((base64index(cSource[i++]) & 0x30) >> 4);
			des[j++] = (byte) (temp1 + temp2);
			if (i >= instrlen) {
				break;
			}

			temp1 = (byte) (base64index(cSource[i - 1]) << 4);
			temp2 = (byte) ((base64index(cSource[i++]) & 0x3c) >> 2);
			des[j++] = (byte) (temp1 + temp2);
			if (i >= instrlen){
				break;
			}

			temp1 = (byte) (base64index(cSource[i - 1]) << 6);
			temp2 = (byte) (base64index(cSource[i++]));
			des[j++] = (byte) (temp1 + temp2);
		}
		
		// skip the byte order mark
		byte[] unicodeBytes = new byte[des.length - 2];
		for(int t=0;t<des.length - 2;t+=1){
			unicodeBytes[t] = des[t+2];	
		}	 

		ByteBuffer bb = ByteBuffer.wrap(unicodeBytes);		
		
		Charset cs = Charset.forName("UTF-16LE");       
		
		// Use a charset decoder to decode the bytes in the ByteBuffer
		// into a String, failing on invalid input.
		CharsetDecoder csd = cs.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
		 
		
		// Malformed UTF-16LE makes the decoder throw; the exception is swallowed and null is
		// returned.
		try{
			CharBuffer cb = csd.decode(bb);
			result = cb.toString();
		}catch(CharacterCodingException cce){}		
		
		return result;
	}
	
}
