package com.velrerix.tcruntime.instance.internal.create;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrerix.tcruntime.instance.TcServerTestSupport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * create-from-file through TcServer, from a properties and a YAML descriptor.
 */
class CreateFromFileCommandTest {

	@TempDir
	File instances;

	private TcServerTestSupport createFromFile(int status, String name, String descriptor) throws IOException {
		File file = new File(instances, name);
		Files.write(file.toPath(), descriptor.getBytes(StandardCharsets.UTF_8));
		TcServerTestSupport tcServer = new TcServerTestSupport();
		assertEquals(status, tcServer.run("create-from-file", file.getPath()), tcServer.out() + tcServer.error());
		return tcServer;
	}

	private String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(instances, path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void createsAnInstanceFromAPropertiesDescriptor() throws IOException {
		assertTrue(createFromFile(0, "one.properties", "name=one\ninstances-directory=" + instances.getPath()
				+ "\njava-home=" + System.getProperty("java.home")
				+ "\ntemplate.1=nio\nproperty.1=nio.http.port=18001\n").out().contains("NIO connector on port 18001"));
		assertTrue(read("one/conf/catalina.properties").contains("nio.http.port=18001"));
	}

	@Test
	void createsAnInstanceFromAYamlDescriptor() throws IOException {
		assertTrue(createFromFile(0, "two.yml", "instance:\n  name: two\n  instances-directory: " + instances.getPath()
				+ "\n  java-home: " + System.getProperty("java.home")
				+ "\n  templates:\n    - nio\n  properties:\n    - nio.http.port=18002\n").out().contains("NIO connector on port 18002"));
		assertTrue(read("two/conf/catalina.properties").contains("nio.http.port=18002"));
	}

	@Test
	void aDescriptorWithoutNameIsRefused() throws IOException {
		assertTrue(createFromFile(1, "three.properties", "template.1=nio\n").error().contains("[name, instance-name] required"));
	}
}
