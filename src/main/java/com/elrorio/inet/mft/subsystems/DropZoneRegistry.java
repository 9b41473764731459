/*
 * In-memory map of FileEntry2 records keyed by each entry's path; DropZoneRegistryCodec reads and
 * writes it as a unit. Adding an entry whose path is already present replaces the old entry. A
 * registry built from a collection therefore keeps the last entry for each path. getZone, hasZone
 * and getZoneNames all work on paths, not on entry names.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.CollectionTools;

import java.util.Collection;
import java.util.Map;

public class DropZoneRegistry {

    private final Map<String, FileEntry2> zones;

    public DropZoneRegistry() {
        zones = CollectionTools.newMap();
    }

    /**
     * Goes through addZone, so two files with the same path leave one zone and getZoneCount is
     * smaller than files.size().
     */
    public DropZoneRegistry(Collection<FileEntry2> files) {
        this();
        for (FileEntry2 zone : files) {
            addZone(zone);
        }
    }

    public FileEntry2 getZone(String path) {
        return zones.get(path);
    }

    public void addZone(FileEntry2 file) {
        zones.put(file.getPath(), file);
    }

    public boolean hasZone(String name) {
        return zones.containsKey(name);
    }

    /**
     * By the Map contract, these two results are views backed by the map, not copies.
     */
    public Collection<String> getZoneNames() {
        return zones.keySet();
    }

    public Collection<FileEntry2> getZones() {
        return zones.values();
    }

    public int getZoneCount() {
        return zones.size();
    }

    /**
     * prefix, then the map's own toString, then a closing brace.
     */
    public String toString() {
        return prefix + zones + '}';
    }
    private static final String prefix = unmaskString(unmaskChars(""));
    /**
     * Returns the input as a char array; a one-character input is XORed once before unmaskString
     * runs.
     */
    private static char[] unmaskChars(String input) {
        char result[] = input.toCharArray();
        if (result.length == 1) {
            result[0] ^= 56;
        }
        return result;
    }
    // Reverses the XOR masking applied to string constants.
    private static String unmaskString(char input[]) {
        for(int i = 0, len = input.length; i < len; i++) {
            char currentChar = input[i];
            int paramChar;
            switch (i % 5) {
                case 0:
                    paramChar = 103;
                    break;

                case 1:
                    paramChar = 82;
                    break;

                case 2:
                    paramChar = 124;
                    break;

                case 3:
                    paramChar = 97;
                    break;

                default:
                    paramChar = 56;
                    break;
            };
            input[i] = (char) (currentChar ^ paramChar);
        }
        return (new String(input)).intern();
    }
}
