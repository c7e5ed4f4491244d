package com.velrerix.tcruntime.instance.internal.version;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

/**
 * Version accepts only the instance options it inherits.
 */
final class VersionOptionsParser extends AbstractInstanceOptionsParser {
}
