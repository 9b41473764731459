/*
 * Maps LogRecord objects to and from a table of thirteen named, SQL-typed columns. The Field
 * constants give each column's name and JDBC type, and getFields lists them in a fixed order.
 * mapRow builds a new LogRecord from one ResultSet row through per-column read methods, while the
 * to methods turn a record's values into Timestamp, boxed numbers or strings for binding. exists,
 * create and delete always throw SQLException, so this class cannot inspect, create or drop the
 * table itself.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Table;
import com.elrorio.util.event.AbstractEvent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class LogRecordTable implements Table {

    /**
     * Each constant pairs a column name with a java.sql.Types code; the read methods look columns
     * up by these names, so the column order in a query does not matter.
     */
    public static final Field ID = new Field(fromKeyedChars(toKeyedChars("")), Types.INTEGER);
    public static final Field date = new Field(fromKeyedChars(toKeyedChars("")), Types.TIMESTAMP);
    public static final Field serverIp = new Field(fromKeyedChars(toKeyedChars("")), Types.VARCHAR);
    public static final Field serverPort = new Field(fromKeyedChars(toKeyedChars("")), Types.INTEGER);
    public static final Field clientIp = new Field(fromKeyedChars(toKeyedChars("")), Types.VARCHAR);
    public static final Field clientPort = new Field(fromKeyedChars(toKeyedChars("")), Types.INTEGER);
    public static final Field username = new Field(fromKeyedChars(toKeyedChars("")), Types.VARCHAR);
    public static final Field clientRequest = new Field(fromKeyedChars(toKeyedChars("")), Types.VARCHAR);
    public static final Field clientMessage = new Field(fromKeyedChars(toKeyedChars("")), Types.VARCHAR);
    public static final Field serverStatus = new Field(fromKeyedChars(toKeyedChars("")), Types.VARCHAR);
    public static final Field serverMessage = new Field(fromKeyedChars(toKeyedChars("")), Types.VARCHAR);
    public static final Field inboundBytes = new Field(fromKeyedChars(toKeyedChars("")), Types.INTEGER);
    public static final Field outboundBytes = new Field(fromKeyedChars(toKeyedChars("")), Types.INTEGER);
    
    /**
     * Returned by getName.
     */
    private static final String tableName;
    public static int flag;

    static {
        tableName = fromKeyedChars(toKeyedChars(""));
    }
    /**
     * Message of the SQLException thrown by every schema method.
     */
    private static final String unsupportedMessage;

    static {
        unsupportedMessage = fromKeyedChars(toKeyedChars(""));
    }

    
    public String getName() {
        return tableName;
    }

    
    /**
     * Each call returns a new array, so a caller that changes it cannot affect other callers.
     */
    public Field[] getFields() {
        return new Field[] { ID, date, serverIp, serverPort, clientIp, clientPort, username, clientRequest, clientMessage, serverStatus, serverMessage, inboundBytes, outboundBytes };
    }

    
    public boolean exists(Connection connection) throws SQLException {
        throw new SQLException(unsupportedMessage);
    }

    
    public void create(Connection connection) throws SQLException {
        throw new SQLException(unsupportedMessage);
    }

    
    public void delete(Connection connection) throws SQLException {
        throw new SQLException(unsupportedMessage);
    }

    
    /**
     * Each column is read by name; a missing column or any SQLException stops mapping and
     * propagates, so no partly filled record is returned.
     */
    public LogRecord mapRow(ResultSet resultSet) throws SQLException {
        int check = flag;
        LogRecord record = new LogRecord();
        record.setId(readId(resultSet));
        record.setDate(readDate(resultSet));
        record.setServerIP(readServerIp(resultSet));
        record.setServerPort(readServerPort(resultSet));
        record.setClientIP(readClientIp(resultSet));
        record.setClientPort(readClientPort(resultSet));
        record.setUsername(readUsername(resultSet));
        record.setClientRequest(readClientRequest(resultSet));
        record.setClientMessage(readClientMessage(resultSet));
        record.setServerStatus(readServerStatus(resultSet));
        record.setServerMessage(readServerMessage(resultSet));
        record.setInboundBytes(readInboundBytes(resultSet));
        record.setOutboundBytes(readOutboundBytes(resultSet));
        if (check!=0) {
            AbstractEvent.flipped=!AbstractEvent.flipped;
        }
        return record;
    }

    /**
     * A SQL NULL is read as 0, as JDBC getLong does.
     */
    public long readId(ResultSet resultSet) throws SQLException {
        return resultSet.getLong(ID.getName());
    }

    /**
     * Boxed as a Long for binding.
     */
    public Object toIdValue(LogRecord record) {
        return new Long(record.getId());
    }

    /**
     * A NULL column makes getTimestamp return null, and the getTime call then throws
     * NullPointerException.
     */
    public Date readDate(ResultSet resultSet) throws SQLException {
        return new Date(resultSet.getTimestamp(date.getName()).getTime());
    }

    /**
     * The record's date must be non-null.
     */
    public Object toTimestamp(LogRecord record) {
        return new Timestamp(record.getDate().getTime());
    }

    public String readServerIp(ResultSet resultSet) throws SQLException {
        return resultSet.getString(serverIp.getName());
    }

    public String toServerIp(LogRecord record) {
        return record.getServerIP();
    }

    /**
     * A SQL NULL is read as 0, as JDBC getInt does.
     */
    public int readServerPort(ResultSet resultSet) throws SQLException {
        return resultSet.getInt(serverPort.getName());
    }

    public Integer toServerPort(LogRecord record) {
        return new Integer(record.getServerPort());
    }

    public String readClientIp(ResultSet resultSet) throws SQLException {
        return resultSet.getString(clientIp.getName());
    }

    public String toClientIp(LogRecord record) {
        return record.getClientIP();
    }

    /**
     * A SQL NULL is read as 0.
     */
    public int readClientPort(ResultSet resultSet) throws SQLException {
        return resultSet.getInt(clientPort.getName());
    }

    public Integer toClientPort(LogRecord record) {
        return new Integer(record.getClientPort());
    }

    public String readUsername(ResultSet resultSet) throws SQLException {
        return resultSet.getString(username.getName());
    }

    public String toUsername(LogRecord record) {
        return record.getUsername();
    }

    public String readClientRequest(ResultSet resultSet) throws SQLException {
        return resultSet.getString(clientRequest.getName());
    }

    public String toClientRequest(LogRecord record) {
        return record.getClientRequest();
    }

    public String readClientMessage(ResultSet resultSet) throws SQLException {
        return resultSet.getString(clientMessage.getName());
    }

    public String toClientMessage(LogRecord record) {
        return record.getClientMessage();
    }

    public String readServerStatus(ResultSet resultSet) throws SQLException {
        return resultSet.getString(serverStatus.getName());
    }

    public String toServerStatus(LogRecord record) {
        return record.getServerStatus();
    }

    public String readServerMessage(ResultSet resultSet) throws SQLException {
        return resultSet.getString(serverMessage.getName());
    }

    public String toServerMessage(LogRecord record) {
        return record.getServerMessage();
    }

    /**
     * Read as a long, so a SQL NULL becomes 0.
     */
    public long readInboundBytes(ResultSet resultSet) throws SQLException {
        return resultSet.getLong(inboundBytes.getName());
    }

    public Long toInboundBytes(LogRecord record) {
        return new Long(record.getInboundBytes());
    }

    /**
     * Read as a long, so a SQL NULL becomes 0.
     */
    public long readOutboundBytes(ResultSet resultSet) throws SQLException {
        return resultSet.getLong(outboundBytes.getName());
    }

    public Long toOutboundBytes(LogRecord record) {
        return new Long(record.getOutboundBytes());
    }
    /**
     * A one-character input is XORed with 0x70 before fromKeyedChars runs.
     */
    private static char[] toKeyedChars(String main) {
        char[] data = main.toCharArray();
        if (data.length == 1) {
            int index = 0;
            data[index] = (char) (data[index]^0x70);
        }
        return data;
    }

    /**
     * XORs in place with the keys 0x42, 0x51, 0x58, 0x72, 0x70 chosen by index modulo 5, then
     * interns the result.
     */
    private static String fromKeyedChars(char[] data) {
        int len = data.length;
        for (int i = 0; i<len;++i) {
            switch (i%5) {
                case 0:
                    data[i] ^= 0x42;
                    break;
                case 1:
                    data[i] ^= 0x51;
                    break;
                case 2:
                    data[i] ^= 0x58;
                    break;
                case 3:
                    data[i] ^= 0x72;
                    break;
                default:
                    data[i] ^= 0x70;
            }
        }
        return new String(data).intern();
    }
}
