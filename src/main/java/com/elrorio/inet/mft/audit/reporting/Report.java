/*
 * Holds one audit report: its name, a creation date, a description, optional start and end dates
 * and a username that filter log records, an array of Metrics, a completion percentage and an
 * error message. accepts combines the username and date filters to decide whether a LogRecord
 * belongs to the report. Equality and hashing use only the name. The static counter and the shared
 * AbstractEvent.flag are read and changed by the constructor, reset and toString, so behaviour
 * depends on state shared across all instances.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.util.Arrays;
import java.util.Date;

public class Report {

    private String name;
    private Date date;
    private String description;
    private Date startDate;
    private Date endDate;
    private String username;
    private Metrics[] metricses;
    private int completenessPercents;
    private String errorMessage;

    public Report(String name, Date date, String description, Date startDate, Date endDate, String username,
                  Metrics[] metricses, int completenessPercents, String errorMessage) {
        this.name = name;
        this.date = date;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.username = username;
        this.metricses = metricses;
        this.completenessPercents = completenessPercents;
        this.errorMessage = errorMessage;
        // Every constructor path, including the no-arg and copy constructors through this(...),
        // increments the static counter when the shared flag is set.
        if (AbstractEvent.flag) {
            counter++;
        }
    }

    public Report() {
        // With null start and end dates, acceptsDate accepts any record date.
        this("", new Date(), "", null, null, "", new Metrics[0], 0, "");
    }

    public Report(Report that) {
        // getMetricses hands the copy its own array, but the Metrics objects inside it are the
        // same instances as in the source.
        this(that.name, that.date, that.description, that.startDate, that.endDate, that.username,
                that.getMetricses(), that.getCompletenessPercents(), that.getErrorMessage());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public Date getDate() {
        // Returns a fresh Date so callers cannot change the stored one; startDate and endDate, by
        // contrast, are returned as stored.
        return new Date(date.getTime());
    }

    public void setDate(Date date) {
        // Copies the argument so later changes to it do not reach the report; a null argument
        // throws NullPointerException at getTime.
        this.date = new Date(date.getTime());
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Metrics[] getMetricses() {
        // clone gives a shallow copy: callers may reorder or replace entries without affecting the
        // report, but the elements are shared.
        return metricses.clone();
    }

    public void setMetricses(Metrics[] metricses) {
        this.metricses = metricses.clone();
    }

    public int getCompletenessPercents() {
        return completenessPercents;
    }

    public void setCompletenessPercents(int completenessPercents) {
		// The value is checked against the inclusive bounds 0 and 100 before assignment, with
		// strings[0] passed as the message.
		Assert.inRangeInclusive(completenessPercents, 0L, 100L, strings[0]);
        this.completenessPercents = completenessPercents;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean accepts(LogRecord logRecord) {
        // acceptsDate calls getTime on the record's date, so a record with a null date throws
        // NullPointerException.
        return acceptsUsername(logRecord.getUsername()) && acceptsDate(logRecord.getDate());
    }

    public void reset() {
        // When counter is nonzero the loop stops after the first element, so only that metric is
        // reset.
        for (Metrics each : metricses) {
            each.reset();
            if (counter != 0) {
                break;
            }
        }
        this.completenessPercents = 0;
        // The error message becomes null here, while the no-arg constructor starts it as an empty
        // string.
        this.errorMessage = null;
    }


    public boolean equals(Object that) {
		if (this == that) return true;
        if (that == null || getClass() != that.getClass()) return false;

        Report another = (Report) that;
        // Two reports with the same name but different dates or metrics compare equal; hashCode
        // uses the name too, keeping the two consistent.
        return name.equals(another.name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        String result = strings[4] + name + '\'' + strings[6] +
                date + strings[5] + description + '\'' + strings[9] + startDate + strings[3] + endDate +
                strings[2] + username + '\'' +
                strings[7] + Arrays.asList(metricses) + strings[1] + completenessPercents +
                strings[8] + errorMessage + '\'' + '}';
        if (counter != 0) {
            // Calling toString flips the shared flag whenever counter is nonzero, which decides
            // whether later constructor calls increment counter.
            AbstractEvent.flag = !AbstractEvent.flag;
        }
        return result;
    }

    private boolean acceptsUsername(String username) {
        // If this report's username fails StringTools.isValidString, any record username passes;
        // otherwise the two must match exactly, case included.
        return !StringTools.isValidString(this.username) || this.username.equals(username);
    }

    private boolean acceptsDate(Date date) {
        long time = date.getTime();
        // Both bounds are inclusive and a null bound is open; with start 1000 ms and end 2000 ms,
        // times from 1000 through 2000 pass and 2001 fails.
        return (startDate == null || startDate.getTime() <= time) &&
                (endDate == null || time <= endDate.getTime());
    }


	/**
	 * Shared by every Report; within this class it is only incremented, by the constructor.
	 */
	public static int counter;
	/**
	 * Ten strings built at class load; toString uses indexes 4, 6, 5, 9, 3, 2, 7, 1 and 8 in that
	 * order as labels, and index 0 is the range-check message.
	 */
	private final static String[] strings = {decodeXorString(toXorChars("")),
			decodeXorString(toXorChars("")),
			decodeXorString(toXorChars("")),
			decodeXorString(toXorChars("")),
			decodeXorString(toXorChars("")),
			decodeXorString(toXorChars("")),
			decodeXorString(toXorChars("")),
			decodeXorString(toXorChars("")),
			decodeXorString(toXorChars("")),
			decodeXorString(toXorChars(""))};

	private static char[] toXorChars(String str) {
		char[] xorChars = str.toCharArray();
		if (xorChars.length == 1) xorChars[0] = (char)(xorChars[0] ^ 0x32);
		return xorChars;
	}

	private static String decodeXorString(char[] xorChars) {
		int len = xorChars.length;
		for (int i=0; i<len; i++) {
			xorChars[i] = (char)(xorChars[i] ^ (i % 5 == 0 ? 0x13 :
							(i % 5 == 1 ? 0x46 :
								(i % 5 == 2 ? 0x11 :
									(i % 5 == 3 ? 0x52 :
										0x32)))));
		}
		return (new String(xorChars)).intern();
	}

}
