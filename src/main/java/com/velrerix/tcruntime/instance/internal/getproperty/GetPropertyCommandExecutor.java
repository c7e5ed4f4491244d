/*
 * Runs get-property: it finds the named instance under the given or the default instance
 * directory, loads its conf/catalina.properties and prints every value found for each requested
 * name. Values go to out one per line, and names with no match are reported on err. The command
 * fails if the instance is unknown, if the file cannot be loaded, or if none of the names matched.
 * On success the instance root directory is returned.
 */
package com.velrerix.tcruntime.instance.internal.getproperty;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.Instance;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.StandardInstancesFactory;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesUtils;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class GetPropertyCommandExecutor implements CommandExecutor<GetPropertyContext> {

    private static final Logger logger = Logger.getLogger(GetPropertyCommandExecutor.class.getName());

    private static final String CONF_CATALINA_PROPERTIES = "conf/catalina.properties";
    
    private final IndentingPrintStream out;

    private final IndentingPrintStream err;

    GetPropertyCommandExecutor(IndentingPrintStream out, IndentingPrintStream err) {
        this.out = out;
        this.err = err;
    }

    @Override
    public File execute(GetPropertyContext context) throws CommandExecutionFailedException {

        File instanceDirectory;
        // Without an instance directory in the context, the default instance directory is
        // searched.
        if (context.hasInstanceDirectory()) {
            instanceDirectory = context.getInstanceDirectory();
        } else {
            instanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        }
        Instances instances = new StandardInstancesFactory().create(instanceDirectory);
        Instance instance = instances.getInstance(context.getInstanceName());
        // A null instance means no instance of that name exists, so the else branch fails with its
        // name.
        if (instance != null) {
            try {
                PropertiesConfiguration config = new PropertiesConfiguration(new File(
                        instance.getInstanceRootDirectory(), CONF_CATALINA_PROPERTIES));
                List<String> propertyNames = context.getPropertyNames();
                boolean found = false;
                // Example: for names a and b where a has one value and b has none, a's value is
                // printed, "No match found for 'b'" goes to err, and found stays true, so no
                // exception is thrown.
                for (String propertyName : propertyNames) {
                    List<String> propertyValues = PropertiesUtils.findProperties(config, propertyName);
                    for (String value : propertyValues) {
                        logger.log(Level.FINE, String.format("Found '%s' for key '%s", value, propertyName));
                        out.println(String.format("%s", value));
                        found = true;
                    }
                    if (propertyValues.size() == 0) {
                        err.println(String.format("No match found for '%s'", propertyName));
                    }
                }
                if (!found) {
                    throw new CommandExecutionFailedException("No properties found");
                }
            } catch (ConfigurationException e) {
                // Configuration load errors are rethrown as command failures that keep only the
                // message.
                throw new CommandExecutionFailedException(e.getMessage());
            }
        } else {
            throw new CommandExecutionFailedException(String.format("Instance %s not found", context.getInstanceName()));
        }
        return instance.getInstanceRootDirectory();
    }

}
