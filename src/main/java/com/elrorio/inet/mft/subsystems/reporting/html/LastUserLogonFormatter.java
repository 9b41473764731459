/*
 * Builds a two-column table of user names and their last logon times from a LastUserLogon metric.
 * No chart is drawn, because createChart keeps the base default. Names are sorted before the rows
 * are filled, so row order does not depend on the map's iteration order.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.LastUserLogon;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LastUserLogonFormatter extends HtmlMetricsFormatter {
    private static final String[] stringTable = new String[]{
            (decodeString(toCharBuffer("")).intern()),
            (decodeString(toCharBuffer("")).intern()),
            (decodeString(toCharBuffer("")).intern()),
            (decodeString(toCharBuffer("")).intern())
    }	;

    public LastUserLogonFormatter(ChartFormatter chartFormat, TableFormatter tableFormat) {
		super(chartFormat, tableFormat);
	}

	/**
	 * Matches the exact class only, so subclasses of LastUserLogon are not accepted.
	 */
	public boolean supports(Metrics metrics) {
		return LastUserLogon.class.equals(metrics.getClass());
	}

	@Override
	protected Table createTable(Metrics metrics) {
		LastUserLogon logon = (LastUserLogon)metrics;

		String title = stringTable[1];
		Map logons = logon.getLogons();
		// The keys are copied into a list so they can be sorted in their natural order; each is
		// later cast to String.
		List names = new LinkedList(logons.keySet());
		Collections.sort(names);
		// Sized for every entry; with limitToFirstRow only row 0 is filled, and Table's conversion
		// also stops after the first row, so the unfilled rows are never read.
		Object data[][] = new Object[logons.size()][2];
		// Kept local to this call because SimpleDateFormat instances are not thread-safe.
		DateFormat format = new SimpleDateFormat(stringTable[2]);
		int row = 0;
		for (Iterator i = names.iterator(); i.hasNext(); ++row) {
			String name = (String) i.next();
			data[row][0] = name;
			// Each value must be a Date; any other type throws ClassCastException, which format
			// wraps in FormatterException.
			data[row][1] = format.format((Date) logons.get(name));
			if(limitToFirstRow) break;;
		}

		String[] columns = {stringTable[3], stringTable[0]};
		return new Table(title, columns, data);
	}
    private static char[] toCharBuffer(String s) {
        char[] ac = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= '\017';
        }
        return ac;
    }

    private static String decodeString(char ac[]) {
        int i = 0;
        for(int n = ac.length; i < n; i++) {
            ac[i] ^= (i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? '\017' : 'I' : '1' : 'i' : '\\';
        }

        return new String(ac).intern();
    }
}
