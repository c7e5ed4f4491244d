package com.velrerix.tcruntime.instance.internal.run;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

/**
 * Run accepts only the instance options it inherits.
 */
final class RunOptionsParser extends AbstractInstanceOptionsParser {
}
