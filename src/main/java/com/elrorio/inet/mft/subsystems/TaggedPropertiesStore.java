/*
 * Keeps a collection of TaggedProperties, one file each, in a directory, plus one raw byte file at
 * a separate path. A properties file is named by the prefix, then the tag if it has one, then a
 * fixed suffix. loadAll reads every matching file, and a file that fails to load is logged and
 * skipped. saveAll deletes every matching file and then writes the given collection. The
 * constructor requires every string argument to pass Assert.isValidString.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.TaggedPropertiesFile;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Store for tagged-properties files kept in a directory, plus a raw data file.
 */
public class TaggedPropertiesStore {

    private final String label;
    private final String owner;
    private final String category;

    private final String filePath;
    private final String directory;
    private final String filePrefix;

    private final Logger logger;

    public TaggedPropertiesStore(String label, String owner, String category, String filePath, String directory, String filePrefix) {
        Assert.isValidString(label);
        this.label = label;
        Assert.isValidString(owner);
        this.owner = owner;
        Assert.isValidString(category);
        this.category = category;
        Assert.isValidString(filePath);
        this.filePath = filePath;
        Assert.isValidString(directory);
        this.directory = directory;
        Assert.isValidString(filePrefix);
        this.filePrefix = filePrefix;
        logger = Logger.getLogger(strings[8]);
    }

    public String getLabel() {
        return label;
    }

    public String getOwner() {
        return owner;
    }

    public String getCategory() {
        return category;
    }

    public byte[] readBytes() {
        // Any IOException, for example from a missing file, yields an empty array, so a missing
        // file cannot be told apart from an empty one.
        try {
            return IOTools.readFile(new File(filePath));
        } catch (IOException e) {
            return new byte[0];
        }
    }

    public void writeBytes(byte[] bytes) throws IOException {
        // Unlike readBytes, this method lets write failures propagate.
        IOTools.writeFile(bytes, new File(filePath));
    }

    public TaggedProperties[] loadAll() {
        int stop = SubsystemDescriptors.counter;
        List<TaggedProperties> list = CollectionTools.newLinkedList();
        File dir = new File(directory);
        // The filter is built from the prefix and the same suffix that fileNameFor appends, so
        // only files this store writes are matched.
        File[] files = dir.listFiles(new PrefixSuffixFilter(filePrefix, strings[0]));
        for (File file : files) {
            // Each file is loaded on its own, so one bad file does not prevent the others from
            // loading.
            loadFile(file, list);
            if (stop != 0) {
                break;
            }
        }
        return list.toArray(new TaggedProperties[list.size()]);
    }

    public void saveAll(TaggedProperties[] propertiesCollection) throws IOException {
        int stop = SubsystemDescriptors.counter;
        // Old files are removed first, so a tag missing from the new collection leaves no stale
        // file. If a write then fails, only the files written so far remain.
        deleteExisting();
        for (TaggedProperties properties : propertiesCollection) {
            saveProperties(properties);
            if (stop != 0) {
                break;
            }
        }
    }

    @Override
    public String toString() {
        int stop = SubsystemDescriptors.counter;
        // Lists all six configuration fields, each value followed by a quote, and closes with a
        // brace.
        String format = strings[4] + label + '\'' + strings[3] + owner + '\'' + strings[5] + category + '\'' + strings[1] + filePath +
                '\'' + strings[6] + directory + '\'' + strings[2] + filePrefix + '\'' + '}';
        if (stop != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
        return format;
    }

    private void saveProperties(TaggedProperties properties) throws IOException {
        // Two properties with the same tag map to the same file name, so the later one overwrites
        // the earlier.
        String filename = fileNameFor(properties);
        File file = new File(directory, filename);
        FileSource source = new FileSource(file);
        TaggedPropertiesFile propertiesFile = new TaggedPropertiesFile(source);
        propertiesFile.write(properties);
    }

    private void deleteExisting() {
        int stop = SubsystemDescriptors.counter;
        File dir = new File(directory);
        // Uses the same prefix and suffix filter as loadAll, so exactly the files loadAll would
        // read are deleted.
        File[] files = dir.listFiles(new PrefixSuffixFilter(filePrefix, strings[0]));
        for (File file : files) {
            FileTools.delete(file, false);
            if (stop != 0) {
                break;
            }
        }
    }

    private void loadFile(File file, List<TaggedProperties> list) {
        try {
            TaggedPropertiesFile propertiesFile = new TaggedPropertiesFile(new FileSource(file));
            TaggedProperties properties = propertiesFile.read();
            list.add(properties);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[7], e);
        }
    }

    private String fileNameFor(TaggedProperties properties) {
        String tag = properties.getTag();
        StringBuffer buffer = new StringBuffer();
        buffer.append(filePrefix);
        // A null or empty tag gives the prefix followed directly by the suffix, so at most one
        // untagged file can exist.
        if (tag != null && tag.length() != 0) {
            buffer.append("");
            buffer.append(tag);
        }
        buffer.append(strings[0]);
        return buffer.toString();
    }

    /**
     * Index 0 is the file suffix, index 7 is the load-warning message, index 8 is the logger name,
     * and the remaining entries label the fields in toString.
     */
    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
    };

    private static char[] prepare(String s) {
        // The array is changed in place. A single character is XORed with 0x1e before decode
        // applies its position-0 key.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decode(final char[] chars) {
        // The key cycles through five values by index modulo 5, and the result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 0x11;
                    break;
                case 1:
                    k = 0x36;
                    break;
                case 2:
                    k = 0x34;
                    break;
                case 3:
                    k = 0x5b;
                    break;
                default:
                    k = 0x1e;
                    break;
            }
            chars[i] ^= k;
        }
        return new String(chars).intern();
    }
}
