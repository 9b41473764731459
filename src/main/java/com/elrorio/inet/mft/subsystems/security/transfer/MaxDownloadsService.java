/*
 * Enforces a download byte quota. Once the quota reports itself exceeded, it turns away account
 * requests, and it adds the size of each file download event to that quota. Both handlers share
 * the inherited quota object. The constructor seeds that quota with the limit, reset period, bytes
 * already transferred and next reset time. attach registers both handlers after the superclass
 * setup, and detach removes them before the superclass teardown, so the two run in mirror order.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.vfs.AccountRequest;
import com.elrorio.inet.vfs.AccountRequestHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class MaxDownloadsService extends AbstractBandwidthService
		implements AccountRequestHandler, FileDownloadEvent.Handler {

	/**
	 * Read by fixed index: entry 0 goes to the superclass constructor, entry 1 is the text of the
	 * rejection and entry 2 travels with the quota-exceeded event.
	 */
	private static final String[] messages;

	static {
		messages = new String[]{
				decryptString(stringToChars("")),
				decryptString(stringToChars("")),
				decryptString(stringToChars(""))
		};
	}

	public MaxDownloadsService(long value,
														 long resetPeriod,
														 long transferredBytes,
														 long nextResetTime) {
		super(messages[0], value, resetPeriod, transferredBytes, nextResetTime);
		logServiceCreated();
	}

	public synchronized void handle(AccountRequest request,
																	EventContext context) throws Request.RequestException {
		// Only the exceeded state is checked and the request itself is not inspected, so every
		// account request fails until the quota stops reporting exceeded.
		if (quota.isExceeded()) {
			throw new Request.RequestException(request, messages[1]);
		}
	}

	public synchronized void handle(FileDownloadEvent event) {
		// The bytes are counted before the check, so the download that crosses the limit raises
		// the event itself, and each later download raises it again while the quota stays
		// exceeded. Both handlers lock on this service, so a count and a check never interleave.
		quota.onBytesTransferred(event.getBytes());
		if (quota.isExceeded()) {
			new FileDownloadQuotaExceededEvent(context, quota.getValue(), messages[2],
					event.getAccount().getLogin()).fire();
		}
	}

	@Override
	protected void attach() {
		super.attach();
		context.attach(this, AccountRequest.class);
		context.bind(FileDownloadEvent.class, this);
	}

	@Override
	protected void detach() {
		context.detach(this, AccountRequest.class);
		context.unbind(FileDownloadEvent.class, this);
		super.detach();
	}

	// Removes the repeating five-value XOR mask from an encoded string constant.
	private static String decryptString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 75;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 122;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 80;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}


	/**
	 * A value of exactly one char gets an extra XOR with 'P' before the masked pass; longer and
	 * empty values go through unchanged.
	 */
	private static char[] stringToChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 'P');
		}
		return chars;
	}

}
