package com.elrorio.filetransfer;

import java.util.Comparator;

/**
 * Orders <code>FileTransferRemoteFile</code>s, ascending or descending.
 */
public abstract class FileTransferRemoteComparator implements Comparator {
    /**
     * Protected so subclasses can read it; true until setAscendent(false) is called.
     */
    protected boolean isAscendent = true;

    public void setAscendent(boolean ascendent) {
        isAscendent = ascendent;
    }
}
