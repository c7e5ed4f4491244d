package com.velrerix.tcruntime.instance.internal.encode;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.templates.PropertiesConfigurationFragmentApplicator;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.StringUtils;
import com.velrerix.tcserver.security.Decoder;
import com.velrerix.tcserver.security.PropertyDecoder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Encodes either one value, which is printed, or named catalina.properties entries, which are
 * rewritten in place. The decoder prefix and passphrase stay consistent with values already
 * encoded.
 */
final class EncodeCommandExecutor implements CommandExecutor<EncodeContext> {

	/**
	 * Relative to the instance root directory.
	 */
	private static final String CATALINA_PROPERTIES      = "conf/catalina.properties";
	private static final String PASSPHRASE_PROPERTY      = "com.velrerix.tcserver.security.PropertyDecoder.passphrase";
	private static final String PREFIX_PROPERTY          = "com.velrerix.tcserver.security.PropertyDecoder.decoder_prefix";

	private final IndentingPrintStream out;
	private final InstancesFactory instancesFactory;
	private final File defaultInstancesDirectory;

	EncodeCommandExecutor(IndentingPrintStream out, InstancesFactory instancesFactory, File defaultInstanceDirectory) {
		this.out = out;
		this.instancesFactory = instancesFactory;
		this.defaultInstancesDirectory = defaultInstanceDirectory;
	}

