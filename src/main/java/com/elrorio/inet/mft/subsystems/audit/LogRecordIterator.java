/*
 * Walks all rows between two dates page by page over one connection that it owns. The constructor
 * counts the matching rows once and loads the first page. Each later page asks LogRecordQuery for
 * ids greater than the last id of the current page. next returns null once a freshly loaded page
 * is empty, and close releases the connection.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;

import java.io.IOException;
import java.sql.Connection;
import java.util.Date;

class LogRecordIterator extends SourceHolder implements RecordIterator {

    private final Date from;
    private final Date to;
    private final Connection connection;
    private final long total;

    private LogRecord[] batch;
    private int batchPosition;
    private long returned;

    public LogRecordIterator(LogRecordTable recordTable, Date from, Date to, Connection connection) throws Exception {
        super(recordTable);

        this.from = from;
        this.to = to;

        Assert.notNull(connection);

        this.connection = connection;
        this.total = countTotal();

        loadBatch();
    }

    public LogRecord next() throws IOException {
        try {
            if (!hasMore()) {
                loadBatch();
            }

            if (!hasMore()) {
                return null;
            }

            returned++;

            return batch[batchPosition++];
        } catch (Throwable e) {
            // Only the message of the cause is carried into the IOException.
            throw new IOException(e.getMessage());
        }
    }

    public void close() {
        DBTools.close(connection);
    }

    public  int getCompletenessPercents() {
        // Progress against the count taken at construction: 37 returned of 250 gives 3700 / 250 =
        // 14, and no matching rows gives 0 instead of dividing by zero.
        return (int) (total != 0 ? returned * 100 / total : 0);
    }

    private long countTotal() throws Exception {
        return new LogCountQuery(source).setStartDate(from).setEndDate(to).fetchCount(connection).getCount();
    }

    private boolean loadBatch() throws Exception {
        // On the first load there is no batch yet, so the id is null and no lower id bound is
        // applied.
        Long id = batch != null ? new Long(batch[batch.length - 1].getId()) : null;

        this.batch = new LogRecordQuery(source).setFromDate(from).setToDate(to).setMinId(id).fetch(connection).getRecords();
        this.batchPosition = 0;

        return hasMore();
    }

    private boolean hasMore() {
        return batch != null && batch.length > 0 && batchPosition < batch.length;
    }

}
