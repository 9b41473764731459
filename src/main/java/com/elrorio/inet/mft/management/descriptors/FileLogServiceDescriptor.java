/*
 * Describes file-based logging: a target directory, a rotation strategy name and a file size. The
 * strategy name constants, the ALL_STRATEGIES array and the labels used by toString and
 * setFileSize are all built in the static block. The full and copy constructors validate through
 * the setters, while the no-arg constructor assigns defaults directly. Equality and hashing use
 * the directory alone.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class FileLogServiceDescriptor implements LogServiceDescriptor {

    public static final String DAILY_STRATEGY;
    public static final String WEEKLY_STRATEGY;
    public static final String MONTHLY_STRATEGY;
    public static final String FILE_SIZE_STRATEGY;
    public static final String DEFAULT_STRATEGY;
    /**
     * 100 * 1024 = 102400.
     */
    public static final long DEFAULT_FILE_SIZE = 100 * 1024; // 100K
    /**
     * Filled in the static block only after the strategy constants it lists have been assigned.
     */
    public static final String ALL_STRATEGIES[];

    private String directory;
    private String strategyName;
    private long fileSize;
    private static final String[] STRINGS;


    public FileLogServiceDescriptor(String directory, String strategyName, long fileSize) {
        setDirectory(directory);
        setStrategyName(strategyName);
        setFileSize(fileSize);
    }

    public FileLogServiceDescriptor(FileLogServiceDescriptor other) {
        this(other.directory, other.strategyName, other.fileSize);
    }

    /**
     * Defaults bypass the setters. DEFAULT_STRATEGY is already set here, because class
     * initialisation finishes before any instance is created.
     */
    public FileLogServiceDescriptor() {
        this.directory = "";
        this.strategyName = DEFAULT_STRATEGY;
        this.fileSize = DEFAULT_FILE_SIZE;
    }


    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public void setStrategyName(String strategyName) {
        Assert.notNull(strategyName);
        this.strategyName = strategyName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        // The bound is inclusive, so a file size of 0 meets it and -1 does not. STRINGS[3] is the
        // label passed along with the check.
        Assert.greaterOrEqual(fileSize, 0L, STRINGS[3]);
        this.fileSize = fileSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileLogServiceDescriptor that = (FileLogServiceDescriptor) o;

        // Only the directory is compared, so descriptors with different strategies or sizes but
        // the same directory are equal.
        return directory.equals(that.directory);

    }

    @Override
    public int hashCode() {
        return directory.hashCode();
    }

    @Override
    public String toString() {
        // Labels are taken from STRINGS in the order 1, 2, 0.
        return STRINGS[1] + directory + '\'' +
                STRINGS[2] + strategyName + '\'' +
                STRINGS[0] + fileSize +
                '}';
    }

    // Strings are stored masked and restored by XOR with a repeating key.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // For a one-character input the combined key is 0x4c ^ 48 = 124, because decode
            // applies key 48 at index 0.
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 5 wraps to 5 % 5 = 0 and therefore key 48 again.
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Four labels are restored: indices 0 to 2 feed toString and index 3 feeds setFileSize.
        String[] strings = new String[4];
        DAILY_STRATEGY = decode(unmask(""));
        WEEKLY_STRATEGY = decode(unmask(""));
        MONTHLY_STRATEGY = decode(unmask(""));
        DEFAULT_STRATEGY = decode(unmask(""));
        FILE_SIZE_STRATEGY = decode(unmask(""));
        strings[0] = decode(unmask(""));
        strings[1] = decode(unmask(""));
        strings[2] = decode(unmask(""));
        strings[3] = decode(unmask(""));
        STRINGS = strings;
        // This must come after the constant assignments above, because it reads them; earlier, its
        // slots would hold null.
        ALL_STRATEGIES = (new String[] {
                DEFAULT_STRATEGY, WEEKLY_STRATEGY, MONTHLY_STRATEGY, FILE_SIZE_STRATEGY
        });
    }


}
