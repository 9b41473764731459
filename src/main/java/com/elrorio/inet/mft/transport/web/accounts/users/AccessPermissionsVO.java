/*
 * Turns a virtual-file-system AccessPermissions object into a flat read-only value. valueOf copies
 * its ten permission flags into booleans and stores a formatted description, which toString
 * returns. No member writes a field after valueOf returns, so each instance is a snapshot of the
 * permissions at that moment.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.subsystems.gui.vfs.AccessPermissionsFormatter;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class AccessPermissionsVO {

    /**
     * Set once in the constructor after Assert.isValidString accepts it; toString hands it back
     * unchanged.
     */
    private final String displayString;

    /**
     * This flag and the nine below start false and are written only by valueOf, so an instance
     * built directly through the constructor keeps every flag false.
     */
    private boolean fileDownloadingAllowed;

    private boolean fileUploadingAllowed;

    private boolean fileAppendingAllowed;

    private boolean fileDeletionAllowed;

    private boolean fileRenamingAllowed;

    private boolean fileListingAllowed;

    private boolean directoryMakingAllowed;

    private boolean directoryDeletionAllowed;

    private boolean directoriesListingAllowed;

    private boolean subDirectoriesBrowsingAllowed;

    /**
     * Formats the permissions first, so the constructor's string check runs before any flag is
     * copied. Each flag then comes from the getter of the same meaning. The last copy reads
     * isSubdirectoriesBrowsingAllowed, with a lower-case d, into subDirectoriesBrowsingAllowed.
     */
    public static AccessPermissionsVO valueOf(AccessPermissions accessPermissions) {
        AccessPermissionsVO vo = new AccessPermissionsVO(new AccessPermissionsFormatter().format(accessPermissions));
        vo.fileDownloadingAllowed = accessPermissions.isFileDownloadingAllowed();
        vo.fileUploadingAllowed = accessPermissions.isFileUploadingAllowed();
        vo.fileAppendingAllowed = accessPermissions.isFileAppendingAllowed();
        vo.fileDeletionAllowed = accessPermissions.isFileDeletionAllowed();
        vo.fileRenamingAllowed = accessPermissions.isFileRenamingAllowed();
        vo.fileListingAllowed = accessPermissions.isFileListingAllowed();
        vo.directoryMakingAllowed = accessPermissions.isDirectoryMakingAllowed();
        vo.directoryDeletionAllowed = accessPermissions.isDirectoryDeletionAllowed();
        vo.directoriesListingAllowed = accessPermissions.isDirectoriesListingAllowed();
        vo.subDirectoriesBrowsingAllowed = accessPermissions.isSubdirectoriesBrowsingAllowed();
        return vo;
    }

    /**
     * Package-private, so code outside this package obtains instances only through valueOf.
     */
    AccessPermissionsVO(String displayString) {
        Assert.isValidString(displayString);

        this.displayString = displayString;
    }

    public boolean isFileDownloadingAllowed() {
        return fileDownloadingAllowed;
    }

    public boolean isFileUploadingAllowed() {
        return fileUploadingAllowed;
    }

    public boolean isFileAppendingAllowed() {
        return fileAppendingAllowed;
    }

    public boolean isFileDeletionAllowed() {
        return fileDeletionAllowed;
    }

    public boolean isFileRenamingAllowed() {
        return fileRenamingAllowed;
    }

    public boolean isFileListingAllowed() {
        return fileListingAllowed;
    }

    public boolean isDirectoryMakingAllowed() {
        return directoryMakingAllowed;
    }

    public boolean isDirectoryDeletionAllowed() {
        return directoryDeletionAllowed;
    }

    public boolean isDirectoriesListingAllowed() {
        return directoriesListingAllowed;
    }

    public boolean isSubDirectoriesBrowsingAllowed() {
        return subDirectoriesBrowsingAllowed;
    }

    /**
     * Returns the formatter's text rather than a dump of the flags, so concatenating this object
     * yields the readable description.
     */
    @Override
    public String toString() {
        return displayString;
    }
}
