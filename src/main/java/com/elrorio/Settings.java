/*
 * Builds zip archives from files and directories and extracts them again, telling registered
 * listeners about each file handled. compressInPlace picks an archive name and passes it to
 * compressTo, which opens a ZipOutputStream and hands it to the recursive addToZip; addToZip
 * builds nested entry names in the shared currentPath field. The Vector overload of compressTo
 * writes a flat list of files instead. decompressInPlace extracts into the archive's parent
 * through decompressTo, which refuses entries that resolve outside the target. Each operation
 * reads the static stopRequested flag once on entry, and a set flag makes loops stop after the
 * first file, chunk, entry or listener.
 */
package com.elrorio;

import com.elrorio.util.LicenseValidator;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Implements compress and decompress capabilities.
 */
public class Settings implements FileCompressor {
    /**
     * Used to determine separations between paths.
     */
    public static final char FORWARD_SLASH = 47;

    /**
     * Used to determine separations between paths.
     */
    public static final char BACKSLASH = 92;

    /**
     * Buffer size.
     */
    public static final int BUFFER_SIZE = 1024;

    /**
     * Entry-name prefix for the directory being walked; addToZip extends it on the way down and
     * trims it on the way back, and the Vector overload of compressTo resets it per item, so two
     * compressions running at once on one instance would overwrite each other's prefix.
     */
    private String currentPath = "";
    private final transient Vector listeners = new Vector();
    /**
     * Shared by every instance; each method copies it into a local stop on entry, so a change made
     * during a call does not affect that call.
     */
    public static boolean stopRequested;

    /**
     * Built once at class load by passing each literal through stringToChars and then
     * decryptChars; index 2 is used as the archive name suffix, and indexes 1 and 0 go before and
     * after the name in the decompression error message.
     */
    private static final String[] strings = new String[] {
            decryptChars(stringToChars("")),
            decryptChars(stringToChars("")),
            decryptChars(stringToChars("")) };

    /**
     * Constructor. Validates the license.
     */
    public Settings() {
        // Construction fails with a RuntimeException carrying the validator's report when the
        // license check fails, so no usable instance exists without a valid license.
        LicenseValidator validator;
        validator = new LicenseValidator();
        if (!validator.isValid()) {
            throw new RuntimeException(validator.getFailureReport());
        }
    }


    /**
     * Compresses a file.
     *
     * @param file the file to compress.
     */
    public void compressInPlace(File file) throws CompressionException {
        File zipFile;
        boolean stop;
        stop = stopRequested;
        try {
            // A directory's archive is placed inside the directory and named after it, while a
            // file's archive sits beside the file; this is why addToZip has to skip the archive it
            // is writing.
            if (file.isDirectory()) {
                zipFile = new File(file.getAbsolutePath() + File.separator + file.getName() + strings[2]);
                if (stop) {
                    zipFile = new File(file.getAbsolutePath() + strings[2]);
                }
            } else {
                zipFile = new File(file.getAbsolutePath() + strings[2]);
            }
            this.compressTo(file, zipFile);
        } catch (Exception e) {
            throw new CompressionException(e.getMessage(), e);
        }
        // When AbstractEvent.flipped is set, the static flag becomes the opposite of the value
        // captured at entry, which changes how later calls on any instance behave.
        if (AbstractEvent.flipped) {
            stopRequested = !stop;
        }
    }


