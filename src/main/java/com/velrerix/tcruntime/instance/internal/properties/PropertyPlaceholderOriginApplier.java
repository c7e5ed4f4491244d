package com.velrerix.tcruntime.instance.internal.properties;

/**
 * Marks the property placeholders of a text with the origin they come from.
 */
public interface PropertyPlaceholderOriginApplier {

    String applyOriginToPlaceholders(String contents, String origin);
}
