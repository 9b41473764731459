package com.elrorio.inet;

/**
 * Error codes the file protocol server sends back, by name, when a request fails.
 */
public enum FileProtocolError {
    /**
     * The constant names are what gets sent, so renaming one breaks peers that match on it.
     */
    PROTOCOL_ERROR,
    NOT_AUTHENTICATED,
    SECURED_CONNECTION_REQUIRED,
    RESET_PASSWORD_REQUIRED,
    INVALID_PATH,
    NO_PERMISSIONS,
    IO_ERROR,
    INTERNAL_ERROR
}
