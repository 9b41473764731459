/*
 * Callback interface through which file operations report deletions, copies and renames.
 */
package com.elrorio;

import java.util.EventListener;

public interface FileListener extends EventListener {
    void fileDeleted(NamedEvent event);

    void fileCopied(FileCopiedEvent event);

    void fileRenamed(FileRenamedEvent event);
}
