/*
 * Holds a Report array that starts null and is set only through setReports, which rejects null.
 * accept hands the request to a ReportsRequestHandler and always returns true, and a request left
 * unhandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Arrays;

public class ReportsRequest
    implements Request<ReportsRequestHandler> {

    private Report[] reports;

    public boolean accept(ReportsRequestHandler handler, EventContext cxt)
            throws RequestException {
        handler.handle(this, cxt);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public Report[] getReports() {
        return reports;
    }

    /**
     * The array reference is stored as given, so later changes to its elements by the caller show
     * through getReports.
     */
    public void setReports(Report[] reports) {
        Assert.notNull(reports);
        this.reports = reports;
    }

    public String toString() {
        // Arrays.toString lists the elements in brackets, or prints "null" before setReports has
        // run.
        return text + Arrays.toString(reports) + '}';
    }

    /**
     * Built once at class initialisation by the XOR helpers below, so toString does no extra work
     * per call.
     */
    private static final String text = decodeString(decodeChars(""));

     // decoding of the obfuscated string constants
     private static char[] decodeChars(String s) {
     	char[] a = s.toCharArray();
     	// Only a one-character input gets the extra first-char XOR with 0x2c.
     	return a.length == 1 ? decodeCharsImpl(a) : a;
     }
 	
   	private static String decodeString(char[] s) {
   		int i;
   		int len;
   		char[] a = s;
   		for( i = 0, len = a.length; len > i; i++ ) {
   			a[i] = (char)(a[i] ^ key(i));
   		}
   		return new String(a).intern();
   	    }  

   	private static char[] decodeCharsImpl(char[] a) {
   		a[0] ^= 0x2c;
   		return a;
   	}
	
   	private static int key(int index) {
   		// For example, index 4 falls to the default case and returns 44.
   		switch (index%5) {
   			case 0 : return 'K';
   			case 1 : return 64;
   			case 2 : return 'N';
   			case 3 : return 'X';
   			default : return 44;
   		}
   	}	
   
}
