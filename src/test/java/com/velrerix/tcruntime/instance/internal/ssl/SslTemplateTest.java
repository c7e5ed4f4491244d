package com.velrerix.tcruntime.instance.internal.ssl;

import static com.velrerix.tcruntime.instance.TcServerTestSupport.create;
import static com.velrerix.tcruntime.instance.TcServerTestSupport.freePort;
import static com.velrerix.tcruntime.instance.TcServerTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * create with templates holding conf/ssl.properties: the shipped nio-ssl, and templates made here
 * that read a given certificate and PKCS#1 or PKCS#8 key, or a given key store.
 */
class SslTemplateTest {

	@TempDir
	File instances;

	@Test
	void nioSslMakesAKeyStoreThatTheStartedInstanceServesOverHttps() throws Exception {
		int port = freePort();
		assertTrue(create(0, instances, "-t", "nio-ssl", "-p", "nio-ssl.https.port=" + port, "one").out()
				.contains("NIO connector on port " + port + " (secure)"));
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(new File(instances, "one/conf/tcserver.keystore"))) {
			keyStore.load(in, "changeme".toCharArray());
		}
		Certificate generated = keyStore.getCertificate("tcserver");
		try {
			run(0, "start", "-i", instances.getPath(), "one");
			assertEquals(generated, servedCertificate(port, keyStore));
		} finally {
			run(0, "stop", "-i", instances.getPath(), "one");
		}
	}

	private Certificate servedCertificate(int port, KeyStore trusted) throws Exception {
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trustManagers.getTrustManagers(), null);
		for (int i = 0; ; i++) {
			try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("localhost", port)) {
				return socket.getSession().getPeerCertificates()[0];
			} catch (IOException e) {
				if (i == 60) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	@Test
	void givenCertificateAndPkcs1KeyFilesAreWrittenIntoTheInstance() throws Exception {
		KeyPair keyPair = keyPair();
		X509Certificate certificate = certificate(keyPair);
		File certificateFile = new File(instances, "in-cert.pem");
		File keyFile = new File(instances, "in-key.pem");
		writePem(certificate, certificateFile);
		writePem(keyPair.getPrivate(), keyFile);
		assertTrue(new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.US_ASCII)
				.startsWith("-----BEGIN RSA PRIVATE KEY-----"));
		File templates = template("certificateAndKey", "ssl.certificate.location.input=" + certificateFile.getPath(),
				"ssl.private.key.location.input=" + keyFile.getPath(), "ssl.certificate.location=conf/cert.pem",
				"ssl.private.key.location=conf/key.pem");
		create(0, instances, "-e", templates.getPath(), "-t", "pem", "two");
		assertArrayEquals(Files.readAllBytes(certificateFile.toPath()),
				Files.readAllBytes(new File(instances, "two/conf/cert.pem").toPath()));
		assertArrayEquals(Files.readAllBytes(keyFile.toPath()),
				Files.readAllBytes(new File(instances, "two/conf/key.pem").toPath()));
	}

	@Test
	void aGivenPkcs8KeyIsRead() throws Exception {
		KeyPair keyPair = keyPair();
		File certificateFile = new File(instances, "in-cert.pem");
		File keyFile = new File(instances, "in-key.pem");
		writePem(certificate(keyPair), certificateFile);
		Files.write(keyFile.toPath(), ("-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(keyPair.getPrivate()
				.getEncoded()) + "\n-----END PRIVATE KEY-----\n").getBytes(StandardCharsets.US_ASCII));
		File templates = template("certificateAndKey", "ssl.certificate.location.input=" + certificateFile.getPath(),
				"ssl.private.key.location.input=" + keyFile.getPath(), "ssl.certificate.location=conf/cert.pem",
				"ssl.private.key.location=conf/key.pem");
		create(0, instances, "-e", templates.getPath(), "-t", "pem", "four");
		assertTrue(new File(instances, "four/conf/key.pem").isFile());
	}

	@Test
	void aWrongKeyPasswordFailsAndRemovesTheInstance() throws Exception {
		KeyPair keyPair = keyPair();
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, null);
		keyStore.setKeyEntry("given", keyPair.getPrivate(), "right".toCharArray(),
				new Certificate[] { certificate(keyPair) });
		File keyStoreFile = new File(instances, "in.keystore");
		try (OutputStream out = new FileOutputStream(keyStoreFile)) {
			keyStore.store(out, "right".toCharArray());
		}
		File templates = template("keystore", "ssl.keystore.location.input=" + keyStoreFile.getPath(),
				"ssl.keystore.password.input=right", "ssl.key.alias.input=given", "ssl.key.password.input=wrong",
				"ssl.keystore.location=conf/out.keystore", "ssl.keystore.password=right", "ssl.key.alias=given",
				"ssl.key.password=right");
		assertTrue(create(1, instances, "-e", templates.getPath(), "-t", "pem", "three").error().contains("UnrecoverableKeyException"));
		assertFalse(new File(instances, "three").exists());
	}

	private File template(String type, String... lines) throws IOException {
		File templates = new File(instances, "templates");
		File conf = new File(templates, "pem/conf");
		assertTrue(conf.mkdirs());
		StringBuilder properties = new StringBuilder("ssl.artifact.type=" + type + "\n");
		for (String line : lines) {
			properties.append(line).append('\n');
		}
		Files.write(new File(conf, "ssl.properties").toPath(), properties.toString().getBytes(StandardCharsets.UTF_8));
		return templates;
	}

	private static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private static X509Certificate certificate(KeyPair keyPair) throws Exception {
		X500Name name = new X500Name("CN=given");
		Date now = new Date();
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				now, new Date(now.getTime() + 86400000L), name, keyPair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
	}

	private static void writePem(Object object, File file) throws IOException {
		try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(file))) {
			writer.writeObject(object);
		}
	}
}
