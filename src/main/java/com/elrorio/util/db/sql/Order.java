package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

public class Order {
    private final Field[] fields;
    private final boolean ascending;
    private static final String[] strings = {
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars(""))
    };
    
    public Order(Field[] fields, boolean ascending) {
    	{ Assert.greater(fields.length, 0L, strings[3]); }
    	{ this.fields = fields; }
        { this.ascending = ascending; }
    }
    
    @Override
    public String toString() {
        int counter = Field.counter;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) { buffer.append(strings[2]); }
            { buffer.append(fields[i].getName()); }
            if (counter != 0) { break; }
        }
        { buffer.append(ascending ? strings[1] : strings[0]); }
        return buffer.toString();
    }

    private static char[] xorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) { chars[0] ^= '\u000f'; }
	    return chars;
	}

	// decodes the XOR-masked string constants
	private static String xorDecode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= i % 5 == 0 ? 112 : (i % 5 == 1 ? 73 : (i % 5 == 2 ? 83 : (i % 5 == 3 ? 83 : '\u000f')));
		}
		return new String(chars).intern();
	}
}
