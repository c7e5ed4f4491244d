/*
 * Holds the property keys, accepted values and distinguished-name format shared by the SSL
 * factories in this package. StandardSslArtifactCreatorFactory reads the keys ending in .input,
 * plus the key size and dname keys, to decide how artifacts are obtained.
 * StandardSslArtifactWriterFactory reads the keys without that suffix to decide where and in what
 * form they are written.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

/**
 * Constants which are used in a large number of classes in this package
 * 
 */
abstract class SslConstants {
    /**
     * Private on an abstract class, so the constants are reached only statically and no instance
     * or outside subclass can exist.
     */
    private SslConstants() {
        // This should never be called
    }

    /**
     * Filled positionally as CN, OU, O, L, ST, C; for example host, unit, org, city, state, US
     * gives "CN=host, OU=unit, O=org, L=city, ST=state, C=US".
     */
    final static String FORMAT_DNAME = "CN=%s, OU=%s, O=%s, L=%s, ST=%s, C=%s";

    final static String KEY_KEY_SIZE = "ssl.key.size";
    final static String KEY_CERTIFICATE_DNAME = "ssl.certificate.dname";
    final static String KEY_CERTIFICATE_DNAME_CN = "ssl.certificate.dname.CN";
    final static String KEY_CERTIFICATE_DNAME_OU = "ssl.certificate.dname.OU";
    final static String KEY_CERTIFICATE_DNAME_O = "ssl.certificate.dname.O";
    final static String KEY_CERTIFICATE_DNAME_L = "ssl.certificate.dname.L";
    final static String KEY_CERTIFICATE_DNAME_ST = "ssl.certificate.dname.ST";
    final static String KEY_CERTIFICATE_DNAME_C = "ssl.certificate.dname.C";

    final static String KEY_CERTIFICATE_LOCATION = "ssl.certificate.location";
    final static String KEY_CERTIFICATE_LOCATION_INPUT = "ssl.certificate.location.input";
    final static String KEY_KEY_ALIAS = "ssl.key.alias";
    final static String KEY_KEY_ALIAS_INPUT = "ssl.key.alias.input";
    final static String KEY_ARTIFACT_TYPE = "ssl.artifact.type";
    final static String KEY_KEY_PASSWORD = "ssl.key.password";
    final static String KEY_KEY_PASSWORD_INPUT = "ssl.key.password.input";
    final static String KEY_KEYSTORE_LOCATION = "ssl.keystore.location";
    final static String KEY_KEYSTORE_LOCATION_INPUT = "ssl.keystore.location.input";
    final static String KEY_KEYSTORE_PASSWORD = "ssl.keystore.password";
    final static String KEY_KEYSTORE_PASSWORD_INPUT = "ssl.keystore.password.input";
    final static String KEY_PRIVATE_KEY_LOCATION = "ssl.private.key.location";
    final static String KEY_PRIVATE_KEY_LOCATION_INPUT = "ssl.private.key.location.input";

    /**
     * The two accepted values of ssl.artifact.type; both factories throw for any other value.
     */
    final static String TYPE_CERTIFICATE_AND_KEY = "certificateAndKey";
    final static String TYPE_KEYSTORE = "keystore";

    /**
     * Compared case-sensitively against the location inputs and the dname; a match means generate
     * instead of reading a file or using a literal name.
     */
    final static String VALUE_GENERATE = "GENERATE";
}
