/*
 * Keeps registries by id in a concurrent in-memory map, backed by one file per id under the given
 * directory that is read and written through the codec. get checks the map first and on a miss
 * decodes the id's file; a failed read is logged and gives a new empty registry. put sends
 * registries with more zones than maxSize to their file, and the map holds the rest. remove drops
 * both the map entry and the file, and I/O errors are logged at WARNING instead of being thrown.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.FileSource;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComponentFileCache {

    private final File directory;
    private final DataCodec<DropZoneRegistry> codec;
    private final int maxSize;
    private final Map<String, DropZoneRegistry> cache;
    private final Logger logger;
    /**
     * Texts looked up by index: 1 is the maxSize check message, 2 the logger name, and 0, 3 and 4
     * the delete, load and store warnings.
     */
    private static final String[] strings = new String[] {
            xorDecode(toChars("")),
            xorDecode(toChars("")),
            xorDecode(toChars("")),
            xorDecode(toChars("")),
            xorDecode(toChars("")),
    };


    /**
     * Assert rejects a null directory or codec and a maxSize below 1; the map starts empty and
     * nothing is read from disk here.
     */
    public ComponentFileCache(File directory, DataCodec<DropZoneRegistry> codec, int maxSize) {
        Assert.notNull(directory);
        this.directory = directory;

        Assert.notNull(codec);
        this.codec = codec;

        Assert.greater(maxSize, 0L, strings[1]);
        this.maxSize = maxSize;

        this.cache = new ConcurrentHashMap<String, DropZoneRegistry>();
        this.logger = Logger.getLogger(strings[2]);
    }

    /**
     * A miss reads the file on every call, since the loaded registry is returned without being put
     * into the map.
     */
    public DropZoneRegistry get(String id) {
        DropZoneRegistry zone = cache.get(id);
        if (zone == null) {
            zone = load(id);
        }

        return zone;
    }

    public void put(String id, DropZoneRegistry registry) {
        // The test is strict: with maxSize 10, a 10-zone registry goes only to the map, while an
        // 11-zone one is written to its file.
        if (registry.getZoneCount() > maxSize) {
            // large registries are kept on disk instead of in memory
            store(id, registry);
            if (SubsystemDescriptors.counter == 0) {
                return;
            }
        }
        cache.put(id, registry);
    }

    public void remove(String id) {
        cache.remove(id);
        deleteFile(id);
    }

    private DropZoneRegistry load(String id) {
        DropZoneRegistry zone;
        try {
            File file = fileFor(id);
            zone = new ComponentFile<DropZoneRegistry>(new FileSource(file), codec).read();
        } catch (IOException e) {
            logWarning(strings[3], e);
            zone = new DropZoneRegistry();
        }
        return zone;
    }

    private void store(String id, DropZoneRegistry registry) {
        try {
            File file = fileFor(id);
            new ComponentFile<DropZoneRegistry>(new FileSource(file), codec).write(registry);
        } catch (IOException e) {
            logWarning(strings[4], e);
            // When the write fails, the registry is kept in memory instead, so get still returns
            // it.
            cache.put(id, registry);
        }
    }

    private void deleteFile(String id) {
        try {
            FileTools.deleteFile(fileFor(id));
        } catch (IOException e) {
            logWarning(strings[0], e);
        }
    }

    /**
     * The id is used as a file name directly under directory, e.g. id abc maps to directory/abc.
     */
    private File fileFor(String id) {
        return new File(directory, id);
    }

    private void logWarning(String msg, IOException e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, msg, e);
        }
    }
    /**
     * A one-character input has that char XORed with a fixed mask; any other length passes through
     * unchanged.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x66);
        return chars;
    }

    /**
     * XORs each char in place with one of five keys picked by its index modulo 5, then returns the
     * interned string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 102;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
