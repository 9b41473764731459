/*
 * Copies, moves and deletes files and directory trees, and tells registered FileListener objects
 * about each copy or delete. copy and copyAll choose a strategy by whether source and destination
 * are files or directories. Those paths end in copyFileContents, which overwrites the target and
 * keeps the source timestamp. copyFile and copyFiles instead append the source bytes to the
 * destination. delete removes trees depth first and, when age filtering is on, spares files
 * younger than ageDays. A move is a copy of every source followed by a delete of every source.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.regex.JDKMatcherFactory;
import com.elrorio.util.regex.Matcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class FileOperations {
    /**
     * Registered FileListener objects; changed only in synchronized methods and copied under the
     * same lock before each dispatch.
     */
    private Vector listeners = new Vector();
    /**
     * When true, delete removes only files that isOlderThan reports as at least ageDays old.
     */
    private boolean ageFiltering = false;
    private int ageDays = 0;
    /**
     * Read into a local at the start of most methods; their loops process every element only while
     * it is zero.
     */
    public static int guard;
    /**
     * Message table used as prefixes in IOException texts and as the RandomAccessFile mode in
     * appendBytesRange.
     */
    private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    /**
     * Reads the whole file one byte at a time through a buffered stream and returns the collected
     * bytes; an empty file gives an empty array.
     */
    public byte[] readBytes(File f) throws IOException {
        int flip = guard;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedInputStream in = this.openInput(f);
        int b = -1;

        while((b = in.read()) != -1) {
            bos.write(b);
            if (flip != 0) {
                break;
            }
        }

        in.close();
        return bos.toByteArray();
    }

    public synchronized void addListener(FileListener l) {
        this.listeners.addElement(l);
    }

    /**
     * Appends the source bytes to the end of dest in 1024-byte chunks, so existing content in dest
     * is kept. A null source returns silently. So does a missing source, because it is neither a
     * file nor a directory and passes both checks. A directory on either side throws instead.
     */
    public void copyFile(File srcFile, File dest) throws IOException {
        int flip = guard;
        if (srcFile == null) {
            return;
        }

        if (srcFile.isFile() && !dest.isDirectory()) {
            byte[] buffer = new byte[1024];
            BufferedInputStream in = this.openInput(srcFile);
            try {
                int read = -1;
                while((read = in.read(buffer)) != -1) {
                    // Each chunk goes through appendBytesRange, which reopens dest and seeks to
                    // its end, so chunks land in order after the existing bytes.
                    this.appendBytesRange(buffer, 0, read, dest);
                    if (flip != 0) {
                        break;
                    }
                }
            } finally {
                in.close();
            }

            if (flip == 0) {
                return;
            }
        }

        if (srcFile.isDirectory()) {
            throw new IOException(strings[11] + srcFile.getAbsolutePath());
        } else if (dest.isDirectory()) {
            throw new IOException(strings[12] + dest.getAbsolutePath());
        }
    }

    public void appendBytes(byte[] b, File out) throws IOException {
        this.appendBytesRange(b, 0, b.length, out);
    }

    public void appendBytesRange(byte[] b, int offset, int length, File out) throws IOException {
        // The mode string comes from the table; seeking to the current length makes every write an
        // append.
        RandomAccessFile raf = new RandomAccessFile(out, strings[1]);
        raf.seek(raf.length());
        raf.write(b, offset, length);
        raf.close();
    }

    /**
     * Appends each source into dest in array order through copyFile. The first failure stops the
     * loop, and bytes already appended stay in dest.
     */
    public void copyFiles(File[] srcFiles, File dest) throws IOException {
        int flip = guard;
        int i = 0;

        do {
            if (i >= srcFiles.length) {
                return;
            }

            File file = srcFiles[i];
            this.copyFile(file, dest);
            ++i;
        } while(flip == 0);

    }

    /**
     * Same as copyFiles but takes sources from an Enumeration; each element must be a File or the
     * cast throws.
     */
    public void copyEnumeratedFiles(Enumeration list, File dest) throws IOException {
        int flip = guard;

        do {
            if (!list.hasMoreElements()) {
                return;
            }

            File file = (File)list.nextElement();
            this.copyFile(file, dest);
        } while(flip == 0);

    }

    /**
     * Deletes every entry named by srcDir.list() through delete; a null, missing or non-directory
     * argument does nothing.
     */
    public void deleteContents(File srcDir) throws IOException {
        int flip = guard;
        if (srcDir != null && srcDir.exists() && srcDir.isDirectory()) {
            String path = srcDir.getAbsolutePath();
            String[] list = srcDir.list();
            int i = 0;

            do {
                if (i >= list.length) {
                    return;
                }

                String fileName = list[i];
                this.delete(new File(path + "" + fileName));
                ++i;
            } while(flip == 0);

        }
    }

    /**
     * For a file and a non-directory dest, the target is overwritten. For a file and a directory
     * dest, the file is copied into it under its own name. For two directories, the source is
     * copied as a subdirectory of dest. A directory source with a non-directory dest throws, and
     * so does a missing source.
     */
    public void copy(File src, File dest) throws IOException {
        int flip = guard;
        if (src != null && src.exists()) {
            if (src.isFile() && !dest.isDirectory()) {
                this.copyFileContents(src, dest);
                if (flip == 0) {
                    return;
                }
            }

            if (src.isFile() && dest.isDirectory()) {
                this.copyIntoDirectory(src, dest);
                if (flip == 0) {
                    return;
                }
            }

            if (src.isDirectory() && dest.isDirectory()) {
                this.copyDirectoryInto(src, dest);
                if (flip == 0) {
                    return;
                }
            }

            throw new IOException(strings[2] + src.getAbsolutePath() + strings[5] + dest.getAbsolutePath());
        } else {
            throw new IOException(strings[3] + src.getAbsolutePath() + strings[4]);
        }
    }

    /**
     * A null array is ignored. Otherwise each source goes through copy in order, and the first
     * exception stops the loop with earlier copies left in place.
     */
    public void copyAll(File[] srcFiles, File dest) throws IOException {
        int flip = guard;
        if (srcFiles != null) {
            int i = 0;

            do {
                if (i >= srcFiles.length) {
                    return;
                }

                File file = srcFiles[i];
                this.copy(file, dest);
                ++i;
            } while(flip == 0);

        }
    }

    /**
     * Enumeration form of copyAll; elements must be File objects.
     */
    public void copyAllEnumerated(Enumeration list, File dest) throws IOException {
        int flip = guard;

        do {
            if (!list.hasMoreElements()) {
                return;
            }

            File file = (File)list.nextElement();
            this.copy(file, dest);
        } while(flip == 0);

    }

    /**
     * With keepDirectoryName the tree is rebuilt under dest/srcDir.getName(), otherwise directly
     * into dest. For example, copying /a/logs into /b gives /b/logs when the flag is true and /b
     * when it is false. A null, missing or non-directory source does nothing.
     */
    public void copyDirectory(File srcDir, File dest, boolean keepDirectoryName) throws IOException {
        int flip = guard;
        if (srcDir != null && srcDir.exists() && srcDir.isDirectory()) {
            Object marker = null;
            File targetDirectory;
            if (keepDirectoryName) {
                targetDirectory = new File(dest, srcDir.getName());
            } else {
                targetDirectory = dest;
            }

            if (!this.isExistingDirectory(targetDirectory)) {
                // A newly created target gets the source directory's modification time; an
                // existing target keeps its own.
                targetDirectory.mkdirs();
                this.preserveTimestamp(srcDir, targetDirectory);
            }

            File[] fileList = srcDir.listFiles();
            if (fileList != null) {
                int i = 0;

                do {
                    if (i >= fileList.length) {
                        return;
                    }

                    File file = fileList[i];
                    copied: {
                        // Files are copied by name into the target, which overwrites same-named
                        // files there.
                        if (file.isFile() && targetDirectory.isDirectory()) {
                            this.copyIntoDirectory(file, targetDirectory);
                            if (flip == 0) {
                                break copied;
                            }
                        }

                        if (file.isDirectory() && targetDirectory.isDirectory()) {
                            // Subdirectories always keep their names, so the nested layout matches
                            // the source.
                            this.copyDirectory(file, targetDirectory, true);
                            if (flip == 0) {
                                break copied;
                            }
                        }

                        // Reached when the target is not a directory, for example because mkdirs
                        // failed, or when the entry is neither a file nor a directory.
                        throw new IOException(strings[2] + srcDir.getAbsolutePath() + strings[5] + dest.getAbsolutePath());
                    }

                    ++i;
                } while(flip == 0);
            }
        }
    }

    /**
     * Deletes each element in order through delete; the first exception stops the loop, and
     * earlier deletions are not undone.
     */
    public void deleteAll(File[] srcFiles) throws IOException {
        int flip = guard;
        int i = 0;

        do {
            if (i >= srcFiles.length) {
                return;
            }

            File file = srcFiles[i];
            this.delete(file);
            ++i;
        } while(flip == 0);

    }

    /**
     * Deletes the plain files directly inside parentDir whose names match mask, ignoring case;
     * subdirectories are neither matched nor searched. A null parentDir falls back to new
     * File(""). A failed delete does not stop the loop: every match is tried, and then one
     * IOException naming the directory is thrown.
     */
    public void deleteMatching(File parentDir, String mask) throws Exception {
        int flip = guard;
        boolean exceptionThrown = false;
        if (parentDir == null) {
            parentDir = new File("");
        }

        // The mask is turned into a regular expression by toFilePattern before matching.
        String regExp = toFilePattern(mask);
        File[] list = parentDir.listFiles();
        Matcher matcher = (new JDKMatcherFactory()).setCaseInsensitive().create(regExp);
        if (list == null) {
            return;
        }

        for(int i = 0; i < list.length; ++i) {
            File file = list[i];
            if (file.isFile() && matcher.matches(file.getName())) {
                try {
                    this.delete(file);
                } catch (IOException e) {
                    exceptionThrown = true;
                }
            }

            if (flip != 0) {
                break;
            }
        }

        if (exceptionThrown) {
            throw new IOException(strings[9] + parentDir.getAbsolutePath());
        }
    }

    /**
     * A null or missing file is a no-op. A file is removed and announced through fireFileDeleted,
     * or an IOException is thrown if File.delete fails. A directory has its children deleted
     * first, depth first, and is then removed itself.
     */
    public void delete(File file) throws IOException {
        int flip = guard;
        if (file != null && file.exists()) {
            String pathName = file.getAbsolutePath();
            if (file.isFile()) {
                // With age filtering on, a file younger than ageDays is skipped silently rather
                // than treated as a failure.
                if (this.ageFiltering && !this.isOlderThan(file, this.ageDays)) {
                    return;
                }

                if (file.delete()) {
                    this.fireFileDeleted(pathName);
                    if (flip == 0) {
                        return;
                    }
                }

                throw new IOException(strings[6] + pathName);
            }

            File[] files = file.listFiles();
            if (files != null) {
                int i = 0;

                do {
                    if (i >= files.length) {
                        break;
                    }

                    this.delete(files[i]);
                    ++i;
                } while(flip == 0);
            }

            // With age filtering on, a directory is removed only if it became empty; one still
            // holding young files is left without error.
            if (!this.ageFiltering || file.listFiles().length == 0) {
                if (file.delete()) {
                    this.fireFileDeleted(pathName);
                    if (flip == 0) {
                        return;
                    }
                }

                throw new IOException(strings[6] + pathName);
            }
        }

    }

    /**
     * Wraps the single source in an array and uses moveAll.
     */
    public void move(File src, File dest) throws IOException {
        this.moveAll(new File[]{src}, dest);
    }

    /**
     * Copies every source with copyAll before deleting any with deleteAll, so a failed copy leaves
     * all sources in place. A failed delete can leave both copy and source. deleteAll honours age
     * filtering, so young sources remain after being copied.
     */
    public void moveAll(File[] srcFiles, File dest) throws IOException {
        if (srcFiles == null) {
            throw new IOException(strings[10]);
        } else {
            this.copyAll(srcFiles, dest);
            this.deleteAll(srcFiles);
        }
    }

    /**
     * Drains the whole Enumeration into an array before anything is copied, then hands the array
     * to moveAll.
     */
    public void moveAllEnumerated(Enumeration list, File dest) throws IOException {
        int flip = guard;
        Vector fileList = new Vector();

        do {
            if (!list.hasMoreElements()) {
                break;
            }

            fileList.add(list.nextElement());
        } while(flip == 0);

        File[] srcFiles = new File[fileList.size()];
        int i = 0;

        do {
            if (i >= fileList.size()) {
                break;
            }

            srcFiles[i] = (File)fileList.get(i);
            ++i;
        } while(flip == 0);

        this.moveAll(srcFiles, dest);
    }

    public synchronized void removeListener(FileListener l) {
        this.listeners.removeElement(l);
    }

    /**
     * Minimum age, in days, that delete requires when age filtering is on; 0 makes every file
     * qualify.
     */
    public synchronized void setAgeDays(int days) {
        this.ageDays = days;
    }

    public synchronized void setAgeFiltering(boolean ageFiltering) {
        this.ageFiltering = ageFiltering;
    }

    /**
     * Builds one event with both absolute paths and sends it to a copy of the listener list taken
     * under the lock. Listeners can therefore register or unregister during dispatch without
     * affecting this round.
     */
    protected void fireFileCopied(File src, File dest) {
        int flip = guard;
        Vector v = new Vector();
        FileCopiedEvent event = new FileCopiedEvent(this, src.getAbsolutePath(), dest.getAbsolutePath());
        synchronized(this) {
            v = (Vector)this.listeners.clone();
        }

        int i = 0;

        do {
            if (i >= v.size()) {
                break;
            }

            FileListener client = (FileListener)v.elementAt(i);
            client.fileCopied(event);
            ++i;
        } while(flip == 0);

        if (AbstractEvent.flipped) {
            ++flip;
            guard = flip;
        }

    }

    /**
     * Sends one event carrying the deleted path to a snapshot of the listeners; an exception from
     * a listener propagates to the caller of delete.
     */
    protected void fireFileDeleted(String file) {
        int flip = guard;
        Vector v = new Vector();
        NamedEvent event = new NamedEvent(this, file);
        synchronized(this) {
            v = (Vector)this.listeners.clone();
        }

        int i = 0;

        do {
            if (i >= v.size()) {
                break;
            }

            FileListener client = (FileListener)v.elementAt(i);
            client.fileDeleted(event);
            ++i;
        } while(flip == 0);

    }

    /**
     * Dispatches a rename event, with the old and new names, to a snapshot of the listeners.
     */
    protected void fireFileRenamed(String oldName, String newName) {
        int flip = guard;
        Vector v = new Vector();
        FileRenamedEvent event = new FileRenamedEvent(this, oldName, newName);
        synchronized(this) {
            v = (Vector)this.listeners.clone();
        }

        int i = 0;

        do {
            if (i >= v.size()) {
                break;
            }

            FileListener client = (FileListener)v.elementAt(i);
            client.fileRenamed(event);
            ++i;
        } while(flip == 0);

    }

    private BufferedInputStream openInput(File file) throws IOException {
        FileInputStream fin = new FileInputStream(file);
        return new BufferedInputStream(fin);
    }

    /**
     * FileOutputStream truncates an existing file, so copies through this stream replace the
     * target rather than append.
     */
    private BufferedOutputStream openOutput(File file) throws IOException {
        FileOutputStream fout = new FileOutputStream(file);
        return new BufferedOutputStream(fout);
    }

    /**
     * Returns an empty name unchanged; otherwise rebuilds it token by token with a tokenizer that
     * also returns its delimiters.
     */
    private static String normalizeName(String fileName) {
        int flip = guard;
        StringTokenizer st = new StringTokenizer(fileName, "", true);
        if (!st.hasMoreElements()) {
            return fileName;
        } else {
            StringBuffer buf = new StringBuffer();

            do {
                if (!st.hasMoreTokens()) {
                    break;
                }

                String token = st.nextToken();
                if (token.equals("")) {
                    buf.append(strings[8]);
                    if (flip != 0) {
                        buf.append(token);
                    }
                } else {
                    buf.append(token);
                }
            } while(flip == 0);

            return buf.toString();
        }
    }

    /**
     * Same token rebuild as normalizeName, run first on the mask; an empty mask is returned as is.
     */
    private static String sanitizeName(String mask) {
        int flip = guard;
        StringTokenizer st = new StringTokenizer(mask, "", true);
        if (!st.hasMoreElements()) {
            return mask;
        } else {
            StringBuffer buf = new StringBuffer();

            do {
                if (!st.hasMoreTokens()) {
                    break;
                }

                String token = st.nextToken();
                if (token.equals("")) {
                    buf.append(strings[0]);
                    if (flip != 0) {
                        buf.append(token);
                    }
                } else {
                    buf.append(token);
                }
            } while(flip == 0);

            return buf.toString();
        }
    }

    /**
     * Sanitizing runs before normalizing; the result is compiled as a regular expression by
     * deleteMatching.
     */
    private static String toFilePattern(String mask) {
        mask = sanitizeName(mask);
        mask = normalizeName(mask);
        return mask;
    }

    private void copyDirectoryInto(File src, File dest) throws IOException {
        this.copyDirectory(src, dest, true);
    }

    private void preserveTimestamp(File file, File target) throws IOException {
        long timestamp = file.lastModified();
        target.setLastModified(timestamp);
    }

    private void copyIntoDirectory(File src, File dest) throws IOException {
        File destFile = new File(dest, src.getName());
        this.copyFileContents(src, destFile);
    }

    /**
     * Refuses an existing read-only target. Otherwise it copies byte by byte, closes both streams,
     * copies the source's modification time and only then fires the copied event.
     */
    private void copyFileContents(File src, File dest) throws IOException {
        int flip = guard;
        if (dest.exists() && !dest.canWrite()) {
            throw new IOException(strings[7] + dest.getAbsolutePath());
        } else {
            BufferedInputStream in = this.openInput(src);
            BufferedOutputStream out = this.openOutput(dest);
            int b = -1;

            while((b = in.read()) != -1) {
                out.write(b);
                if (flip != 0) {
                    break;
                }
            }

            out.flush();
            out.close();
            in.close();
            // The timestamp is set after the output is closed, because writes would otherwise
            // change the modification time.
            this.preserveTimestamp(src, dest);
            this.fireFileCopied(src, dest);
        }
    }

    private boolean isExistingDirectory(File file) {
        return file.exists() && file.isDirectory();
    }

    /**
     * True when the file's modification time is at or before now minus days. For example, with
     * days 7 a file changed 10 days ago is older, because the cutoff is not before its time, while
     * one changed 2 days ago is not. With days 0 any file already written counts as older.
     */
    private boolean isOlderThan(File file, int days) {
        long ms = file.lastModified();
        Calendar fileModify = Calendar.getInstance();
        fileModify.setTime(new Date(ms));
        Calendar daysFromNow = Calendar.getInstance();
        daysFromNow.add(Calendar.DAY_OF_YEAR, -days);
        return !daysFromNow.before(fileModify);
    }

    /**
     * Returns the characters of s unchanged unless s has exactly one character, which is first
     * XORed with 0x77.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x77);
        }

        return chars;
    }

    // XORs each character with a key that cycles every five positions.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
