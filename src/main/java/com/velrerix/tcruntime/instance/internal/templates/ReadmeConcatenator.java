package com.velrerix.tcruntime.instance.internal.templates;

import java.io.File;
import java.io.IOException;

public interface ReadmeConcatenator {

    /**
     * Appends a template's README to the instance's.
     */
    void concatenate(String templateName, File source, File target) throws IOException;
}
