package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.io.DataFile;

import java.io.File;

/**
 * A provider for accessing data files: a subsystem keeps each domain's files under
 * its own entity (the subsystem's name) and the domain's name.
 */
public interface SubsystemContext {

    /**
     * Opens a data file.
     *
     * @param entity   the subsystem's name.
     * @param domain   the domain name.
     * @param fileName the name of the file.
     * @return a data file.
     */
    <T> DataFile<T> openDataFile(String entity, String domain, String fileName) throws SubsystemException3;

    /**
     * Opens the default file (a service's descriptor) of the entity in the specified domain.
     *
     * @param entity the subsystem's name.
     * @param domain the domain name.
     * @return the resultant file.
     */
    <T> DataFile<T> openDefaultDataFile(String entity, String domain) throws SubsystemException3;

    /**
     * Opens the alternate file (a service's configuration) of the entity in the specified domain.
     *
     * @param entity the subsystem's name.
     * @param domain the domain name.
     * @return the resultant file.
     */
    <T> DataFile<T> openAlternateDataFile(String entity, String domain) throws SubsystemException3;

    /**
     * Removes the default data file.
     *
     * @param entity the subsystem's name.
     * @param domain the domain name.
     */
    void deleteDefaultDataFile(String entity, String domain);

    /**
     * Retrieves the directory of the entity's files in a domain.
     *
     * @param entity the subsystem's name.
     * @param domain the domain name.
     * @return the directory.
     */
    File getDirectory(String entity, String domain) throws SubsystemException3;

    /** The descriptor file of the entity in a domain. */
    default <T> DataFile<T> getFile(String domain, String entity) throws DescriptorFileException {
        // The arguments here are (domain, entity), the reverse of openDefaultDataFile's (entity,
        // domain); keep the swap when calling through.
        try {
            return openDefaultDataFile(entity, domain);
        } catch (SubsystemException3 e) {
            // Only this accessor turns SubsystemException3 into DescriptorFileException;
            // getDataFile lets it through unchanged.
            throw new DescriptorFileException(e);
        }
    }

    /** The configuration file of the entity in a domain. */
    default <T> DataFile<T> getDataFile(String domain, String entity) throws SubsystemException3 {
        // Same argument swap as getFile, without wrapping the exception.
        return openAlternateDataFile(entity, domain);
    }

    /** Removes the descriptor file of the entity in a domain. */
    default void deleteFile(String domain, String entity) {
        // Same argument swap as getFile.
        deleteDefaultDataFile(entity, domain);
    }
}
