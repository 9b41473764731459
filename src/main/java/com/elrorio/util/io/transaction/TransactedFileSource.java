/*
 * A FileSource whose streams each run inside their own Commons Transaction file transaction. Each
 * stream, when built, makes a fresh transaction id, starts it and opens the file through the
 * manager; on close it prepares and commits, rolling back if the manager reports a failure. An
 * IOException from read, write or flush rolls back and is rethrown. Failures while opening reach
 * the caller as IOException through IOTools.ioException.
 */
package com.elrorio.util.io.transaction;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.FileSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.transaction.file.FileResourceManager;
import org.apache.commons.transaction.file.ResourceManagerException;

public class TransactedFileSource extends FileSource {

    private final FileResourceManager manager;

    /**
     * The manager must be non-null; the file is held by FileSource.
     */
    public TransactedFileSource(File file, FileResourceManager manager) {
        super(file);
        Assert.notNull(manager);
        this.manager = manager;
    }

    public TransactedFileSource(String fileName, FileResourceManager manager) {
        this(new File(fileName), manager);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        try {
            // Each call opens a new, independent transaction.
            return new TransactedInputStream(file, manager);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        try {
            return new TransactedOutputStream(file, manager);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        // Two precomputed labels framed around the file and manager.
        return labels[0]
                + file
                + labels[1]
                + manager
                + "";
    }

    /**
     * Computed once when the class is initialised.
     */
    private final static String[] labels = {decode(toChars("")), decode(toChars(""))};

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 42;
        }
        return chars;
    }

    // XOR-decodes an embedded string with a rotating five-value key
    private static String decode(char[] encoded) {
        int processed = encoded.length;
        char[] decoded = encoded;
        for (int i = 0; i < processed; i++) {
            int ch = decoded[i];
            switch (i % 5) {
                case 0:
                    ch ^= 53;
                    break;
                case 1:
                    ch ^= 85;
                    break;
                case 2:
                    ch ^= 28;
                    break;
                case 3:
                    ch ^= 76;
                    break;
                default:
                    ch ^= 42;
                    break;
            }
            decoded[i] = (char) ch;
        }
        return new String(decoded).intern();
    }

    public static final class TransactedInputStream extends InputStream {

        private final FileResourceManager manager;
        private final String id;
        private final InputStream base;

        public TransactedInputStream(File file, FileResourceManager manager) throws ResourceManagerException {
            this.manager = manager;
            // The id must be generated and started before it is used to open the resource.
            id = this.manager.generatedUniqueTxId();
            this.manager.startTransaction(id);
            base = manager.readResource(id, file.getPath());
        }

        @Override
        public void close() throws IOException {
            IOTools.close(base);

            // A ResourceManagerException from prepare or commit ends in a rollback and is not
            // reported, so close returns normally.
            try {
                manager.prepareTransaction(id);
                manager.commitTransaction(id);
            } catch (ResourceManagerException e) {
                rollbackTransaction();
            }
        }

        @Override
        public int read() throws IOException {
            try {
                return base.read();
            } catch (IOException e) {
                // Rolls back before rethrowing; a later close still tries to prepare and commit
                // the same id, and any ResourceManagerException from that is swallowed there.
                rollbackTransaction();
                throw e;
            }
        }

        @Override
        public int read(byte[] data, int offset, int length) throws IOException {
            try {
                return base.read(data, offset, length);
            } catch (IOException e) {
                rollbackTransaction();
                throw e;
            }
        }

        /**
         * Rollback errors are ignored so the caller sees the original exception, or close returns
         * normally.
         */
        private void rollbackTransaction() {
            try {
                manager.rollbackTransaction(id);
            } catch (Exception e) {
                // doing nothing
            }
        }

    }

    /**
     * Writes go through the manager under this stream's transaction, and close commits them.
     */
    public static final class TransactedOutputStream extends OutputStream {

        private final FileResourceManager manager;
        private final String id;
        private final OutputStream base;

        public TransactedOutputStream(File file, FileResourceManager manager) throws ResourceManagerException {
            this.manager = manager;
            id = this.manager.generatedUniqueTxId();
            this.manager.startTransaction(id);
            // Same order as the input stream: generate, start, then open the resource.
            base = manager.writeResource(id, file.getPath());
        }

        @Override
        public void close() throws IOException {
            // As with reading, a failed prepare or commit is rolled back and not reported.
            IOTools.close(base);

            try {
                manager.prepareTransaction(id);
                manager.commitTransaction(id);
            } catch (ResourceManagerException e) {
                rollbackTransaction();
            }
        }

        @Override
        public void flush() throws IOException {
            // A failed flush rolls the whole transaction back, not just the pending bytes.
            try {
                base.flush();
            } catch (IOException e) {
                rollbackTransaction();
                throw e;
            }
        }

        @Override
        public void write(int b) throws IOException {
            try {
                base.write(b);
            } catch (IOException e) {
                rollbackTransaction();
                throw e;
            }
        }

        @Override
        public void write(byte[] data, int offset, int length) throws IOException {
            try {
                base.write(data, offset, length);
            } catch (IOException e) {
                rollbackTransaction();
                throw e;
            }
        }

        /**
         * Errors here are ignored so the caller keeps the original exception.
         */
        private void rollbackTransaction() {
            try {
                manager.rollbackTransaction(id);
            } catch (Exception e) {
                // doing nothing
            }
        }

    }

}
