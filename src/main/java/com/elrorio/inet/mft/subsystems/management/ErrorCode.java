package com.elrorio.inet.mft.subsystems.management;

/**
 * The cause of an error that the management service sends back to its client in an error message.
 */
public enum ErrorCode {
    SERVER_ERROR,
    UNSUPPORTED_VERSION,
    UNSUPPORTED_MESSAGE,
    NOT_AUTHENTICATED,
    BAD_CREDENTIALS,
    OPERATION_NOT_ALLOWED,
    DOMAIN_NOT_FOUND,
    SERVICE_EXISTS,
    ACCOUNT_NOT_FOUND,
    ACCOUNT_NOT_ALLOWED,
    UNSUPPORTED_DB_DRIVER,
    TEST_INVALID_CREDENTIALS
}
