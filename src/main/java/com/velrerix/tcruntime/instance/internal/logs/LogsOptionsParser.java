package com.velrerix.tcruntime.instance.internal.logs;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

/**
 * Logs accepts only the instance options it inherits.
 */
final class LogsOptionsParser extends AbstractInstanceOptionsParser {
}
