package com.velrerix.tcruntime.instance.internal.decode;

import com.velrerix.tcruntime.instance.internal.AbstractOptionsParser;

/**
 * Options of the <i>decode</i> command: help only; the encoded string and passphrase are positional.
 */
final class DecodeOptionsParser extends AbstractOptionsParser {

}
