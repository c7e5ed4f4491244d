/*
 * Adds the repeatable -p/--property option, each use taking a required name, to the shared
 * instance options; GetPropertyContextFactory reads its values.
 */
package com.velrerix.tcruntime.instance.internal.getproperty;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

import java.util.Arrays;

import joptsimple.OptionSpec;

final class GetPropertyOptionsParser extends AbstractInstanceOptionsParser {

    final OptionSpec<String> propertyOption;

    GetPropertyOptionsParser() {

        propertyOption = this.acceptsAll(Arrays.asList("p", "property"),
                "Specifies the property name to retrieve.").withRequiredArg().describedAs("name");

    }

}
