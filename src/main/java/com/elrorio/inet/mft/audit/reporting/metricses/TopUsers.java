/*
 * Tallies log records per username, counting only records whose server status equals STATUS and
 * whose username is not null. Each tally lives in a TopMetricsBase keyed by username. getUsernames
 * returns the keys ordered from highest count to lowest, and getSessionCount reads one of them.
 * copy wraps a copy-constructed TopMetricsBase, and accept dispatches to a TopUsers.Visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TopUsers 
implements Metrics<TopUsers.Visitor> 
{
	private final static String decodedText;

	private static char[] decodeChars(String text) {
		char[] decoded = text.toCharArray();
		if (decoded.length == 1) {
			// 34 * 0 is 0, so this key reduces to 0xc, the same value as the fifth case below.
			char key = (char) (0xc ^ 34 * 0);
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
				key = 0x11;
				break;
			case 1:
				key = 0x13;
				break;
			case 2:
				key = 0x1d;
				break;
			case 3:
				key = 0xe;
				break;
			default:
				key = 0xc;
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
	 * This is assigned in the later static block and used as the status filter in update.
	 */
	private final static String STATUS;
	
	private final TopMetricsBase base;

	public TopUsers() {
		this(new TopMetricsBase());
	}
	
	private TopUsers(TopMetricsBase base) {
		this.base = base;
	}
	
	public void update(Report report, LogRecord logRecord) {
		// The username is read once so that the null check and the increment use the same value.
		String username = logRecord.getUsername();

		if(logRecord.serverStatusEquals(STATUS) && username != null) {
			base.incrementEntry(username);
			return;
		}
	}
	
	public void reset() {
		this.base.reset();
	}
	
	public TopUsers copy() {
		// Copy construction gives the new instance its own TopMetricsBase rather than sharing this
		// one.
		return new TopUsers(new TopMetricsBase(base));
	}
	
	public Object accept(Visitor visitor)
			throws Visitable.VisitorException 
	{
		// Double dispatch to the visitor's TopUsers handle overload.
		return visitor.handle(this);
	}
	
	public NamedEntry[] getEntries() {
		return base.getEntries();
	}
	
	public void setEntries(NamedEntry[] entries) {
		base.setEntries(entries);
	}

	public static interface Visitor 
	extends Visitable.VisitorBase 
	{

		Object handle(TopUsers topUsers) throws Visitable.VisitorException;

	}
	
	static {
		STATUS = decodeString(decodeChars(""));
	}

	public String[] getUsernames() {
		return base.getKeys();
	}
	
	public long getSessionCount(String username) {
		// This asserts that the username is present, so only names from getUsernames are accepted.
		return base.getValue(username);
	}
	@Override
	public String toString() {
		return decodedText;
	}

}
