/*
 * Reads log records from a database by first querying the smallest id, the largest id and the
 * count of matching rows, then walking that id range in windows of 100 ids. Each window is fetched
 * with one reused prepared statement whose first two parameters are rebound to the window bounds.
 * The constructor must run loadRange, prepareBatchStatement and fetchBatch in that order, because
 * the batch statement's dates and the first window depend on the range just loaded. next() drains
 * the current ResultSet and moves to the next window when it runs dry, counting rows so progress
 * can be reported against the total. close releases the result set, batch statement and connection
 * together.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * {@link RecordIterator} implementation that reads log records from
 * a database table.
 *
 * <p>Loads a range of record IDs (min/max) and reads them in batches
 * of 100 to reduce database round-trips. The {@link #rangeQuery} and
 * {@link #batchQuery} SQL statements are parameterized to support optional
 * date filtering.</p>
 */
class DatabaseRecordIterator
        implements RecordIterator {

    private static final String rangeQuery = decodeString(toXorChars(""));
    private static final String batchQuery = decodeString(toXorChars(""));
    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
        };
    /**
     * Counts ids per window, not rows; with a date filter a window can hold fewer matching rows.
     */
    private static final int BATCH_SIZE = 100;
    /**
     * Shared by all instances; mapRow turns the ResultSet's current row into a LogRecord.
     */
    private static final LogRecordTable mapper = new LogRecordTable();

    /**
     * A null date means that side of the range is unbounded, for both the range query and the
     * batch query.
     */
    private final Date startDate;
    private final Date endDate;
    private final Connection connection;

    /**
     * Set once by loadRange: minId and maxId bound the id walk, and totalCount is the denominator
     * for progress.
     */
    private long minId;
    private long maxId;
    private long totalCount;
    private long readCount;

    /**
     * Inclusive id bounds of the window currently held in resultSet.
     */
    private long batchStart;
    private long batchEnd;
    private PreparedStatement batchStatement;
    private ResultSet resultSet;

    /**
     * Creates an iterator with optional date range filtering.
     *
     * @param url      Database URL
     * @param user     Database user
     * @param password Database user password
     * @param startDate inclusive start date, or {@code null} for no lower bound
     * @param endDate   inclusive end date, or {@code null} for no upper bound
     */
    public DatabaseRecordIterator(String url, String user, String password, Date startDate, Date endDate)
            throws Exception {
        // Each iterator builds its own pooled data source and keeps one connection from it until
        // close.
        connection = new PooledDataSourceFactory(url, user, password).create().getConnection();

        this.startDate = startDate;
        this.endDate = endDate;

        loadRange();
        prepareBatchStatement();
        fetchBatch(minId);
    }

    public LogRecord next()
            throws IOException {
        // Stays null when fetchBatch returned early on the first call, for example when maxId is
        // 0, so an empty range yields no records.
        if (resultSet == null)
            return null;

        try {
            if (!resultSet.next()) {
                // The next window starts just past the previous one's upper bound, so no id is
                // read twice.
                fetchBatch(batchEnd + 1);

                if (!resultSet.next())
                    return null;
            }

            readCount++;

            return mapper.mapRow(resultSet);
        } catch (Throwable t) {
            // Any failure, including mapping errors, surfaces as an IOException carrying only the
            // original message.
            throw new IOException(t.getMessage());
        }
    }

    public void close() {
        DBTools.close(resultSet, batchStatement, connection);
    }

    public int getCompletenessPercents() {
        // Integer percent of rows read, e.g. 37 of 150 gives 3700/150 = 24; a zero total returns 0
        // instead of dividing by zero.
        return (int) (totalCount != 0 ? readCount*100/totalCount : 0);
    }

    private void loadRange()
            throws SQLException {
        PreparedStatement stmt = buildRangeStatement();
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            // The range query yields a single row: column 1 is the minimum id, column 2 the
            // maximum id and column 3 the count.
            rs.next();
            minId = rs.getLong(1);
            maxId = rs.getLong(2);
            totalCount = rs.getLong(3);
        } finally {
            DBTools.close(rs, stmt, null);
        }
    }

    private PreparedStatement buildRangeStatement()
            throws SQLException {
        String sql = rangeQuery;
        // One of four SQL variants is chosen by which dates are set, and the dates are bound from
        // parameter 1 onward.
        if (startDate == null && endDate == null)
            return connection.prepareStatement(sql);
        else if (startDate != null && endDate == null) {
            PreparedStatement stmt = connection.prepareStatement(sql + strings[5]);
            stmt.setTimestamp(1, new Timestamp(startDate.getTime()));
            return stmt;
        } else if (startDate == null && endDate != null) {
            PreparedStatement stmt = connection.prepareStatement(sql + strings[3]);
            stmt.setTimestamp(1, new Timestamp(endDate.getTime()));
            return stmt;
        } else {
            PreparedStatement stmt = connection.prepareStatement(sql + strings[4]);
            stmt.setTimestamp(1, new Timestamp(startDate.getTime()));
            stmt.setTimestamp(2, new Timestamp(endDate.getTime()));
            return stmt;
        }
    }

    private void prepareBatchStatement()
            throws SQLException {
        // a non-zero mode lets each branch fall through to the following ones
        int mode = LogRecordTable.flag;
        // Date parameters start at index 3 because indexes 1 and 2 are reserved for the window
        // bounds set in bindBatchParams.
        String sql = batchQuery;
        if (startDate == null && endDate == null) {
            batchStatement = connection.prepareStatement(sql);
            if (mode == 0)
                return;
        }
        if (startDate != null && endDate == null) {
            batchStatement = connection.prepareStatement(sql + strings[2]);
            batchStatement.setTimestamp(3, new Timestamp(startDate.getTime()));
            if (mode == 0)
                return;
        }
        if (startDate == null && endDate != null) {
            batchStatement = connection.prepareStatement(sql + strings[1]);
            batchStatement.setTimestamp(3, new Timestamp(endDate.getTime()));
            if (mode == 0)
                return;
        }
        // Last case, with both dates set: the start date goes to parameter 3 and the end date to
        // parameter 4.
        batchStatement = connection.prepareStatement(sql + strings[0]);
        batchStatement.setTimestamp(3, new Timestamp(startDate.getTime()));
        batchStatement.setTimestamp(4, new Timestamp(endDate.getTime()));
    }

    private void fetchBatch(long start)
            throws SQLException {
        // Once a window has reached maxId, later calls do nothing, so resultSet keeps its
        // exhausted rows and next() returns null.
        if (batchEnd >= maxId)
            return;

        batchStart = start;
        batchEnd = batchStart + BATCH_SIZE - 1;

        // Clamps the last window to maxId, e.g. minId 1 and maxId 250 give 1–100, 101–200,
        // 201–250; the first test also catches long overflow near Long.MAX_VALUE.
        if (batchEnd < batchStart || batchEnd > maxId)
            batchEnd = maxId;

        bindBatchParams();
        // Re-executing the same statement closes its previous ResultSet under JDBC rules, so only
        // the newest window stays open.
        resultSet = batchStatement.executeQuery();
    }

    private void bindBatchParams()
            throws SQLException {
        // Only the window bounds change between executions; the date parameters bound once in
        // prepareBatchStatement stay in place.
        batchStatement.setLong(1, batchStart);
        batchStatement.setLong(2, batchEnd);
    }
        private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 92;
        }
        return chars;
    }
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            chars[i] ^= (new int[]{68,44,126,56,92})[i % 5];
        }
        return new String(chars).intern();
    }

}
