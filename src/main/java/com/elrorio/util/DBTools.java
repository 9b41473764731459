package com.elrorio.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

/**
 * This class is a collection of method to make work with DB easier. <br>
 * <br>
 * Example: <br>
 * Step#1. Initialise driver <br>
 *      String driverPath = "org.h2.Driver"; <br>
 *      DBTools.initDriver(driverPath); <br>
 * <br>
 * Step#2. Get connection <br>
 *      String url = "jdbc:h2:mem:tmy;LOG=0;LOCK_MODE=0;MAX_OPERATION_MEMORY=512"; <br>
 *      String login = ""; <br>
 *      String password = ""; <br>
 *      Connection conn = DBTools.getConnection(url, login, password); <br>
 *      Statement stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY); <br>
 * <br>
 * Step#3. Execute query <br>
 *      String sql = "SELECT * FROM test"; <br>
 *      <b>ResultSet</b> result = stmt.<b>executeQuery</b>(sql); <br>
 * <br>
 * Step#4. Close resources <br>
 *      DBTools.close(result); <br>
 *      DBTools.close(stmt); <br>
 *      DBTools.close(conn); <br>
 *
 * @see java.sql.Connection
 * @see java.sql.Statement
 * @see java.sql.ResultSet
 */

public final class DBTools {

    private static final String[] messages;
    /**
     * Initializes DB driver by driver class name.
     * @param drvPath the driver class name.
     */
    public static void initDriver(String drvPath) {
        try {
            Class.forName(drvPath);
        } catch (Throwable thwbl) {
            throw new IllegalArgumentException(thwbl.getMessage());
        }

    }

    /**
     * Returns connection to database set by url.
     * This method wraps invocation of DriverManager.getConnection static method.
     * @param url the url string of database.
     * @param login the user login.
     * @param password the user password.
     * @return connection to database set by url
     */
    public static Connection getConnection(
                                            String url,
                                            String login,
                                            String password)
                                            throws SQLException {

        Connection connection = DriverManager.getConnection(url, login, password);
        return connection;

    }

    /**
     * Closes connection to database. Does nothing if parameter is null.
     * @param conn the connection to database to close.
     */
    public static void close(Connection conn) {
        if (conn == null) {
            return;
        }

        try {
            conn.close();
        } catch (Throwable thwbl) {
            logError(messages[3], thwbl);
        }

    }

    /**
     * Closes statement. Does nothing if parameter is null.
     * @param statement the statement to close.
     */
    public static void close(Statement statement) {
        if (statement == null) {
            return;
        }

        try {
            statement.close();
        } catch (Throwable thwbl) {
            logError(messages[2], thwbl);
        }

    }

    /**
     * Closes resultset. Does nothing if parameter is null.
     * @param resultSet the resultset to close.
     */
    public static void close(ResultSet resultSet) {
        if (resultSet == null) {
            return;
        }

        try {
            resultSet.close();
        } catch (Throwable thwbl) {
            logError(messages[1], thwbl);
        }

    }

    /**
     * Rollbacks modifications for transaction-supported table. Does nothing if parameter is null.
     * @param conn the connection to database to rollback.
     */
    public static void rollback(Connection conn) {
        if (conn == null) {
            return;
        }

        try {
            conn.rollback();
        } catch (Throwable thwbl) {
            logError(messages[4], thwbl);
        }

    }

    /**
     * Closes ResultSet, Statement and Connection in this order.
     * @param resultSet ResultSet to close
     * @param statement Statement to close
     * @param conn Connection to close
     */
    public static void close(ResultSet resultSet, Statement statement, Connection conn) {
        close(resultSet);
        close(statement);
        close(conn);
    }

    private static void logError(String message, Throwable thwbl) {
        java.util.logging.Logger.getLogger(messages[0]).log(
                                                            Level.WARNING,
                                                            message,
                                                            thwbl);
    }

    private DBTools() {
        // does nothing
    }

    static {
        messages =
        new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
        };
    }
    /**
    * Converts an encoded string to characters; a single character gets an extra mask.
    */
    private static char[] toXorChars(String str) {

        char[] chars = str.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 102;

        return chars;

    }

    /**
    * Decodes the characters with a repeating five-value XOR key.
    */
    private static String xorDecode(final char[] chars) {

        for(int i = 0; i < chars.length; i++) {

            chars[i] ^=
            i % 5 == 0 ? 0x1A : (i % 5 == 1 ? 0x34 : (i % 5 == 2 ? 0x29 : (i % 5 == 3 ? 0x29 : 0x66)));

        }

        return new String(chars).intern();

    }

}
