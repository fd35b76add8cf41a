// Stand-in for Brigadier's built-in exception types (com.mojang.brigadier.exceptions.BuiltInExceptions).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * Brigadier reaches these through instance methods of CommandSyntaxException.BUILT_IN_EXCEPTIONS,
 * not through static fields as this stub does.
 */
public final class BuiltInExceptions {
    private BuiltInExceptions() {}
    private static SimpleCommandExceptionType s(String m) { return new SimpleCommandExceptionType(new LiteralMessage(m)); }
    private static DynamicCommandExceptionType d(String fmt) { return new DynamicCommandExceptionType(a -> new LiteralMessage(String.format(fmt, a))); }
    private static Dynamic2CommandExceptionType d2(String fmt) { return new Dynamic2CommandExceptionType((a, b) -> new LiteralMessage(String.format(fmt, a, b))); }

    public static final Dynamic2CommandExceptionType INTEGER_TOO_LOW = d2("Integer must not be less than %2$s, found %1$s");
    public static final Dynamic2CommandExceptionType INTEGER_TOO_HIGH = d2("Integer must not be more than %2$s, found %1$s");
    public static final DynamicCommandExceptionType LITERAL_INCORRECT = d("Expected literal %s");
    public static final SimpleCommandExceptionType READER_EXPECTED_END_OF_QUOTE = s("Unclosed quoted string");
    public static final DynamicCommandExceptionType READER_INVALID_ESCAPE = d("Invalid escape sequence '%s' in quoted string");
    public static final DynamicCommandExceptionType READER_INVALID_INT = d("Invalid integer '%s'");
    public static final SimpleCommandExceptionType READER_EXPECTED_INT = s("Expected integer");
    public static final DynamicCommandExceptionType READER_EXPECTED_SYMBOL = d("Expected '%s'");
    /**
     * Brigadier's own message for this exception is only "Unknown command".
     */
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND = s("Unknown or incomplete command, see below for error");
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT = s("Incorrect argument for command");
    public static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR = s("Expected whitespace to end one argument, but found trailing data");
    public static final DynamicCommandExceptionType DISPATCHER_PARSE_EXCEPTION = d("Could not parse command: %s");
}
