/*
 * Caps downloads at a fixed byte position by setting the end of every range request it receives to
 * the configured value. The value is checked to be zero or more at construction and never changes,
 * so the handler takes no lock. Range requests reach the service only between actualStart, which
 * logs and then attaches, and actualStop, which detaches and then logs. Disposal only logs.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.RangeRequest;
import com.elrorio.inet.RangeRequestHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Logger;

import static java.util.logging.Level.CONFIG;
import static java.util.logging.Level.INFO;

public class MaxFileDownloadSizeService extends AbstractService<EventContext> implements RangeRequestHandler {

	private final long value;
	private final Logger logger;

	/**
	 * Read by fixed index: 4 is the assertion message, 5 the logger name, 3 the toString prefix,
	 * and 0, 1, 2 and 6 the stopped, created, started and disposed log texts.
	 */
	private static final String[] messages;

	static {
		messages = new String[]{
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars(""))
		};
	}

	public MaxFileDownloadSizeService(long value) {
		// Rejects a negative limit before any field is set or anything is logged. Zero passes.
		Assert.greaterOrEqual(value, 0L, messages[4]);
		this.value = value;
		logger = Logger.getLogger(messages[5]);
		logServiceCreated();
	}

	public void handle(RangeRequest request, EventContext context) throws Request.RequestException {
		// Overwrites any end already on the request instead of taking the smaller of the two.
		request.setEnd(value);
	}

	@Override
	public String toString() {
		// Built from the prefix text, the limit and a closing brace, and logged at CONFIG when the
		// service starts.
		return new StringBuilder()
				.append(messages[3]).append(value).append('}')
				.toString();
	}

	@Override
	protected void actualStart() throws Exception {
		logServiceStarted();
		attach();
	}

	@Override
	protected void actualStop() {
		detach();
		logServiceStopped();
	}

	@Override
	protected void actualDispose() {
		logServiceDisposed();
	}

	protected void attach() {
		context.attach(this, RangeRequest.class);
	}

	protected void detach() {
		context.detach(this, RangeRequest.class);
	}

	private void logServiceCreated() {
		if (logger.isLoggable(INFO)) {
			logger.log(INFO, messages[1]);
		}
	}

	private void logServiceStarted() {
		if (logger.isLoggable(INFO)) {
			// The context name is substituted into the format text, so each start line carries the
			// name of the context.
			logger.log(INFO, String.format(messages[2], context.getName()));
		}
		if (logger.isLoggable(CONFIG)) {
			logger.log(CONFIG, toString());
		}
	}

	private void logServiceStopped() {
		if (logger.isLoggable(INFO)) {
			logger.log(INFO, String.format(messages[0], context.getName()));
		}
	}

	private void logServiceDisposed() {
		if (logger.isLoggable(INFO)) {
			logger.log(INFO, messages[6]);
		}
	}

	// Removes the repeating five-value XOR mask from an encoded string constant.
	private static String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 29;
					break;
				case 1:
					key = 47;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 20;
					break;
				default:
					key = 84;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}


	/**
	 * A value of exactly one char gets an extra XOR with 'T' before the masked pass.
	 */
	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 'T');
		}
		return chars;
	}

}
