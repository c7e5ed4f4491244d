/*
 * Carries the instance name and directory plus the include and exclude file-name patterns that
 * SupportBundleCommandExecutor tests against each file it bundles.
 */
package com.velrerix.tcruntime.instance.internal.supportbundle;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContext;

import java.io.File;
import java.util.List;

public class SupportBundleContext extends AbstractControlCommandContext {

    /**
     * Empty when the option was not given: then every file is included.
     */
    private final List<String> includes;

    /**
     * Applied after includes: a name matching any exclude is dropped even when it also matches an
     * include, and an empty list drops nothing.
     */
    private final List<String> excludes;

    SupportBundleContext(String instanceName, File instanceDirectory, List<String> includes, List<String> excludes) {
        super(instanceName, instanceDirectory);
        this.includes = includes;
        this.excludes = excludes;
    }

    public List<String> getIncludes() {
        return includes;
    }

    public List<String> getExcludes() {
        return excludes;
    }
}