	public File execute(EncodeContext context) throws CommandExecutionFailedException {

		try {
			File instancesDirectory = context.hasInstancesDirectory() ? context.getInstancesDirectory()
					: defaultInstancesDirectory;

			File instanceRoot = instancesFactory.create(instancesDirectory).getInstance(context.getInstanceName())
					.getInstanceRootDirectory();

			// Handle parsed command arguments
			String stringToEncode = null;
			// Every encoded value written or printed begins with this prefix.
			String encoderPrefix = "pbkdf2://";
			if (context.hasValue()) {
				stringToEncode = context.getValue();
			}
			String passphrase = context.getPassphrase();

			PropertiesConfiguration propertiesCfg = loadCatalinaProperties(instanceRoot);

			// The following are checks to catch different interactive scenarios for processing
			String catalinaPropertiesEncoderType = (String)propertiesCfg.getProperty(PREFIX_PROPERTY);
			// The file's decoder settings become system properties, so the passphrase lookup
			// below sees the file's value. A key missing from the file keeps whatever the JVM
			// already had.
			loadPropertyDecoderPropertiesFromCatalinaPropertiesAndSetAsSystemProperties(propertiesCfg);
			// Computed before any change to propertiesCfg.
			boolean catalinaHasEncodedValues = checkCatalinaPropertiesForEncodedValues(propertiesCfg);

			// Sanity check
			if(StringUtils.isNullOrEmpty(stringToEncode) && context.getPropertyOptions().isEmpty()) {
				throw new CommandExecutionFailedException("Must specify a value or property to encode");
			}

			// Simple: no encoder type set, set defaults
			if(StringUtils.isNullOrEmpty(catalinaPropertiesEncoderType) && StringUtils.isNullOrEmpty(encoderPrefix)) {
				encoderPrefix = "pbkdf2://";
			}

			// Otherwise, there are cases where an encoder type is defined but not matching up with Catalina Properties
			if((!StringUtils.isNullOrEmpty(catalinaPropertiesEncoderType) && (!catalinaPropertiesEncoderType.equals(encoderPrefix)))
					|| ((!StringUtils.isNullOrEmpty(encoderPrefix) && (!encoderPrefix.equals(catalinaPropertiesEncoderType))))) {
				if ((catalinaHasEncodedValues)) {
					// No good -- we've got a conflict
					throw new CommandExecutionFailedException(String.format("Unable to proceed. The encoder prefix in "+
							"catalina.properties (%s) differs from type specified on command line(%s) and existing "+
							"encoded values found", catalinaPropertiesEncoderType, encoderPrefix));
				}
				else if (!StringUtils.isNullOrEmpty(encoderPrefix)) {
					if (StringUtils.isNullOrEmpty(catalinaPropertiesEncoderType)) {
						out.printlnf("Setting '%s' to '%s'", PREFIX_PROPERTY, encoderPrefix);
					} else {
						out.printlnf("Setting '%s' from '%s' to '%s'", PREFIX_PROPERTY, catalinaPropertiesEncoderType, encoderPrefix);
					}
					System.setProperty(PREFIX_PROPERTY, encoderPrefix);
					propertiesCfg.setProperty(PREFIX_PROPERTY, encoderPrefix);
				}
			}

			// Comes from the file, via the system properties set above, or from a JVM setting when the file has none.
			String existingPassphrase = System.getProperty(PASSPHRASE_PROPERTY);

			boolean hasPassphrasePrompt = context.hasPassphrasePrompt();
			// Prompting would replace a stored passphrase that existing encoded values depend on,
			// so that combination is refused.
			if(!StringUtils.isNullOrEmpty(existingPassphrase) && !existingPassphrase.toLowerCase().equals("console")) {
				if(catalinaHasEncodedValues && hasPassphrasePrompt) {
					throw new CommandExecutionFailedException("Existing encoded values found in catalina properties "+
							"and --password-prompt has been added. Unable to continue");
				}
			}
			// Test to convert existing passphrase of console to prompt
			if(!StringUtils.isNullOrEmpty(existingPassphrase) && existingPassphrase.toLowerCase().equals("console")) {
				hasPassphrasePrompt = true;
			}
			if(hasPassphrasePrompt) {
				out.print("Please enter passphrase: ");
				passphrase = promptForPassphrase();
			}

			// Replace the existing passphrase if a different one was provided. A stored "console"
			// stays, so the passphrase typed for it is used but never written to the file.
			if(!StringUtils.isNullOrEmpty(passphrase) && !passphrase.equals(existingPassphrase)
					&& !"console".equalsIgnoreCase(existingPassphrase)) {
				if(checkCatalinaPropertiesForEncodedValues(propertiesCfg)) {
					// Cannot continue
					throw new CommandExecutionFailedException("Passphrase provided on command line conflicts with "+
							"passphrase found in catalina.properties. In addition catalina.properties contains "+
							"encoded values. Can not continue");
				}
				else {
					// Simplest use case: set the passphrase
					out.println("Found existing passphrase in catalina properties and replacing it with provided " +
					"passphrase");
					propertiesCfg.setProperty(PASSPHRASE_PROPERTY, passphrase);
				}
			}
			else if(!"console".equalsIgnoreCase(existingPassphrase)) {
				// Passphrase must be set to existing passphrase from propertiesCfg or from shell property
				passphrase = existingPassphrase;
			}
			// For situation where passphrase is needed but not specified, and for case where the springsource
			// passphrase is kept but is not necessary; catalina properties has no encoded values.
			if((StringUtils.isNullOrEmpty(passphrase) && !(hasPassphrasePrompt))
					|| ("springsource".equals(passphrase) && !catalinaHasEncodedValues)) {
				out.println("Generating random passphrase and setting it in catalina.properties");
				// 128 characters drawn from the alphabet in generateRandomPassphrase.
				passphrase = generateRandomPassphrase(128);
				propertiesCfg.setProperty(PASSPHRASE_PROPERTY, passphrase);
			}

			if(StringUtils.isNullOrEmpty(stringToEncode)) {
				if(!context.hasPropertyOptions()) {
					// Should never get here if this program is well-behaved.
					throw new CommandExecutionFailedException("Either <value> must be specified or a list of "+
							"properties from catalina.properties");
				}
				out.println("Updating the following key value pairs:");
				out.indent();
				// we're going to try to encode the property values listed in these properties
				// properties come in as a list, since you can specify -p multiple times
				for(String property: context.getPropertyOptions()) {
					String value = (String)propertiesCfg.getProperty(property);
					if(value != null) {
						// Refuses to encode a value twice.
						if(PropertyDecoder.isObfuscatedValue(value)) {
							throw new CommandExecutionFailedException(String.format("The property '%s' already has an " +
							"encoded value: %s",property, value));
						}
						else {
							// Encode and save to propertiesCfg
							Decoder decoder = PropertyDecoder.getDecoder(passphrase, value);
							// The stored form is the prefix followed by the encrypted text.
							String encodedValue = String.format("%s%s", encoderPrefix, decoder.encrypt(value));
							propertiesCfg.setProperty(property, encodedValue);
							out.printlnf("%s=%s", property, encodedValue);
						}
					}
					else {
						// Every listed property must exist. The first missing one aborts before
						// save(), so the file is left untouched.
						throw new CommandExecutionFailedException(String.format("No property for '%s' found in "+
								"catalina.properties",property));
					}
				}

			}
			else {
				// A value is specified, so -p must not be specified
				if(!context.getPropertyOptions().isEmpty()) {
					throw new CommandExecutionFailedException("Specifying <value> and -p/--property is not allowed at "+
							"the same time");
				}
				else {
					Decoder decoder = PropertyDecoder.getDecoder(passphrase, stringToEncode);
					try {
						// Printed only, not stored, although prefix and passphrase changes are
						// still saved below.
						out.printlnf("%s%s", encoderPrefix, decoder.encrypt(stringToEncode));
					} catch (InvocationTargetException e) {
						throw new CommandExecutionFailedException(String.format("Unable to encrypt using \"%s\". "
								+ "Please verify the passphrase meets requirements", passphrase));
					}
				}
			}
			// Saves prefix and passphrase changes even when only a value was printed.
			propertiesCfg.save();
			return instanceRoot;

		} catch (Exception e) {
			// All failures, including configuration I/O, surface as
			// CommandExecutionFailedException with just the message.
			throw new CommandExecutionFailedException(e.getMessage());
		}
	}

