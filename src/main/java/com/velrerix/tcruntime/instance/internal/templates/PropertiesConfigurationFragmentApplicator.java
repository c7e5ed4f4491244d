/*
 * Merges a fragment properties file into a target properties file, or writes one property into a
 * target, using Apache Commons Configuration. applyFragmentToTargetFile loads both files, copies
 * the fragment's header comment, then routes each fragment key by prefix: update. sets or adds,
 * delete. removes, append. extends the existing value list, and unprefixed keys overwrite or add.
 * Both public methods end in saveProperties, which forces single-line output and plugs in
 * PropertyFileIOFactory so that PropertiesFileWriter writes the file.
 */
package com.velrerix.tcruntime.instance.internal.templates;

import com.velrerix.tcruntime.instance.internal.properties.Property;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.PropertiesConfigurationLayout;

/**
 * Merges properties fragment files into target properties files. Fragment keys may carry
 * an "update.", "delete." or "append." prefix; an "append-delimiter." key gives the
 * delimiter to use for the matching "append." key.
 */
public class PropertiesConfigurationFragmentApplicator
{

	private static final String UPDATE_PREFIX = "update.";

	private static final String DELETE_PREFIX = "delete.";

	private static final String APPEND_PREFIX = "append.";
	
	private static final String APPEND_DELIMITER_PREFIX = "append-delimiter.";
	
	/**
	 * Reads header and per-key comments from the fragment's layout. The target is saved back to
	 * the same file it was read from, and only after every key is processed, so a
	 * ConfigurationException while loading either file leaves the target untouched.
	 */
	@SuppressWarnings("unchecked")
	public static void applyFragmentToTargetFile(File fragmentFile, File targetFile, IndentingPrintStream out) throws ConfigurationException
	{
		PropertiesConfiguration targetProperties = new PropertiesConfiguration(targetFile);
		PropertiesConfiguration fragmentProperties = new PropertiesConfiguration(fragmentFile);
		
		//Obtains headers of fragment to apply to targetproperties.
		PropertiesConfigurationLayout layout = fragmentProperties.getLayout();
		String propertiesHeader = layout.getHeaderComment();
		// The fragment's header replaces the target's header only when the fragment has one.
		if (propertiesHeader != null) {
		    targetProperties.getLayout().setHeaderComment(propertiesHeader);
		}
		Iterator<String> fragmentKeys = fragmentProperties.getKeys();
		while(fragmentKeys.hasNext()) {
			String fragmentKey = fragmentKeys.next();
			if (fragmentKey.startsWith(UPDATE_PREFIX)) {
				// startsWith guarantees the prefix sits at the start, so removing the first match
				// strips exactly the prefix; for example, update.shutdown.port becomes
				// shutdown.port.
				String newFragmentKey = fragmentKey.replaceFirst(UPDATE_PREFIX, "");
				if (targetProperties.containsKey(newFragmentKey)) {
					targetProperties.setProperty(newFragmentKey, fragmentProperties.getProperty(fragmentKey));
					if(fragmentProperties.getLayout().getComment(fragmentKey) != null) {
						targetProperties.getLayout().setComment(newFragmentKey, fragmentProperties.getLayout().getComment(fragmentKey));
					}
				} else {
                    // An update for a key the target lacks is still added, together with the
                    // fragment comment, and an indented warning naming the fragment file is
                    // printed.
                    targetProperties.addProperty(newFragmentKey, fragmentProperties.getProperty(fragmentKey));
                    targetProperties.getLayout().setComment(newFragmentKey, fragmentProperties.getLayout().getComment(fragmentKey));
					out.indent();
                    out.println("WARNING: " + newFragmentKey + " not found. Adding as new property " + fragmentFile.getName());
                    out.outdent();
				}
				
			} else if (fragmentKey.startsWith(DELETE_PREFIX)) {
				String newFragmentKey = fragmentKey.replaceFirst(DELETE_PREFIX, "");
				// Deleting a key the target lacks is ignored without any message.
				if (targetProperties.containsKey(newFragmentKey)) {
					targetProperties.clearProperty(newFragmentKey);
				}
			} else if (fragmentKey.startsWith(APPEND_DELIMITER_PREFIX)) {
				// Delimiter keys produce no output of their own; each one is read when its
				// matching append. key is handled.
				continue;
			} else if (fragmentKey.startsWith(APPEND_PREFIX)) {
				String newFragmentKey = fragmentKey.replaceFirst(APPEND_PREFIX, "");
				// The delimiter for append.key comes from append-delimiter.key in the same
				// fragment, and is empty when that key is absent.
				String delimiter = fragmentProperties.getString(APPEND_DELIMITER_PREFIX + newFragmentKey, "");

				// Example: target jvm.opts=-Xmx512m, with fragment keys append.jvm.opts=-Xss1m and
				// append-delimiter.jvm.opts=; gives the value list [-Xmx512m, -Xss1m] and sets the
				// list delimiter to ';'.
				List<Object> targetPropertyValues = targetProperties.getList(newFragmentKey);
				targetPropertyValues.add(fragmentProperties.getProperty(fragmentKey));
				
				if (!delimiter.isEmpty()) {
				    // Only the first character of the delimiter is used. It is set on the whole
				    // target configuration, so it stays in effect for later keys and for saving.
				    targetProperties.setListDelimiter(delimiter.charAt(0));
				}
				targetProperties.setProperty(newFragmentKey, targetPropertyValues);
				if(fragmentProperties.getLayout().getComment(fragmentKey) != null) {
					targetProperties.getLayout().setComment(newFragmentKey, fragmentProperties.getLayout().getComment(fragmentKey));
				}
			} else {
                // Plain keys overwrite an existing value. The duplicate-key warning is printed
                // only when the logging system property equals debug.
                if (targetProperties.containsKey(fragmentKey)) {
                    targetProperties.setProperty(fragmentKey, fragmentProperties.getProperty(fragmentKey));
                    if(fragmentProperties.getLayout().getComment(fragmentKey) != null) {
                        targetProperties.getLayout().setComment(fragmentKey, fragmentProperties.getLayout().getComment(fragmentKey));
                        
                    }
                    if (System.getProperty("logging", "info").equals("debug")) {
						out.indent();
						out.println("WARNING: Duplicate key found: " + fragmentKey + ", using value from " + fragmentFile.getName());
						out.outdent();
					}
                } else {
                    // New plain keys are added together with their fragment comment.
                    targetProperties.addProperty(fragmentKey, fragmentProperties.getProperty(fragmentKey));
                    targetProperties.getLayout().setComment(fragmentKey, fragmentProperties.getLayout().getComment(fragmentKey));
                }
			}
		}
       
		saveProperties(targetProperties, targetFile);
	}
	
	

