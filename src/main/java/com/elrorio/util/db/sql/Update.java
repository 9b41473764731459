/*
 * Builds a SQL statement that assigns values to fields of one table under an optional criterion,
 * as text or as a PreparedStatement. The values are bound at positions 1 to n, and addValues
 * returns the next free index so the criterion's parameters follow them. In the text, each field
 * name is followed by a constant, in the same order as the bindings and before the criterion. Each
 * loop stops after one field when Field.counter is nonzero, and the constructor toggles
 * AbstractEvent.flag under that same condition.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Update {
    private final String table;
    private final Field[] fields;
    private final Object[] values;
    private final Criterion criterion;
    private static final String[] strings = {
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars(""))
    };
    
    public Update(String table, Field[] fields, Object[] values, Criterion criterion) {
    	int counter = Field.counter;
        { Assert.isValidString(table); }
    	{ this.table = table; }
        
    	{ Assert.greater(fields.length, 0L, strings[5]); }
    	{ this.fields = fields; }
        
    	{ Assert.greater(values.length, 0L, strings[5]); }
    	{ this.values = values; }
        
    	{ Assert.areEqual(this.fields.length, this.values.length, strings[5]); }
    	{ this.criterion = criterion; } 
    	// This toggles the flag that Insert's constructor reads, whenever the counter snapshot
    	// taken at entry is nonzero.
    	if (counter != 0) {
    		AbstractEvent.flag = !AbstractEvent.flag;
    	}
    }
    
    public PreparedStatement createStatement(Connection connection) throws Exception {
        PreparedStatement preparedStatement = connection.prepareStatement(createClause());
        // The order matters here: the values are bound first, and their count decides where the
        // criterion's parameters begin.
        addCriterion(preparedStatement, addValues(preparedStatement));
        return preparedStatement;
    }
    
    @Override
    public String toString() {
        return createClause();
    }
    
    private String createClause() {
    	{ StringBuffer result = new StringBuffer(strings[0]); appendTable(result); appendValues(result); appendCriterion(result); return result.toString(); }
    }
    
    // returns the next free parameter index
    private int addValues(PreparedStatement preparedStatement) throws SQLException {
    	int counter = Field.counter;
    	int i = 0;
    	while (i < values.length) {
            { preparedStatement.setObject(i + 1, values[i], fields[i].getType()); }
            i++;
            if (counter != 0) { break; }
        }
    	// i counts the values bound, so i + 1 is the next free index. For example, three values
    	// bind 1 to 3 and return 4, while a nonzero counter binds only 1 and returns 2.
    	return i + 1;
    }
    
    private void addCriterion(PreparedStatement preparedStatement, int index) throws SQLException {
    	if (criterion != null) {
    		{ criterion.addTo(preparedStatement, index); }
    	}
    }
    
    /**
     * No constant comes before the table here, so strings[0] sits directly in front of it.
     */
    private void appendTable(StringBuffer result) {
    	{ result.append(table); }
    }
    
    private void appendValues(StringBuffer result) {
    	int counter = Field.counter;
    	{ result.append(strings[4]); }
    	// This loop runs over fields.length while addValues uses values.length. The constructor's
    	// equality check keeps the text and the bindings aligned.
    	for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
            	{ result.append(strings[3]); }
            }
            { result.append(fields[i].getName()).append(strings[2]); }
            // When the counter is nonzero, only the first field is written, which matches the
            // single value addValues binds.
            if (counter != 0) { break; }
        }
    }
    
    private void appendCriterion(StringBuffer result) {
    	if (criterion != null) {
    		{ result.append(strings[1]).append(criterion); }
    	}
    }

	private static char[] xorChars(String string) {
		char[] chars = string.toCharArray();
		// A one-character input is first XORed with a fixed character.
		if (chars.length == 1) { chars[0] ^= 'J'; }
	    return chars;
	}

	// decodes the XOR-masked string constants
	private static String xorDecode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// The key repeats every five positions; for example, position 5 gives 5 % 5 = 0, so
			// the key is 77.
			chars[i] ^= i % 5 == 0 ? 77 : (i % 5 == 1 ? 97 : (i % 5 == 2 ? 7 : (i % 5 == 3 ? 47 : 'J')));
		}
		return new String(chars).intern();
	}
}
