package com.velrerix.tcruntime.instance.internal.list;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

/**
 * List accepts only the instance options it inherits.
 */
final class ListOptionsParser extends AbstractInstanceOptionsParser {
}
