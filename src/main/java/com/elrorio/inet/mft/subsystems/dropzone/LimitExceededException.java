package com.elrorio.inet.mft.subsystems.dropzone;

/**
 * Checked exception with no message, thrown by UploadLimits when a check fails.
 */
public class LimitExceededException extends Exception {
}
