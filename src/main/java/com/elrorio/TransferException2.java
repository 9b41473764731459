/*
 * Unchecked exception that carries the FileTransferClient given to its constructor, with an
 * optional message.
 */
package com.elrorio;

class TransferException2 extends RuntimeException {
    final FileTransferClient client;

    public TransferException2(FileTransferClient ex) {
        super();
        this.client = ex;
    }

    public TransferException2(FileTransferClient ex, String msg) {
        super(msg);
        this.client = ex;
    }
}
