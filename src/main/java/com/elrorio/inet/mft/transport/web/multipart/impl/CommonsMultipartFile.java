/*
 * Adapts a Commons FileUpload FileItem to the MultipartFile interface. The size is captured once
 * at construction. Before returning content, the accessors check that the item's data is still
 * present: in memory, in its temporary disk file, or with an unchanged size. delete discards the
 * item's data, after which a disk-backed item fails that check.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.io.FilenameUtils;

public class CommonsMultipartFile implements MultipartFile, Serializable {

    private FileItem fileItem;
    /**
     * Snapshot of the item's size taken at construction; isAvailable compares against it for items
     * that are neither in memory nor disk-backed.
     */
    private long size;

    private static final String UNAVAILABLE_MESSAGE =
            xorDecode(toXorChars(""));

    public CommonsMultipartFile(FileItem fileItem) {
        Assert.notNull(fileItem);
        this.fileItem = fileItem;
        size = this.fileItem.getSize();
    }

    @Override
    public String getName() {
        return FilenameUtils.getName(fileItem.getName());
    }

    @Override
    public String getFieldName() {
        return fileItem.getFieldName();
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        // Based on the captured size, so the result does not change after delete.
        return getSize() == 0;
    }

    @Override
    public String getContentType() {
        return fileItem.getContentType();
    }

    @Override
    public byte[] getBytes() throws IOException {
        assertAvailable();
        byte[] bytes = fileItem.get();
        // A null from the item becomes an empty array, so callers never receive null.
        return bytes != null ? bytes : new byte[0];
    }

    @Override
    public InputStream getInputStream() throws IOException {
        assertAvailable();
        InputStream inputStream = fileItem.getInputStream();
        // As in getBytes, a missing stream becomes an empty stream rather than null.
        return inputStream != null ? inputStream : new ByteArrayInputStream(new byte[0]);
    }

    public void delete() {
        fileItem.delete();
    }

    private boolean isAvailable() {
        if (fileItem.isInMemory()) {
            return true;
        }

        if (fileItem instanceof DiskFileItem) {
            // For disk items the temporary store file must still exist; after delete it does not,
            // so reads then throw.
            return ((DiskFileItem) fileItem).getStoreLocation().exists();
        }

        // Any other FileItem counts as available while its reported size still equals the captured
        // one.
        return fileItem.getSize() == size;
    }

    /**
     * Throws IllegalStateException rather than returning stale or empty data.
     */
    private void assertAvailable() {
        if (!isAvailable()) {
            throw new IllegalStateException(UNAVAILABLE_MESSAGE);
        }
    }

    /**
     * Only a one-character input gets an extra XOR with 31 before decoding.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 31;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int charKey;
            switch (i % 5) {
                case 0:
                    charKey = 86;
                    break;
                case 1:
                    charKey = 91;
                    break;
                case 2:
                    charKey = 126;
                    break;
                case 3:
                    charKey = 122;
                    break;
                default:
                    charKey = 31;
                    break;
            }
            chars[i] ^= charKey;
        }
        return new String(chars).intern();
    }
}
