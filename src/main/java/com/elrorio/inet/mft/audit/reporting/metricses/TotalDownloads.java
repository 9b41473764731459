/*
 * Counts log records whose server status equals STATUS, adding one per match whatever the record's
 * byte fields hold. The count is a single long that reset zeroes and setValue replaces. copy
 * carries the count into a new instance, and accept dispatches to a TotalDownloads.Visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TotalDownloads 
implements Metrics<TotalDownloads.Visitor> 
{
	private final static String decodedText;

	private static char[] decodeChars(String text) {
		char[] decoded = text.toCharArray();
		if (decoded.length == 1) {
			// 82 * 0 is 0, so this key reduces to 0x77, the same value as the fifth case below.
			char key = (char) (0x77 ^ 82 * 0);
			decoded[0] ^= key;
		}
		return decoded;
	}

	/**
	 * This XORs each character with a key picked by index mod 5 and interns the result.
	 */
	private static String decodeString(char[] encoded) {
		char[] decoded = encoded;
		for (int i = 0, length = decoded.length; i < length; i++) {
			char key;
			switch (i % 5) {
			case 0:
				key = 0x61;
				break;
			case 1:
				key = 0x73;
				break;
			case 2:
				key = 0x46;
				break;
			case 3:
				key = 0x60;
				break;
			default:
				key = 0x77;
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
	 * This is assigned in the later static block and is the only condition update checks.
	 */
	private final static String STATUS;
	
	private long value;
	
	public TotalDownloads() {
		
	}
	
	private TotalDownloads(long value) {
		this.value = value;
	}
	
	public void update(Report report, LogRecord logRecord) {
		// Non-matching records return early. For example, five records of which three match leave
		// the value at 3.
		if(!logRecord.serverStatusEquals(STATUS)) {
			return;
		}
		this.value++;
	}

	public void reset() {
		this.value = 0;
	}

	
	public TotalDownloads copy() {
		// The new instance starts from the current count.
		return new TotalDownloads(value);
	}

	public Object accept(Visitor visitor)
			throws Visitable.VisitorException 
	{
		// Double dispatch to the visitor's TotalDownloads overload.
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

		Object handle(TotalDownloads totalDownloads) throws Visitable.VisitorException;

	}
	
	static {
		STATUS = decodeString(decodeChars(""));
	}

	@Override
	public String toString() {
		return decodedText;
	}

}
