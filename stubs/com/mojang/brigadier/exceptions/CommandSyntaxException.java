// Stand-in for Brigadier (stubs/, see README): a bad or incomplete command, with where it went wrong.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message, StringReader reader) {
        super(message + ": " + reader.getString().substring(0, reader.getCursor()) + "<--[HERE]");
    }
}
