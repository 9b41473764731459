/*
 * Opens or deletes the Lucene directory that the given SearchVisitor resolves to, reporting
 * failures as IndexStorageException.
 */
package com.elrorio.inet.mft.subsystems.searching;

import org.apache.lucene.store.Directory;

public interface IndexStorage {
    Directory open(SearchVisitor locator) throws IndexStorageException;

    void delete(SearchVisitor locator) throws IndexStorageException;
}
