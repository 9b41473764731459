/*
 * Declares an upload target that takes an input stream plus its parameters and reports progress,
 * completion or errors to a listener; it also has a purge operation. UploadParameters bundles the
 * stream, the destination file name, the server and client endpoints and the event attributes in
 * final public fields. Its connection-based constructor takes the server side from the
 * connection's local end and the client side from its remote end. PurgeException and
 * UploadException are checked exceptions, each offering the four usual Exception constructors.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.util.connection.Connection;

import java.io.InputStream;
import java.util.Map;

public interface DropZone {

    /**
     * The listener receives progress and the final outcome. The signature allows a failure to be
     * thrown as UploadException or reported through onError, and implementations decide which to
     * use.
     */
    void upload(UploadListener listener, UploadParameters uploadParameters) throws UploadException;

    void purge() throws PurgeException;

    /**
     * Each callback receives the DropZone it came from, so one listener can serve several zones.
     */
    interface UploadListener {
        void onProgress(DropZone dropZone, long uploadedBytes);
        void onCompleted(DropZone dropZone, long totalUploadedBytes);
        void onError(DropZone dropZone, Exception error);
    }


    /**
     * Nested in an interface, so this class is implicitly public and static. Every field is final
     * and set once. The stream and the attribute map are held by reference, shared with the
     * caller.
     */
    class UploadParameters {

        /**
         * Six labels for toString, built when the class initialises.
         */
        private static final String[] labels = {
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars(""))
        };

        public final InputStream in;
        public final String destinationFilename;
        public final String serverHost;
        public final int serverPort;
        public final String clientHost;
        public final int clientPort;
        public final Map<String, Object> eventAttributes;

        public UploadParameters(InputStream in, String destinationFilename, String serverHost, int serverPort,
                                String clientHost, int clientPort, Map<String, Object> eventAttributes) {
            this.in = in;
            this.destinationFilename = destinationFilename;
            this.serverHost = serverHost;
            this.serverPort = serverPort;
            this.clientHost = clientHost;
            this.clientPort = clientPort;
            this.eventAttributes = eventAttributes;
        }

        /**
         * Maps the connection onto the endpoint fields. For example, local port 21 and remote port
         * 50000 give serverPort 21 and clientPort 50000, and the host fields follow the same
         * local-to-server and remote-to-client rule.
         */
        public UploadParameters(InputStream in, String destinationFilename, Connection connection,
                                Map<String, Object> eventAttributes) {
            this(in, destinationFilename, connection.getLocalAddress(), connection.getLocalPort(),
                    connection.getRemoteAddress(), connection.getRemotePort(), eventAttributes);
        }

        @Override
        public String toString() {
            // Prints the stream, the destination file name and both endpoints; eventAttributes is
            // not included.
            return labels[4] + in + labels[0]
                    + destinationFilename + '\'' + labels[5] + serverHost + '\''
                    + labels[3] + serverPort + labels[1] + clientHost + '\''
                    + labels[2] + clientPort + '}';
        }

        // XORs the characters in place with a repeating five-value key
        private static String decode(char[] key) {
            int size = key.length;
            char[] result = key;
            for (int i = 0; i < size; i++) {
                result[i] ^= switch (i % 5) {
                    case 0 -> 20;
                    case 1 -> 32;
                    case 2 -> 17;
                    case 3 -> 96;
                    default -> 40;
                };
            }
            // The result is interned, so equal labels share one pooled String.
            return new String(result).intern();
        }

        private static char[] toChars(String string) {
            char[] data = string.toCharArray();
            // A single character is XORed with 40 before decode applies its position-0 mask of 20.
            if (data.length == 1) {
                data[0] = (char) (data[0] ^ 40);
            }
            return data;
        }
    }

    /**
     * Both exception classes are checked, so callers of upload and purge must catch or declare
     * them.
     */
    class PurgeException extends Exception {
        public PurgeException() {
        }

        public PurgeException(String message) {
            super(message);
        }

        public PurgeException(String message, Throwable cause) {
            super(message, cause);
        }

        public PurgeException(Throwable cause) {
            super(cause);
        }
    }

    class UploadException extends Exception {
        public UploadException() {
        }

        public UploadException(String message) {
            super(message);
        }

        public UploadException(String message, Throwable cause) {
            super(message, cause);
        }

        public UploadException(Throwable cause) {
            super(cause);
        }
    }
}
