package com.velrerix.tcruntime.instance.internal.listtemplate;

import com.velrerix.tcruntime.instance.internal.AbstractOptionsParser;

/**
 * Options of the <i>list-templates</i> command: help only.
 */
final class ListTemplateOptionsParser extends AbstractOptionsParser {

}
