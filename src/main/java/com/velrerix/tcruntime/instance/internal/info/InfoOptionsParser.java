package com.velrerix.tcruntime.instance.internal.info;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

/**
 * Info accepts only the instance options it inherits.
 */
final class InfoOptionsParser extends AbstractInstanceOptionsParser {
}
