package com.velrerix.tcruntime.instance.internal.util;

import java.io.PrintStream;

/**
 * A wrapper around a {@code java.io.PrintStream} which supports indenting output.
 * <p>
 * This class provides drop-in replacements of the standard {@code print},
 * {@code println}, and {@code printf} methods, which also support indenting the output. Indentation begins at 0 and can
 * be increased by a call to {@code indent()}. Indentation can likewise be decreased using {@code outdent()}. To output
 * text at the current indentation level without a newline, {@code printIndented()} can be used.
 * <p>
 * By default, 2 spaces is used as a single unit of indentation. A different unit size can be specified using the
 * constructor.
 */
public final class IndentingPrintStream {

    /**
     * Default number of spaces used to represent a single indentation level. Defaults to 2.
     */
    private static final int DEFAULT_INDENT_SIZE = 2;

    /**
     * The single unit of indentation for this stream. This will equal the number of spaces specified by
     * {@code indentSize} in the constructor.
     */
    private final String indent;

    /**
     * The {@code PrintStream} which does the actual work.
     */
    private final PrintStream delegate;

    /**
     * The current indentation level. This attribute increases/decreases by 1 with the call to its corresponding method.
     */
    private int indentDepth;

    /**
     * Creates an {@code IndentingPrintStream} with the specified print stream.
     *
     * @param delegate
     *            the {@code PrintStream} which does the actual printing.
     */
    public IndentingPrintStream(final PrintStream delegate) {
        this(DEFAULT_INDENT_SIZE, delegate);
    }

    /**
     * Creates an {@code IndentingPrintStream} with the specified indent size and print stream.
     *
     * @param indentSize
     *            the number of whitespace characters a single indent should represent. If below zero, indentSize is
     *            assumed to be 0.
     * @param delegate
     *            the {@code PrintStream} which does the actual printing.
     */
    public IndentingPrintStream(final int indentSize, final PrintStream delegate) {
        // A negative indentSize runs the loop zero times, giving an empty indent unit.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indentSize; i++) {
            sb.append(" ");
        }
        this.indent = sb.toString();
        this.delegate = delegate;
    }

    /**
     * Writes a string to the underlying output stream without indentation.
     *
     * @param x
     *            the string to write.
     */
    public void print(final String x) {
        // No indent is written, so print can continue a line started by printIndented.
        delegate.print(x);
    }

    /**
     * Writes a newline character to the underlying output stream with indentation.
     */
    public void println() {
        // At depth above zero the blank line carries trailing spaces.
        printIndent();
        delegate.println();
    }

    /**
     * Writes a string to the underlying output stream with indentation followed by a newline character.
     *
     * @param x
     *            the string to write.
     */
    public void println(final String x) {
        printIndent();
        delegate.println(x);
    }

    /**
     * Writes a string to the underlying output stream with indentation.
     *
     * @param x
     *            the string to write.
     */
    public void printIndented(final String x) {
        printIndent();
        delegate.print(x);
    }

    /**
     * Writes a formatted string to the underlying output stream with indentation.
     *
     * @param format
     *            the format string.
     * @param args
     *            the arguments to the format string. Optional.
     */
    public void printf(final String format, final Object... args) {
        printIndent();
        delegate.printf(format, args);
    }

    /**
     * Writes a formatted string along with a newline character to the underlying output stream with indentation.
     *
     * @param format
     *            the format string.
     * @param args
     *            the arguments to the format string. Optional.
     */
    public void printlnf(final String format, final Object... args) {
        printIndent();
        delegate.printf(format, args);
        // The newline comes from the delegate, so it is the platform line separator.
        delegate.println();
    }

    /**
     * Increases the current indentation level by 1 and returns the {@code IndentingPrintStream} for chaining.
     *
     * @return this {@code IndentingPrintStream}.
     */
    public IndentingPrintStream indent() {
        indentDepth++;
        return this;
    }

    /**
     * Decreases the current indentation level by 1 and returns the {@code IndentingPrintStream} for chaining.
     *
     * @return this {@code IndentingPrintStream}.
     */
    public IndentingPrintStream outdent() {
        // Depth is not bounded below; while it is negative printIndent writes nothing, and
        // matching indent() calls are needed before indentation reappears.
        indentDepth--;
        return this;
    }

    private void printIndent() {
        for (int i = 0; i < indentDepth; i++) {
            // Indentation is depth times unit: depth 3 with the default size 2 gives 6 spaces.
            delegate.print(indent);
        }
    }
}
