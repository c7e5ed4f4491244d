package com.velrerix.tcruntime.instance.internal.encode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrerix.tcruntime.instance.TcServerTestSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncodeDecodeTest {

	private static final String PASSPHRASE = "com.velrerix.tcserver.security.PropertyDecoder.passphrase";

	@TempDir
	Path instances;

	@AfterEach
	void clearDecoderProperties() {
		System.clearProperty(PASSPHRASE);
		System.clearProperty("com.velrerix.tcserver.security.PropertyDecoder.decoder_prefix");
	}

	/** A minimal instance: the marker, conf/tomcat.version and conf/catalina.properties. */
	private File instance(String catalinaProperties) throws IOException {
		File root = new File(instances.toFile(), "one");
		new File(root, "conf").mkdirs();
		new File(root, "logs").mkdirs();
		new File(root, ".tc-runtime-instance").createNewFile();
		Files.write(new File(root, "conf/tomcat.version").toPath(), "9.0.98".getBytes(StandardCharsets.UTF_8));
		File properties = new File(root, "conf/catalina.properties");
		Files.write(properties.toPath(), catalinaProperties.getBytes(StandardCharsets.UTF_8));
		return properties;
	}

	private static String decode(String encoded, String passphrase) {
		TcServerTestSupport decode = new TcServerTestSupport();
		assertEquals(0, decode.run("decode", encoded, passphrase), decode.error());
		return decode.out().trim();
	}

	@Test
	void encodedValueDecodesWithItsPassphrase() throws IOException {
		instance("");
		TcServerTestSupport encode = new TcServerTestSupport();
		assertEquals(0, encode.run("encode", "-i", instances.toString(), "--value", "s3cret", "--passphrase", "pw", "one"),
				encode.error());
		String encoded = encode.out().trim().replaceAll("(?s).*\n", "");
		assertTrue(encoded.startsWith("pbkdf2://"), encode.out());
		assertEquals("s3cret", decode(encoded, "pw"));
	}

	@Test
	void aGivenPassphraseReplacesTheLegacyDefaultAndIsKept() throws IOException {
		File file = instance(PASSPHRASE + "=springsource\n");
		TcServerTestSupport encode = new TcServerTestSupport();
		assertEquals(0, encode.run("encode", "-i", instances.toString(), "--value", "s3cret", "--passphrase", "pw", "one"),
				encode.error());
		assertEquals("s3cret", decode(encode.out().trim().replaceAll("(?s).*\n", ""), "pw"));
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(PASSPHRASE + "=pw"));
	}

	@Test
	void encodedPropertyIsStoredWithAGeneratedPassphraseAndNotEncodedTwice() throws IOException {
		File file = instance("db.password=changeit\n");
		TcServerTestSupport encode = new TcServerTestSupport();
		assertEquals(0, encode.run("encode", "-i", instances.toString(), "-p", "db.password", "one"), encode.error());
		assertTrue(encode.out().contains("Generating random passphrase"), encode.out());
		Properties stored = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			stored.load(in);
		}
		String encoded = stored.getProperty("db.password");
		assertTrue(encoded.startsWith("pbkdf2://"), encoded);
		assertEquals(128, stored.getProperty(PASSPHRASE).length());
		assertEquals("changeit", decode(encoded, stored.getProperty(PASSPHRASE)));

		TcServerTestSupport again = new TcServerTestSupport();
		assertEquals(1, again.run("encode", "-i", instances.toString(), "-p", "db.password", "one"));
		assertTrue(again.error().contains("already has an encoded value"), again.error());
	}

	@Test
	void decodeWithAWrongPassphraseFails() throws IOException {
		instance("");
		TcServerTestSupport encode = new TcServerTestSupport();
		encode.run("encode", "-i", instances.toString(), "--value", "s3cret", "--passphrase", "right", "one");
		String encoded = encode.out().trim().replaceAll("(?s).*\n", "");
		TcServerTestSupport decode = new TcServerTestSupport();
		assertEquals(1, decode.run("decode", encoded, "wrong"));
		assertTrue(decode.error().contains("Unable to decrypt using \"wrong\""), decode.error());
	}
}
