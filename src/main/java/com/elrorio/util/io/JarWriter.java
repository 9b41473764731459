/*
 * Writes a list of entries as a jar archive to a stream, and the JarOutputStream constructor
 * places the given manifest first. Each Entry puts itself into the archive: DataSourceEntry copies
 * a DataSource's bytes under a path with a timestamp, and DirectoryEntry adds an empty directory
 * record. The write loop follows list order and reads FileSource.stopRequested once, before the
 * first entry.
 */
package com.elrorio.util.io;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class JarWriter implements DataWriter<List<JarWriter.Entry>> {

    private final Manifest manifest;

    public JarWriter(Manifest manifest) {
        Assert.notNull(manifest);
        this.manifest = manifest;
    }

    /**
     * If stopRequested is already set at the start, only the first entry is written before the
     * loop breaks. An empty list gives an archive holding only the manifest.
     */
    public void write(List<JarWriter.Entry> source, OutputStream output) throws IOException {
        boolean stopFlag = FileSource.stopRequested;
        JarOutputStream jar = new JarOutputStream(output, manifest);
        for (Entry entry : source) {
            entry.writeTo(jar);
            if (stopFlag) break;
        }
        IOTools.close(jar);
    }

    /**
     * Each implementation adds its own record to an open JarOutputStream and must close the entry
     * it opens so that the next one can start.
     */
    public static interface Entry {

        void writeTo(JarOutputStream output) throws IOException;
    }

    public static class DataSourceEntry implements Entry {

        private final String path;
        /**
         * Milliseconds since the epoch, as System.currentTimeMillis and File.lastModified give
         * them.
         */
        private final long lastModifiedTime;
        private final DataSource source;

        public DataSourceEntry(String path, long lastModifiedTime, DataSource source) {
            this.path = path;
            this.lastModifiedTime = lastModifiedTime;
            this.source = source;
        }

        /**
         * Stamps the entry with the time of construction, not the time of writing.
         */
        public DataSourceEntry(String path, DataSource source) {
            this(path, System.currentTimeMillis(), source);
        }

        /**
         * Only the file name is kept, so the entry sits at the top of the archive whatever
         * directory the file is in.
         */
        public DataSourceEntry(File file) {
            this(file.getName(), file.lastModified(), new FileSource(file));
        }

        public void writeTo(JarOutputStream output) throws IOException {
            boolean stopFlag = FileSource.stopRequested;
            // The source is opened before the entry starts, so a source that cannot be opened adds
            // no entry. The input is closed in the finally block even if copying fails.
            InputStream input = source.getInputStream();
            try {
                JarEntry entry = new JarEntry(path);
                entry.setTime(lastModifiedTime);
                output.putNextEntry(entry);
                IOTools.copy(input, output);
                output.closeEntry();
            } finally {
                IOTools.close(input);
            }
            if (AbstractEvent.flipped) {
                FileSource.stopRequested = !stopFlag;
            }
        }

        @Override
        public String toString() {
            return strings[2] + path + '\'' + strings[0] + lastModifiedTime + strings[1] + source + '}';
        }
        private final static String strings[] = {
            /* 0 */ decode(toChars("")),
            /* 1 */ decode(toChars("")),
            /* 2 */ decode(toChars("")),
        };

        // the string constants are stored obfuscated and decoded on class load
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 4;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0: key = 54; break;
                    case 1: key = 64; break;
                    case 2: key = 104; break;
                    case 3: key = 50; break;
                    default: key = 4; break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    public static class DirectoryEntry implements Entry {

        private final String path;

        public DirectoryEntry(String path) {
            this.path = path.endsWith("") ? path : path + "";
        }

        public void writeTo(JarOutputStream output) throws IOException {
            JarEntry entry = new JarEntry(path);
            // A directory record carries no data, so the entry is opened and closed at once and
            // stamped with the current time.
            entry.setTime(System.currentTimeMillis());
            output.putNextEntry(entry);
            output.closeEntry();
        }
    }
}
