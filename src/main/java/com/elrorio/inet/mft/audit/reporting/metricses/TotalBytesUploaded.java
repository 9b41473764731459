/*
 * Sums the inbound byte counts of log records whose server status equals STATUS and whose inbound
 * bytes are set. The total is one long that update increases, reset zeroes and setValue replaces.
 * copy passes the total to a private constructor, and accept dispatches to a
 * TotalBytesUploaded.Visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TotalBytesUploaded 
implements Metrics<TotalBytesUploaded.Visitor> 
{
	
	private final static String decodedText;

	/**
	 * A one-character string is XORed with a fixed key, and other lengths pass through unchanged.
	 */
	private static char[] decodeChars(String text) {
		char[] decoded = text.toCharArray();
		if (decoded.length == 1) {
			char key = (char) 0x3d;
			decoded[0] ^= key;
		}
		return decoded;
	}

	/**
	 * Characters are XORed in place with five keys rotating by index mod 5, and the result is
	 * interned.
	 */
	private static String decodeString(char[] encoded) {
		char[] decoded = encoded;
		for (int i = 0, length = decoded.length; i < length; i++) {
			char key;
			switch (i % 5) {
			case 0:
				key = 0x76;
				break;
			case 1:
				key = 0x43;
				break;
			case 2:
				key = 0x6;
				break;
			case 3:
				key = 0x63;
				break;
			default:
				key = 0x3d;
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
	 * This is set in the later static block and compared with each record's server status.
	 */
	private final static String STATUS;
	
	private long value;
	
	public TotalBytesUploaded() {
		
	}
	
	private TotalBytesUploaded(long value) {
		this.value = value;
	}
	
	public void update(Report report, LogRecord logRecord) {
		// For example, matching records of 40 and 60 inbound bytes give 100. Records without
		// inbound bytes are skipped, and the sum can wrap past the long range without notice.
		if(logRecord.serverStatusEquals(STATUS) && logRecord.inboundBytesSet()) {

			value += logRecord.getInboundBytes();
			return;
		}
	}
	
	public void reset() {
		this.value = 0;
	}
	
	public TotalBytesUploaded copy() {
		// The new instance starts from the current total.
		return new TotalBytesUploaded(value);
	}
	
	public Object accept(Visitor visitor)
			throws Visitable.VisitorException 
	{
		
		// Double dispatch to the TotalBytesUploaded handle overload.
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
		Object handle(TotalBytesUploaded totalBytesUploaded) throws Visitable.VisitorException;
	}
	
	static {
		STATUS = decodeString(decodeChars(""));
	}
	
	@Override
	public String toString() {
		return decodedText;
	}

}
