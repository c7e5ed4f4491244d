package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class EncodingUpgradeStep implements UpgradeStep {
    private static final String JMXREMOTE_PASSWORD = "conf/jmxremote.password";
    private static final String CATALINA_PROPERTIES = "conf/catalina.properties";
  
    private final IndentingPrintStream out;

    EncodingUpgradeStep(IndentingPrintStream out) {
        this.out = out;
    }

    public void perform(UpgradeContext upgradeContext) throws CommandExecutionFailedException {
        File instanceRoot = upgradeContext.getInstanceToUpgrade();
        // Both paths are resolved against the original instance root, not the temporary working
        // copy the other steps rewrite.
        scanForEncodedValues(instanceRoot, JMXREMOTE_PASSWORD);
        scanForEncodedValues(instanceRoot, CATALINA_PROPERTIES);
    }

    private void scanForEncodedValues(File instanceRoot, String fileName) throws CommandExecutionFailedException {
        File fileToScan = new File(instanceRoot, fileName);
        if (fileToScan.exists()) {
            if (fileToScan.canRead()) {
                try {
                    List<String> lines = FileUtils.readFileAsList(fileToScan);
                    for (String line : lines) {
                        if (line.toLowerCase().contains("s2enc://")) {
                            out.printlnf("File '%s' an encoding type which is no longer supported. This needs to be manually updated.", fileToScan);
                        }
                    }
                } catch (FileNotFoundException e) {
                    // Only the exception message is kept in the rethrown failure.
                    throw new CommandExecutionFailedException(e.getMessage());
                } catch (IOException e) {
                    throw new CommandExecutionFailedException(e.getMessage());
                }
            } else {
                // An unreadable file does not stop the upgrade; the scan is simply skipped.
                out.printlnf("Unable to read '%s' to scan for existing encoded values.", fileToScan);
            }
        }
    }
}
