/*
 * Writes one LogRecord as a table row. setRecord stores the record after cutting four of its text
 * fields in place to at most MAX_FIELD_LENGTH characters. insert then builds an INSERT from
 * columns and values and executes it on the caller's connection. setRecord must come before
 * insert. The statement is closed whether or not the update succeeds, while the connection stays
 * open for the caller to close.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Insert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.LinkedList;
import java.util.List;

class LogRecordInsert extends SourceHolder {

    private final static int MAX_FIELD_LENGTH = 1024;

    private LogRecord record;

    public LogRecordInsert(LogRecordTable recordTable) {
        super(recordTable);
    }

    public LogRecord getRecord() {
        return record;
    }

    public LogRecordInsert setRecord(LogRecord record) {
        Assert.notNull(record);
        this.record = record;

        // Truncation sets the shortened values on the record object passed in, so whoever holds
        // that object sees the cut fields afterwards.
        truncateFields(this.record);

        return this;
    }

    public LogRecordInsert insert(Connection connection) throws Exception {
        PreparedStatement statement = new Insert(source.getName(), columns(), values()).createStatement(connection);

        try {
            statement.executeUpdate();

            return this;
        } finally {
            DBTools.close(statement);
        }
    }

    private Field[] columns() {
        // Column order must match values() position by position, with twelve entries in each.
        return new Field[]{LogRecordTable.date, LogRecordTable.serverIp, LogRecordTable.serverPort, LogRecordTable.clientIp,
                    LogRecordTable.clientPort, LogRecordTable.username, LogRecordTable.clientRequest, LogRecordTable.clientMessage,
                    LogRecordTable.serverStatus, LogRecordTable.serverMessage, LogRecordTable.inboundBytes,
                    LogRecordTable.outboundBytes};
    }

    private Object[] values() {
        List<Object> values = new LinkedList<Object>();

        values.add(source.toTimestamp(record));
        values.add(source.toServerIp(record));
        values.add(source.toServerPort(record));
        values.add(source.toClientIp(record));
        values.add(source.toClientPort(record));
        values.add(source.toUsername(record));
        values.add(source.toClientRequest(record));
        values.add(source.toClientMessage(record));
        values.add(source.toServerStatus(record));
        values.add(source.toServerMessage(record));
        values.add(source.toInboundBytes(record));
        values.add(source.toOutboundBytes(record));

        return values.toArray();
    }

    private void truncateFields(LogRecord record) {
        record.setClientRequest(truncate(record.getClientRequest()));
        record.setClientMessage(truncate(record.getClientMessage()));
        record.setServerStatus(truncate(record.getServerStatus()));
        record.setServerMessage(truncate(record.getServerMessage()));
    }

    private String truncate(String field) {
        // A field of 1500 characters becomes its first 1024; null fields and shorter fields are
        // returned unchanged.
        return field != null && field.length() >= MAX_FIELD_LENGTH ? field.substring(0, MAX_FIELD_LENGTH) : field;
    }
}
