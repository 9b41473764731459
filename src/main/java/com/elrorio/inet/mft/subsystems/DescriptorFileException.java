package com.elrorio.inet.mft.subsystems;

/**
 * Thrown when a service's descriptor file can't be opened.
 */
public class DescriptorFileException extends SubsystemException3 {

    /**
     * Wraps a cause only, and there is no message-only constructor.
     */
    public DescriptorFileException(Throwable cause) {
        super(cause);
    }
}
