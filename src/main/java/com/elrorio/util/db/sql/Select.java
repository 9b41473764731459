/*
 * Builds SQL query text over one table from a field list, an optional criterion and an optional
 * ordering, and can prepare it on a connection. createClause appends the parts in a fixed order: a
 * leading constant, the field names, the table, the criterion text and then the Order's text. Each
 * optional part comes after its own constant. Only the criterion's parameters are bound, starting
 * at index 1.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Select {
    private final String table;
    private final Field[] fields;
    private final Criterion criterion;
    private final Order order;
    private static final String[] strings = {
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
    };
    
    /**
     * The field array may be empty but not null. The criterion and the order may each be null, and
     * then their parts are left out.
     */
    public Select(String table, Field[] fields, Criterion criterion, Order order) {
    	{ Assert.isValidString(table); }
    	{ this.table = table; }
        
    	{ Assert.notNull(fields); }
    	{ this.fields = fields; }
        
        { this.criterion = criterion; }
        { this.order = order; }
    }
    
    public PreparedStatement createStatement(Connection connection) throws Exception {
        PreparedStatement preparedStatement = connection.prepareStatement(createClause());
        addCriterion(preparedStatement);
        return preparedStatement;
    }
    
    @Override
    public String toString() {
        return createClause();
    }
    
    private String createClause() {
    	{ StringBuffer result = new StringBuffer(strings[3]); appendFields(result); appendTable(result); appendCriterion(result); appendOrderBy(result); return result.toString(); }
    }
    
    private void addCriterion(PreparedStatement preparedStatement) throws SQLException {
    	// Field names are written into the text rather than bound, so the criterion owns every
    	// parameter from 1.
    	if (criterion != null) { criterion.addTo(preparedStatement, 1); }
    }
    
    private void appendFields(StringBuffer result) {
    	int counter = Field.counter;
    	// With an empty field array, nothing goes between the leading constant and the table part.
    	if (fields.length == 0) { result.append(""); }
	    else {
	    	for (int i = 0; i < fields.length; i++) {
	    		// strings[4] separates the names, so two fields give name, separator, name.
	    		if (i > 0) { result.append(strings[4]); }
	            { result.append(fields[i].getName()); }
	            // The shared counter was read at entry. When it is nonzero, only the first field
	            // name is written.
	            if (counter != 0) { break; }
	        }
		}
    }
    
    private void appendTable(StringBuffer result) {
    	{ result.append(strings[2]).append(table); }
    }
    
    private void appendCriterion(StringBuffer result) {
    	if (criterion != null) {
    		{ result.append(strings[1]).append(criterion); }
    	}
    }
    
    private void appendOrderBy(StringBuffer result) {
    	// The Order's text comes from its own toString, which lists its fields and a direction
    	// constant.
    	if (order != null) {
    		{ result.append(strings[0]).append(order); }
    	}
    }

	private static char[] xorChars(String string) {
		char[] chars = string.toCharArray();
		// A one-character input is first XORed with a fixed character.
		if (chars.length == 1) { chars[0] ^= ','; }
	    return chars;
	}

	// decodes the XOR-masked string constants
	private static String xorDecode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// The key repeats every five positions; for example, position 8 gives 8 % 5 = 3, so
			// the key is 100.
			chars[i] ^= i % 5 == 0 ? 123 : (i % 5 == 1 ? 110 : (i % 5 == 2 ? 45 : (i % 5 == 3 ? 100 : ',')));
		}
		return new String(chars).intern();
	}
}
