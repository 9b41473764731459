package com.elrorio.inet;

public interface ProgressListener2 {

    /**
     * Reports progress of the current file transfer.
     *
     * @param totalTransferred amount transferred so far
     */
	void onTransferFileProgress(long totalTransferred);
}
