package com.elrorio.inet.mft;

/**
 * Rule that may deny an operation on a file or a directory.
 */
public interface FileOperationRule {

    /** What a rule applies to. */
    enum Scope {
        File, Directory
    }
}
