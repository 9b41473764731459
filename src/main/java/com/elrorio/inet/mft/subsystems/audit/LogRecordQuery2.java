/*
 * Loads the most recent log records from the inherited source table, up to a configurable row
 * limit. A caller may set the limit with setMaxRows, then calls fetchRecords with a connection and
 * reads the array from getRecords. The query selects all of the source's fields, ordered by the
 * date column. Each row is turned into a LogRecord by the source's mapRow.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Order;
import com.elrorio.util.db.sql.Select;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

class LogRecordQuery2 extends SourceHolder {

    /**
     * Zero until setMaxRows is called; the JDBC setMaxRows treats zero as no limit.
     */
    private int maxRows;
    private LogRecord[] records;

    public LogRecordQuery2( LogRecordTable source ) {
        super(source);
    }

    //------------------------------------------
    //  Properties
    //------------------------------------------
    public int getMaxRows() {
        return maxRows;
    }

    public LogRecordQuery2 setMaxRows( int maxRows ) {
        // Rejects zero and negative limits through Assert, using the static errorMessage.
        Assert.greater(maxRows , 0L, errorMessage);
        this.maxRows = maxRows;
        return this;
    }

    public LogRecord[] getRecords() {
        return records;
    }

    //------------------------------------------
    //  Query methods
    //------------------------------------------
    public LogRecordQuery2 fetchRecords( Connection connection ) throws Exception {
        // Cleared first, so getRecords returns null if this fetch throws before it completes.
        records = null;
        PreparedStatement stmt =
                new Select(source.getName(), source.getFields(), null,
                        new Order(new Field[] { LogRecordTable.date }, false)).createStatement(connection);
        try {
            // The limit is applied to the statement, so rows past maxRows are dropped by the
            // driver rather than in this loop.
            stmt.setMaxRows(maxRows);
            List<LogRecord> rows = new LinkedList<>();
            ResultSet rs = stmt.executeQuery();
            while( rs.next()) {
                rows.add(source.mapRow(rs));
            }
            // The array has exactly as many elements as rows read; zero rows give an empty array,
            // not null.
            records = rows.toArray(new LogRecord[rows.size()]);
            return this;
        }
        finally {
            DBTools.close(stmt);
        }
    }

    private static final String errorMessage;
    static {
        // Built once at class load from unmask and toChars, and used only as the message for the
        // setMaxRows check.
        errorMessage = unmask(toChars(""));
    }

    // Decoding of the masked string constant
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if( chars.length == 1 ) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    private static String unmask(char[] chars) {
        // Each character is XORed with a key chosen by its index modulo 5; the result is interned.
        for( int i = 0; i < chars.length; i++ ) {
            int key;
            switch( i % 5 ) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