	/**
	 * Sets one property on the target. When the target is not an existing file, it starts from an
	 * empty configuration, so the file is written fresh on save. An existing key keeps its layout,
	 * and a new key is written with = as its separator.
	 */
	public static void applyPropertyToTargetFile(Property property, File targetFile) throws ConfigurationException {
		PropertiesConfiguration targetProperties;
		if(targetFile.isFile()) {
		    targetProperties = new PropertiesConfiguration(targetFile);
		} else {
		    targetProperties = new PropertiesConfiguration();
		}
		String propertyName = property.getName();
		if (targetProperties.containsKey(propertyName)) {
			targetProperties.setProperty(propertyName, property.getValue());
		} else {
			targetProperties.addProperty(propertyName, property.getValue());
			targetProperties.getLayout().setSeparator(propertyName, "=");
		}
	
		saveProperties(targetProperties, targetFile);
	}
	
	
	/**
	 * Shared by both public methods: it forces single-line values and installs
	 * PropertyFileIOFactory before saving, so PropertiesFileWriter writes the output.
	 */
	private static void saveProperties(PropertiesConfiguration targetProperties, File targetFile) throws ConfigurationException {
	
		//Writes every property on a single line, using the custom writer
		targetProperties.getLayout().setForceSingleLine(true);
		targetProperties.setIOFactory(new PropertyFileIOFactory());
		targetProperties.save(targetFile);
	}
	
	
	
	
	/*
	 * Supplies a PropertiesFileWriter for writing the target properties file.
	 */
	public static class PropertyFileIOFactory extends PropertiesConfiguration.DefaultIOFactory {
	    @Override
	    public PropertiesConfiguration.PropertiesWriter createPropertiesWriter(Writer out, char delimiter) {

		// Passes the configuration's delimiter to PropertiesFileWriter unchanged.
		return new PropertiesFileWriter(out, delimiter);
	    }
	}


}
