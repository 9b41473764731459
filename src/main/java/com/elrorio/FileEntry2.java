package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

/**
 * Represents a file entry with its name, path, size, modification time and
 * type.
 */
public class FileEntry2 {
    /* Properties */
    private String name;

    private String path;

    private long size;

    private long modified;

    private int type;

    /**
     * Constructs an entry, normalising name and path
     */
    public FileEntry2(String name, String path, long size, long modified,
                     int type) {
        if (name != null) {
            this.name = PathUtils.normalizePath(name);
        }

        if (path != null) {
            this.path = PathUtils.normalizePath(path);
        }

        this.size = size;

        this.modified = modified;

        this.type = type;
    }

    /**
     * Gets the name of this entry
     * 
     * @return The name of this entry
     */
    public String getName() {
        return this.name;
    }

    /**
     * Gets the path of this entry
     * 
     * @return The path of this entry
     */
    public String getPath() {
        return this.path;
    }

    /**
     * Returns a string representation of this entry built from its name,
     * path, size and modification time.
     * 
     * @return A string that represents this object
     */
    public String toString() {
        boolean flag = NoOpTransferListener.enabled;
        
        String s = STRINGS[0] + name + STRINGS[3] + 
                   path + STRINGS[2] + size + STRINGS[1] + 
                   modified + STRINGS[4];
        
        if (AbstractEvent.flipped) {
            NoOpTransferListener.enabled = !flag;
        }

        return s;
    }

    /**
     * Gets the size of this entry
     * 
     * @return The size of this entry
     */
    public long getSize() {
        return this.size;
    }

    /**
     * Gets the modification time of this entry
     * 
     * @return The modified of this entry
     */
    public long getModified() {
        return this.modified;
    }

    /**
     * Gets the type of this entry
     * 
     * @return The type of this entry
     */
    public int getType() {
        return this.type;
    }

    private static final String STRINGS0[] = { decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")) };
    private static final String STRINGS[];
    static {
        STRINGS = STRINGS0;
    }
    
    private static char[] toXorChars(String original) {
        char[] chars = original.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 99;
        }

        return chars;
    }

    private static String decode(char[] chars) {
        int m = chars.length;
        char[] cs = chars;

        for (int i = 0; m > i; i++) {
            char searchWord = cs[i];
            int x;

            switch (i % 5) {
                case 0:
                    x = 112;
                    break;
                case 1:
                    x = 126;
                    break;
                case 2:
                    x = 33;
                    break;
                case 3:
                    x = 35;
                    break;
                default:
                    x = 99;
                    break;
            }

            cs[i] = ((char) (searchWord ^ x));
        }

        return new String(cs).intern();
    }
}
