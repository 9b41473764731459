/*
 * Counts log records whose server status equals this class's own STATUS, adding one per match
 * without looking at any byte fields. Its logic matches TotalDownloads apart from the status
 * constant and the toString text. The count is a single long managed by update, reset and
 * setValue. copy carries the count forward, and accept dispatches to a
 * TotalExternalDownloads.Visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TotalExternalDownloads 
implements Metrics<TotalExternalDownloads.Visitor> 
{
	
	private final static String decodedText;

	/**
	 * A one-character string has its character XORed with a fixed key, and other lengths pass
	 * through unchanged.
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
	 * This XORs characters in place with keys rotating by index mod 5 and interns the result.
	 */
	private static String decodeString(char[] encoded) {
		char[] decoded = encoded;
		for (int i = 0, length = decoded.length; i < length; i++) {
			char key;
			switch (i % 5) {
			case 0:
				key = 0x5c;
				break;
			case 1:
				key = 0x4b;
				break;
			case 2:
				key = 0x78;
				break;
			case 3:
				key = 0x2d;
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
	 * This is set in the later static block and is the sole test update applies.
	 */
	private final static String STATUS;
	
	private long value;
	
	public TotalExternalDownloads() {
		
	}
	
	private TotalExternalDownloads(long value) {
		this.value = value;
	}
	
	public void update(Report report, LogRecord logRecord) {
		// Only matching records reach the increment. For example, two matches out of four records
		// leave the value at 2.
		if(!logRecord.serverStatusEquals(STATUS)) {

			return;
		}
		this.value++;	
	}
	
	public void reset() {
		this.value = 0;
	}
	
	public TotalExternalDownloads copy() {
		// The new instance starts from the current count.
		return new TotalExternalDownloads(value);
	}
	
	public Object accept(Visitor visitor)
			throws Visitable.VisitorException 
	{
		// Double dispatch to the TotalExternalDownloads handle overload.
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
				TotalExternalDownloads totalExternalDownloads)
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
