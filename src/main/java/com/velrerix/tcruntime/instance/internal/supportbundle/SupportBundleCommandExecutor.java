/*
 * Builds a support bundle for one instance. It resolves the instance root and names a zip after
 * the instance and the current local time. It then walks the logs and conf directories recursively
 * and adds each file whose name passes the include and exclude patterns. Any IOException while
 * writing or closing becomes CommandExecutionFailedException; on success the zip's path is printed
 * and the instance root is returned.
 */
package com.velrerix.tcruntime.instance.internal.supportbundle;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.InstanceInformation;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.StringUtils;
import com.velrerix.tcruntime.instance.internal.util.Zip;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Zips the files of the instance's logs and conf directories into
 * &lt;instance root&gt;/&lt;name&gt;-support-bundle-&lt;time&gt;.zip, honouring the include and exclude patterns.
 */
public class SupportBundleCommandExecutor implements CommandExecutor<SupportBundleContext> {

    private final IndentingPrintStream out;

    private final File defaultInstanceDirectory;

    private final InstancesFactory instancesFactory;

    private final InstanceInformation instanceInformation;

    SupportBundleCommandExecutor(IndentingPrintStream out, File defaultInstanceDirectory, InstancesFactory instancesFactory,
            InstanceInformation instanceInformation) {
        this.out = out;
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.instancesFactory = instancesFactory;
        this.instanceInformation = instanceInformation;
    }

    @Override
    public File execute(SupportBundleContext context) throws CommandExecutionFailedException {
        // A directory given in the context wins; otherwise the default directory supplied by the
        // factory is used.
        File instanceDirectory = context.hasInstanceDirectory() ? context.getInstanceDirectory() : defaultInstanceDirectory;
        Instances instances = instancesFactory.create(instanceDirectory);
        File instanceRoot = instances.getInstance(context.getInstanceName()).getInstanceRootDirectory();

        // The time stamp has second resolution. For instance "web" at 14:05:09 the name is
        // web-support-bundle-<yyyyMMdd>-140509, so two runs within the same second produce the
        // same file name.
        String bundleName = String.format("%s-support-bundle-%s", context.getInstanceName(),
                new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()));
        // The zip is placed directly in the instance root, next to the logs and conf directories
        // it collects rather than inside them.
        File bundle = new File(instanceRoot, bundleName + ".zip");
        try {
            Zip zip = new Zip(bundle);
            try {
                // Entries are named <bundle name>/logs/... and <bundle name>/conf/...
                zip.setRootDir(instanceRoot.getCanonicalPath());
                zip.setArchiveBaseDir(bundleName);
                // Logs are added before conf, so their entries come first in the archive.
                addFiles(zip, instanceInformation.getInstanceLogsDirectory(instanceRoot), context);
                addFiles(zip, instanceInformation.getInstanceConfDirectory(instanceRoot), context);
            } finally {
                // Closing in finally releases the zip even when adding a file fails; an
                // IOException from close is reported through the outer catch as well.
                zip.close();
            }
            out.println(String.format("Wrote support bundle to %s", bundle.getCanonicalPath()));
        } catch (IOException e) {
            throw new CommandExecutionFailedException(String.format("Unable to write support bundle: %s", e.getMessage()));
        }
        // Unlike status and stop, this executor returns a directory: the instance root that holds
        // the new zip.
        return instanceRoot;
    }

    private void addFiles(Zip zip, File directory, SupportBundleContext context) throws IOException {
        // listFiles returns null when the path is not a directory or cannot be read, so a missing
        // logs or conf directory is skipped without error.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        // Sorting in File's natural path order keeps the entry order the same from run to run.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                // Patterns are tested only on files; directories are always descended into, so an
                // exclude pattern cannot skip a whole subdirectory.
                addFiles(zip, file, context);
            } else if (isSelected(file.getName(), context)) {
                zip.add(file);
            }
        }
    }

    /**
     * With no include pattern every file is included; an exclude pattern wins over an include.
     */
    private boolean isSelected(String fileName, SupportBundleContext context) {
        // Example: with includes [*.log] and excludes [access*], catalina.log is selected,
        // access.log is dropped by the exclude, and server.xml is dropped for matching no include.
        return (context.getIncludes().isEmpty() || matchesAny(fileName, context.getIncludes()))
                && !matchesAny(fileName, context.getExcludes());
    }

    /**
     * Returns false for an empty list, so having no excludes drops nothing.
     */
    private boolean matchesAny(String fileName, List<String> patterns) {
        for (String pattern : patterns) {
            if (StringUtils.matchWildcard(fileName, pattern)) {
                return true;
            }
        }
        return false;
    }
}