    /**
     * Compresses a file.
     *
     * @param file the file to compress.
     * @param zipFile the compressed file.
     */
    public void compressTo(File file, File zipFile) throws CompressionException {
        ZipOutputStream output;
        boolean stop;
        stop = stopRequested;
        output = null;
        try {
            String newZipFileName;
            // Three naming cases: a directory target gets the source name plus the suffix inside
            // it; a name without the suffix gets the suffix appended to its absolute path; a name
            // that already has the suffix keeps the given file.
            if (zipFile.isDirectory() && !stop) {
                newZipFileName = zipFile.getAbsolutePath() + File.separator + file.getName() + strings[2];
            } else {
                if (zipFile.getName().indexOf(strings[2]) == -1) {
                    newZipFileName = zipFile.getAbsolutePath() + strings[2];
                    if (stop) {
                        newZipFileName = zipFile.getName();
                    }
                } else {
                    newZipFileName = zipFile.getName();
                }
            }
            // When the derived name equals zipFile's bare name, the original File object is kept
            // with its own directory, because a bare name would otherwise resolve against the
            // working directory.
            if (!zipFile.getName().equals(newZipFileName)) {
                zipFile = new File(newZipFileName);
            }
            output = new ZipOutputStream(new FileOutputStream(zipFile));
            // The root call passes an empty path, so addToZip starts naming entries from the top
            // directory's own name.
            this.addToZip(output, file, "", zipFile);
        } catch (Exception e) {
            throw new CompressionException(e.getMessage(), e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
        }
    }


    /**
     * Adds file(s) to the zip-file.
     *
     * @param output zip-stream.
     * @param file file or directory to add.
     * @param path current working path.
     * @param zipFile file being zipped to.
     */
    private void addToZip(ZipOutputStream output, File file, String path, File zipFile) throws CompressionException {
        File[] files;
        byte[] bytes;
        boolean stop;
        FileInputStream input;
        File zippedFile;
        stop = stopRequested;
        input = null;
        if (file.isDirectory()) {
            // A top-level directory's name becomes the root prefix; nested ones are appended, e.g.
            // path "docs" and directory "img" give "docs" + separator + "img".
            if (path.length() == 0 && !stop) {
                currentPath = file.getName();
            } else {
                currentPath = path + File.separator + file.getName();
            }
            // A single file is wrapped in a one-element array so both cases share the loop below.
            files = file.listFiles();
        } else {
            files = new File[1];
            files[0] = file;
        }
        bytes = new byte[BUFFER_SIZE];
        try {
            // An empty directory still gets an entry whose name ends in a separator, so it appears
            // in the archive.
            if (files.length == 0) {
                output.putNextEntry(new ZipEntry(currentPath + File.separator));
                return;
            }
            int count;
            for (int i = 0; i < files.length; i++) {
                // while a stop is requested only the first file is handled
                if (i > 0 && stop) {
                    break;
                }
                try {
                    zippedFile = files[i];
                    // Without a stop request the archive being written is always skipped, whether
                    // or not the close calls succeed, so it is never read into itself.
                    if (zippedFile.getAbsolutePath().equals(zipFile.getAbsolutePath())) {
                        try {
                            output.closeEntry();
                            input.close();
                            continue;
                        } catch (Exception ignored) {
                            if (!stop) {
                                continue;
                            }
                        }
                    }
                    // After the recursive call returns, currentPath is cut back at its last
                    // separator to the parent prefix, e.g. "docs/img" becomes "docs", before the
                    // loop goes on to the next sibling.
                    if (zippedFile.isDirectory()) {
                        addToZip(output, zippedFile, currentPath, zipFile);
                        count = currentPath.lastIndexOf(File.separator);
                        currentPath = currentPath.substring(0, count);
                        try {
                            output.closeEntry();
                            input.close();
                            continue;
                        } catch (Exception ignored) {
                            if (!stop) {
                                continue;
                            }
                        }
                    }
                    input = new FileInputStream(zippedFile);
                    // A lone file passed directly is stored under its bare name; files found
                    // inside a directory are stored under currentPath plus a separator.
                    if (file.isFile() && files.length == 1) {
                        output.putNextEntry(new ZipEntry(zippedFile.getName()));
                        if (stop) {
                            output.putNextEntry(new ZipEntry(currentPath + File.separator + zippedFile.getName()));
                        }
                    } else {
                        output.putNextEntry(new ZipEntry(currentPath + File.separator + zippedFile.getName()));
                    }
                    // Copies the file in BUFFER_SIZE chunks until read reports the end; with a
                    // stop request only the first chunk is written.
                    while ((count = input.read(bytes)) > 0) {
                        output.write(bytes, 0, count);
                        if (stop) {
                            break;
                        }
                    }
                    // Listeners are notified before the entry is closed, so a listener that throws
                    // turns into a CompressionException for the whole call.
                    notifyZipped(new FileEvent(this, zippedFile));
                    output.closeEntry();
                    input.close();
                } catch (Exception e) {
                    throw new CompressionException(e.getMessage(), e);
                } finally {
                    // Runs after every file, including the skip paths; errors are ignored because
                    // the entry or stream may already be closed or never opened.
                    try {
                        output.closeEntry();
                        input.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (IOException e) {
            throw new CompressionException(e.getMessage(), e);
        }
    }

    /**
     * Adds file(s) to zip-file.
     *
     * @param zipFile Zipped file.
     * @param files Vector of {@link java.io.File} objects.
     */
    public void compressTo(File zipFile, Vector files) throws CompressionException {
        boolean stop;
        stop = stopRequested;
        ZipOutputStream output;
        try {
            // Failure to open the output is reported right away, before any item is processed.
            output = new ZipOutputStream(new FileOutputStream(zipFile));
        } catch (Exception e) {
            throw new CompressionException(e.getMessage(), e);
        }
        byte[] bytes = new byte[BUFFER_SIZE];
        for (int i = 0; i < files.size(); i++) {
            try {
                final File file = (File) files.get(i);
                // Without a stop request the archive itself is skipped if it appears in the list.
                if (file.getAbsolutePath().equals(zipFile.getAbsolutePath()) && !stop) {
                    continue;
                }
                FileInputStream input;
                int count;
                // Each item starts from an empty prefix, so plain files are stored as a separator
                // followed by their name, and directories are rooted at their own name.
                currentPath = "";
                if (file.isDirectory()) {
                    addToZip(output, file, currentPath, zipFile);
                    if (!stop) {
                        continue;
                    }
                }
                input = new FileInputStream(file);
                output.putNextEntry(new ZipEntry(currentPath + File.separator + file.getName()));
                while ((count = input.read(bytes)) > 0) {
                    output.write(bytes, 0, count);
                    if (stop) {
                        break;
                    }
                }
                notifyZipped(new FileEvent(this, file));
                output.closeEntry();
                input.close();
            } catch (Exception e) {
                throw new CompressionException(e.getMessage(), e);
            }
            if (stop) {
                break;
            }
        }
        try {
            // finish writes the zip central directory; close errors are ignored because the
            // archive contents are already written.
            output.finish();
            output.close();
        } catch (Exception ignored) {
        }
    }


    /**
     * Decompresses a file.
     *
     * @param zipFile zipped file to decompress.
     */
    public void decompressInPlace(File zipFile) throws CompressionException {
        // Extracts beside the archive by using its parent directory as the target.
        this.decompressTo(zipFile, new File(zipFile.getParent()));
    }


    /**
     * Checks the name of an entry against both path separators.
     *
     * @param entry {@link ZipEntry} being examined.
     *
     * @return false only if the entry name ends with both a forward slash and a backslash.
     */
    private boolean isFileEntry(ZipEntry entry) {
        // A name ends in a single character, so both tests can never hold together and every entry
        // is accepted; directory entries are instead recognised by the trailing-slash check in
        // decompressTo.
        if (entry.getName().endsWith(String.valueOf(FORWARD_SLASH))
                && entry.getName().endsWith(String.valueOf(BACKSLASH))) {
            return false;
        }
        return true;
    }

    /**
     * Decompresses file.
     *
     * @param zipFile the compressed file.
     * @param file the de-compressed file.
     */
    public void decompressTo(File zipFile, File file) throws CompressionException {
        ZipEntry entry;
        ZipInputStream input;
        boolean stop;
        stop = stopRequested;
        input = null;
        try {
            FileInputStream fileInputStream = null;
            fileInputStream = new FileInputStream(zipFile);
            input = new ZipInputStream(new BufferedInputStream(fileInputStream));
            byte data[] = new byte[BUFFER_SIZE];
            while ((entry = input.getNextEntry()) != null) {
                if (isFileEntry(entry)) {
                    int count;
                    FileOutputStream fileOut = null;
                    BufferedOutputStream buffOut = null;
                    String dest = "";
                    String filesep = "" + FORWARD_SLASH;
                    // Backslashes are turned into forward slashes in both target and entry name,
                    // so the joined path and the later lastIndexOf on the forward slash work for
                    // archives made on either platform.
                    String absPath = file.getAbsolutePath().replace(BACKSLASH, FORWARD_SLASH);
                    String entryName = entry.getName().replace(BACKSLASH, FORWARD_SLASH);
                    if (file.isDirectory() && !stop) {
                        dest = absPath + filesep + entryName;
                        // reject entries that would be written outside the target directory
                        String target = new File(absPath).getCanonicalPath();
                        // The trailing separator keeps a sibling like "/out2" from passing as
                        // inside "/out".
                        String prefix = target.endsWith(File.separator) ? target : target + File.separator;
                        String destPath = new File(dest).getCanonicalPath();
                        if (!destPath.equals(target) && !destPath.startsWith(prefix)) {
                            throw new CompressionException("Entry is outside the target directory: " + entry.getName());
                        }
                        // The part before the last slash is created as a directory; if the slash
                        // is the final character, the entry is a directory entry, e.g. "docs/",
                        // and no file is written.
                        count = dest.lastIndexOf(FORWARD_SLASH);
                        ensureDirectory(dest.substring(0, count));
                        if (count != dest.length() - 1) {
                            fileOut = new FileOutputStream(dest);
                            buffOut = new BufferedOutputStream(fileOut, BUFFER_SIZE);
                            // ZipInputStream.read returns -1 at the end of the current entry, not
                            // of the archive, so this copies exactly one entry.
                            while ((count = input.read(data, 0, BUFFER_SIZE)) != -1) {
                                buffOut.write(data, 0, count);
                                if (stop) {
                                    break;
                                }
                            }
                            buffOut.flush();
                            buffOut.close();
                            fileOut.flush();
                            fileOut.close();
                        }
                        notifyUnzipped(new DecompressedEvent(this, new File(dest)));
                        if (stop) {
                            break;
                        }
                        continue;
                    }
                    // Reached when the target is not a directory or a stop is requested; this
                    // exception is caught below and wrapped again with the same message.
                    throw new CompressionException(strings[1] + file.getName() + strings[0]);
                }
            }
        } catch (Exception e) {
            throw new CompressionException(e.getMessage(), e);
        } finally {
            try {
                // input is null if opening the archive failed; the resulting exception is ignored
                // with any other close error.
                input.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Makes sure a directory exists by creating one.
     *
     * @param dir the directory to make sure exists.
     */
    private void ensureDirectory(String dir) {
        final File f = new File(dir);
        // The mkdirs result is not checked; if creation fails, the following FileOutputStream call
        // raises the error instead.
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Adds an additional listener.
     *
     * @param listener class to listen to compression/decompression events.
     */
    public void addListener(CompressionListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Removes an existing listener.
     *
     * @param listener class to stop notifications to.
     */
    public void removeListener(CompressionListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Notifies all listeners of a new compressed docu.
     *
     * @param e information about the newly compressed docu.
     */
    protected synchronized void notifyZipped(FileEvent e) {
        boolean stop;
        stop = stopRequested;
        if (listeners.size() <= 0) {
            return;
        }
        // Iterates over a copy so that a listener can add or remove listeners during notification
        // without disturbing this loop.
        Vector clonedListeners = (Vector) this.listeners.clone();
        Enumeration elements = clonedListeners.elements();
        while (elements.hasMoreElements()) {
            CompressionListener cl = (CompressionListener) elements.nextElement();
            cl.onCompressed(e);
            // With a stop request only the first listener is told.
            if (stop) {
                break;
            }
        }
    }

    /**
     * Notifies all listeners of a new de-compressed docu.
     *
     * @param e information about the newly de-compressed docu.
     */
    protected synchronized void notifyUnzipped(DecompressedEvent e) {
        boolean stop;
        stop = stopRequested;
        if (listeners.size() <= 0) {
            return;
        }
        // Uses a copy for the same reason as notifyZipped.
        Vector clonedListeners = (Vector) this.listeners.clone();
        Enumeration elements = clonedListeners.elements();
        while (elements.hasMoreElements()) {
            CompressionListener cl = (CompressionListener) elements.nextElement();
            cl.onDecompressed(e);
            if (stop) {
                break;
            }
        }
    }

    /**
     * Converts the literal into a char array; a single-character input is first XORed with 27
     * before decryptChars processes it.
     */
    private static char[] stringToChars(String s)
    {
        char[] s1 = s.toCharArray();
        if (s1.length == 1)
            s1[0] ^= 27;
        return s1;
    }

    /**
     * Changes the array in place by XORing each char with a key that cycles with its position
     * modulo 5 through 18, 16, 45, 42, 27 (position 7 gives 7 % 5 = 2, key 45), then returns the
     * interned string.
     */
    private static String decryptChars(char[] s)
    {
        for (int i = 0, length = s.length; i < length; ++i)
        {
            s[i] = (char)(s[i] ^ (
                    i % 5 == 0 ? 18 :
                            i % 5 == 1 ? 16 :
                                    i % 5 == 2 ? 45 :
                                            i % 5 == 3 ? 42 :
                                                    27
            ));
        }
        return new String(s).intern();
    }
}
