/*
 * Virtual file backed by a java.io.File, pairing the virtual path from the descriptor with a real
 * path on disk. resolve and createTempFile make new files by computing both paths and passing a
 * fresh VirtualLocalFileDescriptor to the constructor, reusing this file's flags, encryption and
 * data-loss-prevention settings and a new AccessPermissions built from its own. Size, dates,
 * listing and streams delegate to the File. delete and createDirectory check AccessPermissions
 * first and throw SecurityException when the operation is not allowed. Equality and hashing use
 * only the virtual path.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileTools;
import com.elrorio.util.Visitable;
import com.elrorio.util.io.FileInputStream;
import com.elrorio.util.io.FileOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class LocalVirtualFile extends AbstractVirtualFile<FileDescriptorVisitor> {

    private final File file;
    private final PgpEncryption pgpEncryption;
    private final DataLossPrevention dataLossPrevention;

    public LocalVirtualFile(VirtualLocalFileDescriptor descriptor) {
        super(descriptor);
        this.file = new File(descriptor.getRealPath());
        this.pgpEncryption = descriptor.getPgpEncryption();
        this.dataLossPrevention = descriptor.getDataLossPrevention();
    }

    public Object accept(FileDescriptorVisitor getVisitor) throws Visitable.VisitorException {
        return getVisitor.visit(this);
    }

    /**
     * Returns this instance when the normalized path is its own. Otherwise the suffix after this
     * path is placed under the real file with the platform separator: for path /data and
     * normalized /data/x/y, the suffix /x/y is appended to the real directory.
     */
    public VirtualFile resolve(String toResolve) {
        String normalizedPath = VirtualPathTools.resolve(this.path, toResolve);
        if (this.path.equals(normalizedPath)) {
            return this;
        }
        String relativePath = normalizedPath.substring(this.path.length());
        String mappedPath = new File(this.file, relativePath.replace(VirtualPathTools.getSeparator(), File.separator)).getAbsolutePath();
        VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor(
                normalizedPath, new AccessPermissions(this.permissions), this.secured, this.denied, this.indexable,
                mappedPath, true, this.pgpEncryption, this.dataLossPrevention
        );
        return new LocalVirtualFile(descriptor);
    }

    public boolean isDirectory() {
        return this.file.isDirectory();
    }

    public boolean exists() {
        return this.file.exists();
    }

    public long getLength() {
        return this.file.length();
    }

    public long getLastModified() {
        return this.file.lastModified();
    }

    public void setLastModified(long value) throws IOException {
        if (!this.file.setLastModified(value)) {
            throw new IOException(encodedStrings[6]);
        }
    }

    public VirtualFile createTempFile(String prefix) throws IOException {
        // File.createTempFile rejects a prefix shorter than three characters with
        // IllegalArgumentException, so short prefixes are extended first.
        if (prefix.length() < 3) {
            prefix += tempPrefix;
        }
        // The file is created inside this file's real location, so this file must be an existing
        // directory.
        File tempFile = File.createTempFile(prefix, "", this.file);
        // The virtual path is this path, then the separator, then the generated name, which
        // matches where the file was placed on disk.
        String tempPath = this.path + VirtualPathTools.getSeparator() + tempFile.getName();
        VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor(
                tempPath, new AccessPermissions(this.permissions), this.secured, this.denied, this.indexable,
                tempFile.getAbsolutePath(), false, this.pgpEncryption, this.dataLossPrevention
        );
        return new LocalVirtualFile(descriptor);
    }

    public void delete(boolean recursive) throws IOException {
        boolean isDir = isDirectory();
        // The permission checked depends on whether the target is a directory right now; because
        // && binds tighter than ||, each side pairs a type with its own flag.
        if (isDir && !this.permissions.isDirectoryDeletionAllowed() || !isDir && !this.permissions.isFileDeletionAllowed()) {
            throw new SecurityException();
        }
        // A false result from FileTools.delete becomes an IOException.
        if (!FileTools.delete(this.file, recursive)) {
            throw new IOException(encodedStrings[0]);
        }
    }

    public void createDirectory() throws IOException {
        // An existing directory counts as success without any permission check, while an existing
        // non-directory fails.
        if (exists()) {
            if (!this.file.isDirectory()) {
                throw new IOException(encodedStrings[2]);
            }
            return;
        }
        if (!this.permissions.isDirectoryMakingAllowed()) {
            throw new SecurityException();
        }
        if (!this.file.mkdirs()) {
            throw new IOException(encodedStrings[1]);
        }
    }

    public void renameTo(VirtualFile toFile) throws IOException {
        // The class must match exactly, so subclasses are rejected; the cast below needs the
        // target's real path.
        if (!LocalVirtualFile.class.equals(toFile.getClass())) {
            throw new IOException(encodedStrings[4]);
        }
        File targetFile = new File(((LocalVirtualFile) toFile).getAbsolutePath2());
        // The source must exist, and a false result from File.renameTo becomes an IOException.
        if (!this.file.exists()) {
            throw new IOException(encodedStrings[5]);
        }
        if (!this.file.renameTo(targetFile)) {
            throw new IOException(encodedStrings[3]);
        }
    }

    public FileInfo[] listFiles() throws IOException {
        return listFiles(new FileInfo.NullFilter());
    }

    public FileInfo[] listFiles(FileInfo.Filter filter) throws IOException {
        File[] files = this.file.listFiles();
        // File.listFiles returns null when the file is not a directory or cannot be read, and both
        // cases throw IOException here.
        if (files == null) {
            throw new IOException();
        }

        List fileInfoList = CollectionTools.newLinkedList();
        for (final File f : files) {
            // Entries come from FileInfo.forFile, and only those the filter accepts are kept, in
            // the order File.listFiles returned them.
            FileInfo fi = FileInfo.forFile(f);
            if (filter.accepts(fi)) {
                fileInfoList.add(fi);
            }
        }
        return (FileInfo[]) fileInfoList.toArray(new FileInfo[fileInfoList.size()]);
    }

    public InputStream getInputStream(long startAt) throws IOException {
        return new FileInputStream(this.file, startAt);
    }

    public OutputStream getOutputStream(long startAt) throws IOException {
        return new FileOutputStream(this.file, startAt);
    }

    public FileInfo getFileInfo() {
        boolean isDir = isDirectory();
        // Type 'd' or '-' matches the types PermissionsFilter tests; the third value is 3 for
        // directories and 1 otherwise, and the last reflects pgpEncryption.isEnabled().
        return new FileInfo(
                getName(), isDir ? 'd' : '-', isDir ? 3 : 1, getLength(), "", "", getLastModified(), this.file.canRead(), this.file.canWrite(), true, pgpEncryption.isEnabled()
        );
    }

    public String getAbsolutePath2() {
        return this.file.getAbsolutePath();
    }

    public PgpEncryption getPgpEncryption() {
        return pgpEncryption;
    }

    public DataLossPrevention getDataLossPrevention() {
        return dataLossPrevention;
    }

    /**
     * Two instances are equal when they share class and virtual path, even if their real paths
     * differ; hashCode uses the same path to stay consistent.
     */
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        LocalVirtualFile that = (LocalVirtualFile) object;
        return path.equals(that.path);
    }

    public int hashCode() {
        return this.path.hashCode();
    }

    /**
     * tempPrefix and the IOException messages are built when the class loads, through decodeChars
     * and decodeString.
     */
    private static final String tempPrefix = decodeString(decodeChars(""));
    private static final String encodedStrings[] = new String[]
    { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 73;
        }
        return c;
    }

    private static String decodeString(char[] s) {
        for (int i = 0, l; (l = s.length) > i; i++) {
            s[i] = (char) (s[i] ^ ((i % 5) == 0 ? 77 : (i % 5) == 1 ? 8 : (i % 5) == 2 ? 85 : (i % 5) == 3 ? 75 : 73));
        }
        return new String(s).intern();
    }
}
