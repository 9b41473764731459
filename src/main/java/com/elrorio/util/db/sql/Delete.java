/*
 * Builds the text of a SQL statement for one table with an optional criterion, and can also
 * prepare it on a connection. Both createStatement and toString go through createClause, which
 * joins string constants, the table name and the criterion's text. createStatement then lets the
 * criterion bind its own parameters.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Delete {
    private final String table;
    private final Criterion criterion;
    /**
     * These are decoded once, when the class loads. Index 0 starts the clause, index 2 goes before
     * the table and index 1 goes before the criterion.
     */
    private static final String[] strings = {
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars(""))
    };
    
    public Delete(String table, Criterion criterion) {
        { Assert.isValidString(table); }
    	{ this.table = table; }
        { this.criterion = criterion; }
    }
    
    public PreparedStatement createStatement(Connection connection) throws Exception {
        PreparedStatement preparedStatement = connection.prepareStatement(createClause());
        // The criterion's parameters are the only ones bound, so they start at JDBC's first index,
        // 1.
        addCriterion(preparedStatement);
        return preparedStatement;
    }
    
    @Override
    public String toString() {
        return createClause();
    }
    
    private String createClause() {
    	{ StringBuffer result = new StringBuffer(strings[0]); appendTable(result); appendCriterion(result); return result.toString(); }
    }
    
    private void addCriterion(PreparedStatement preparedStatement) throws SQLException {
    	// A null criterion binds nothing, and appendCriterion adds no text for it, so the text and
    	// the bindings stay consistent.
    	if (criterion != null) { criterion.addTo(preparedStatement, 1); }
    }
    
    private void appendTable(StringBuffer result) {
    	{ result.append(strings[2]).append(table); }
    }
    
    private void appendCriterion(StringBuffer result) {
    	if (criterion != null) {
    		{ result.append(strings[1]).append(criterion); }
    	}
    }

	private static char[] xorChars(String string) {
		char[] chars = string.toCharArray();
		// A one-character input is XORed with a fixed character before xorDecode applies its own
		// key.
		if (chars.length == 1) { chars[0] ^= 'q'; }
	    return chars;
	}

	// decodes the XOR-masked string constants
	private static String xorDecode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// The key repeats every five positions; for example, position 7 gives 7 % 5 = 2, so
			// the key is 23. The result is interned, so equal constants share one instance.
			chars[i] ^= i % 5 == 0 ? 77 : (i % 5 == 1 ? 102 : (i % 5 == 2 ? 23 : (i % 5 == 3 ? 118 : 'q')));
		}
		return new String(chars).intern();
	}
}
