package com.elrorio.util;

/**
 * A listing line that is the file name alone (as for the FTP NLST command).
 */
public final class NameFormat implements FileInfoFormat {

    public String format(FileInfo info) {
        return info.getName();
    }

    public FileInfo parse(String line) {
        FileInfo info = new FileInfo();
        info.setName(line);
        // A bare name gives no type, so every parsed entry counts as a regular file.
        info.setType(FileInfo.REGULAR);
        return info;
    }
}
