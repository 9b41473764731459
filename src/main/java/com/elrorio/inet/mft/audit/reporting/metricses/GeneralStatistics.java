/*
 * Bundles fourteen counter objects, one behind each total the getters expose, into a single
 * metrics object. Every record passed to update goes, with the same report, to each counter in a
 * fixed order, and reset and copy walk all fourteen the same way. Getters and setters read or
 * overwrite one counter's value, while the unique-address counter also exposes its underlying set.
 * Visitors reach this object through accept, which hands it back as its concrete type.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

import java.util.Set;

public class GeneralStatistics
	implements Metrics<GeneralStatistics.Visitor> {

	/**
	 * To add a total, change both constructors, update, reset, copy and a getter and setter pair.
	 * A counter left out of update never sees records.
	 */
	private final TotalSessions totalSessions;
	private final TotalUploads totalUploads;
	private final TotalUniqueIps totalUniqueIps;
	private final TotalDownloads totalDownloads;
	private final TotalBytesUploaded totalBytesUploaded;
	private final TotalBytesDownloaded totalBytesDownloaded;
	private final TotalFileAttachmentsSent totalAttachmentsSent;
	private final TotalFileAttachmentsReceived totalAttachmentsReceived;
	private final TotalFileAttachmentBytesSent totalBytesAttachmentSent;
	private final TotalFileAttachmentBytesReceived totalBytesAttachmentReceived;
	private final TotalExternalUploads totalExternalUploads;
	private final TotalExternalDownloads totalExternalDownloads;
	private final TotalExternalBytesUploads totalExternalBytesUploaded;
	private final TotalExternalBytesDownloaded totalExternalBytesDownloaded;

	/**
	 * Every counter starts from a new instance. The fourteen instances are listed in the full
	 * constructor's parameter order.
	 */
	public GeneralStatistics() {
		this(
			new TotalSessions(),
			new TotalUploads(),
			new TotalUniqueIps(),
			new TotalDownloads(),
			new TotalBytesUploaded(),
			new TotalBytesDownloaded(),
			new TotalFileAttachmentsSent(),
			new TotalFileAttachmentsReceived(),
			new TotalFileAttachmentBytesSent(),
			new TotalFileAttachmentBytesReceived(),
			new TotalExternalUploads(),
			new TotalExternalDownloads(),
			new TotalExternalBytesUploads(),
			new TotalExternalBytesDownloaded()
		);
	}

	/**
	 * The counters are stored as given with no null check, so a null argument surfaces only when
	 * update, reset, copy or an accessor first touches that counter.
	 */
	public GeneralStatistics(
		TotalSessions totalSessions,
		TotalUploads totalUploads,
		TotalUniqueIps totalUniqueIps,
		TotalDownloads totalDownloads,
		TotalBytesUploaded totalBytesUploaded,
		TotalBytesDownloaded totalBytesDownloaded,
		TotalFileAttachmentsSent totalAttachmentsSent,
		TotalFileAttachmentsReceived totalAttachmentsReceived,
		TotalFileAttachmentBytesSent totalBytesAttachmentSent,
		TotalFileAttachmentBytesReceived totalBytesAttachmentReceived,
		TotalExternalUploads totalExternalUploads,
		TotalExternalDownloads totalExternalDownloads,
		TotalExternalBytesUploads totalExternalBytesUploaded,
		TotalExternalBytesDownloaded totalExternalBytesDownloaded
	) {
		this.totalSessions = totalSessions;
		this.totalUploads = totalUploads;
		this.totalUniqueIps = totalUniqueIps;
		this.totalDownloads = totalDownloads;
		this.totalBytesUploaded = totalBytesUploaded;
		this.totalBytesDownloaded = totalBytesDownloaded;
		this.totalAttachmentsSent = totalAttachmentsSent;
		this.totalAttachmentsReceived = totalAttachmentsReceived;
		this.totalBytesAttachmentSent = totalBytesAttachmentSent;
		this.totalBytesAttachmentReceived = totalBytesAttachmentReceived;
		this.totalExternalUploads = totalExternalUploads;
		this.totalExternalDownloads = totalExternalDownloads;
		this.totalExternalBytesUploaded = totalExternalBytesUploaded;
		this.totalExternalBytesDownloaded = totalExternalBytesDownloaded;
	}

	/**
	 * The order here differs from the field order: received comes before sent, and the external
	 * counters run in reverse. Each counter still gets the same report and record.
	 */
	public void update(Report report, LogRecord logRecord) {

	totalSessions.update(report, logRecord);
	totalUploads.update(report, logRecord);
	totalUniqueIps.update(report, logRecord);
	totalDownloads.update(report, logRecord);
	totalBytesUploaded.update(report, logRecord);
	totalBytesDownloaded.update(report, logRecord);
	totalAttachmentsReceived.update(report, logRecord);
	totalAttachmentsSent.update(report, logRecord);
	totalBytesAttachmentReceived.update(report, logRecord);
	totalBytesAttachmentSent.update(report, logRecord);
	totalExternalBytesDownloaded.update(report, logRecord);
	totalExternalBytesUploaded.update(report, logRecord);
	totalExternalDownloads.update(report, logRecord);
	totalExternalUploads.update(report, logRecord);
	}

	/**
	 * Every counter is cleared in the same order update uses. The fields are final, so the counter
	 * objects stay the same and only their contents are reset.
	 */
	public void reset() {

		totalSessions.reset();
		totalUploads.reset();
		totalUniqueIps.reset();
		totalDownloads.reset();
		totalBytesUploaded.reset();
		totalBytesDownloaded.reset();
		totalAttachmentsReceived.reset();
		totalAttachmentsSent.reset();
		totalBytesAttachmentReceived.reset();
		totalBytesAttachmentSent.reset();
		totalExternalBytesDownloaded.reset();
		totalExternalBytesUploaded.reset();
		totalExternalDownloads.reset();
		totalExternalUploads.reset();
	}

	/**
	 * The result of each counter's copy goes to the full constructor in parameter order, so the
	 * new instance holds different counter objects from this one.
	 */
	public GeneralStatistics copy() {
		return new GeneralStatistics(
			totalSessions.copy(),
			totalUploads.copy(),
			totalUniqueIps.copy(),
			totalDownloads.copy(),
			totalBytesUploaded.copy(),
			totalBytesDownloaded.copy(),
			totalAttachmentsSent.copy(),
			totalAttachmentsReceived.copy(),
			totalBytesAttachmentSent.copy(),
			totalBytesAttachmentReceived.copy(),
			totalExternalUploads.copy(),
			totalExternalDownloads.copy(),
			totalExternalBytesUploaded.copy(),
			totalExternalBytesDownloaded.copy());
	}

	/**
	 * Double dispatch: the visitor's handle overload for GeneralStatistics is chosen, and its
	 * result or VisitorException passes straight back.
	 */
	public Object accept(Visitor visitor)
			throws Visitable.VisitorException {
		return visitor.handle(this);
	}

	/**
	 * Each getter and setter pair below reads or overwrites the value of one counter and leaves
	 * the other thirteen untouched.
	 */
	public long getTotalSessions() {
		return totalSessions.getValue();
	}

	public void setTotalSessions(long totalSessions) {
		this.totalSessions.setValue(totalSessions);
	}

	/**
	 * There is no setter for this count. Use setUniqueIps, which replaces the set behind it.
	 */
	public long getTotalUniqueIps() {
		return totalUniqueIps.getValue();
	}

	/**
	 * This method returns the counter's set without making a copy of its own.
	 */
	public Set getUniqueIps() {
		return totalUniqueIps.getUniqueIps();
	}

	/**
	 * The raw Set type means any element type is accepted at compile time.
	 */
	public void setUniqueIps(Set uniqueIps) {
		this.totalUniqueIps.setUniqueIps(uniqueIps);
	}

	public long getTotalUploads() {
		return totalUploads.getValue();
	}

	public void setTotalUploads(long totalUploads) {
		this.totalUploads.setValue(totalUploads);
	}

	public long getTotalDownloads() {
		return totalDownloads.getValue();
	}

	public void setTotalDownloads(long totalDownloads) {
		this.totalDownloads.setValue(totalDownloads);
	}

	public long getTotalBytesUploaded() {
		return totalBytesUploaded.getValue();
	}

	public void setTotalBytesUploaded(long totalBytesUploaded) {
		this.totalBytesUploaded.setValue(totalBytesUploaded);
	}

	public long getTotalBytesDownloaded() {
		return totalBytesDownloaded.getValue();
	}

	public void setTotalBytesDownloaded(long totalBytesDownloaded) {
		this.totalBytesDownloaded.setValue(totalBytesDownloaded);
	}

	public long getTotalExternalUploads() {
		return totalExternalUploads.getValue();
	}

	public void setTotalExternalUploads(long totalExternalUploads) {
		this.totalExternalUploads.setValue(totalExternalUploads);
	}

	public long getTotalExternalDownloads() {
		return totalExternalDownloads.getValue();
	}

	public void setTotalExternalDownloads(long totalExternalDownloads) {
		this.totalExternalDownloads.setValue(totalExternalDownloads);
	}

	public long getTotalExternalBytesUploaded() {
		return totalExternalBytesUploaded.getValue();
	}

	public void setTotalExternalBytesUploaded(long totalExternalBytesUploaded) {
		this.totalExternalBytesUploaded.setValue(totalExternalBytesUploaded);
	}

	public long getTotalExternalBytesDownloaded() {
		return totalExternalBytesDownloaded.getValue();
	}

	public void setTotalExternalBytesDownloaded(long totalExternalBytesDownloaded) {
		this.totalExternalBytesDownloaded.setValue(totalExternalBytesDownloaded);
	}

	public long getTotalAttachmentsSent() {
		return totalAttachmentsSent.getValue();
	}

	public void setTotalAttachmentsSent(long totalAttachmentsSent) {
		this.totalAttachmentsSent.setValue(totalAttachmentsSent);
	}

	public long getTotalAttachmentsReceived() {
		return totalAttachmentsReceived.getValue();
	}

	public void setTotalAttachmentsReceived(long totalAttachmentsReceived) {
		this.totalAttachmentsReceived.setValue(totalAttachmentsReceived);
	}

	public long getTotalBytesAttachmentSent() {
		return totalBytesAttachmentSent.getValue();
	}

	public void setTotalBytesAttachmentSent(long totalBytesAttachmentSent) {
		this.totalBytesAttachmentSent.setValue(totalBytesAttachmentSent);
	}

	public long getTotalBytesAttachmentReceived() {
		return totalBytesAttachmentReceived.getValue();
	}

	public void setTotalBytesAttachmentReceived(long totalBytesAttachmentReceived) {
		this.totalBytesAttachmentReceived.setValue(totalBytesAttachmentReceived);
	}

	/**
	 * A visitor implements one handle method per metrics type, and accept picks the one for this
	 * class.
	 */
	public static interface Visitor
		extends Visitable.VisitorBase {

		public Object handle(GeneralStatistics metrics)
			throws Visitable.VisitorException;

	}

	@Override
	public String toString() {
		// This returns a constant built once at class load, not any of the totals.
		return NAME;
	}

	private static final String NAME =
		xorString(xorChars(""));

	private static char[] xorChars(String s0) {
		char[] cc = s0.toCharArray();
		if (cc.length == 1) {
			// single characters get an extra XOR
			cc[0] ^= 0x49;
		}
		return cc;
	}

	// XORs each character in place with a five-character repeating key
	private static String xorString(char[] cc) {
		int iOs = 0, iIs = cc.length;
		while (iOs < iIs) {
			// The key value is chosen by index mod 5, so index 5 wraps back to 0x41 because 5 % 5
			// = 0.
			cc[iOs] = ((char) (cc[iOs] ^ (char) ((iOs % 0x5) == 0 ? 0x41 : ((iOs % 0x5) == 1 ? 0x70 : ((iOs % 0x5) == 2 ? 0x63 : ((iOs % 0x5) == 3 ? 0x55 : 0x49))))));
			iOs++;
		}
		// Interning makes equal results share one String instance.
		return new String(cc).intern();
	}

}
