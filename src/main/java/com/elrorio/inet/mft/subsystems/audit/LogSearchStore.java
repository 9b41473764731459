package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogSearch;

import java.util.List;

/**
 * Abstraction over the search metadata and persistence layer used
 * by the audit subsystem.
 *
 * <p>Implementations manage the {@link LogSearch} entities and provide
 * access to {@link LogRecordSink} instances so search results can be
 * persisted.</p>
 */
public interface LogSearchStore {

    /**
     * Returns the {@link LogSearch} entities visible to the specified user.
     *
     * @param userName the owning user name
     * @return a list of log search records
     */
    List<LogSearch> listSearches(String userName);

    /**
     * Returns the {@link LogSearch} entity with the specified name.
     *
     * @param userName   the owning user name
     * @param searchName the search name
     * @return the matching log search
     * @throws NotFoundException if no matching search exists
     * @throws StoreException    if the store access failed
     */
    LogSearch getSearch(String userName, String searchName)
            throws NotFoundException, StoreException;

    /**
     * Saves a {@link LogSearch} entity.
     *
     * @param userName the owning user name
     * @param search   the search to save
     * @throws StoreException if the store access failed
     */
    void saveSearch(String userName, LogSearch search)
            throws StoreException;
    
    /**
     * Deletes a {@link LogSearch} entity.
     *
     * @param userName   the owning user name
     * @param searchName the name of the search to delete
     * @throws StoreException if the store access failed
     */
    void deleteSearch(String userName, String searchName)
            throws StoreException;

    /**
     * Exports the results of the specified search.
     *
     * @param userName the owning user name
     * @param search   the log search to export
     * @throws StoreException if the store access failed
     */
    String exportSearch(String userName, LogSearch search)
            throws StoreException;

    /** Opens a {@link LogRecordSink} for writing records of the specified search. */
    LogRecordSink openRecordSink(String userName, String searchName)
            throws StoreException;

}
