package com.elrorio.inet.mft.subsystems.searching;

import java.beans.ConstructorProperties;

/**
 * Settings of the searching service: the period of full indexing (none when null), which changes update
 * the indexes at once, and the number of indexing threads.
 */
public class SearchingServiceConfiguration {

    /**
     * Boxed so that null can stand for no periodic full indexing. Callers must check for null
     * before unboxing.
     */
    private final Long indexingPeriod;
    private final boolean updateFileIndexUponUpload;
    private final boolean updateFileIndexUponRename;
    private final boolean updateAccountIndexUponUpdating;
    private final boolean updateGroupIndexUponUpdating;
    /**
     * This value is not range-checked; it is kept exactly as given.
     */
    private final int maxThreadCount;

    /**
     * The names must match the parameters in order, so that bean tools can map properties to
     * arguments. Keep this list in step when renaming or reordering parameters.
     */
    @ConstructorProperties({"indexingPeriod", "updateFileIndexUponUpload", "updateFileIndexUponRename",
            "updateAccountIndexUponUpdating", "updateGroupIndexUponUpdating", "maxThreadCount"})
    public SearchingServiceConfiguration(Long indexingPeriod, boolean updateFileIndexUponUpload,
                                         boolean updateFileIndexUponRename, boolean updateAccountIndexUponUpdating,
                                         boolean updateGroupIndexUponUpdating, int maxThreadCount) {
        this.indexingPeriod = indexingPeriod;
        this.updateFileIndexUponUpload = updateFileIndexUponUpload;
        this.updateFileIndexUponRename = updateFileIndexUponRename;
        this.updateAccountIndexUponUpdating = updateAccountIndexUponUpdating;
        this.updateGroupIndexUponUpdating = updateGroupIndexUponUpdating;
        this.maxThreadCount = maxThreadCount;
    }

    /**
     * May return null, which means no periodic full indexing.
     */
    public Long getIndexingPeriod() {
        return indexingPeriod;
    }

    public boolean isUpdateFileIndexUponUpload() {
        return updateFileIndexUponUpload;
    }

    public boolean isUpdateFileIndexUponRename() {
        return updateFileIndexUponRename;
    }

    public boolean isUpdateAccountIndexUponUpdating() {
        return updateAccountIndexUponUpdating;
    }

    public boolean isUpdateGroupIndexUponUpdating() {
        return updateGroupIndexUponUpdating;
    }

    public int getMaxThreadCount() {
        return maxThreadCount;
    }
}
