/*
 * Holds a snapshot of one file-system entry: its name, absolute path, last-modified time, size and
 * directory flag, built either from raw values or from a java.io.File. Equality and hashing use
 * all five fields, so two snapshots of the same path stop being equal once the file's time or size
 * changes. toString joins the fields with labels from a static array that is filled once at class
 * load by the private char helpers at the end of the class.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;

import java.io.File;

public class FileEntry2
{

    private String name;
    private String path;
    private long lastModified;
    private long size;
    private boolean directory;

    public FileEntry2(String name, String path, long lastModified, long size, boolean directory)
    {
        this.name = name;
        this.path = path;
        this.lastModified = lastModified;
        this.size = size;
        this.directory = directory;
    }

    public FileEntry2(File file)
    {
        // Only regular files get their length as size; directories and missing paths get 0. Per
        // java.io.File, a missing path also yields lastModified 0 and directory false.
        this(file.getName(), file.getAbsolutePath(), file.lastModified(), file.isFile() ? file.length() : 0L, file.isDirectory());
    }

    /**
     * Leaves name and path null. equals and hashCode dereference both, so set them before
     * comparing or hashing such an instance.
     */
    public FileEntry2()
    {
    }



    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        Assert.notNull(this.name);
        this.name = name;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        Assert.notNull(path);
        this.path = path;
    }

    public long getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(long lastModified)
    {
        this.lastModified = lastModified;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        // Negative sizes are rejected, with labels[5] as the message.
        Assert.greaterOrEqual(size, 0L, labels[5]);
        this.size = size;
    }

    public boolean isDirectory()
    {
        return directory;
    }

    public void setDirectory(boolean directory)
    {
        this.directory = directory;
    }

    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        FileEntry2 fileEntry2 = (FileEntry2)o;
        if(directory != fileEntry2.directory) return false;
        if(size != fileEntry2.size) return false;
        if(lastModified != fileEntry2.lastModified) return false;
        // Path and name are compared last and dereferenced directly, so a null in either throws
        // NullPointerException here instead of returning false.
        if(!path.equals(fileEntry2.path)) return false;
        return name.equals(fileEntry2.name);

    }

    public int hashCode()
    {
        int result = name.hashCode();
        result = 31 * result + path.hashCode();
        // Folds the 64-bit value into an int by XORing its high and low halves. For example,
        // 2^32+1 shifted right by 32 gives 1, XOR gives 2^32, and the int cast yields 0.
        result = 31 * result + (int) (lastModified ^ (lastModified >>> 32));
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + (directory ? 1 : 0);
        return result;
    }

    public String toString()
    {
        return labels[3] + name + '\'' + labels[4] + path + '\'' + labels[2] + lastModified + labels[0] + size + labels[1] + directory + '}';
    }

    public static int instanceCount = 0;
    private static final String[] labels;

    static
    {
        // Six labels are built once. toString uses indices 0 to 4 and setSize uses index 5.
        labels = (new String[]{xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars(""))});
    }

    /**
     * Copies the string to a new char array and applies one extra XOR only when it has exactly one
     * character.
     */
    private static char[] xorChars(String string) {
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 44;
        }
        return temp;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, so the keys repeat every
     * five characters, then returns the interned String.
     */
    private static String xorToString(char[] chars) {
        int max = 0;
        char[] i = chars;
        int b = chars.length;
        for (int x = max; b > x; x++) {
            int key;
            switch (x % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 44;
                    break;
            }
            i[x] ^= key;
        }
        return new String(i).intern();
    }
}
