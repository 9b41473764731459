/*
 * Builds per-day-of-month upload and download byte sums from log records, and averages them over
 * the number of distinct months seen. Each record's day picks one of 31 slots, and its month range
 * is handed to a DateMetricsBase that does the summing and the month counting. Every other member
 * delegates to that base. copy wraps a base made by DateMetricsBase's copy constructor.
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

public class DailyStatistics
	implements Metrics<DailyStatistics.Visitor> {

	/**
	 * There is one slot per possible day of a month, so the valid indexes are 0 to 30.
	 */
	private static final int DAYS_PER_MONTH = 31;

	/**
	 * All state lives here. The wrapper adds only the choice of slot and period.
	 */
	private final DateMetricsBase base;

	public DailyStatistics() {
		this(new DateMetricsBase(DAYS_PER_MONTH));
	}

	/**
	 * This is reached only from the no-argument constructor and copy, which always pass a freshly
	 * built base.
	 */
	private DailyStatistics(DateMetricsBase base) {
		Assert.notNull(base);
		this.base = base;
	}

	public void update(Report report, LogRecord record) {

		Date date = record.getDate();

		// The value from DateTools.getDay, minus one, is the slot, so a record on day 31 lands in
		// slot 30. The month range becomes the outer period, so averages are per distinct month,
		// and slots for days a month lacks still divide by the full month count.
		int month = DateTools.getDay(date) - 1;
		Range range = DateRange.getMonth(date);

		base.update(record, range, month);
	}

	public void reset() { base.reset(); }

	/**
	 * Double dispatch: the visitor's handle overload for DailyStatistics is chosen, and its result
	 * or VisitorException passes straight back.
	 */
	public Object accept(Visitor visitor)
		throws Visitable.VisitorException {

		return visitor.handle(this);
	}

	/**
	 * The new instance owns a separate base, so later updates to this object do not change the
	 * copy's slot sums.
	 */
	public DailyStatistics copy() {
		return new DailyStatistics(new DateMetricsBase(base));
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

		public Object handle(DailyStatistics metrics)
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
			cc[0] ^= 0x43;
		}
		return cc;
	}

	// XORs each character in place with a five-character repeating key
	private static String xorString(char[] cc) {
		int iOs = 0, iIs = cc.length;
		while (iOs < iIs) {
			// The key value is chosen by index mod 5. At index 7, 7 % 5 = 2 selects 0x56.
			cc[iOs] = ((char) (cc[iOs] ^ (char) ((iOs % 0x5) == 0 ? 0x66 : ((iOs % 0x5) == 1 ? 0x59 : ((iOs % 0x5) == 2 ? 0x56 : ((iOs % 0x5) == 3 ? 0x35 : 0x43))))));
			iOs++;
		}
		// Interning makes equal results share one String instance.
		return new String(cc).intern();
	}

}
