/*
 * Read-only view object for one listing entry, built only through the valueOf factories from a
 * FileInfo, optionally with a VirtualFile's full path. It captures the name, length, modification
 * time, directory flag and a CSS class. Its three comparators are the ones ViewHelper sorts
 * listings with, and each places directories before files.
 */
package com.elrorio.inet.mft.transport.web.storage.http;

import com.elrorio.inet.mft.transport.web.common.MimeType2Css;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.SuppressObfuscation;

import java.util.Comparator;

@SuppressObfuscation
public class VirtualFileVO {

    private static final String MIME_PGP_ENCRYPTED = decode(prepare(""));

    private String path;
    private String name;
    private long size;
    private long modificationTime;
    private boolean directory;
    private String cssClass;


    public static VirtualFileVO valueOf(VirtualFile file) {
        // Starts from the FileInfo-based object, whose path is the bare name, then replaces path
        // with the file's full virtual path.
        VirtualFileVO vo = valueOf(file.getFileInfo());
        vo.path = file.getPath();
        return vo;
    }

    public static VirtualFileVO valueOf(FileInfo fileInfo) {
        // The constructor asserts that the name is a valid string and keeps it as the path until
        // valueOf(VirtualFile) overwrites it.
        VirtualFileVO vo = new VirtualFileVO(fileInfo.getName());
        vo.name = fileInfo.getName();
        vo.size = fileInfo.getLength();
        vo.modificationTime = fileInfo.getModificationTime();
        vo.directory = fileInfo.isDirectory();
        // Encryptable entries get the class mapped from MIME_PGP_ENCRYPTED. All others get a class
        // chosen from the file name. Both calls pass an empty second argument.
        vo.cssClass = fileInfo.isEncryptable() ? MimeType2Css.cssClassForMime(MIME_PGP_ENCRYPTED, "") :
                MimeType2Css.cssClassForName(fileInfo.getName(), "");
        return vo;
    }

    private VirtualFileVO(String path) {
        Assert.isValidString(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public boolean isDirectory() {
        return directory;
    }

    public String getCssClass() {
        return cssClass;
    }

    // Decoding of the obfuscated string constants
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed in place with a key chosen by its index modulo 5, and the result
        // is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class NameComparator implements Comparator<VirtualFileVO> {

        @Override
        public int compare(VirtualFileVO lhs, VirtualFileVO rhs) {
            if (lhs.directory == rhs.directory) {
                // Two directories, or two files, are ordered by name ignoring case. A mixed pair
                // puts the directory first.
                return lhs.name.compareToIgnoreCase(rhs.name);
            } else {
                return lhs.directory ? -1 : 1;
            }
        }
    }

    public static class SizeComparator implements Comparator<VirtualFileVO> {

        @Override
        public int compare(VirtualFileVO lhs, VirtualFileVO rhs) {
            // Two directories compare by case-insensitive name and two files by length, so a
            // 10-byte file comes before a 2048-byte one. A mixed pair puts the directory first.
            if (lhs.directory && rhs.directory) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            } else if (!lhs.directory && !rhs.directory) {
                return Long.compare(lhs.size, rhs.size);
            } else {
                return lhs.directory ? -1 : 1;
            }
        }
    }

    public static class DateComparator implements Comparator<VirtualFileVO> {

        @Override
        public int compare(VirtualFileVO lhs, VirtualFileVO rhs) {
            if (lhs.directory == rhs.directory) {
                // Within the same kind, older modification times sort first. Directories still
                // precede files.
                return Long.compare(lhs.modificationTime, rhs.modificationTime);
            } else {
                return lhs.directory ? -1 : 1;
            }
        }
    }
}
