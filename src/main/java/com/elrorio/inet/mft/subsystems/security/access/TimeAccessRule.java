/*
 * Base for access rules that judge a Date. accept turns the date into a Calendar in the default
 * time zone and locale. Subclasses then decide through isApplicable whether the rule covers that
 * moment, and through isAllowed whether access is granted. startTime and endTime hold the rule's
 * range, and end must be no earlier than start.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.AccessRule;
import com.elrorio.util.Assert;

import java.util.Calendar;
import java.util.Date;

public abstract class TimeAccessRule implements AccessRule<Date> {

    protected long startTime;
    protected long endTime;
	
	private static final String rangeErrorMessage = decode( decodeChars("") );
	
	public TimeAccessRule() {    	
		this(0L, 0L);
	}
	
    public TimeAccessRule(long startTime, long endTime) {
    	// Start is set first because setEndTime checks against the startTime already held; the
    	// default (0, 0) passes that check.
    	setStartTime(startTime);
    	setEndTime(endTime);
    }

    public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		Assert.notNull(startTime);
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		// Only the end is checked, against the current start, so when changing both values set the
		// start first.
		Assert.greaterOrEqual(endTime, this.startTime, rangeErrorMessage);				
		this.endTime = endTime;
	}
	
    public final boolean accept(Date object) {
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(object);
    	synchronized (this) {
    		// A moment the rule does not cover is accepted, so a rule only restricts the times it
    		// applies to; both checks run under this rule's lock.
    		return isApplicable(calendar) ? isAllowed(calendar) : true;
    	}
    }    

    protected abstract boolean isApplicable(Calendar calendar);

    protected abstract boolean isAllowed(Calendar calendar); 
    	
	private static char[] decodeChars(String text){
			char[] chars = text.toCharArray();
			if (chars.length == 1) chars[0] ^= 0x39;
			return chars;
	}
	private static String decode(char[] chars){
			for (int i=0, length=chars.length ; length>i ; i++)
			{chars[i] ^= ((i%5)==0 ? 0x35 : ((i%5)==1) ? 0x77 : ((i%5)==2 ? 0x22 : ((i%5)==3) ? 0x07 : 0x39));}
			String result = new String(chars);
			return result.intern();
	}
}
