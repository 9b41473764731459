/*
 * Stores accounts and groups as XML blobs in a JDBC database and answers the shared event bus for
 * them. Once started, bindEvents registers the service with the EventContext, so lookups,
 * listings, counts, saves, deletes and successful logins arrive as handler calls. Each handler
 * opens its own connection from the DataSource, runs its statements and closes everything in a
 * finally block. Every handler is synchronized on the service, so at most one of them runs at a
 * time. Account and group saves and deletes turn off auto-commit, commit only after all their
 * statements succeed, and then fire an updated or deleted event; on failure they roll back and log
 * instead.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.EventNoticeHandler;
import com.elrorio.inet.mft.EventTriggerHandler;
import com.elrorio.inet.mft.GroupLookupRequest;
import com.elrorio.inet.mft.GroupLookupRequestHandler;
import com.elrorio.inet.mft.GroupsEventHandler;
import com.elrorio.inet.mft.NamedEvent;
import com.elrorio.inet.mft.ProgressEventHandler;
import com.elrorio.inet.mft.ServiceEventHandler;
import com.elrorio.inet.mft.SessionEventHandler;
import com.elrorio.inet.mft.StringEvent;
import com.elrorio.inet.mft.StringEventHandler;
import com.elrorio.inet.mft.CountEvent;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.GroupEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.FileDescriptorPersistenceDelegate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PairPersistenceDelegate;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.DBTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.xml.EnumPersistenceDelegate;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;
import com.elrorio.util.service.AbstractService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * One instance serves all ten event and request types registered in bindEvents, and each
 * implemented interface contributes one handler method below.
 */
