/*
 * Encrypts and decrypts strings with AES and carries the ciphertext as one-line Base64. The
 * constructor hashes the key text once. Each call builds a fresh cipher in run, so no cipher state
 * carries over between calls. A wrong key or altered input surfaces from run as
 * IllegalArgumentException.
 */
package com.briroza.core;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 over text. The 256-bit key is the SHA-256 of the key text's UTF-8 bytes. The same text
 * and key always give the same Base64 result. A failing cipher throws IllegalArgumentException.
 */
public class Crypto {

	private final SecretKeySpec secretKey;

	public Crypto(String key) {
		try {
			// SHA-256 always yields 32 bytes, so key text of any length gives a full 256-bit AES
			// key.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			secretKey = new SecretKeySpec(hash, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String encryptAsBase64(String text) throws UnsupportedEncodingException {
		return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String decryptAsBase64(String base64Text) throws UnsupportedEncodingException {
		return new String(run(Cipher.DECRYPT_MODE, Base64.decode(base64Text, Base64.NO_WRAP)), "UTF-8");
	}

	private byte[] run(int mode, byte[] input) {
		try {
			// ECB takes no IV, which is why the same input always gives the same output.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, secretKey);
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
