package com.elrorio.util;

/**
 * A Unix file mode: the file type bits and the read, write and execute bits of owner, group and others.
 */
public class UnixFilePermissions {

    private final int mode;

    /**
     * type is ORed in unchanged. Bit i of the list is 1 << (8 - i): ownerRead is 0400 and
     * otherExecute 01, so rwxr-x--- gives 0750 (488).
     */
    public UnixFilePermissions(int type, boolean ownerRead, boolean ownerWrite, boolean ownerExecute,
                               boolean groupRead, boolean groupWrite, boolean groupExecute,
                               boolean otherRead, boolean otherWrite, boolean otherExecute) {
        boolean[] bits = {ownerRead, ownerWrite, ownerExecute, groupRead, groupWrite, groupExecute,
                otherRead, otherWrite, otherExecute};
        int value = type;
        for (int i = 0; i < bits.length; i++) {
            if (bits[i]) {
                value |= 1 << (8 - i);
            }
        }
        this.mode = value;
    }

    public int intValue() {
        return mode;
    }

    /** As "ls -l" writes it, such as "drwxr-x---". */
    @Override
    public String toString() {
        // Only bit 0x4000 gives 'd'; every other type prints as '-'.
        StringBuilder result = new StringBuilder((mode & 0x4000) != 0 ? "d" : "-");
        for (int i = 0; i < 9; i++) {
            result.append((mode & (1 << (8 - i))) != 0 ? "rwx".charAt(i % 3) : '-');
        }
        return result.toString();
    }
}
