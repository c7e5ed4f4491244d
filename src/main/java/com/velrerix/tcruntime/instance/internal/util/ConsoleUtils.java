package com.velrerix.tcruntime.instance.internal.util;

import com.velrerix.tcruntime.instance.internal.instances.ConsoleNotFoundException;

/**
 * Utilities related to a console.
 *
 * We have to keep all interactions with System.console() in a single jar that gets bootstrap loaded. If we ever
 * implement a console factory we could remove this requirement.
 */
public class ConsoleUtils {

    /**
     * Prompts the user with a yes/no question.
     *
     * @param message A message to display to the user
     * @return {@code true} if the user answered "y" or "yes" (case-insensitive)
     * @throws ConsoleNotFoundException if no console is available
     */
    public static boolean yesOrNoPrompt(String message) throws ConsoleNotFoundException {
        // System.console() is null when the JVM has no interactive terminal, for example when
        // input or output is redirected, so callers must handle ConsoleNotFoundException instead
        // of blocking for an answer.
        if (System.console() != null) {
            String answer = System.console().readLine(message);
            // End of input (null) counts as no.
            return answer != null && (answer.equalsIgnoreCase("y") || answer.equalsIgnoreCase("yes"));
        } else {
            throw new ConsoleNotFoundException("No console found");
        }
    }
}
