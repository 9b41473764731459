/*
 * Describes one saved log search: a name, a cap on result records, the search's own date, an
 * optional time window, a criteria function over an ExpressionContext, a progress percentage and
 * an optional error message. The checking constructor and the setters require name, date and
 * criteria to be non-null, maxResultRecords to be above 0, and completenessPercents to be within 0
 * to 100. The no-arg constructor skips all of these checks. DateComparator sorts searches newest
 * first, then by name.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Comparator;
import java.util.Date;

public @SuppressObfuscation class LogSearch {

	private String name;
	private int maxResultRecords;
	private Date date;
	private Date startDate;
	private Date endDate;
	private UnaryFunction<ExpressionContext, Object> criteria;
	private int completenessPercents;
	private String errorMessage;
	
/* =========== CONSTRUCTORS ==========================================*/
    
	public LogSearch(String name, int maxResultRecords, Date date, Date startDate, Date endDate,
	                 UnaryFunction<ExpressionContext, Object> criteria, int completenessPercents, String errorMessage) {
		// Each check comes before its assignment, so the first failing argument stops
		// construction.
		Assert.notNull(name);
		this.name = name;
		// The bound is exclusive, so 0 and negative caps fail; the message is strings[9], which
		// setMaxResultRecords also uses.
		Assert.greater(maxResultRecords, 0L, strings[9]);
		this.maxResultRecords = maxResultRecords;
		Assert.notNull(date);
		this.date = date;
		this.startDate = startDate;
		this.endDate = endDate;
		Assert.notNull(criteria);
		this.criteria = criteria;
		// Both bounds are inclusive: 0 and 100 pass, while -1 and 101 fail.
		Assert.inRangeInclusive(completenessPercents, 0L, 100L, strings[8]);
		this.completenessPercents = completenessPercents;
		this.errorMessage = errorMessage;
	}

	public LogSearch(String name, int maxResultRecords, Date date, Date startDate, Date endDate,
	                 UnaryFunction<ExpressionContext, Object> criteria) {

		// Passes progress 0 and no error message, so a new search starts as not completed.
		this(name, maxResultRecords, date, startDate, endDate, criteria, 0, null);
	}

	/**
	 * Leaves name, date and criteria null and maxResultRecords 0, values the other constructors
	 * refuse. DateComparator throws NullPointerException on such an instance until setDate and
	 * setName have run.
	 */
	public LogSearch() {
	}

/* =========== GETTERS/SETTERS =========================================*/		
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		Assert.notNull(name);
		this.name = name;
	}

	public int getMaxResultRecords() {
		return maxResultRecords;
	}

	public void setMaxResultRecords(int maxResultRecords) {
		Assert.greater(maxResultRecords, 0L, strings[9]);
		this.maxResultRecords = maxResultRecords;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		Assert.notNull(date);
		this.date = date;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		// startDate and endDate are not checked for null or against each other, so the window may
		// be open or reversed.
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public UnaryFunction<ExpressionContext, Object> getCriteria() {
		return criteria;
	}

	public void setCriteria(UnaryFunction<ExpressionContext, Object> criteria) {
		Assert.notNull(criteria);
		this.criteria = criteria;
	}

	public int getCompletenessPercents() {
		return completenessPercents;
	}

	public void setCompletenessPercents(int completenessPercents) {
		Assert.inRangeInclusive(completenessPercents, 0L, 100L, strings[8]);
		this.completenessPercents = completenessPercents;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean completed() {
		// Only exactly 100 counts as complete; 99 does not.
		return completenessPercents == 100;
	}
	
/* =========== UTIL ===================================================*/		
	
	public static class DateComparator implements Comparator<LogSearch> {

		public int compare(LogSearch s1, LogSearch s2) {
			// The arguments are compared in reverse, so the later date sorts first. If s1 is one
			// day after s2, s2.compareTo(s1) is negative and s1 goes first.
			final int result = s2.date.compareTo(s1.date);
			// Equal dates fall back to a case-sensitive, ascending String comparison of the names.
			return result != 0 ? result : s1.name.compareTo(s2.name);
		}
	}
	
	public String toString() {
		// Labels are picked by index in the order 3, 0, 1, 2, 7, 4, 6, 5. Null fields are printed
		// as "null" rather than failing.
		return strings[3] + name + '\'' + strings[0] + maxResultRecords + strings[1] + date + strings[2] +
                startDate + strings[7] + endDate + strings[4] + criteria + strings[6] + completenessPercents + strings[5] + errorMessage + '\''
				+ '}';
	}
    
/* =========== STRINGS ==========================================*/
    
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    // Converts an encoded literal to chars, pre-masking a single-char value
    private static char[] toXorChars(String s) {
        // Works on a fresh array. A one-char literal gets an extra XOR with this class's
        // position-4 key before xorDecode runs.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\f';
        }
        return chars;
    }

    // XOR-decodes the chars with a repeating five-char key
    private static String xorDecode(char[] chars) {
        for (int i=0, n=chars.length; i<n; i++) {
            // This class has its own five-char key, picked by position modulo 5, so its tables
            // cannot be decoded with another class's routine.
            switch (i%5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ '\u0010');
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ '!');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ '@');
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ '\u001b');
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ '\f');
                    break;
            }
        }
        return new String(chars).intern();
    }
	
}
