/*
 * Command-line options for create-from-file; only --run is added, and CreateFromFileContextFactory
 * reads it.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.AbstractOptionsParser;

import joptsimple.OptionSpec;

public class CreateFromFileOptionsParser extends AbstractOptionsParser {

    final OptionSpec<Void> run = accepts("run", "Runs the instance after creation.");

}
