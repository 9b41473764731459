package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.VirtualFile;

/**
 * Rule that may deny an operation on a file or a directory.
 */
public interface FileOperationRule {

    /** What a rule applies to. */
    enum Scope {
        /**
         * File and Directory are the only scopes a rule is ever asked about.
         */
        File, Directory
    }

    /** Refuses the operation on the file where the rule covers the scope and matches the file. */
    void apply(VirtualFile file, Scope scope) throws OperationDeniedException;
}
