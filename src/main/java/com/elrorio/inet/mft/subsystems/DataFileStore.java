/*
 * Opens per-entity, per-domain data files under a base directory, laid out as
 * base/entity/domainName/fileName. Each opened file stacks a transacted file source run by the
 * shared FileResourceManager, a Blowfish enciphered source using the stored key and salt, and an
 * XML ComponentCodec. The default and alternate variants differ only in the file name they pass to
 * openDataFile. Failures while creating the directory or building the file are rethrown as
 * SubsystemException3.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.EncipheredSource;
import com.elrorio.util.io.transaction.TransactedFileSource;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;

import java.io.File;

import org.apache.commons.transaction.file.FileResourceManager;

public class DataFileStore implements SubsystemContext {

    private final File baseDirectory;
    private final String defaultFileName;
    private final String alternateFileName;
    private final FileResourceManager resourceManager;
    private final byte[] encryptionKey;
    private final byte[] encryptionSalt;

    /**
     * Each argument goes through Assert.notNull before it is stored; the key and salt arrays are
     * kept by reference, not copied.
     */
    public DataFileStore(File baseDirectory, String defaultFileName,
            String alternateFileName, FileResourceManager resourceManager, byte[] encryptionKey,
            byte[] encryptionSalt) {
        Assert.notNull(baseDirectory);
        this.baseDirectory = baseDirectory;

        Assert.notNull(defaultFileName);
        this.defaultFileName = defaultFileName;

        Assert.notNull(alternateFileName);
        this.alternateFileName = alternateFileName;

        Assert.notNull(resourceManager);
        this.resourceManager = resourceManager;

        Assert.notNull(encryptionKey);
        this.encryptionKey = encryptionKey;

        Assert.notNull(encryptionSalt);
        this.encryptionSalt = encryptionSalt;
    }

    /**
     * The domain directory is created before the file object is built. Example: entity "e1",
     * domain "d1", file "f.xml" gives base/e1/d1/f.xml. Any exception, checked or unchecked,
     * becomes a SubsystemException3 with it as cause.
     */
    @Override
    public <T> DataFile<T> openDataFile(String entity, String domainName, String fileName)
            throws SubsystemException3 {
        File directory = new File(baseDirectory, entity);
        File target = new File(directory, domainName);

        try {
            FileTools.createDirectory(target);
            File file = new File(target, fileName);
            EncipheredSource source =
                    EncipheredSource.createBlowfishSource(new TransactedFileSource(file, resourceManager),
                            encryptionKey, encryptionSalt);
            // A new codec is built on each call, typed by the caller's T.
            ComponentCodec<T> codec = new ComponentCodec<>(new XMLDataReader<T>(), new XMLDataWriter<T>());

            return new ComponentFile<T>(source, codec);
        } catch (Exception e) {
            throw new SubsystemException3(e);
        }
    }

    @Override
    public <T> DataFile<T> openDefaultDataFile(String entity, String domainName) throws SubsystemException3 {
        return openDataFile(entity, domainName, defaultFileName);
    }

    @Override
    public <T> DataFile<T> openAlternateDataFile(String entity, String domainName) throws SubsystemException3 {
        return openDataFile(entity, domainName, alternateFileName);
    }

    /**
     * Unlike the other methods, creates no directory and throws nothing; only the default file is
     * targeted and the domain directory stays.
     */
    @Override
    public void deleteDefaultDataFile(String entity, String domainName) {
        File directory = new File(baseDirectory, entity);
        File target = new File(directory, domainName);
        new File(target, defaultFileName).delete();
    }

    /**
     * Same path rule as openDataFile; the directory is created first so the caller receives an
     * existing path.
     */
    @Override
    public File getDirectory(String entity, String domainName) throws SubsystemException3 {
        File directory = new File(baseDirectory, entity);
        File target = new File(directory, domainName);

        try {
            FileTools.createDirectory(target);
        } catch (Exception e) {
           throw new SubsystemException3(e);
        }


        return target;
    }
}
