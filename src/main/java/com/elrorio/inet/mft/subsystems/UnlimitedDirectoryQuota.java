/*
 * Directory quota whose isExceeded always returns false, so no limit ever applies.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryQuota;

public class UnlimitedDirectoryQuota extends DirectoryQuota {

    public UnlimitedDirectoryQuota() {
    }

    @Override
    public boolean isExceeded() {
        return false;
    }
}
