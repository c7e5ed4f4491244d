package com.velrerix.tcruntime.instance.internal.start;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

/**
 * Start accepts only the instance options it inherits; it adds none of its own.
 */
final class StartOptionsParser extends AbstractInstanceOptionsParser {
}