	private String promptForPassphrase() {
		return String.valueOf(System.console().readPassword());
	}

	private PropertiesConfiguration loadCatalinaProperties(File instanceRoot) throws ConfigurationException {
		File catalinaPropertiesFile = new File(instanceRoot, CATALINA_PROPERTIES);
		PropertiesConfiguration propertiesCfg = new PropertiesConfiguration(catalinaPropertiesFile);
		// Keeps each saved property on a single line.
		propertiesCfg.getLayout().setForceSingleLine(true);
		// Reads and writes through the same IO factory that
		// PropertiesConfigurationFragmentApplicator provides.
		propertiesCfg.setIOFactory(new PropertiesConfigurationFragmentApplicator.PropertyFileIOFactory());
		return propertiesCfg;
	}

	private void loadPropertyDecoderPropertiesFromCatalinaPropertiesAndSetAsSystemProperties(PropertiesConfiguration propertiesConfiguration) throws IOException {
		Iterator<String> iter = propertiesConfiguration.getKeys();
		while(iter.hasNext()) {
			String key = iter.next();
			// Only decoder settings are exported as system properties.
			if(key.startsWith("com.velrerix.tcserver.security.PropertyDecoder")) {
				String value = (String)propertiesConfiguration.getProperty(key);
				System.setProperty(key, value);
			}
		}
	}

	private boolean checkCatalinaPropertiesForEncodedValues(PropertiesConfiguration propertiesConfiguration) throws IOException {
		Iterator<String> keys = propertiesConfiguration.getKeys();
		while(keys.hasNext()) {
			String key = keys.next();

			// Skip decoder prefix property which is treated specially
			if(key.equals(PREFIX_PROPERTY)) continue;

			// ok, check for encoded values
			Object value = propertiesConfiguration.getProperty(key);
			if(value instanceof String) {
				String s = (String)value;
				if(PropertyDecoder.isObfuscatedValue(s)) return true;
			} else if(value instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<Object> values = (ArrayList<Object>) value;
				// Commons Configuration may split a value across multiple entries
				for(Object o: values){
					if(o instanceof String) {
						String s = (String) o;
						if(PropertyDecoder.isObfuscatedValue(s)) return true;
					}
				}
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Each character is drawn independently from 62 letters and digits using SecureRandom. 128
	 * characters give about 128 × 5.95 ≈ 762 bits.
	 */
	private String generateRandomPassphrase(int length) {
		String salt = "aAbBcCdDeEfFgGhHiIjJkKlLmMnNoOPpQqRrSsTtUuVvWwXxYyZz0123456789";
		int saltLength = salt.length();
		Random random = new SecureRandom();
		StringBuilder randomString = new StringBuilder();
		for(int i = 0; i < length; i++) {
			int randomIndex = random.nextInt(saltLength);
			randomString.append(salt.charAt(randomIndex));
		}

		return randomString.toString();
	}
}
