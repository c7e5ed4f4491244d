/*
 * Builds a server instance directory by applying templates in order through one shared properties
 * source. applyTemplates writes the README header first. For each template it copies the contents,
 * replacing placeholders in eligible files straight away and tagging them with the template's
 * name, then applies fragments, creates SSL artifacts and appends the readme. If the connector
 * detector then finds no connector, the default connector template is applied last and appended to
 * the caller's list. Placeholders in fragment targets are replaced only after all templates are
 * done, and failures are reported as TemplateApplicationFailedException.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.create.connector.ConnectorDetector;
import com.velrerix.tcruntime.instance.internal.create.ssl.SslArtifactCreationFailedException;
import com.velrerix.tcruntime.instance.internal.create.ssl.SslArtifactFactory;
import com.velrerix.tcruntime.instance.internal.properties.NoPropertyValueProvidedException;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesSource;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesSourceFactory;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplier;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderReplacer;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderResolutionFailedException;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderResolver;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderResolverFactory;
import com.velrerix.tcruntime.instance.internal.templates.Fragment;
import com.velrerix.tcruntime.instance.internal.templates.Template;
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

final class StandardTemplateApplicator implements TemplateApplicator {

    private static final String README_HEADER_FORMAT = "Operating System Family: %s%nVirtual Machine Architecture: %s%nVirtual Machine Name: %s%n";

    /**
     * Matched with endsWith, so "conf/catalina.properties" qualifies through ".properties" while
     * "bin/setenv.sh" does not; only matching files get placeholders replaced during copying.
     */
    private static final List<String> ELIGIBLE_FOR_PROPERTY_PLACEHOLDER_REPLACEMENT_SUFFIXES = Arrays.asList(
        ".properties", "init.d.sh", "tcruntime-ctl.bat", "tcruntime-ctl.sh", "jmxremote.password");

    private static final String README_TXT = "README.txt";

    private final PropertiesSourceFactory propertiesSourceFactory;

    private final PropertyPlaceholderResolverFactory propertyPlaceholderResolverFactory;

    private final PropertyPlaceholderReplacer propertyPlaceholderReplacer;

    private final Set<FragmentApplicator> fragmentApplicators;

    private final SslArtifactFactory sslArtifactFactory;

    private final ReadmeConcatenator readmeConcatenator;

    private final IndentingPrintStream out;

    private final ConnectorDetector connectorDetector;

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

    public void applyTemplates(List<Template> templatesToApply, Template defaultConnectorTemplate, File instanceDir,
        List<Properties> properties, PropertyPlaceholderOriginApplier placeholderOriginApplier, boolean interactive)
        throws TemplateApplicationFailedException {
        // The properties source is built before the try block and shared by every template, the
        // default connector template and the final replacement pass.
        PropertiesSource propertiesSource = createPropertiesSource(templatesToApply, properties, interactive);
        Set<String> allFragmentTargetPaths = new HashSet<String>();
        try {
            // The header is written before any template so that each template's readme is
            // concatenated after it in README.txt.
            writeReadmeHeader(instanceDir, propertiesSource);
            for (Template template : templatesToApply) {
                Set<String> templatesFragmentTargets = applyTemplate(template, instanceDir, placeholderOriginApplier, propertiesSource);
                allFragmentTargetPaths.addAll(templatesFragmentTargets);
            }
            // The check runs against the files already written, so the default connector is added
            // only when none of the requested templates supplied one; adding it to
            // templatesToApply changes the caller's list, which must therefore be modifiable.
            if (!this.connectorDetector.hasConnector(instanceDir)) {
                Set<String> templatesFragmentTargets = applyTemplate(defaultConnectorTemplate, instanceDir, placeholderOriginApplier,
                    propertiesSource);
                templatesToApply.add(defaultConnectorTemplate);
                allFragmentTargetPaths.addAll(templatesFragmentTargets);
            }
            // Fragment targets are replaced in one pass at the end, after all templates have
            // merged into them; a path shared by several fragments appears once in the set and is
            // processed once.
            performPropertyPlaceholderReplacement(propertiesSource, instanceDir, allFragmentTargetPaths);
        } catch (NoPropertyValueProvidedException npvpe) {
            throw new TemplateApplicationFailedException("A value for the property '" + npvpe.getPropertyName()
                + "' is required but was not provided. A value can be provided using --property " + npvpe.getPropertyName() + "=<value>");
        } catch (PropertyPlaceholderResolutionFailedException e) {
            throw new TemplateApplicationFailedException(e);
        } catch (IOException e) {
            throw new TemplateApplicationFailedException(e);
        }
    }

    private PropertiesSource createPropertiesSource(List<Template> templatesToApply, List<Properties> properties, boolean interactive) {
        // In interactive mode templates are indexed by name for the interactive source; if two
        // templates share a name, the later one in the list replaces the earlier.
        if (interactive) {
            Map<String, Template> templatesByName = new HashMap<String, Template>();
            for (Template template : templatesToApply) {
                templatesByName.put(template.getName(), template);
            }
            return propertiesSourceFactory.createInteractivePropertiesSource(properties, templatesByName);
        } else {
            return propertiesSourceFactory.createPropertiesSource(properties);
        }
    }

    private void writeReadmeHeader(File outputDir, PropertiesSource propertiesSource) throws IOException {
        String osFamily = propertiesSource.getProperty("os.family", null);
        String vmArch = propertiesSource.getProperty("vm.arch", null);
        String vmName = propertiesSource.getProperty("vm.name", null);

        // If the source returns null for a value, String.format prints "null" in the header.
        FileUtils.writeFile(String.format(README_HEADER_FORMAT, osFamily, vmArch, vmName), new File(outputDir, README_TXT), false);
    }

    private boolean isEligibleForPropertySubstitution(String relativePath) {
        for (String suffix : ELIGIBLE_FOR_PROPERTY_PLACEHOLDER_REPLACEMENT_SUFFIXES) {
            if (relativePath.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
    
    private Set<String> applyTemplate(Template template, File outputDir, PropertyPlaceholderOriginApplier propertyPlaceholderOriginApplier,
        PropertiesSource propertiesSource) throws TemplateApplicationFailedException {
        // Each template's output is printed one indent level deeper. The steps run in a fixed
        // order: contents, fragments, SSL artifacts, then readme. Only the fragment targets are
        // returned, because their placeholder replacement is deferred to applyTemplates.
        out.println(String.format("Applying template '%s'", template.getName()));
        out.indent();
        Set<String> relativePathsOfContents = template.getRelativePathsOfContents();
        copyContents(template, outputDir, propertyPlaceholderOriginApplier, relativePathsOfContents, propertiesSource);
        Set<String> fragmentTargetPaths = applyFragments(template, outputDir, propertyPlaceholderOriginApplier);
        try {
            this.sslArtifactFactory.createSslArtifacts(outputDir, template, propertyPlaceholderOriginApplier, propertiesSource);
        } catch (SslArtifactCreationFailedException e) {
            throw new TemplateApplicationFailedException(e);
        }
        try {
            File source = template.getReadme();
            this.readmeConcatenator.concatenate(template.getName(), source, new File(outputDir, README_TXT));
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
                out.indent();
                File source = new File(template.getRoot(), relativePath);
                File target = new File(outputDir, relativePath);
                // Directories are only created, never copied; an existing directory is kept, and a
                // failed mkdirs becomes an IOException.
                if (source.isDirectory()) {
                    if (!target.exists() && !target.mkdirs()) {
                        throw new IOException("Failed to create directory '" + target.getAbsolutePath() + "'");
                    }
                } else {
                    // Files are always copied, replacing any file from an earlier template or an
                    // earlier run; the warning is the only notice.
                    if (target.exists()) {
                        out.println(String.format("WARNING: overwriting '%s'. Previous changes will be lost", relativePath));
                    }
                    // Per-file copy messages appear only when the JVM system property logging is
                    // set to debug; the default is info.
                    if (System.getProperty("logging", "info").equals("debug")) {
                        out.println("Copying '" + source.getName() + "' to '" + target.getAbsolutePath() + "'");
                    }
                    FileUtils.copy(source, target);
                }
                out.outdent();
                // Replacement runs on the copy just written, tagging placeholders with this
                // template's name as their origin.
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
        Set<String> fragmentTargetPaths = new HashSet<String>();
        // Each fragment is merged into its target file by the first matching applicator; the first
        // failure stops the template, and later fragments are not applied.
        for (Fragment fragment : template.getFragments()) {
            try {
                getFragmentApplicator(fragment).applyFragment(fragment, template.getName(), outputDir, propertyPlaceholderOriginApplier);
            } catch (FragmentApplicationFailedException e) {
                throw new TemplateApplicationFailedException(e);
            }
            // The target path is recorded only after a successful merge, so applyTemplates can
            // replace its placeholders later.
            fragmentTargetPaths.add(fragment.getTargetPath());
        }
        return fragmentTargetPaths;
    }

    private FragmentApplicator getFragmentApplicator(Fragment fragment) throws TemplateApplicationFailedException {
        // The first applicator whose canApply accepts the fragment is used, in the set's iteration
        // order; if none does, the failure names the fragment file's absolute path.
        for (FragmentApplicator fragmentApplicator : this.fragmentApplicators) {
            if (fragmentApplicator.canApply(fragment)) {
                return fragmentApplicator;
            }
        }
        throw new TemplateApplicationFailedException(String.format("Unable to find FragmentApplicator for file '%s'", fragment.getFragment()
            .getAbsolutePath()));
    }

    private void performPropertyPlaceholderReplacement(PropertiesSource properties, File instanceDir, Set<String> relativePaths)
        throws IOException, PropertyPlaceholderResolutionFailedException {
        for (String relativePath : relativePaths) {
            // No origin or origin applier is passed, so fragment targets get plain replacement
            // without placeholder origins being applied.
            performPropertyPlaceholderReplacement(properties, instanceDir, relativePath, null, null);
        }
    }

    private void performPropertyPlaceholderReplacement(PropertiesSource properties, File instanceDir, String relativePath,
        String propertyOrigin, PropertyPlaceholderOriginApplier originApplier) throws IOException, PropertyPlaceholderResolutionFailedException {

        File input = new File(instanceDir, relativePath);

        // A new resolver is created for each file, given both the file and the instance directory.
        PropertyPlaceholderResolver propertyPlaceholderResolver = this.propertyPlaceholderResolverFactory.createPropertyPlaceholderResolver(
            input, instanceDir);

        String contents = FileUtils.readFile(input);
        // Origins are applied only when both the origin and its applier are given, as in the copy
        // step; the deferred pass passes neither.
        if (originApplier != null && propertyOrigin != null) {
            contents = originApplier.applyOriginToPlaceholders(contents, propertyOrigin);
        }
        String updatedContents = this.propertyPlaceholderReplacer.replacePropertyPlaceholders(contents, propertyPlaceholderResolver,
            properties);
        // The replaced text overwrites the same file it was read from.
        FileUtils.writeFile(updatedContents, input, false);
    }

}
