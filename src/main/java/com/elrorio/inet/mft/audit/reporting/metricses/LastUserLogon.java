/*
 * Records, for each username, the date of the last processed record whose server status matches a
 * fixed constant. update filters on status and username and then overwrites the map entry. reset,
 * copy and the accessors work on the same map.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LastUserLogon
	implements Metrics<LastUserLogon.Visitor> {

	/**
	 * The map is keyed by username. It is not final, because setLogons can swap it.
	 */
	private Map<String, Date> logons;

	public LastUserLogon() {
		this(new HashMap<String, Date>());
	}

	private LastUserLogon(Map<String, Date> logons) {
		this.logons = logons;
	}

	public void update(Report report, LogRecord record) {

		// Records with any other status leave the map untouched.
		if (!record.serverStatusEquals(STATUS)) {
			return;
		}

		String username = record.getUsername();
		// Names rejected by StringTools.isValidString are skipped, so they never become keys.
		if (StringTools.isValidString(username)) {
			// put overwrites, so processing order wins over date order. A user seen at 09:00 and
			// then at 08:00 ends with 08:00.
			logons.put(username, record.getDate());
		}
	}

	public void reset() {
		logons.clear();
	}

	/**
	 * This returns the live map, so callers' changes affect later updates.
	 */
	public Map<String, Date> getLogons() {
		return logons;
	}

	public void setLogons(Map<String, Date> logons) {
		this.logons = logons;
	}

	public LastUserLogon copy() {
		// The copy gets its own map from CollectionTools.copy, so later updates here do not change
		// its entries.
		return new LastUserLogon(CollectionTools.copy(logons));
	}

	public Object accept(Visitor visitor)
		throws Visitable.VisitorException {

		return visitor.handle(this);
	}

	public static interface Visitor
		extends Visitable.VisitorBase {

		public Object handle(LastUserLogon metrics)
			throws Visitable.VisitorException;

	}

	@Override
	public String toString() {
		return NAME;
	}

	private static final String NAME =
		xorString(xorChars(""));

	private static final String STATUS =
		xorString(xorChars(""));

	private static char[] xorChars(String s0) {
		char[] cc = s0.toCharArray();
		if (cc.length == 1) {
			// single characters get an extra XOR
			cc[0] ^= 0x68;
		}
		return cc;
	}

	// XORs each character in place with a five-character repeating key
	private static String xorString(char[] cc) {
		int iOs = 0, iIs = cc.length;
		while (iOs < iIs) {
			// The key value is chosen by index mod 5. At index 9, 9 % 5 = 4 selects 0x68.
			cc[iOs] = ((char) (cc[iOs] ^ (char) ((iOs % 0x5) == 0 ? 0x77 : ((iOs % 0x5) == 1 ? 0xD : ((iOs % 0x5) == 2 ? 0x40 : ((iOs % 0x5) == 3 ? 0x6A : 0x68))))));
			iOs++;
		}
		return new String(cc).intern();
	}

}
