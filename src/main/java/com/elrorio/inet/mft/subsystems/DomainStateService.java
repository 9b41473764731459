/*
 * Keeps one AuditLog per domain name, stored as files in a given directory, and answers requests
 * that domains send for it. Starting creates the directory, opens AuditLogs for matching files
 * already there, logs, then listens for DomainCreatedEvent. Each new domain gets this service
 * attached for record iteration and clearing requests, and for log-record appends when
 * extendedHandling is set. An append creates the domain's log on first use, iteration hands out a
 * record iterator, and clearing removes and deletes the log. The states map is built only in
 * actualStart, and the request handlers use it under the service's lock.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.EmptyRequest;
import com.elrorio.inet.mft.EmptyRequestHandler;
import com.elrorio.inet.mft.LogRecordRequest;
import com.elrorio.inet.mft.RecordIteratorRequest;
import com.elrorio.inet.mft.RecordIteratorRequestHandler;
import com.elrorio.inet.mft.LogRecordRequestHandler;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DomainStateService extends AbstractService<EventContext> implements DomainCreatedEvent.Handler, LogRecordRequestHandler, RecordIteratorRequestHandler, EmptyRequestHandler {

	/**
	 * Text placed before a domain name to form its log file name; loadStates cuts it back off to
	 * recover the name.
	 */
	private static final String filePrefix;
	private static final String fileSuffix;
	private final File directory;
	private final boolean extendedHandling;
	private final Logger logger;

	/**
	 * Domain name to its AuditLog; null until actualStart runs, and changed by the synchronized
	 * request handlers.
	 */
	private Map<String, AuditLog> states;
	public static int loopFlag;
	/**
	 * Log and toString texts, built once in the static initializer and picked by index.
	 */
	private static final String[] messages;

	public DomainStateService(File directory, boolean extendedHandling) {
		Assert.notNull(directory);
		this.directory = directory;
		this.extendedHandling = extendedHandling;
		this.logger = Logger.getLogger(messages[2]);
		// Runs before start, so the CONFIG line shows states as null.
		this.logInitialized();
	}

	/**
	 * Registers this service on the new domain itself; LogRecordRequest is registered only when
	 * extendedHandling was set, so without it this service receives no appends for that domain.
	 */
	public void handle(DomainCreatedEvent event, EventContext context) {
		Domain domain = event.getDomain();
		if (this.extendedHandling) {
			domain.attach((Request.RequestHandler) this, LogRecordRequest.class);
		}
		domain.attach((Request.RequestHandler) this, RecordIteratorRequest.class);
		domain.attach((Request.RequestHandler) this, EmptyRequest.class);
	}

	/**
	 * Appends one record to the log named by the request context, creating and registering the
	 * AuditLog on first use; for name sales the file is filePrefix + sales + fileSuffix in
	 * directory.
	 */
	public synchronized void handle(LogRecordRequest request, EventContext context) throws Request.RequestException {
		String stateName = context.getName();
		AuditLog state = states.get(stateName);
		try {
			if (state == null) {
				AuditLog newState = new AuditLog(new File(directory, filePrefix + stateName + fileSuffix));
				states.put(stateName, newState);
				state = newState;
			}
			state.append(request.getLogRecord());
		} catch (Throwable e) {
			throw new Request.RequestException(request, e);
		}
	}

	/**
	 * Leaves the request unchanged when the domain has no log; otherwise sets its iterator from
	 * openRecords and then closes the AuditLog, which stays in the map.
	 */
	public synchronized void handle(RecordIteratorRequest request, EventContext context) throws Request.RequestException {
		AuditLog state = states.get(context.getName());
		if (state != null) {
			request.setRecordIterator(state.openRecords());
			state.close();
		}
	}

	/**
	 * Removes the entry before deleting, so it is gone even if delete fails and a later append
	 * starts a fresh AuditLog; a domain with no log is a no-op.
	 */
	public synchronized void process(EmptyRequest request, EventContext context) throws Request.RequestException {
		AuditLog state = states.remove(context.getName());
		if (state == null) {
			return;
		}
		try {
			state.delete();
		} catch (Exception e) {
			throw new Request.RequestException(request, e);
		}
	}

	public String toString() {
		int flag = DomainStateService.loopFlag;
		String text = messages[6] + directory + messages[4] + extendedHandling + messages[5] + states + '}';
		if (AbstractEvent.flipped) {
			flag++;
			DomainStateService.loopFlag = flag;
		}
		return text;
	}

	/**
	 * Order matters: the directory must exist before it is listed, and the map must exist before
	 * domains are attached and start sending requests.
	 */
	protected void actualStart() throws Exception {
		FileTools.createDirectory(directory);
		states = loadStates();
		logStarted();
		attachHandler();
	}

	/**
	 * Stops listening first so no new domain gets attached, then closes the open logs; the map
	 * itself is kept.
	 */
	protected void actualStop() {
		detachHandler();
		closeStates();
		logStopped();
	}

	protected void actualDispose() {
		logDisposed();
	}

	private void attachHandler() {
		context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
	}

	private void detachHandler() {
		context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
	}

	/**
	 * Builds the map from the file names PrefixSuffixFilenameFilter accepts, cutting prefix and
	 * suffix to get each domain name: with prefix p and suffix .s, file psales.s gives sales.
	 */
	private Map<String, AuditLog> loadStates() {
		int flag = DomainStateService.loopFlag;
		Map<String, AuditLog> states = CollectionTools.newMap();
		String[] stateFiles = directory.list(new PrefixSuffixFilenameFilter());
		int n = stateFiles.length;
		for (int i = 0; i < n; i++) {
			String stateFile = stateFiles[i];
			loadStateFile(stateFile.substring(filePrefix.length(), stateFile.length() - fileSuffix.length()),
					stateFile, states);
			if (flag != 0) {
				break;
			}
		}
		return states;
	}

	/**
	 * A file that cannot be opened as an AuditLog is logged at WARNING and skipped, so start
	 * continues with the others.
	 */
	private void loadStateFile(String stateName, String file, Map<String, AuditLog> state) {
		try {
			state.put(stateName, new AuditLog(new File(directory, file)));
		} catch (Exception e) {
			logError(e);
		}
	}

	private void closeStates() {
		int flag = DomainStateService.loopFlag;
		for (AuditLog state : states.values()) {
			state.close();
			if (flag != 0) {
				break;
			}
		}
	}

	private void logInitialized() {
		if (this.logger.isLoggable(Level.INFO)) {
			this.logger.log(Level.INFO, messages[8]);
		}

		if (this.logger.isLoggable(Level.CONFIG)) {
			this.logger.log(Level.CONFIG, this.toString());
		}
	}

	/**
	 * Same INFO then CONFIG pattern as at construction, now with the loaded map in the toString
	 * text.
	 */
	private void logStarted() {
		if (this.logger.isLoggable(Level.INFO)) {
			this.logger.log(Level.INFO, messages[1]);
		}

		if (this.logger.isLoggable(Level.CONFIG)) {
			this.logger.log(Level.CONFIG, this.toString());
		}

	}

	private void logStopped() {
		if (this.logger.isLoggable(Level.INFO)) {
			this.logger.log(Level.INFO, messages[0]);
		}
	}

	private void logDisposed() {
		if (this.logger.isLoggable(Level.INFO)) {
			this.logger.log(Level.INFO, messages[3]);
		}
	}

	private void logError(Exception e) {
		if (this.logger.isLoggable(Level.WARNING)) {
			this.logger.log(Level.WARNING, messages[7], e);
		}
	}

	// Reverses the XOR obfuscation of the string constants with a repeating five-character key.
	private static String decodeString(char[] c) {
		int n;
		for (int i = 0; i < (n = c.length); ++i) {
			int index = i;
			c[index] = (char) (c[index] ^ "lsK\u001dZ".charAt(i % 5));
		}
		return new String(c).intern();
	}

	/**
	 * Changes a one-character string by a fixed XOR; strings of any other length come back
	 * unchanged.
	 */
	private static char[] xorKeyChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			int n = 0;
			chars[n] = (char) (chars[n] ^ 0x5a);
		}
		return chars;
	}

	static {
		// Runs at class load, so messages is filled before any constructor reads messages[2] for
		// the logger name.
		messages = (new String[] { decodeString(xorKeyChars("")),
				decodeString(xorKeyChars("")),
				decodeString(xorKeyChars("")),
				decodeString(xorKeyChars("")),
				decodeString(xorKeyChars("")),
				decodeString(xorKeyChars("")),
				decodeString(xorKeyChars("")),
				decodeString(xorKeyChars("")),
				decodeString(xorKeyChars("")) });
		filePrefix = decodeString(xorKeyChars(""));
		fileSuffix = decodeString(xorKeyChars(""));
	}

}
