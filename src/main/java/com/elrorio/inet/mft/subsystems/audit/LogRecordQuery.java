/*
 * Fetches at most limit LogRecords, 100 unless changed, from the source table, filtered by an
 * optional date range and an optional lower id bound. The setters return this for chaining, except
 * setLimit. fetch builds a Select from the criteria, caps the rows with setMaxRows, maps each row
 * through the source, and stores the array that getRecords returns.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Criterion;
import com.elrorio.util.db.sql.Select;
import com.elrorio.util.db.sql.criterions.AndCriterion;
import com.elrorio.util.db.sql.criterions.BetweenCriterion;
import com.elrorio.util.db.sql.criterions.GreaterCriterion;
import com.elrorio.util.db.sql.criterions.GreaterOrEqualCriterion;
import com.elrorio.util.db.sql.criterions.LessOrEqualCriterion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

class LogRecordQuery extends SourceHolder {

    private final static int DEFAULT_LIMIT = 100;
    private final static String limitMessage = xorDecode(xorSeedChars(""));

    private Date fromDate; // inclusive
    private Date toDate; // inclusive
    private Long minId; // exclusive
    /**
     * Passed to setMaxRows, so the driver returns no more than this many rows per fetch.
     */
    private int limit;

    private LogRecord[] records;

    public LogRecordQuery(LogRecordTable recordTable) {
        super(recordTable);

        setLimit(DEFAULT_LIMIT);
    }

    public Date getFromDate() {
        return fromDate;
    }

    public LogRecordQuery setFromDate(Date date) {
        this.fromDate = date;

        return this;
    }

    public Date getToDate() {
        return toDate;
    }

    public LogRecordQuery setToDate(Date date) {
        this.toDate = date;

        return this;
    }

    public Long getMinId() {
        return minId;
    }

    public LogRecordQuery setMinId(Long id) {
        this.minId = id;

        return this;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        // A limit of zero or less is refused by the assertion before it can reach setMaxRows.
        Assert.greater(limit, 0l, limitMessage);

        this.limit = limit;
    }

    public LogRecord[] getRecords() {
        return records;
    }

    @SuppressWarnings("unchecked")
    public LogRecordQuery fetch(Connection connection) throws Exception {
        int normalBreaks = LogRecordTable.flag;

        // Cleared first so that, if the statement fails, getRecords returns null rather than the
        // result of an earlier fetch.
        records = null;

        PreparedStatement statement = new Select(source.getName(), source.getFields(), buildCriterion(), null).createStatement(connection);

        try {
            statement.setMaxRows(limit);

            List<LogRecord> recordList = new LinkedList<LogRecord>();
            ResultSet recordSet = statement.executeQuery();

            while (recordSet.next()) {
                recordList.add(source.mapRow(recordSet));

                if (normalBreaks != 0) {
                    break;
                }
            }

            this.records = recordList.toArray(new LogRecord[recordList.size()]);

            return this;
        } finally {
            DBTools.close(statement);
        }
    }

    /**
     * Both filters present gives date AND id, one present gives that one alone, and none gives
     * null.
     */
    private Criterion buildCriterion() {
        Criterion dateCriterion = dateCriterion();
        Criterion idCriterion = idCriterion();

        if (dateCriterion != null && idCriterion != null) {
            return new AndCriterion(dateCriterion, idCriterion);
        }

        if (dateCriterion != null) {
            return dateCriterion;
        }

        if (idCriterion != null) {
            return idCriterion;
        }

        return null;
    }

    private Criterion dateCriterion() {
        // With both dates, BETWEEN keeps rows from fromDate through toDate inclusive; with one
        // date only that bound applies. The Date milliseconds become java.sql.Timestamp values for
        // the comparison.
        if (fromDate != null && toDate != null) {
            return new BetweenCriterion(LogRecordTable.date, new Timestamp(fromDate.getTime()), new Timestamp(toDate.getTime()));
        }

        if (fromDate != null) {
            return new GreaterOrEqualCriterion(LogRecordTable.date, new Timestamp(fromDate.getTime()));
        }

        if (toDate != null) {
            return new LessOrEqualCriterion(LogRecordTable.date, new Timestamp(toDate.getTime()));
        }

        return null;
    }

    private Criterion idCriterion() {
        // Strictly greater, so the row whose id was passed, the last one of an earlier page, is
        // not returned again.
        return minId != null ? new GreaterCriterion(LogRecordTable.ID, minId) : null;
    }

    private static char[] xorSeedChars(String input) {
        char[] characters = input.toCharArray();

        if (characters.length == 1) {
            characters[0] ^= 0x4e;
        }

        return characters;
    }

    /**
     * XORs each character in place with a mask that repeats every five positions, then interns the
     * resulting string.
     */
    private static String xorDecode(char[] xorSeed) {
        for (int i = 0, n = xorSeed.length; i < n; i++) {
            xorSeed[i] ^= xorMaskAt(i);
        }

        return new String(xorSeed).intern();
    }

    private static int xorMaskAt(int i) {
        switch (i % 5) {
            case 0:
                return 4;
            case 1:
                return 52;
            case 2:
                return 47;
            case 3:
                return 119;
            default:
                return 78;
        }
    }
}
