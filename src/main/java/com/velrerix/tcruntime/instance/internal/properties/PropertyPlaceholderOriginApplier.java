package com.velrerix.tcruntime.instance.internal.properties;

public interface PropertyPlaceholderOriginApplier {

    /**
     * Prefixes the names of the placeholders in the contents with the origin (a template name), so
     * that "${http.port}" of template nio reads "${nio.http.port}".
     */
    String applyOriginToPlaceholders(String contents, String origin);
}
