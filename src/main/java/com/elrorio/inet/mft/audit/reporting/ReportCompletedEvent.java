/*
 * Domain event raised when a Report finishes, carrying the report and whether it succeeded.
 * Handlers implement the nested Handler interface. accept casts the generic EventHandler to
 * Handler before calling handle, so a handler of any other type causes a ClassCastException.
 * getHelp wraps strings[3] in a new Resources object. toString joins the report, the success flag
 * and the superclass text using the stored labels.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ReportCompletedEvent extends AbstractDomainEvent {
    
    private final Report report;
    private final boolean success;

    public static interface Handler extends EventHandler {
        public void handle(ReportCompletedEvent reportCompletedEvent);
    }

    public static Resources getHelp() {
        
        return new Resources(strings[3]);
    }

    public ReportCompletedEvent(EventContext eventContext, Report report, boolean success) {
        super(eventContext);
        // Assert.notNull runs on the report before it is stored, and getReportName later
        // dereferences that field without its own check.
        Assert.notNull(report);
        this.report = report;
        this.success = success;
    }

    public Report getReport() {
        return report;
    }

    public String getReportName() {
        return report.getName();
    }

    public boolean isSuccess() {
        return success;
    }

    public String toString() {
        
        // The report's own toString is embedded, so printing this event also runs Report.toString
        // and its side effect on the shared flag.
        return strings[0] + report + strings[2] + success + strings[1] + super.toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((Handler)eventHandler).handle(this);
    }
    

	private static char[] toXorChars(String str) {
		char[] xorChars = str.toCharArray();
		if (xorChars.length == 1) xorChars[0] = (char)(xorChars[0] ^ 0x6A);
		return xorChars;
	}

	private static String decodeXorString(char[] xorChars) {
		int len = xorChars.length;
		for (int i=0; i<len; i++) {
			xorChars[i] = (char)(xorChars[i] ^ (i % 5 == 0 ? 0x31 :
							(i % 5 == 1 ? 0x44 :
								(i % 5 == 2 ? 0x0A :
									(i % 5 == 3 ? 0x4B :
										0x6A)))));
		}
		return (new String(xorChars)).intern();
	}
	/**
	 * Static fields initialize in textual order; the two helper methods read no other static
	 * field, so declaring this array last does not change its contents.
	 */
	private final static String[] strings = {decodeXorString(toXorChars("")),
			decodeXorString(toXorChars("")),
			decodeXorString(toXorChars("")),
			decodeXorString(toXorChars(""))};

}
