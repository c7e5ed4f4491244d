package com.velrerix.tcruntime.instance.internal.properties;

import java.util.Properties;

public interface PropertyPlaceholderOriginApplierFactory {

    /**
     * @param defaultProperties the names that are never prefixed
     */
    PropertyPlaceholderOriginApplier createPropertyPlaceholderOriginApplier(Properties defaultProperties);
}
