package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.io.DataFile;

import java.io.File;

/**
 * A provider for accessing data files.
 */
public interface DataFileProvider {

    /**
     * Opens a data file.
     *
     * @param domain   the domain name.
     * @param fileName the name of the file.
     * @param action   the action to perform.
     * @return a data file.
     */
    <T> DataFile<T> openDataFile(String domain, String fileName, String action) throws SubsystemException3;

    /**
     * Loads a file from the specified domain.
     *
     * @param domain   the domain name.
     * @param fileName the name of the file.
     * @return the resultant file.
     */
    <T> DataFile<T> loadDataFile(String domain, String fileName) throws SubsystemException3;

    /**
     * Creates a data file.
     *
     * @param domain   the domain name.
     * @param fileName the name of the file.
     * @return the resultant file.
     */
    <T> DataFile<T> createDataFile(String domain, String fileName) throws SubsystemException3;

    /**
     * Removes a data file.
     *
     * @param domain the domain name.
     * @param path   the path of the file.
     */
    void removeDataFile(String domain, String path);

    /**
     * Retrieves a data file.
     *
     * @param domain the domain name.
     * @param path   the path of the file.
     * @return the retrieved file.
     */
    File getDataFile(String domain, String path) throws SubsystemException3;
}
