package com.elrorio.inet.mft.subsystems.gui.operation;

/**
 * State shared by the management operations.
 */
public final class OperationFlags {
    /**
     * Read once per save by SaveConfigurationTask; any non-zero value flips AbstractEvent.toggled.
     */
    public static int current;

    private OperationFlags() {
    }
}
