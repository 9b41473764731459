/*
 * Converts an AccessPermissions bean to and from a ten-character flag string: six file positions
 * followed by four directory positions, each holding its flag letter when allowed or '-' when not.
 * format and parse use the same fixed position order, so a string produced by format parses back
 * to the same ten booleans.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.AccessPermissions;

public class AccessPermissionsFormatter {

    /**
     * Some letters repeat (R at positions 0 and 4, D at 3 and 7, L at 5 and 8); the meaning comes
     * from the position, not the letter.
     */
    private static final char FLAG_DOWNLOAD = 'R';
    private static final char FLAG_UPLOAD = 'W';
    private static final char FLAG_APPEND = 'A';
    private static final char FLAG_DELETE = 'D';
    private static final char FLAG_RENAME = 'R';
    private static final char FLAG_LIST = 'L';

    private static final char FLAG_MKDIR = 'C';
    private static final char FLAG_RMDIR = 'D';
    private static final char FLAG_LIST_DIRS = 'L';
    private static final char FLAG_BROWSE = 'B';

    private static final char FLAG_NONE = '-';

    /**
     * Encodes the specified access permissions into string.
     *
     * @param permissions access permissions bean.
     * @return encoded access permissions.
     */
    public String format(AccessPermissions permissions) {
        // Example: with download, file listing and subdirectory browsing allowed and everything
        // else denied, the result is "R----L---B".
        StringBuilder builder = new StringBuilder();

        builder.append(permissions.isFileDownloadingAllowed() ? FLAG_DOWNLOAD : FLAG_NONE);
        builder.append(permissions.isFileUploadingAllowed() ? FLAG_UPLOAD : FLAG_NONE);
        builder.append(permissions.isFileAppendingAllowed() ? FLAG_APPEND : FLAG_NONE);
        builder.append(permissions.isFileDeletionAllowed() ? FLAG_DELETE : FLAG_NONE);
        builder.append(permissions.isFileRenamingAllowed() ? FLAG_RENAME : FLAG_NONE);
        builder.append(permissions.isFileListingAllowed() ? FLAG_LIST : FLAG_NONE);

        builder.append(permissions.isDirectoryMakingAllowed() ? FLAG_MKDIR : FLAG_NONE);
        builder.append(permissions.isDirectoryDeletionAllowed() ? FLAG_RMDIR : FLAG_NONE);
        builder.append(permissions.isDirectoriesListingAllowed() ? FLAG_LIST_DIRS : FLAG_NONE);
        builder.append(permissions.isSubdirectoriesBrowsingAllowed() ? FLAG_BROWSE : FLAG_NONE);

        return builder.toString();
    }

    /**
     * Decodes specified string into access permissions.
     *
     * @param accessStr access permissions encoded string.
     * @return decoded access permissions object.
     */
    public AccessPermissions parse(String accessStr) {
        // Upper-casing lets lower-case letters match. Any other character at a position, including
        // '-', means denied. The string needs at least ten characters or charAt throws
        // StringIndexOutOfBoundsException, and a null string throws NullPointerException here.
        // Characters after index 9 are ignored.
        accessStr = accessStr.toUpperCase();

        AccessPermissions permissions = new AccessPermissions();
        // Example: "rw-d------" yields downloading, uploading and deletion allowed and all other
        // permissions denied.
        permissions.setFileDownloadingAllowed(accessStr.charAt(0) == FLAG_DOWNLOAD);
        permissions.setFileUploadingAllowed(accessStr.charAt(1) == FLAG_UPLOAD);
        permissions.setFileAppendingAllowed(accessStr.charAt(2) == FLAG_APPEND);
        permissions.setFileDeletionAllowed(accessStr.charAt(3) == FLAG_DELETE);
        permissions.setFileRenamingAllowed(accessStr.charAt(4) == FLAG_RENAME);
        permissions.setFileListingAllowed(accessStr.charAt(5) == FLAG_LIST);

        permissions.setDirectoryMakingAllowed(accessStr.charAt(6) == FLAG_MKDIR);
        permissions.setDirectoryDeletionAllowed(accessStr.charAt(7) == FLAG_RMDIR);
        permissions.setDirectoriesListingAllowed(accessStr.charAt(8) == FLAG_LIST_DIRS);
        permissions.setSubdirectoriesBrowsingAllowed(accessStr.charAt(9) == FLAG_BROWSE);

        return permissions;
    }

}
