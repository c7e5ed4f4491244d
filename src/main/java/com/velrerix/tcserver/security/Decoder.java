/*
 * Turns a passphrase into a 256-bit AES key with PBKDF2-HMAC-SHA256 and seals or opens values with
 * AES/GCM. encrypt and decrypt share cipher, which derives the key from the salt carried in each
 * value, and every failure is rethrown as an InvocationTargetException wrapping the original
 * error.
 */
package com.velrerix.tcserver.security;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts with an AES key derived from the passphrase by PBKDF2. The encoded text is
 * Base64 of salt (16 bytes), IV (12 bytes) and the AES/GCM ciphertext.
 */
public final class Decoder {

	private static final int SALT_LENGTH = 16;

	private static final int IV_LENGTH = 12;

	private static final int ITERATIONS = 65536;

	private final String passphrase;

	Decoder(String passphrase) {
		this.passphrase = passphrase;
	}

	/**
	 * A new salt and IV per call make two encryptions of one value differ; a 5-byte value gives 5
	 * + 16 tag bytes, so 16 + 12 + 21 = 49 bytes, or 68 Base64 characters.
	 */
	public String encrypt(String value) throws InvocationTargetException {
		try {
			SecureRandom random = new SecureRandom();
			byte[] salt = new byte[SALT_LENGTH];
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(salt);
			random.nextBytes(iv);
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, salt, iv).doFinal(value.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(
					ByteBuffer.allocate(SALT_LENGTH + IV_LENGTH + encrypted.length).put(salt).put(iv).put(encrypted).array());
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new InvocationTargetException(e);
		}
	}

	/**
	 * Input under 28 bytes underflows the buffer, bad Base64 throws IllegalArgumentException, and
	 * a wrong passphrase or altered text fails the GCM tag check, all wrapped.
	 */
	public String decrypt(String encoded) throws InvocationTargetException {
		try {
			ByteBuffer buffer = ByteBuffer.wrap(Base64.getDecoder().decode(encoded));
			byte[] salt = new byte[SALT_LENGTH];
			byte[] iv = new byte[IV_LENGTH];
			buffer.get(salt).get(iv);
			byte[] encrypted = new byte[buffer.remaining()];
			buffer.get(encrypted);
			return new String(cipher(Cipher.DECRYPT_MODE, salt, iv).doFinal(encrypted), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new InvocationTargetException(e);
		}
	}

	private Cipher cipher(int mode, byte[] salt, byte[] iv) throws GeneralSecurityException {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		// Derived afresh on every call because the salt differs per value.
		byte[] key = factory.generateSecret(new PBEKeySpec(passphrase.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// 128 is the GCM tag length in bits.
		cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