public class AccountGroupDataService
	extends AbstractService<EventContext>
	implements AccountRequestHandler, ServiceEventHandler, SessionEventHandler, EventNoticeHandler,
	           ProgressEventHandler, GroupLookupRequestHandler, GroupsEventHandler, EventTriggerHandler,
	           StringEventHandler, UserLoginEvent.Handler {
	/**
	 * Parameter positions as the callers use them: the account upsert takes the login at 1 and the
	 * XML stream at 2, group insert takes name then stream, and group update takes stream then
	 * name.
	 */
	private static final String upsertAccountQuery = decode(prepare(""));
	private static final String deleteAccountQuery = decode(prepare(""));
	private static final String selectAccountByLoginQuery = decode(prepare(""));
	private static final String selectAllAccountsQuery = decode(prepare(""));
	private static final String selectAccountCountQuery = decode(prepare(""));
	private static final String insertGroupQuery = decode(prepare(""));
	private static final String updateGroupQuery = decode(prepare(""));
	private static final String deleteGroupQuery = decode(prepare(""));
	private static final String selectGroupByNameQuery = decode(prepare(""));
	private static final String selectAllGroupsQuery = decode(prepare(""));
	/**
	 * Log messages, the logger name and column labels, all read by index; index 4 is the XML
	 * column every read uses, while 9 and 11 are name columns read only when logging a row that
	 * failed to parse.
	 */
	private static final String[] strings;

	static {
		String[] values = new String[16];
		values[0] = decode(prepare(""));
		values[1] = decode(prepare(""));
		values[2] = decode(prepare(""));
		values[3] = decode(prepare(""));
		values[4] = decode(prepare(""));
		values[5] = decode(prepare(""));
		values[6] = decode(prepare(""));
		values[7] = decode(prepare(""));
		values[8] = decode(prepare(""));
		values[9] = decode(prepare(""));
		values[10] = decode(prepare(""));
		values[11] = decode(prepare(""));
		values[12] = decode(prepare(""));
		values[13] = decode(prepare(""));
		values[14] = decode(prepare(""));
		values[15] = decode(prepare(""));
		strings = values;
		// Runs once during class initialization, so the delegates are registered before any
		// instance can call serializeAccount or serializeGroup.
		XMLDataWriter.registerDelegate(Account.class, new FileDescriptorPersistenceDelegate());
		XMLDataWriter.registerDelegate(Group.class, new PairPersistenceDelegate());
		XMLDataWriter.registerDelegate(DataLossPrevention.Access.class, new EnumPersistenceDelegate());
	}

	/**
	 * Shared by every handler; getConnection also locks on it.
	 */
	private final DataSource dataSource;
	private final Logger logger;

	public AccountGroupDataService(DataSource dataSource) {
		// Rejected here so that later getConnection calls never see a null source.
		Assert.notNull(dataSource);

		this.dataSource = dataSource;
		// Safe to index strings here, because the static block fills it before any constructor
		// runs.
		logger = Logger.getLogger(strings[14]);

		logCreated();
	}

	/**
	 * Sets the account on the request only if a row exists for the name, and returns true whether
	 * or not one was found. Any failure, including failing to get a connection, is logged and
	 * rethrown as a RequestException carrying strings[2].
	 */
	public synchronized boolean visitAccountRequest(AccountRequest event, EventContext context) throws Request.RequestException {
		Connection connection = null;
		try {
			connection = getConnection();
			Account account = findAccount(event.getName(), connection);
			if (account != null) {
				event.setAccount(account);
			}
		} catch (Throwable e) {
			logError(e);
			throw new Request.RequestException(event, strings[2]);
		} finally {
			// Closes the connection on both paths; findAccount has already closed its own
			// statement and result set.
			DBTools.close(connection);
		}
		return true;
	}

	/**
	 * Stores the first column of the count query's first row on the event. On any error it only
	 * logs, leaving the count unset.
	 */
	public synchronized void handleEvent(CountEvent event) {
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			connection = getConnection();
			pstmt = connection.prepareStatement(selectAccountCountQuery);
			rs = pstmt.executeQuery();
			// If the query returned no row, the getInt call below throws, and the catch logs it.
			rs.next();
			event.setCount(rs.getInt(1));
		} catch (Throwable e) {
			logError(e);
		} finally {
			DBTools.close(rs, pstmt, connection);
		}
	}

	/**
	 * Builds the array from rows of the select-all query. A row whose XML fails to parse is logged
	 * by readAccountInto and skipped, so the array can be shorter than the row count. On a
	 * database error setAccounts is never called.
	 */
	public synchronized void handle(AccountsEvent event) {
		boolean flip = DbStoreServiceManager.stopEarly;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			connection = getConnection();
			pstmt = connection.prepareStatement(selectAllAccountsQuery);
			rs = pstmt.executeQuery();
			List<Account> accounts = CollectionTools.newLinkedList();
			while (rs.next()) {
				readAccountInto(rs, accounts);
				if (flip) {
					break;
				}
			}
			event.setAccounts(accounts.toArray(new Account[accounts.size()]));
		} catch (Throwable e) {
			logError(e);
		} finally {
			DBTools.close(rs, pstmt, connection);
		}
	}

	/**
	 * Reads the stored account before overwriting it, so AccountUpdatedEvent carries both the new
	 * and old versions; the old one is null for a new login. The event is marked handled and the
	 * update fired only after commit succeeds.
	 */
	public synchronized void visitEventNotice(AccountEvent event) {
		Connection connection = null;
		try {
			connection = getConnection();
			// With auto-commit off, the delete and insert in saveAccount form one transaction, so
			// rollbackAndLog restores the old row if the insert fails.
			connection.setAutoCommit(false);
			Account account = event.getAccount();
			Account oldAccount = findAccount(account.getLogin(), connection);
			saveAccount(account, connection);
			connection.commit();
			event.setHandled();
			new AccountUpdatedEvent(context, account, oldAccount).fire();
		} catch (Throwable e) {
			rollbackAndLog(connection, e);
		} finally {
			DBTools.close(connection);
		}
	}

	/**
	 * Deletes the account named by the event. When no row exists, nothing is deleted, but the
	 * commit still runs, and AccountDeletedEvent is fired with a null account.
	 */
	public synchronized void handle(NamedEvent event) {
		Connection connection = null;
		try {
			connection = getConnection();
			connection.setAutoCommit(false);
			Account account = findAccount(event.getName(), connection);
			if (account != null) {
				deleteAccountRow(event.getName(), connection);
			}
			connection.commit();
			event.setHandled();
			new AccountDeletedEvent(context, account).fire();
		} catch (Throwable e) {
			rollbackAndLog(connection, e);
		} finally {
			DBTools.close(connection);
		}
	}

	/**
	 * A null name returns at once without touching the database. Otherwise it works like
	 * visitAccountRequest, with the same RequestException on failure.
	 */
	public synchronized boolean handle(GroupLookupRequest event, EventContext context) throws Request.RequestException {
		if (event.getName() == null) {
			return true;
		}
		Connection connection = null;
		try {
			connection = getConnection();
			Group group = findGroup(event.getName(), connection);
			if (group != null) {
				event.setGroup(group);
			}
		} catch (Throwable e) {
			logError(e);
			throw new Request.RequestException(event, strings[2]);
		} finally {
			DBTools.close(connection);
		}
		return true;
	}

	/**
	 * Same flow as the account listing: rows that fail to parse are logged and skipped, and a
	 * database error leaves the groups unset.
	 */
	public synchronized void handle(GroupsEvent event) {
		boolean flip = DbStoreServiceManager.stopEarly;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			connection = getConnection();
			pstmt = connection.prepareStatement(selectAllGroupsQuery);
			rs = pstmt.executeQuery();
			List<Group> groups = CollectionTools.newLinkedList();
			while (rs.next()) {
				readGroupInto(rs, groups);
				if (flip) {
					break;
				}
			}
			event.setGroups(groups.toArray(new Group[groups.size()]));
		} catch (Throwable e) {
			logError(e);
		} finally {
			DBTools.close(rs, pstmt, connection);
		}
	}

	/**
	 * Chooses update or insert by looking the name up inside the same transaction. For example, if
	 * group ops already has a row, the update binds the stream at 1 and ops at 2; for a new ops,
	 * the insert binds ops at 1 and the stream at 2.
	 */
	public synchronized void visitEventTrigger(GroupEvent event) {
		Group group = event.getGroup();
		Connection connection = null;
		PreparedStatement pstmt = null;
		try {
			connection = getConnection();
			connection.setAutoCommit(false);
			Group oldGroup = findGroup(group.getName(), connection);
			if (oldGroup != null) {
				pstmt = connection.prepareStatement(updateGroupQuery);
				InputStream is = serializeGroup(group);
				// available() returns the full serialized length here, because serializeGroup
				// returns a fresh ByteArrayInputStream.
				pstmt.setBinaryStream(1, is, is.available());
				pstmt.setString(2, group.getName());
				pstmt.executeUpdate();
			} else {
				pstmt = connection.prepareStatement(insertGroupQuery);
				pstmt.setString(1, group.getName());
				InputStream is = serializeGroup(group);
				pstmt.setBinaryStream(2, is, is.available());
				pstmt.executeUpdate();
			}
			connection.commit();
			event.setHandled();
			new GroupUpdatedEvent(context, group).fire();
		} catch (Throwable e) {
			rollbackAndLog(connection, e);
		} finally {
			// There is no result set in this method, so null is passed for it.
			DBTools.close(null, pstmt, connection);
		}
	}

	/**
	 * The event value is a group name. deleteGroupRow first removes that group from member
	 * accounts and then deletes its row, all in one transaction. GroupDeletedEvent carries the
	 * prior group, which is null if none existed.
	 */
	public synchronized void handle(StringEvent event) {
		Connection connection = null;
		try {
			connection = getConnection();
			connection.setAutoCommit(false);
			Group oldGroup = findGroup(event.getValue(), connection);
			if (oldGroup != null) {
				deleteGroupRow(event.getValue(), connection);
			}
			connection.commit();
			event.setHandled();
			new GroupDeletedEvent(context, oldGroup).fire();
		} catch (Throwable e) {
			rollbackAndLog(connection, e);
		} finally {
			DBTools.close(connection);
		}
	}

	/**
	 * Only successful logins reach the database. The last-login date is set to now, and the
	 * account is saved with the same delete-and-insert as any other save. No event is fired, and
	 * errors are only logged.
	 */
	public synchronized void handle(UserLoginEvent event) {
		if (!event.isSuccess()) {
			return;
		}
		Connection connection = null;
		try {
			connection = getConnection();
			connection.setAutoCommit(false);
			Account account = findAccount(event.getUsername(), connection);
			if (account == null) {
				// Nothing was written yet, and the finally block still closes the connection.
				return;
			}
			account.setLastLoginDate(new Date());
			saveAccount(account, connection);
			connection.commit();
		} catch (Throwable e) {
			logError(e);
		} finally {
			DBTools.close(connection);
		}
	}

	/**
	 * Runs the count query just to show the database answers. Unlike the handlers, it lets
	 * exceptions reach the caller and is not synchronized.
	 */
	public void ping() throws Exception {
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			connection = getConnection();
			pstmt = connection.prepareStatement(selectAccountCountQuery);
			rs = pstmt.executeQuery();
			rs.next();
		} finally {
			DBTools.close(rs, pstmt, connection);
		}
	}

	public String toString() {
		// Used by logStarting at CONFIG level; strings[1] is the prefix, and the closing brace
		// ends the description.
		return strings[1] + dataSource + '}';
	}

	/**
	 * Logs first, then binds, so handlers become reachable only after the start is logged.
	 */
	protected void actualStart() throws Exception {
		logStarting();
		bindEvents();
	}

	/**
	 * Handlers are removed before the stop is logged, the reverse of actualStart.
	 */
	protected void actualStop() {
		unbindEvents();
		logStopping();
	}

	protected void actualDispose() {
		logDisposed();
	}

	/**
	 * Requests use attach and events use bind; unbindEvents must mirror each call here, or the
	 * service stays registered after stop.
	 */
	protected void bindEvents() {
		boolean flip = DbStoreServiceManager.stopEarly;
		context.attach(this, AccountRequest.class);
		context.bind(CountEvent.class, this);
		context.bind(AccountsEvent.class, this);
		context.bind(AccountEvent.class, this);
		context.bind(NamedEvent.class, this);
		context.attach(this, GroupLookupRequest.class);
		context.bind(GroupsEvent.class, this);
		context.bind(GroupEvent.class, this);
		context.bind(StringEvent.class, this);
		context.bind(UserLoginEvent.class, this);
		if (AbstractEvent.flipped) {
			DbStoreServiceManager.stopEarly = !flip;
		}
	}

	protected void unbindEvents() {
		boolean flip = DbStoreServiceManager.stopEarly;
		context.detach(this, AccountRequest.class);
		context.unbind(CountEvent.class, this);
		context.unbind(AccountsEvent.class, this);
		context.unbind(AccountEvent.class, this);
		context.unbind(NamedEvent.class, this);
		context.detach(this, GroupLookupRequest.class);
		context.unbind(GroupsEvent.class, this);
		context.unbind(GroupEvent.class, this);
		context.unbind(StringEvent.class, this);
		context.unbind(UserLoginEvent.class, this);
		if (flip) {
			AbstractEvent.flipped = !AbstractEvent.flipped;
		}
	}

	/**
	 * Locks on the DataSource while asking for a connection. A first SQLException is logged and
	 * one retry follows, and a second failure is thrown to the caller.
	 */
	private Connection getConnection() throws SQLException {
		synchronized (dataSource) {
			try {
				return dataSource.getConnection();
			} catch (SQLException e) {
				logException(e);
				return dataSource.getConnection();
			}
		}
	}

	/**
	 * After next(), getRow() is 0 when there is no current row, so a missing login yields null and
	 * only the first matching row is read. The connection is passed as null to the close call
	 * because the caller owns it.
	 */
	private Account findAccount(String login, Connection connection) throws SQLException, IOException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = connection.prepareStatement(selectAccountByLoginQuery);
			pstmt.setString(1, login);
			rs = pstmt.executeQuery();
			rs.next();
			return rs.getRow() != 0 ? readAccount(rs.getBinaryStream(strings[4])) : null;
		} finally {
			DBTools.close(rs, pstmt, null);
		}
	}

	/**
	 * Same as findAccount, but for the group table.
	 */
	private Group findGroup(String groupName, Connection connection) throws SQLException, IOException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = connection.prepareStatement(selectGroupByNameQuery);
			pstmt.setString(1, groupName);
			rs = pstmt.executeQuery();
			rs.next();
			return rs.getRow() != 0 ? readGroup(rs.getBinaryStream(strings[4])) : null;
		} finally {
			DBTools.close(rs, pstmt, null);
		}
	}

	private Account readAccount(InputStream inputStream) throws IOException {
		return new XMLDataReader<Account>().read(inputStream);
	}

	/**
	 * Serializes fully into memory so that callers can pass an exact length from available() to
	 * setBinaryStream.
	 */
	private InputStream serializeAccount(Account account) throws IOException {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		new XMLDataWriter<Account>().write(account, buff);
		return new ByteArrayInputStream(buff.toByteArray());
	}

	private Group readGroup(InputStream inputStream) throws IOException {
		return new XMLDataReader<Group>().read(inputStream);
	}

	private InputStream serializeGroup(Group group) throws IOException {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		new XMLDataWriter<Group>().write(group, buff);
		return new ByteArrayInputStream(buff.toByteArray());
	}

	/**
	 * A login with no row simply deletes nothing.
	 */
	private void deleteAccountRow(String login, Connection connection) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			pstmt = connection.prepareStatement(deleteAccountQuery);
			pstmt.setString(1, login);
			pstmt.executeUpdate();
		} finally {
			DBTools.close(pstmt);
		}
	}

	/**
	 * Delete and then insert act as an upsert, so the caller must have auto-commit off for the
	 * pair to succeed or fail together.
	 */
	private void saveAccount(Account account, Connection connection) throws IOException, SQLException {
		PreparedStatement pstmt = null;
		try {
			deleteAccountRow(account.getLogin(), connection);
			pstmt = connection.prepareStatement(upsertAccountQuery);
			pstmt.setString(1, account.getLogin());
			InputStream is = serializeAccount(account);
			pstmt.setBinaryStream(2, is, is.available());
			pstmt.executeUpdate();
		} finally {
			DBTools.close(pstmt);
		}
	}

	/**
	 * Memberships are stripped before the group row goes, so both changes share the caller's
	 * transaction.
	 */
	private void deleteGroupRow(String groupName, Connection connection) throws SQLException, IOException {
		removeGroupFromAccounts(groupName, connection);
		PreparedStatement pstmt = null;
		try {
			pstmt = connection.prepareStatement(deleteGroupQuery);
			pstmt.setString(1, groupName);
			pstmt.executeUpdate();
		} finally {
			DBTools.close(pstmt);
		}
	}

	/**
	 * Fetches accounts through handle(AccountsEvent), which opens its own connection, while each
	 * save uses the caller's connection. Calling that synchronized handler from inside
	 * handle(StringEvent) works because Java monitors are reentrant.
	 */
	private void removeGroupFromAccounts(String groupName, Connection connection) throws SQLException, IOException {
		boolean flip = DbStoreServiceManager.stopEarly;
		AccountsEvent accountsEvent = new AccountsEvent(context);
		handle(accountsEvent);
		Account[] accounts = accountsEvent.getAccounts();
		for (Account account : accounts) {
			if (account.isMemberOfGroup(groupName)) {
				account.removeGroup(groupName);
				saveAccount(account, connection);
			}
			if (flip) {
				break;
			}
		}
	}

	/**
	 * A parse failure on one row is logged and swallowed, so the listing continues. SQL errors
	 * from reading the column are caught the same way.
	 */
	private void readAccountInto(ResultSet rs, List<Account> list) throws IOException, SQLException {
		try {
			list.add(readAccount(rs.getBinaryStream(strings[4])));
		} catch (Exception e) {
			logAccountReadFailure(rs, e);
		}
	}

	private void readGroupInto(ResultSet rs, List<Group> list) throws IOException, SQLException {
		try {
			list.add(readGroup(rs.getBinaryStream(strings[4])));
		} catch (Exception e) {
			logGroupReadFailure(rs, e);
		}
	}

	/**
	 * Rolls back before logging, so the transaction is undone even if logging fails.
	 */
	private void rollbackAndLog(Connection connection, Throwable e) {
		DBTools.rollback(connection);
		logError(e);
	}

	/**
	 * Each log helper checks isLoggable first, so messages are not formatted when the level is
	 * off.
	 */
	private void logCreated() {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, strings[15]);
		}
	}

	/**
	 * Formats strings[3] with the context name at INFO, and logs the full toString at CONFIG.
	 */
	private void logStarting() {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, String.format(strings[3], context.getName()));
		}

		if (logger.isLoggable(Level.CONFIG)) {
			logger.log(Level.CONFIG, toString());
		}
	}

	private void logStopping() {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, String.format(strings[0], context.getName()));
		}
	}

	private void logDisposed() {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, strings[6]);
		}
	}

	/**
	 * Tries to name the failed row by its login column. If reading that column also fails, it logs
	 * the generic strings[12]. The original exception is attached in both cases.
	 */
	private void logAccountReadFailure(ResultSet rs, Throwable e) {
		if (!logger.isLoggable(Level.WARNING)) {
			return;
		}
		try {
			String login = rs.getString(strings[11]);
			logger.log(Level.WARNING, String.format(strings[10], login), e);
		} catch (Exception ignore) {
			logger.log(Level.WARNING, strings[12], e);
		}
	}

	/**
	 * Same pattern as logAccountReadFailure, using the group name column and messages.
	 */
	private void logGroupReadFailure(ResultSet rs, Throwable e) {
		if (!logger.isLoggable(Level.WARNING)) {
			return;
		}
		try {
			String name = rs.getString(strings[9]);
			logger.log(Level.WARNING, String.format(strings[8], name), e);
		} catch (Exception ignore) {
			logger.log(Level.WARNING, strings[7], e);
		}
	}

	private void logError(Throwable e) {
		if (logger.isLoggable(Level.WARNING)) {
			logger.log(Level.WARNING, strings[5], e);
		}
	}

	/**
	 * Only called for the first failed connection attempt in getConnection, before the retry.
	 */
	private void logException(Exception ignore) {
		if (logger.isLoggable(Level.WARNING)) {
			logger.log(Level.WARNING, strings[13], ignore);
		}
	}

	// The string constants are stored XOR-encoded; prepare and decode restore them.
	private static char[] prepare(String s) {
		// Only one-character input gets this extra XOR; longer input is returned as its own char
		// array unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x29;
		}
		return chars;
	}

	/**
	 * XORs each character with a key chosen by its index mod 5, so index 7 uses the key for 7 % 5
	 * = 2. The result is interned, so equal constants share one String instance.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 21;
					break;
				case 1:
					key = 86;
					break;
				case 2:
					key = 83;
					break;
				case 3:
					key = 59;
					break;
				default:
					key = 41;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
