package com.velrerix.tcruntime.instance.internal.decode;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcserver.security.Decoder;
import com.velrerix.tcserver.security.PropertyDecoder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

final class DecodeCommandExecutor implements CommandExecutor<DecodeContext> {
    private static final String PASSPHRASE_PROPERTY = "com.velrerix.tcserver.security.PropertyDecoder.passphrase";

    private static final String PREFIX_PROPERTY =
            "com.velrerix.tcserver.security.PropertyDecoder.decoder_prefix";

    private static final String PBKDF2_PREFIX = "pbkdf2";

    private static final String PREFIX_SEPARATOR = "://";

    /**
     * Receives the decrypted text; nothing else is printed on success.
     */
    private final IndentingPrintStream out;

    DecodeCommandExecutor(IndentingPrintStream out) {
        this.out = out;
    }

    @Override
    public File execute(DecodeContext context) throws CommandExecutionFailedException {
        try {
            String encodedString = context.getEncodedString();
            String passphrase = context.getPassphrase();
            String encoderType = PBKDF2_PREFIX;

            if (encodedString.startsWith(PBKDF2_PREFIX + PREFIX_SEPARATOR)) {
                encoderType = PBKDF2_PREFIX;
                int prefixLength = (PBKDF2_PREFIX + PREFIX_SEPARATOR).length();
                encodedString = encodedString.substring(prefixLength, encodedString.length());
            }

            // These JVM-wide system properties remain set after this method returns.
            System.setProperty(PASSPHRASE_PROPERTY, passphrase);
            System.setProperty(PREFIX_PROPERTY, String.format("%s://", encoderType));

            Decoder decoder = PropertyDecoder.getDecoder(passphrase, encodedString);

            try {
                out.println(decoder.decrypt(encodedString));
            } catch (InvocationTargetException e) {
                // This exception is itself caught by the outer catch below and rethrown with the
                // same message.
                throw new CommandExecutionFailedException(String.format("Unable to decrypt using \"%s\".", passphrase)
                    + " Please verify the encoded value is correct.");
            }
        } catch (Exception e) {
            // Catches every failure, including a null encoded string or the decrypt failure above,
            // and rethrows with the message only, so the original cause is not attached.
            throw new CommandExecutionFailedException(e.getMessage());
        }
        // Decoding produces no file; the result is only printed.
        return null;
    }
}
