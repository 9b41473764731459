/*
 * Progress listener that ignores every update, for transfers whose progress nobody tracks.
 */
package com.elrorio.inet;

public class NoOpProgressListener implements ProgressListener2 {
    public NoOpProgressListener() {
    }

    public void onTransferFileProgress(long i) {
    }
}
