package com.velrerix.tcruntime.instance.internal.install;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.reinstall.ReinstallCommandFactory;
import com.velrerix.tcruntime.instance.internal.uninstall.UninstallCommandFactory;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * install, reinstall and uninstall are registered only on Windows; their parsing and validation run
 * anywhere through their factories.
 */
class ServiceCommandsTest {

	private static final List<CommandFactory> FACTORIES = Arrays.asList(new InstallCommandFactory(),
			new ReinstallCommandFactory(), new UninstallCommandFactory());

	@TempDir
	Path instances;

	@Test
	void aMissingInstanceNameOrAnUnknownOptionIsAUsageError() {
		for (CommandFactory factory : FACTORIES) {
			assertThrows(UsageException.class, () -> factory.create().execute(new String[] { "-i", instances.toString() }));
			assertThrows(UsageException.class, () -> factory.create().execute(new String[] { "--bogus", "one" }));
		}
	}

	@Test
	void anUnknownInstanceFailsValidation() {
		for (CommandFactory factory : FACTORIES) {
			ValidationException e = assertThrows(ValidationException.class,
					() -> factory.create().execute(new String[] { "-i", instances.toString(), "one" }));
			assertTrue(e.getMessage().startsWith("Instance 'one' is not a valid instance"), e.getMessage());
		}
	}
}
