/*
 * How a transfer picks its remote directory: setVirtualPath records where the file sits, apply
 * passes that to a FileTransfer, and copy gives an independent instance. NullDirectory does
 * nothing and is shared, while NameDirectory keeps only the last name of the virtual path and sets
 * it as the transfer's directory.
 */
package com.elrorio.inet.mft;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public interface RemoteDirectory {

    void setVirtualPath(String path);

    void apply(FileTransfer ft) throws FileTransferException;

    RemoteDirectory copy();

    /**
     * Shared instance for the no-directory case; copy returns it unchanged.
     */
    static final NullDirectory NULL_DIRECTORY = new NullDirectory();

    @SuppressObfuscation
    static class NullDirectory implements RemoteDirectory {

        public void setVirtualPath(String path) { }

        public void apply(FileTransfer ft) { }

        public RemoteDirectory copy() {
            return this;
        }

        /**
         * Any two instances of exactly this class are equal, because the class has no state.
         */
        public boolean equals(Object obj) {
            if (this == obj) { return true; }
            if (obj == null || getClass() != obj.getClass()) { return false; }
            return true;
        }
    }

    @SuppressObfuscation
    static class NameDirectory implements RemoteDirectory {

        private String name;

        public NameDirectory(String name) {
            this.name = name;
        }

        /**
         * Starts with an empty name until setVirtualPath or the other constructor supplies one.
         */
        public NameDirectory() {
            this("");
        }

        /**
         * Keeps only the last part of the path as computed by VirtualPathTools.getName, dropping
         * the parent directories.
         */
        public void setVirtualPath(String path) {
            name = VirtualPathTools.getName(path);
        }

        public void apply(FileTransfer ft) throws FileTransferException {
            ft.setDir(name);
        }

        /**
         * A new instance, so later setVirtualPath calls on the copy do not change the original.
         */
        public RemoteDirectory copy() {
            return new NameDirectory(name);
        }

        public boolean equals(Object o) {
            if (this == o) { return true; }
            if (o == null || getClass() != o.getClass()) { return false; }

            NameDirectory that = (NameDirectory)o;
            return name.equals(that.name);
        }

        public int hashCode() {
            return name.hashCode();
        }

        /**
         * Built once, at class initialization, by the same two-step routine as in Registry, but
         * with its own XOR values.
         */
        private static final String prefix = unmask(toMaskedChars(""));

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            // Output is the prefix, the name, a quote and a closing brace.
            sb.append(prefix).append(name).append('\'');
            sb.append('}');
            return sb.toString();
        }

        /**
         * A one-character input is XORed with 10, the value unmask uses at position 4.
         */
        private static char[] toMaskedChars(String string) {
            char[] data = string.toCharArray();
            if (1 == data.length) {
                data[0] = (char)(data[0] ^ 10);
            }
            return data;
        }

        /**
         * XORs each character with 41, 54, 60, 13 or 10 chosen by position modulo 5, then interns
         * the result.
         */
        private static String unmask(char[] data) {
            for (int i = 0, len = data.length; len > i; i++) {
                data[i] = (char)(data[i] ^ ((i % 5) == 0 ? 41 :
                                            ((i % 5) == 1 ? 54 :
                                            ((i % 5) == 2 ? 60 :
                                            ((i % 5) == 3 ? 13 : 10)))));
            }
            return new String(data).intern();
        }
    }
}
