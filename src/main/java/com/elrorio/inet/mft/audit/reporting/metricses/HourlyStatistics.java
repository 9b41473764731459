/*
 * Builds per-hour-of-day upload and download byte sums from log records, and averages them over
 * the number of distinct days seen. Each record's hour picks one of 24 slots, and its day range is
 * handed to a DateMetricsBase that does the summing and day counting. Every other member delegates
 * to that base. copy wraps a base made by DateMetricsBase's copy constructor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Range;
import com.elrorio.util.Visitable;

import java.util.Date;

public class HourlyStatistics
	implements Metrics<HourlyStatistics.Visitor> {

	/**
	 * There is one slot per hour, so the valid indexes are 0 to 23.
	 */
	private static final int HOURS_PER_DAY = 24;

	private final DateMetricsBase base;

	public HourlyStatistics() {
		this(new DateMetricsBase(HOURS_PER_DAY));
	}

	/**
	 * This is reached only from the no-argument constructor and copy, which always pass a freshly
	 * built base.
	 */
	private HourlyStatistics(DateMetricsBase base) {
		Assert.notNull(base);
		this.base = base;
	}

	public void update(Report report, LogRecord record) {

		Date date = record.getDate();

		// The hour is used directly as the slot, with no offset. The day range is the outer
		// period, so three days with 300 upload bytes in hour 14 average to 100 there. Days that
		// only have downloads or other records also count toward the divisor.
		int hour = DateTools.getHour(date);
		Range range = DateRange.getDay(date);

		base.update(record, range, hour);
	}

	public void reset() { base.reset(); }

	/**
	 * The new instance owns a separate base, so later updates to this object do not change the
	 * copy's sums.
	 */
	public HourlyStatistics copy() {
		return new HourlyStatistics(new DateMetricsBase(base));
	}

	/**
	 * Double dispatch: the visitor's handle overload for HourlyStatistics is chosen, and its
	 * result or VisitorException passes straight back.
	 */
	public Object accept(Visitor visitor)
		throws Visitable.VisitorException {

		return visitor.handle(this);
	}

	public int getInnerPeriods() {
		return base.getInnerPeriods();
	}

	public double[] getUploads() {
		return base.getUploads();
	}

	public void setUploads(double[] uploads) {
		base.setUploads(uploads);
	}

	public double[] getDownloads() {
		return base.getDownloads();
	}

	public void setDownloads(double[] downloads) {
		base.setDownloads(downloads);
	}

	public double[] getAverageUploads() {
		return base.getAverageUploads();
	}

	public double[] getAverageDownloads() {
		return base.getAverageDownloads();
	}

	public int getCounter() {
		return base.getCounter();
	}

	public void setCounter(int counter) {
		base.setCounter(counter);
	}

	public static interface Visitor
		extends Visitable.VisitorBase {

		public Object handle(HourlyStatistics metrics)
			throws Visitable.VisitorException;

	}

	@Override
	public String toString() {
		// This returns a constant computed once at class load, not any statistics.
		return NAME;
	}

	private static final String NAME =
		xorString(xorChars(""));

	private static char[] xorChars(String s0) {
		char[] cc = s0.toCharArray();
		if (cc.length == 1) {
			// single characters get an extra XOR
			cc[0] ^= 0x78;
		}
		return cc;
	}

	// XORs each character in place with a five-character repeating key
	private static String xorString(char[] cc) {
		int iOs = 0, iIs = cc.length;
		while (iOs < iIs) {
			// The key value is chosen by index mod 5. At index 3, 3 % 5 = 3 selects 0x7A.
			cc[iOs] = ((char) (cc[iOs] ^ (char) ((iOs % 0x5) == 0 ? 0x4E : ((iOs % 0x5) == 1 ? 0x6E : ((iOs % 0x5) == 2 ? 0x30 : ((iOs % 0x5) == 3 ? 0x7A : 0x78))))));
			iOs++;
		}
		return new String(cc).intern();
	}

}
