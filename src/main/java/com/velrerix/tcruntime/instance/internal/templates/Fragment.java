package com.velrerix.tcruntime.instance.internal.templates;

import java.io.File;

/**
 * A template file that is merged into a file of the instance.
 */
public final class Fragment {

    private final File fragment;

    private final String targetPath;

    public Fragment(File fragment, String targetPath) {
        this.fragment = fragment;
        this.targetPath = targetPath;
    }

    public File getFragment() {
        return fragment;
    }

    /**
     * @return the path of the target, relative to the instance directory
     */
    public String getTargetPath() {
        return targetPath;
    }
}
