/*
 * Sums the inbound byte counts of log records whose server status equals this class's own STATUS
 * and whose inbound bytes are set. Its logic matches TotalBytesUploaded, differing only in the
 * status constant and the toString text. The total is a single long that update adds to, reset
 * zeroes and setValue overwrites. copy carries the total forward, and accept dispatches to a
 * TotalExternalBytesUploads.Visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TotalExternalBytesUploads 
implements Metrics<TotalExternalBytesUploads.Visitor> 
{
	
	private final static String decodedText;

	/**
	 * A one-character string is XORed with a fixed key, and longer or empty strings are returned
	 * unchanged as an array.
	 */
	private static char[] decodeChars(String text) {
		char[] decoded = text.toCharArray();
		if (decoded.length == 1) {
			char key = (char) 0x62;
			decoded[0] ^= key;
		}
		return decoded;
	}

	/**
	 * Each character is XORed with one of five keys by index mod 5, and the result is interned.
	 */
	private static String decodeString(char[] encoded) {
		char[] decoded = encoded;
		for (int i = 0, length = decoded.length; i < length; i++) {
			char key;
			switch (i % 5) {
			case 0:
				key = 0x38;
				break;
			case 1:
				key = 0x2d;
				break;
			case 2:
				key = 0x37;
				break;
			case 3:
				key = 0x4e;
				break;
			default:
				key = 0x62;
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
	 * This is assigned in the later static block and used as the update filter.
	 */
	private final static String STATUS;
	
	private long value;

	public TotalExternalBytesUploads() {
		
	}
	
	private TotalExternalBytesUploads(long value) {
		this.value = value;
	}
	
	public void update(Report report, LogRecord logRecord) {
		// For example, matching records of 10 and 15 inbound bytes give 25. Records lacking
		// inbound bytes add nothing, and long overflow wraps silently.
		if(logRecord.serverStatusEquals(STATUS) && logRecord.inboundBytesSet()) {

			value += logRecord.getInboundBytes();
			return;
		}
	}
	
	public void reset() {
		this.value = 0;
	}
	
	public TotalExternalBytesUploads copy() {
		// The new instance starts from the current total.
		return new TotalExternalBytesUploads(value);
	}
	
	public Object accept(Visitor visitor)
			throws Visitable.VisitorException 
	{
		// Double dispatch to the TotalExternalBytesUploads handle overload.
		return visitor.handle(this);
	}
	
	public long getValue() {
		return this.value;
	}
	
	public void setValue(long value) {
		this.value = value;
	}
	public static interface Visitor 
	extends Visitable.VisitorBase 
	{
		Object handle(
				TotalExternalBytesUploads totalExternalBytesUploads)
				throws Visitable.VisitorException;
	}
	
	static {
		STATUS = decodeString(decodeChars(""));
	}
	
	@Override
	public String toString() {
		return decodedText;
	}

}
