/*
 * Stamps a fixed per-session download limit on every range request it receives. The limit is an
 * int, checked to be zero or more at construction, and it never changes, so the handler takes no
 * lock. Range requests reach the service only between actualStart, which logs and then attaches,
 * and actualStop, which detaches and then logs. Disposal only logs.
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

public class MaxSessionDownloadsService extends AbstractService<EventContext> implements RangeRequestHandler {

	private final int value;
	private final Logger logger;

	/**
	 * Read by fixed index: 4 is the assertion message, 3 the logger name, 6 the toString prefix,
	 * and 0, 1, 2 and 5 the started, created, stopped and disposed log texts.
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

	public MaxSessionDownloadsService(int value) {
		// The int limit is widened to long for the comparison with 0L. Zero passes, and a negative
		// value is rejected before any field is set.
		Assert.greaterOrEqual(value, 0L, messages[4]);
		this.value = value;
		logger = Logger.getLogger(messages[3]);
		logServiceCreated();
	}

	public void handle(RangeRequest request, EventContext context) throws Request.RequestException {
		// No count is kept here. The service only writes the configured limit onto each range
		// request and overwrites any limit already set.
		request.setLimit(value);
	}

	@Override
	public String toString() {
		// Built from the prefix text, the limit and a closing brace, and logged at CONFIG when the
		// service starts.
		return new StringBuilder()
				.append(messages[6]).append(value).append('}')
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
			logger.log(INFO, String.format(messages[0], context.getName()));
		}
		if (logger.isLoggable(CONFIG)) {
			logger.log(CONFIG, toString());
		}
	}

	private void logServiceStopped() {
		if (logger.isLoggable(INFO)) {
			logger.log(INFO, String.format(messages[2], context.getName()));
		}
	}

	private void logServiceDisposed() {
		if (logger.isLoggable(INFO)) {
			logger.log(INFO, messages[5]);
		}
	}

	// Removes the repeating five-value XOR mask from an encoded string constant.
	private static String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 114;
					break;
				case 1:
					key = 58;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 80;
					break;
				default:
					key = 17;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}


	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ '\u0011');
		}
		return chars;
	}

}
