package com.velrerix.tcserver.security;

/**
 * Recognises encoded property values and gives the {@link Decoder} for a passphrase.
 */
public final class PropertyDecoder {

	private static final String PBKDF2_PREFIX = "pbkdf2://";

	private PropertyDecoder() {
	}

	/**
	 * True when the value carries the decoder prefix.
	 */
	public static boolean isObfuscatedValue(String value) {
		return value.startsWith(PBKDF2_PREFIX);
	}

	/**
	 * The value (plain or encoded, without prefix) does not choose the decoder; only pbkdf2 exists.
	 */
	public static Decoder getDecoder(String passphrase, String value) {
		return new Decoder(passphrase);
	}
}
