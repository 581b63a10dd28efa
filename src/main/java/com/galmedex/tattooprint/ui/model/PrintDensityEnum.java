/*
 * Density levels, each tied to a byte array that getCommand returns directly, the same instance on
 * every call.
 */
package com.galmedex.tattooprint.ui.model;

public enum PrintDensityEnum {

    LOW(new byte[]{}),
    MODERATE(new byte[]{}),
    NORMAL(new byte[]{}),
    THICK(new byte[]{});

    private final byte[] command;

    PrintDensityEnum(byte[] command) {
        this.command = command;
    }

    public byte[] getCommand() {
        return command;
    }
}
