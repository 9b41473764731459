/*
 * Tallies log records per server message, counting only records whose server status equals STATUS
 * and that carry a server message. Each tally lives in a TopMetricsBase, under the message text as
 * its key. getFilenames returns those keys ordered from highest count to lowest, and getFileCount
 * reads a single key. copy wraps a TopMetricsBase built by its copy constructor, and accept hands
 * the instance to a TopUploads.Visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TopUploads 
implements Metrics<TopUploads.Visitor> 
{
	private final static String decodedText;

	/**
	 * This XORs a one-character string with a fixed key and returns other lengths unchanged as an
	 * array.
	 */
	private static char[] decodeChars(String text) {
		char[] decoded = text.toCharArray();
		if (decoded.length == 1) {
			char key = (char) 0x63;
			decoded[0] ^= key;
		}
		return decoded;
	}

	/**
	 * Each character is XORed with one of five keys, cycling by index mod 5, and the result is
	 * interned.
	 */
	private static String decodeString(char[] encoded) {
		char[] decoded = encoded;
		for (int i = 0, length = decoded.length; i < length; i++) {
			char key;
			switch (i % 5) {
			case 0:
				key = 0x49;
				break;
			case 1:
				key = 0x35;
				break;
			case 2:
				key = 0x5c;
				break;
			case 3:
				key = 0x2a;
				break;
			default:
				key = 0x63;
				break;
			}
			decoded[i] ^= key;
		}
		return new String(decoded).intern();
	}

	static {
		decodedText = decodeString(decodeChars(""));
	}
	
	/**
	 * This is assigned in the later static block and compared against every record's server status
	 * in update.
	 */
	private final static String STATUS;
	
	private final TopMetricsBase base;
	
	public TopUploads() {
		this(new TopMetricsBase());
	}
	
	private TopUploads(TopMetricsBase base) {
		this.base = base;
	}
	
	public void update(Report report, LogRecord logRecord) {
		// Both conditions must hold. A record with a matching status but no server message is
		// ignored.
		if(logRecord.serverStatusEquals(STATUS) && logRecord.hasServerMessage()) {
			base.incrementEntry(logRecord.getServerMessage());
			return;
		}
	}
	
	public void reset() {
		this.base.reset();
	}
	
	public TopUploads copy() {
		// The copy constructor keeps the new instance from holding the same map reference as this
		// one.
		return new TopUploads(new TopMetricsBase(base));
	}
	
	public Object accept(Visitor visitor)
			throws Visitable.VisitorException 
	{
		// Double dispatch: the visitor's handle overload for TopUploads receives this instance.
		return visitor.handle(this);
	}
	
	public NamedEntry[] getEntries() {
		return base.getEntries();
	}
	
	public void setEntries(NamedEntry[] entries) {
		base.setEntries(entries);
	}
	
	public String[] getFilenames() {
		return base.getKeys();
	}

	public long getFileCount(String filename) {
		// This fails the TopMetricsBase assertion for any name not returned by getFilenames.
		return base.getValue(filename);
	}
	
	public static interface Visitor 
	extends Visitable.VisitorBase 
	{

		Object handle(TopUploads topUploads) throws Visitable.VisitorException;

	}
	
	static {
		STATUS = decodeString(decodeChars(""));
	}
	
	@Override
	public String toString() {
		// The result is decodedText, computed once when the class is initialized.
		return decodedText;
	}

}
