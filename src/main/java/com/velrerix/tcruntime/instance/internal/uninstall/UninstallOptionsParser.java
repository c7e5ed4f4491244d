package com.velrerix.tcruntime.instance.internal.uninstall;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

/**
 * Only the inherited instance options.
 */
final class UninstallOptionsParser extends AbstractInstanceOptionsParser {
}
