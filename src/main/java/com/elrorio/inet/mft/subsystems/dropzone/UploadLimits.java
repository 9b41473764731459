/*
 * Holds optional upload limits and throws LimitExceededException when one is reached; a null limit
 * is never checked.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.vfs.VirtualFile;

public class UploadLimits {

    private final Integer maxFiles;
    private final Integer maxDepth;
    private final Long maxBytes;
    private final Long maxTotalBytes;

    public UploadLimits(Integer maxFiles, Integer maxDepth, Long maxBytes, Long maxTotalBytes) {
        this.maxFiles = maxFiles;
        this.maxDepth = maxDepth;
        this.maxBytes = maxBytes;
        this.maxTotalBytes = maxTotalBytes;
    }

    /**
     * Upload permission is tested before the count, and a refused permission throws the same
     * exception as an exceeded limit.
     */
    public void checkFile(VirtualFile virtualFile, int fileCount) throws LimitExceededException {
        if (!virtualFile.getAccessPermissions().isFileUploadingAllowed()) {
            throw new LimitExceededException();
        }
        checkFileCount(fileCount);
    }

    public void checkFileCount(int fileCount) throws LimitExceededException {
        // The test is >=, so the limit is itself the first value refused: with maxFiles 3, counts
        // 0 to 2 pass and 3 throws. The byte checks below work the same way, so with maxBytes 1000
        // a size of 1000 throws.
        if (maxFiles != null && fileCount >= maxFiles) {
            throw new LimitExceededException();
        }
    }

    public void checkBytes(long fileSize) throws LimitExceededException {
        if (maxBytes != null && fileSize >= maxBytes) {
            throw new LimitExceededException();
        }
    }

    public void checkTotalBytes(long totalFileSize) throws LimitExceededException {
        if (maxTotalBytes != null && totalFileSize >= maxTotalBytes) {
            throw new LimitExceededException();
        }
    }

    public Long getMaxBytes() {
        return maxBytes;
    }

    public Long getMaxTotalBytes() {
        return maxTotalBytes;
    }

}
