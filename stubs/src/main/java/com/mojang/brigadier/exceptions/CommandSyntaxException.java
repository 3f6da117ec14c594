// Stand-in for Mojang brigadier's CommandSyntaxException: a checked exception with a message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
