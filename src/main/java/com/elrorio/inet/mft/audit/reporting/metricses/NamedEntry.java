package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Assert;

public class NamedEntry
implements Comparable {
    private String name;	    	private long value;
    private static final String[] labels = new String[]{NamedEntry.decode(NamedEntry.decodeChars("")), NamedEntry.decode(NamedEntry.decodeChars(""))};

    public NamedEntry() {
        this("", 0L);
    }

    public NamedEntry(String name, long value) {
        this.setName(name);
        this.setValue(value);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public long getValue() {
        return this.value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void increment() {
        ++this.value;
    }

    public int compareTo(Object obj) {
        NamedEntry other = (NamedEntry)obj;
        return this.value < other.value ? -1 : (this.value == other.value ? 0 : 1);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(128);
        sb.append(labels[1]);
        sb.append(this.name);
        sb.append('\'');
        sb.append(labels[0]);
        sb.append(this.value);
        sb.append('}');
        return sb.toString();
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        int length = chars.length;
        if (length == 1) {
            int index = 0;
            char[] source = chars;
            char[] target = source;
            char c = source[index];
            int key = 'z';
            target[index] = (char)(c ^ key);
        }
        return chars;
    }

    // XOR-decodes the string with a repeating five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = '5';
                    break;
                }
                case 1: {
                    key = 'M';
                    break;
                }
                case 2: {
                    key = '\u000f';
                    break;
                }
                case 3: {
                    key = '\u000e';
                    break;
                }
                default: {
                    key = 'z';
                    break;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }
}
