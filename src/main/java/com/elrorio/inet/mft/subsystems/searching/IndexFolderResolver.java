package com.elrorio.inet.mft.subsystems.searching;

import java.io.File;

/**
 * Resolves the index folder of an account.
 */
public interface IndexFolderResolver extends VisitorBase {
    /**
     * Maps a ResourceKey to its file in the index folder of that key's folder.
     */
    File resolveFile(ResourceKey key) throws Exception;
}
