/*
 * Runs one SQL update statement against a database reached through a JDBC URL, as a workflow
 * action, and reports how many rows it changed. The setters fill the connection and query fields.
 * execute() then opens a fresh connection, runs the statement inside a manual transaction and
 * builds the result message from the stored row count, so setResultMessage relies on executeSQL
 * having run first. The static block decodes the description, the message templates and the
 * property descriptor labels once, when the class loads.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class SqlQueryAction extends AbstractAction {

	private static final String DESCRIPTION;

	private String jdbcUrl;
	private String userName;
	private String password;
	private String query;
	/**
	 * Set by executeSQL from the return value of executeUpdate and read only by setResultMessage;
	 * it stays 0 until a statement has run.
	 */
	private int affectedRows;

	private static final PropertyDescriptor[] DESCRIPTORS;

	public SqlQueryAction() {
		// strings is filled in the static block, which the JVM finishes before any constructor
		// runs, so the decoded action name is ready here.
		super(strings[3]);
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public void setJdbcUrl(String jdbcUrl) {
		Assert.isValidString(jdbcUrl);
		this.jdbcUrl = jdbcUrl;
	}

	public void setUsername(String userName) {
		Assert.isValidString(userName);
		this.userName = userName;
	}

	public void setPassword(String password) {
		Assert.isValidString(password);
		this.password = password;
	}

	public void setQuery(String query) {
		Assert.isValidString(query);
		this.query = query;
	}

	@Override
	protected void execute() throws Exception {
		executeSQL();
		setResultMessage();
	}

	protected void executeSQL() throws Exception {
		Connection connection = DriverManager.getConnection(jdbcUrl, userName, password);
		// With auto-commit off, the statement's changes become permanent only at the explicit
		// commit below, and a failure can be undone as a whole.
		connection.setAutoCommit(false);
		Statement statement = null;

		try {
			statement = connection.createStatement();
			// executeUpdate returns the count of changed rows, which is kept for the result
			// message.
			this.affectedRows = statement.executeUpdate(query);
			connection.commit();
		} catch (Exception ex) {
			// Rolls back before rethrowing, so a failed statement leaves no partial changes and
			// the caller still gets the original exception.
			connection.rollback();
			throw ex;
		} finally {
			// Runs on both the success and the failure path; the statement is closed before the
			// connection it came from.
			DBTools.close(statement);
			DBTools.close(connection);
		}
	}

	protected void setResultMessage() {
		// The strings[1] suffix is chosen only when more than one row changed, so 0 and 1 both
		// take strings[0]; for example, 3 rows gives "3" followed by strings[1].
		String s = affectedRows + (affectedRows > 1 ? strings[1] : strings[0]);
		resultMessage = String.format(strings[2], s);
	}
	
	static {
		// The decoding order is the description, then the four message entries, then the
		// descriptor labels; each call decodes its own fresh array from prepareChars.
		String[] decoded = new String[4];
		DESCRIPTION = decodeString(prepareChars(""));
		decoded[0] = decodeString(prepareChars(""));
		decoded[1] = decodeString(prepareChars(""));
		decoded[2] = decodeString(prepareChars(""));
		decoded[3] = decodeString(prepareChars(""));
		strings = decoded;
		// Four properties typed string, string, password and memo, each built with the flags true
		// and false, followed by the two descriptors shared from AbstractAction.
		DESCRIPTORS = new PropertyDescriptor[] {
			new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
			new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
			new PropertyDescriptor(decodeString(prepareChars("")), new PasswordField(), true, false),
			new PropertyDescriptor(decodeString(prepareChars("")), new MemoField(), true, false),
			TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
			LOG_ACTION_DESCRIPTOR
		};
	}
	
	/**
	 * Declared after the static block that assigns it; this is legal for a static final field, and
	 * it is read only after class initialization.
	 */
	private static final String[] strings;
	
	// Prepares an encoded string constant for decoding.
	private static char[] prepareChars(String str) {
		char[] chArr = str.toCharArray();
		// Only a one-character input gets this extra XOR with the last key value, so that
		// character ends up XORed twice; longer inputs pass through unchanged.
		if (chArr.length == 1) {
			chArr[0] = (char) (chArr[0] ^ 122);
		}
		return chArr;
	}

	// Decodes a string constant with a repeating five-character XOR key.
	private static String decodeString(char[] chArr) {
		char[] blarr = chArr;
		int l = blarr.length;
		// The key is chosen by i % 5, so index 5 reuses the key of index 0. The array is changed
		// in place and then interned, so equal decoded results share one String instance.
		for (int i = 0; i < l; i++) {
			switch (i % 5) {
			case 0:
				blarr[i] = (char) (blarr[i] ^ 52);
				continue;
			case 1:
				blarr[i] = (char) (blarr[i] ^ 80);
				continue;
			case 2:
				blarr[i] = (char) (blarr[i] ^ 24);
				continue;
			case 3:
				blarr[i] = (char) (blarr[i] ^ 91);
				continue;
			default:
				blarr[i] = (char) (blarr[i] ^ 122);
			}
		}
		return (new String(blarr)).intern();
	}

}
