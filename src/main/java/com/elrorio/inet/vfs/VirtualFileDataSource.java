/*
 * Adapts a VirtualFile to DataSource, opening both streams at offset 0. Writing is always reported
 * as allowed, while reading is allowed only when the file exists at the time of the call.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VirtualFileDataSource implements DataSource {

    private final VirtualFile virtualFile;

    public VirtualFileDataSource(VirtualFile virtualFile) {
        Assert.notNull(virtualFile);
        this.virtualFile = virtualFile;
    }

    public boolean writeAllowed() {
        return true;
    }

    public boolean readAllowed() {
        return this.virtualFile.exists();
    }

    public InputStream getInputStream() throws IOException {
        return this.virtualFile.getInputStream(0);
    }

    public OutputStream getOutputStream() throws IOException {
        return this.virtualFile.getOutputStream(0);
    }

    /**
     * Places the file's own string between prefix and a closing brace; for AbstractVirtualFile
     * subclasses that string is the path.
     */
    public String toString() {
        return prefix + this.virtualFile
                + '}';
    }

    /**
     * Built when the class loads, through decodeChars and decodeString.
     */
    private static final String prefix = decodeString(decodeChars(""));

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 22;
        }
        return c;
    }

    private static String decodeString(char[] s) {
        for (int i = 0, l; (l = s.length) > i; i++) {
            s[i] = (char) (s[i] ^ ((i % 5) == 0 ? 17 : (i % 5) == 1 ? 113 : (i % 5) == 2 ? 114 : (i % 5) == 3 ? 20 : 22));
        }
        return new String(s).intern();
    }
}
