/*
 * Sums upload and download bytes into a fixed number of slots and counts the distinct outer
 * periods the records fall in, then derives per-slot averages. update first checks the record's
 * date against the stored period ranges and adds the given range, raising the counter, only when
 * none includes the date. It then adds the record's bytes to one slot. Callers choose the slot and
 * the range, and the averages divide each slot sum by the counter.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Range;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DateMetricsBase {


	private int innerPeriods;

	private double[] uploads;
	private double[] downloads;

	/**
	 * These are the ranges already counted. They are searched linearly on every update.
	 */
	private List<Range> periods;

	/**
	 * This equals the number of ranges added since the last reset, unless setCounter overrides it.
	 */
	private int counter;

	public DateMetricsBase(int innerPeriods) {

		// Zero passes this check and gives empty arrays, on which any update would throw
		// ArrayIndexOutOfBoundsException.
		Assert.greaterOrEqual(innerPeriods, 0L, INNER_PERIODS_MESSAGE);

		this.innerPeriods = innerPeriods;

		this.uploads = new double[this.innerPeriods];
		this.downloads = new double[this.innerPeriods];

		this.periods = CollectionTools.newLinkedList();
	}

	public DateMetricsBase(DateMetricsBase other) {
		innerPeriods = other.innerPeriods;

		// The arrays are cloned so that slot sums of the copy and the source change independently.
		uploads = other.uploads.clone();
		downloads = other.downloads.clone();

		periods = CollectionTools.copy(other.periods);

		counter = other.counter;
	}

	public int getInnerPeriods() {
		return innerPeriods;
	}

	public double[] getUploads() {
		return uploads;
	}

	/**
	 * The array is stored as given and innerPeriods is not changed, so it must be long enough for
	 * the slots update will index.
	 */
	public void setUploads(double[] uploads) {
		this.uploads = uploads;
	}

	public double[] getDownloads() {
		return downloads;
	}

	public void setDownloads(double[] downloads) {
		this.downloads = downloads;
	}

	public double[] getAverageUploads() {
		return getAverageValues(uploads);
	}

	public double[] getAverageDownloads() {
		return getAverageValues(downloads);
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public void update(LogRecord record, Range range, int outerPeriod) {

		// The period is registered before the status checks, so records that add no bytes still
		// raise the counter.
		updatePeriods(record.getDate(), range);

		// A record counts as an upload or a download, never both, because the upload branch
		// returns early.
		if (record.serverStatusEquals(STATUS_UPLOAD) && record.inboundBytesSet()) {

			uploads[outerPeriod] += record.getInboundBytes();
			return;
		}

		if (record.serverStatusEquals(STATUS_DOWNLOAD) && record.outboundBytesSet()) {

			downloads[outerPeriod] += record.getOutboundBytes();
		}
	}

	public void reset() {

		// The arrays are filled in place, so arrays already handed out by getUploads and
		// getDownloads read zero afterwards.
		Arrays.fill(uploads, 0);
		Arrays.fill(downloads, 0);

		periods.clear();

		counter = 0;
	}

	public void updatePeriods(Date date, Range range) {
		for (Iterator iter = periods.iterator(); iter.hasNext(); ) {

			Range current = (Range) iter.next();

			// The date is tested, not the passed range. Two records on the same day with day
			// ranges add one range and raise the counter once.
			if (current.includes(date)) {
				return;
			}
		}

		periods.add(range);
		counter++;
	}

	private double[] getAverageValues(double[] base) {
		double[] average = new double[base.length];

		// With no periods seen, the result stays all zeros instead of the NaN or infinity that
		// double division by zero gives.
		if (counter == 0) {
			return average;
		}

		for (int i = 0; i < average.length; i++) {
			// For example, a slot sum of 300 with a counter of 3 gives 100.
			average[i] = base[i] / counter;
		}

		return average;
	}

	private static final String INNER_PERIODS_MESSAGE =
		xorString(xorChars(""));

	private static final String STATUS_DOWNLOAD =
		xorString(xorChars(""));

	private static final String STATUS_UPLOAD =
		xorString(xorChars(""));

	private static char[] xorChars(String s0) {
		char[] cc = s0.toCharArray();
		if (cc.length == 1) {
			// single characters get an extra XOR
			cc[0] ^= 0x17;
		}
		return cc;
	}

	// XORs each character in place with a five-character repeating key
	private static String xorString(char[] cc) {
		int iOs = 0, iIs = cc.length;
		while (iOs < iIs) {
			// The key value is chosen by index mod 5. Index 6 gives 6 % 5 = 1, which selects 0x1F.
			cc[iOs] = ((char) (cc[iOs] ^ (char) ((iOs % 0x5) == 0 ? 0x3A : ((iOs % 0x5) == 1 ? 0x1F : ((iOs % 0x5) == 2 ? 0x63 : ((iOs % 0x5) == 3 ? 0x3A : 0x17))))));
			iOs++;
		}
		return new String(cc).intern();
	}
}
