package com.velrerix.tcruntime.instance.internal.status;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

/**
 * Status accepts only the instance options it inherits.
 */
final class StatusOptionsParser extends AbstractInstanceOptionsParser {
}
