/*
 * Contract for a client that works with files by path. connect, isConnected, disconnect and close
 * manage the session around the path operations. Transfers can go through whole byte arrays,
 * through offset-based copies that report to a ProgressListener2, or through streams opened at an
 * offset.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * File system operations: listing, renaming and deleting entries and
 * transferring file contents.
 */

public interface FileTransferClient {

    void connect() throws IOException;

    void disconnect();

    boolean isConnected();

    void deleteFile(String path) throws IOException;

    void deleteDirectory(String path, boolean recursive) throws IOException;

    void rename(String fromPath, String toPath) throws IOException;

    FileEntry2 getFileInfo(String path) throws IOException;

    List<FileEntry2> listFiles(String path) throws IOException;

    String resolvePath(String parentPath, String target) throws IOException;

    void setTimestamp(String path, long millis) throws IOException;

    byte[] downloadBytes(String source) throws IOException;

    /**
     * Copies the contents of source, starting at the given byte offset, into output and reports
     * progress to the listener; NoOpProgressListener serves when nobody tracks progress.
     */
    void download(String source, long offset, OutputStream output, ProgressListener2 listener) throws IOException;

    /**
     * Reverse of download: bytes from in are written to source, starting at offset.
     */
    void upload(InputStream in, String source, long offset, ProgressListener2 listener) throws IOException;

    void close();

    InputStream openReadStream(String source, long offset) throws IOException;

    OutputStream openWriteStream(String source, long offset) throws IOException;
}
