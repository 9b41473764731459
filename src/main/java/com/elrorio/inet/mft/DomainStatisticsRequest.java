/*
 * Carries a domain and a timeout to a DomainStatisticsRequestHandler. The handler's results arrive
 * through setStatistics and the separate limit, connection and log setters. getStatistics copies
 * those separate fields onto the stored DomainStatistics on every call, so the setters may run in
 * any order before it. accept returns false and onNotHandled does nothing, so a request nobody
 * answered ends with getStatistics returning null instead of raising an exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.List;

public class DomainStatisticsRequest
		implements Request<DomainStatisticsRequestHandler> {

	private final String domain;
	/**
	 * Stored as given; zero or negative values are not rejected here.
	 */
	private final long timeoutMillis;
	private DomainStatistics statistics;
	/**
	 * Boxed so that a limit that was never set stays null, and getStatistics then copies that null
	 * onto the statistics object.
	 */
	private Long uploadsQuota;
	private Long currentUploadedBytes;
	private Long downloadsQuota;
	private Long currentDownloadedBytes;
	private Long transfersQuota;
	private Long currentTransferredBytes;
	/**
	 * Kept as the reference passed in, not copied.
	 */
	private List<ConnectionStatistics> connectionStatistics;
	private String log;
	private static final String[] labels = new String[11];

	public DomainStatisticsRequest(String domain, long timeoutMillis) {
		Assert.notNull(domain);
		this.domain = domain;
		this.timeoutMillis = timeoutMillis;
	}

	public boolean accept(DomainStatisticsRequestHandler handler, EventContext context) throws RequestException {
		handler.handle(this, context);
		// Returns false even after the handler has run.
		return false;
	}

	/**
	 * Does nothing, so an unhandled request raises no exception.
	 */
	public void onNotHandled() throws RequestException {
	}

	public String getDomain() {
		return domain;
	}

	public long getTimeoutMillis() {
		return timeoutMillis;
	}

	public DomainStatistics getStatistics() {
		// Without a stored statistics object the separately set values are dropped and null is
		// returned. With one, the eight fields are written on each call and overwrite whatever it
		// held for them.
		if (statistics != null) {
			statistics.setUploadsQuota(uploadsQuota);
			statistics.setCurrentUploadedBytes(currentUploadedBytes);
			statistics.setDownloadsQuota(downloadsQuota);
			statistics.setCurrentDownloadedBytes(currentDownloadedBytes);
			statistics.setTransfersQuota(transfersQuota);
			statistics.setCurrentTransferredBytes(currentTransferredBytes);
			statistics.setConnectionStatistics(connectionStatistics);
			statistics.setLog(log);
		}
		return statistics;
	}

	public void setStatistics(DomainStatistics statistics) {
		Assert.notNull(statistics);
		this.statistics = statistics;
	}

	public void setUploadLimits(long quota, long currentUploaded) {
		// The longs box into Long, so setUploadLimits(1000, 250) makes getStatistics report a
		// quota of 1000 and 250 bytes uploaded.
		uploadsQuota = quota;
		currentUploadedBytes = currentUploaded;
	}

	public void setDownloadLimits(long quota, long currentDownloaded) {
		downloadsQuota = quota;
		currentDownloadedBytes = currentDownloaded;
	}

	public void setTransferLimits(long quota, long currentTransferred) {
		transfersQuota = quota;
		currentTransferredBytes = currentTransferred;
	}

	public void setConnectionStatistics(List<ConnectionStatistics> connectionStatistics) {
		this.connectionStatistics = connectionStatistics;
	}

	public void setLog(String s) {
			log = s;
	}

	public String toString() {
		int count = AccountRequest.counter;
		// Interleaves the eleven labels with all eleven fields in declaration order, quoting
		// domain and log. Labels are used in the order 4, 1, 10, 3, 6, 0, 2, 8, 7, 5, 9, so an
		// index does not match its position.
		String value = labels[4] + domain + '\'' + labels[1] + timeoutMillis + labels[10] + statistics + labels[3]
				+ uploadsQuota + labels[6] + currentUploadedBytes + labels[0] + downloadsQuota + labels[2]
				+ currentDownloadedBytes + labels[8] + transfersQuota + labels[7] + currentTransferredBytes + labels[5]
				+ connectionStatistics + labels[9] + log + '\'' + '}';
		if (count != 0)
			AbstractEvent.flipped = !AbstractEvent.flipped;
		return value;
	}

	static  {
		// All eleven labels are built once at class load, before any toString call can use them.
		labels[0] = decodeString(stringToChars(""));
		labels[1] = decodeString(stringToChars(""));
		labels[2] = decodeString(stringToChars(""));
		labels[3] = decodeString(stringToChars(""));
		labels[4] = decodeString(stringToChars(""));
		labels[5] = decodeString(stringToChars(""));
		labels[6] = decodeString(stringToChars(""));
		labels[7] = decodeString(stringToChars(""));
		labels[8] = decodeString(stringToChars(""));
		labels[9] = decodeString(stringToChars(""));
		labels[10] = decodeString(stringToChars(""));
	}

	private static char[] stringToChars(String s) {
		char[] aca = s.toCharArray();
		// A single character is XORed with 76 here and with the index-0 key 10 in decodeString.
		if (aca.length == 1)
				aca[0] ^= 76;
		return aca;
	}

	// XOR-decodes an obfuscated string constant
	private static String decodeString(char[] aca) {
		int i = aca.length;
		// The key for index j is chosen by j % 5. Interning lets equal labels share one instance.
		for (int j = 0; i > j; j++) {
			switch ((int) j % 5) {
			case 0:
				aca[j] ^= 10;
				break;
			case 1:
				aca[j] ^= 107;
				break;
			case 2:
				aca[j] ^= 27;
				break;
			case 3:
				aca[j] ^= 39;
				break;
			default:
				aca[j] ^= 76;
				break;
			}
			i = aca.length;
		}
		return new String(aca).intern();
	}
}
