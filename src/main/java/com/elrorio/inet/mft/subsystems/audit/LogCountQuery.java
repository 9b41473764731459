/*
 * Counts audit log rows in the table held by the inherited source, optionally limited to a date
 * range. Callers set the start and end dates through chained setters, call fetchCount with a
 * connection, then read the result with getCount. fetchCount builds a single-field Select whose
 * filter comes from buildCriterion, runs it, and keeps the first column of the first row as the
 * count.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Criterion;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Select;
import com.elrorio.util.db.sql.criterions.BetweenCriterion;
import com.elrorio.util.db.sql.criterions.GreaterOrEqualCriterion;
import com.elrorio.util.db.sql.criterions.LessOrEqualCriterion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

class LogCountQuery extends SourceHolder {

    private Date startDate;
    private Date endDate;
    /**
     * Result of the last fetchCount, reset to zero at the start of each call, so it stays zero if
     * the query throws.
     */
    private long count;

    public LogCountQuery(LogRecordTable source) {
        super(source);
    }

    //------------------------------------------
    //  Properties
    //------------------------------------------
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Returns this so calls can be chained, for example
     * setStartDate(a).setEndDate(b).fetchCount(c).
     */
    public LogCountQuery setStartDate( Date startDate ) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public LogCountQuery setEndDate( Date endDate ) {
        this.endDate = endDate;
        return this;
    }

    public long getCount() {
        return count;
    }

    //------------------------------------------
    //  Query methods
    //------------------------------------------
    public LogCountQuery fetchCount( Connection connection ) throws Exception {
        count = 0L;
        // The selected field is the static columnName; buildCriterion may return null when neither
        // date is set.
        PreparedStatement stmt =
                new Select(source.getName(), new Field[] { new Field(columnName, 4)},
                        buildCriterion() , null).createStatement(connection);
        try {
            ResultSet rs = stmt.executeQuery();
            // The return value of next() is not checked, so the query is expected to yield at
            // least one row.
            rs.next();
            count = rs.getLong(1);
            return this;
        }
        finally {
            // Only the statement is closed here, and it is closed on both success and failure.
            DBTools.close(stmt);
        }
    }

    /**
     * Chooses the filter from which dates are set: both gives an inclusive range, start only gives
     * a lower bound, end only gives an upper bound, and neither gives null.
     */
    private Criterion buildCriterion() {
        if( startDate != null && endDate != null ) {
            // Each Date is turned into a Timestamp through its millisecond value, so the bounds
            // keep millisecond precision.
            return new BetweenCriterion(LogRecordTable.date,
                    new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()));
        }
        else if( startDate != null ) {
            return new GreaterOrEqualCriterion(LogRecordTable.date, new Timestamp(startDate.getTime()));
        }
        else if( endDate != null ) {
            return new LessOrEqualCriterion(LogRecordTable.date, new Timestamp(endDate.getTime()));
        }
        return null;
    }

    /**
     * Set once when the class loads, from unmask applied to toChars; it names the single field in
     * the count Select.
     */
    private static final String columnName;
    static {
        columnName = unmask(toChars(""));
    }

    // Decoding of the masked string constant
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is changed, by one fixed XOR; empty and longer inputs pass
        // through as they are.
        if( chars.length == 1 ) {
            chars[0] ^= 0x15;
        }
        return chars;
    }

    private static String unmask(char[] chars) {
        // Each character is XORed with one of five keys chosen by its index modulo 5; for example,
        // index 7 uses the same key as index 2.
        for( int i = 0; i < chars.length; i++ ) {
            int key;
            switch( i % 5 ) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
