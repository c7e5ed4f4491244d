/*
 * Applies a list of templates to an instance directory, drawing placeholder values from one
 * properties source shared by every template. It writes or extends README.txt first. For each
 * template it then backs up the paths it may touch, copies its contents, merges its fragments
 * through the first applicator that accepts each one, creates SSL artifacts and appends the
 * template's README. When no connector is detected afterwards, the default connector template is
 * applied the same way. Placeholder replacement runs on eligible content files as each is copied,
 * but on fragment targets only once at the end. Any backup processor must be set before
 * applyTemplates runs.
 */
package com.velrerix.tcruntime.instance.internal.templates;

import com.velrerix.tcruntime.instance.internal.applytemplate.BackupRestoreFailedException;
import com.velrerix.tcruntime.instance.internal.applytemplate.BackupRestoreProcessor;
import com.velrerix.tcruntime.instance.internal.connector.ConnectorDetector;
import com.velrerix.tcruntime.instance.internal.connector.ConnectorDetectorException;
import com.velrerix.tcruntime.instance.internal.ssl.SslArtifactCreationFailedException;
import com.velrerix.tcruntime.instance.internal.ssl.SslArtifactFactory;
import com.velrerix.tcruntime.instance.internal.properties.NoPropertyValueProvidedException;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesSource;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesSourceFactory;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplier;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderReplacer;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderResolutionFailedException;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderResolver;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderResolverFactory;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class StandardTemplateApplicator implements TemplateApplicator {

    /**
     * The files with these suffixes are considered eligible for property
     * placeholder replacement.
     */
    private static final List<String> ELIGIBLE_FOR_PROPERTY_PLACEHOLDER_REPLACEMENT_SUFFIXES = Arrays.asList(
            ".properties", "init.d.sh", "tcruntime-ctl.bat", "tcruntime-ctl.sh", "jmxremote.password");

    /**
     * Used only when README.txt does not exist yet. The three %s take os.family, vm.arch and
     * vm.name in that order, and %n is the platform line separator.
     */
    private static final String INITIAL_README_HEADER_FORMAT = "Operating System Family: %s%n" + "Virtual Machine Architecture: %s%n" + "Virtual Machine Name: %s%n";

    /**
     * Takes no arguments. It puts two line breaks before and after the banner, separating earlier
     * README text from the READMEs appended next.
     */
    private static final String APPLY_TEMPLATE_HEADER_FORMAT = "%n%n-------------  Applying New Template -------------%n%n";

    /**
     * Relative to the instance directory. It serves both as the file to write and as the path
     * handed to the backup processor.
     */
    private static final String README_TXT = "README.txt";

    private final ReadmeConcatenator readmeConcatenator;

    private final SslArtifactFactory sslArtifactFactory;

    private final IndentingPrintStream out;

    /**
     * Searched in the set's iteration order. When more than one applicator accepts a fragment,
     * that order decides which one is used.
     */
    private final Set<FragmentApplicator> fragmentApplicators;

    private final PropertyPlaceholderReplacer propertyPlaceholderReplacer;

    private final PropertyPlaceholderResolverFactory propertyPlaceholderResolverFactory;

    private final PropertiesSourceFactory propertiesSourceFactory;

    private final ConnectorDetector connectorDetector;
    
    /**
     * Null means no backups are taken. When set, it is also given to the SSL artifact factory for
     * each template.
     */
    private BackupRestoreProcessor backupRestoreProcessor = null;

    public StandardTemplateApplicator(IndentingPrintStream out, ReadmeConcatenator readmeConcatenator, SslArtifactFactory sslArtifactFactory,
            Set<FragmentApplicator> fragmentApplicators, PropertyPlaceholderReplacer propertyPlaceholderReplacer,
            PropertyPlaceholderResolverFactory propertyPlaceholderResolverFactory, PropertiesSourceFactory propertiesSourceFactory,
            ConnectorDetector connectorDetector) {
        this.out = out;
        this.readmeConcatenator = readmeConcatenator;
        this.sslArtifactFactory = sslArtifactFactory;
        this.fragmentApplicators = fragmentApplicators;
        this.propertyPlaceholderReplacer = propertyPlaceholderReplacer;
        this.propertyPlaceholderResolverFactory = propertyPlaceholderResolverFactory;
        this.propertiesSourceFactory = propertiesSourceFactory;
        this.connectorDetector = connectorDetector;
    }

    @Override
    public void applyTemplates(List<Template> templatesToApply, Template defaultConnectorTemplate, File instanceDir, List<Properties> properties,
            PropertyPlaceholderOriginApplier placeholderOriginApplier, boolean interactive) throws TemplateApplicationFailedException {

        // Built once, so every template, the default connector template and the final fragment
        // pass all read from the same source.
        PropertiesSource propertiesSource = createPropertiesSource(templatesToApply, properties, interactive);

        // Collects the fragment target paths of all applied templates. As a set, a target merged
        // into by several templates is replaced only once at the end.
        final Set<String> allFragmentTargetPaths = new HashSet<String>();

        try {
            // Runs before any template, so the header comes before the first README that a
            // template appends.
            writeReadmeHeader(instanceDir, propertiesSource);

            // Applied in list order. A content file copied by a later template overwrites the same
            // path from an earlier one, with a warning.
            for (final Template template : templatesToApply) {
                final Set<String> templatesFragmentTargets = applyTemplate(template, instanceDir, placeholderOriginApplier, propertiesSource);

                allFragmentTargetPaths.addAll(templatesFragmentTargets);
            }

            // Checked only after the requested templates have run, so a requested template that
            // adds a connector keeps the default one from being applied.
            if (!this.connectorDetector.hasConnector(instanceDir)) {
                final Set<String> templatesFragmentTargets = applyTemplate(defaultConnectorTemplate, instanceDir, 
                                                                          placeholderOriginApplier, propertiesSource);
                
                // Adds the default template to the caller's list. An unmodifiable or fixed-size
                // list, such as one from Arrays.asList, throws UnsupportedOperationException here.
                templatesToApply.add(defaultConnectorTemplate);

                allFragmentTargetPaths.addAll(templatesFragmentTargets);
            }

            // Fragment targets get their placeholders replaced only here, after every template has
            // merged into them, and with no origin applied.
            performPropertyPlaceholderReplacement(propertiesSource, instanceDir, allFragmentTargetPaths);
        } catch (NoPropertyValueProvidedException npvpe) {
            // The original exception is not chained; the user sees only this message. For a
            // property p, the hint reads "--property p=<value>".
            throw new TemplateApplicationFailedException("A value for the property '" + npvpe.getPropertyName()
                                                         + "' is required but was not provided. A value can be provided using --property "
                                                         + npvpe.getPropertyName() + "=<value>");
        } catch (PropertyPlaceholderResolutionFailedException e) {
            // Each remaining failure is wrapped with its cause, so the cause's message reaches the
            // user.
            throw new TemplateApplicationFailedException(e);
        } catch (IOException e) {
            throw new TemplateApplicationFailedException(e);
        } catch (ConnectorDetectorException e) {
            throw new TemplateApplicationFailedException(e);
        }
    }
    
    @Override
    public void setBackupRestoreProcessor(BackupRestoreProcessor backupRestoreProcessor) {
        // Read when the README header is written and again at the start of each template, so it
        // must be set before applyTemplates is called.
        this.backupRestoreProcessor = backupRestoreProcessor;
    }

    @Override
    public void setIgnoreMissingPropertyPlaceholders(boolean ignore) {
        // Stored on the factory, so it applies to every resolver the factory creates from then on,
        // including those for fragment targets.
        this.propertyPlaceholderResolverFactory.setIgnoreNotFoundValue(ignore);
    }

    private PropertiesSource createPropertiesSource(List<Template> templatesToApply, List<Properties> properties, boolean interactive) {
        if (interactive) {
            // Keyed by template name. If two templates share a name, the later one in the list
            // replaces the earlier one.
            final Map<String, Template> templatesByName = new HashMap<String, Template>();
            for (Template template : templatesToApply) {
                templatesByName.put(template.getName(), template);
            }

            return this.propertiesSourceFactory.createInteractivePropertiesSource(properties, templatesByName);
        }

        return this.propertiesSourceFactory.createPropertiesSource(properties);
    }

    /**
     * If there is no README.txt, it's assumed no templates have been applied
     * in which case create a README.txt with a header based on properties from
     * the properties source. Otherwise, just add a trailing indicator to
     * the README.txt which we are about to append to.
     */
    private void writeReadmeHeader(File outputDir, PropertiesSource propertiesSource) throws IOException, TemplateApplicationFailedException {
        final File readmeFile = new File(outputDir, README_TXT);

        // README.txt is backed up on its own because it is changed before any template's own
        // backup runs.
        if (this.backupRestoreProcessor != null) {
            final Set<String> possibleBackupPaths = new HashSet<String>();
            possibleBackupPaths.add(README_TXT);

            try {
                this.backupRestoreProcessor.backupFiles(possibleBackupPaths);
            } catch (BackupRestoreFailedException e) {
                // Keeps only the message and drops the cause.
                throw new TemplateApplicationFailedException(e.getMessage());
            }
        }

        if (!readmeFile.isFile()) {
            // With a null default, an absent property is formatted by String.format as the text
            // "null" in the header.
            final String osFamily = propertiesSource.getProperty("os.family", null);
            final String vmArch = propertiesSource.getProperty("vm.arch", null);
            final String vmName = propertiesSource.getProperty("vm.name", null);

            FileUtils.writeFile(String.format(INITIAL_README_HEADER_FORMAT, osFamily, vmArch, vmName), readmeFile, false);
        } else {
            FileUtils.writeFile(String.format(APPLY_TEMPLATE_HEADER_FORMAT), readmeFile, true);
        }
    }

    /**
     * Return {@code true} if {@code relativePath} has an eligible suffix.
     * 
     * @param relativePath
     *            relative path of the file in the instance being created
     */
    private boolean isEligibleForPropertySubstitution(String relativePath) {
        // A plain suffix test on the whole relative path. "conf/catalina.properties" matches
        // ".properties" and "bin/tcruntime-ctl.sh" matches by name, but "bin/x-tcruntime-ctl.sh"
        // would match as well.
        for (String suffix : ELIGIBLE_FOR_PROPERTY_PLACEHOLDER_REPLACEMENT_SUFFIXES) {
            if (relativePath.endsWith(suffix)) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * If a {@link BackupRestoreProcessor} has been set for this object, calling this
     * method will ensure that all expected artifacts of this template are backed up prior to any files
     * being modified by the template application process.
     */
    private void handleBackupRestoreProcessor(Template template) throws TemplateApplicationFailedException {
        if (this.backupRestoreProcessor != null) {
            // Passed again for every template, so the SSL artifacts a template creates can be
            // backed up through the same processor.
            this.sslArtifactFactory.setBackupRestoreProcessor(this.backupRestoreProcessor);
            
            // Works on a copy, so adding fragment targets below leaves the template's own set
            // unchanged.
            final Set<String> possibleBackupPaths = new HashSet<String>(template.getRelativePathsOfContents());

            for (Fragment fragment: template.getFragments()) {
                possibleBackupPaths.add(fragment.getTargetPath());
            }
            
            try {
                // Runs before this template copies, merges or creates any file, so every path it
                // may change is backed up first.
                this.backupRestoreProcessor.backupFiles(possibleBackupPaths);
            } catch (BackupRestoreFailedException e) {
                throw new TemplateApplicationFailedException(e.getMessage());
            }
        }
    }

    /**
     * @return the target paths of all of the template's fragments
     */
    private Set<String> applyTemplate(Template template, File outputDir, PropertyPlaceholderOriginApplier propertyPlaceholderOriginApplier,
            PropertiesSource propertiesSource) throws TemplateApplicationFailedException {

        out.println(String.format("Applying template '%s'", template.getName()));
        // Everything this template prints is indented one level. The matching outdent runs only if
        // the template succeeds; an exception skips it.
        out.indent();

        handleBackupRestoreProcessor(template);

        final Set<String> relativePathsOfContents = template.getRelativePathsOfContents();
        copyContents(template, outputDir, propertyPlaceholderOriginApplier, relativePathsOfContents, propertiesSource);

        // Runs after the copy, so fragments merge into the files just copied. Their targets are
        // only collected here for the final replacement.
        final Set<String> fragmentTargetPaths = applyFragments(template, outputDir, propertyPlaceholderOriginApplier);

        try {
            // Runs after contents and fragments, using the same properties source.
            this.sslArtifactFactory.createSslArtifacts(outputDir, template, propertyPlaceholderOriginApplier, propertiesSource);
        } catch (SslArtifactCreationFailedException e) {
            throw new TemplateApplicationFailedException(e);
        }

        try {
            final File source = template.getReadme();
            final File target = new File(outputDir, README_TXT);
            // Appended after all of this template's other work, onto the README.txt prepared by
            // writeReadmeHeader.
            this.readmeConcatenator.concatenate(template.getName(), source, target);
        } catch (IOException ioe) {
            throw new TemplateApplicationFailedException(ioe);
        }

        out.outdent();

        return fragmentTargetPaths;
    }

    private void copyContents(Template template, File outputDir, PropertyPlaceholderOriginApplier propertyPlaceholderOriginApplier,
            Set<String> relativePathsOfContents, PropertiesSource propertiesSource) throws TemplateApplicationFailedException {

        try {
            out.println("Copying template's contents");

            for (String relativePath : relativePathsOfContents) {
                // Indents the per-path messages one level deeper than the "Copying" line above.
                out.indent();

                final File source = new File(template.getRoot(), relativePath);
                final File target = new File(outputDir, relativePath);

                if (source.isDirectory()) {
                    // An existing directory is kept as it is. A failed mkdirs is turned into an
                    // IOException, which is then wrapped below.
                    if (!target.exists() && !target.mkdirs()) {
                        throw new IOException("Failed to create directory '" + target.getAbsolutePath() + "'");
                    }
                } else {
                    if (target.exists()) {
                        out.println(String.format("WARNING: overwriting '%s'. Previous changes will be lost", relativePath));
                    }

                    // Per-file copy messages are printed only when the system property "logging"
                    // is exactly "debug". The default is "info".
                    if (System.getProperty("logging", "info").equals("debug")) {
                        out.println("Copying '" + source.getName() + "' to '" + target.getAbsolutePath() + "'");
                    }

                    FileUtils.copy(source, target);
                }

                out.outdent();

                // Placeholders are replaced right after this path is handled, with the template's
                // name as origin, before the next path is copied.
                if (isEligibleForPropertySubstitution(relativePath)) {
                    performPropertyPlaceholderReplacement(propertiesSource, outputDir, relativePath, template.getName(),
                            propertyPlaceholderOriginApplier);
                }
            }
        } catch (IOException ioe) {
            throw new TemplateApplicationFailedException(ioe);
        } catch (PropertyPlaceholderResolutionFailedException e) {
            throw new TemplateApplicationFailedException(e);
        }
    }

    private Set<String> applyFragments(Template template, File outputDir, PropertyPlaceholderOriginApplier propertyPlaceholderOriginApplier)
            throws TemplateApplicationFailedException {
        final Set<String> fragmentTargetPaths = new HashSet<String>();

        // Fragments are applied in template order; the first failure stops the rest. A target path
        // is recorded only after its fragment has been applied.
        for (Fragment fragment : template.getFragments()) {
            try {
                final FragmentApplicator fragmentApplicator = getFragmentApplicator(fragment);
                fragmentApplicator.applyFragment(fragment, template.getName(), outputDir, propertyPlaceholderOriginApplier);
            } catch (FragmentApplicationFailedException e) {
                throw new TemplateApplicationFailedException(e);
            }

            fragmentTargetPaths.add(fragment.getTargetPath());
        }

        return fragmentTargetPaths;
    }

    private FragmentApplicator getFragmentApplicator(Fragment fragment) throws TemplateApplicationFailedException {
        // The first applicator that accepts the fragment is used.
        for (FragmentApplicator fragmentApplicator : this.fragmentApplicators) {
            if (fragmentApplicator.canApply(fragment)) {
                return fragmentApplicator;
            }
        }

        // Reached when no applicator accepts the fragment; the message gives the fragment file's
        // absolute path.
        throw new TemplateApplicationFailedException(String.format("Unable to find FragmentApplicator for file '%s'", fragment.getFragment()
                .getAbsolutePath()));
    }

    private void performPropertyPlaceholderReplacement(PropertiesSource properties, File instanceDir, Set<String> relativePaths) throws IOException,
            PropertyPlaceholderResolutionFailedException {
        for (String relativePath : relativePaths) {
            // A null origin and applier skip the origin step for these paths.
            performPropertyPlaceholderReplacement(properties, instanceDir, relativePath, null, null);
        }
    }

    private void performPropertyPlaceholderReplacement(PropertiesSource properties, File instanceDir, String relativePath, String propertyOrigin,
            PropertyPlaceholderOriginApplier originApplier) throws IOException, PropertyPlaceholderResolutionFailedException {
        final File input = new File(instanceDir, relativePath);
        // A new resolver is created for each file, from the file and the instance directory.
        PropertyPlaceholderResolver propertyPlaceholderResolver = this.propertyPlaceholderResolverFactory.createPropertyPlaceholderResolver(input,
                instanceDir);

        String contents = FileUtils.readFile(input);

        // The origin step runs only when both the applier and the origin are given. It marks the
        // file's placeholders with the template name before they are resolved.
        if (originApplier != null && propertyOrigin != null) {
            contents = originApplier.applyOriginToPlaceholders(contents, propertyOrigin);
        }

        final String updatedContents = this.propertyPlaceholderReplacer.replacePropertyPlaceholders(contents, propertyPlaceholderResolver, properties);
        // Rewrites the whole file in place with the replaced contents.
        FileUtils.writeFile(updatedContents, input, false);
    }

}
