/*
 * FileInfo filter that admits directories only when directory listing is allowed and plain files
 * ('-') only when file listing is allowed; it rejects entries of any other type.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

public class PermissionsFilter implements FileInfo.Filter {

    private final AccessPermissions permissions;

    public PermissionsFilter(AccessPermissions permissions) {
        Assert.notNull(permissions);
        this.permissions = permissions;
    }

    public boolean accepts(FileInfo getFileInfo) {
        return getFileInfo.getType() == 'd' && this.permissions.isDirectoriesListingAllowed()
                || getFileInfo.getType() == '-' && this.permissions.isFileListingAllowed();
    }
}
