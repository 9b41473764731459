/*
 * Base of command-line options that have a name, a required flag and a position. A position of
 * Integer.MAX_VALUE marks a free option that may appear anywhere; any other value pins the option
 * to that argument index. parse takes one of the two paths, and both end in optionFound or
 * optionMissed. A match marks the argument as parsed and returns its value. A miss throws on a
 * required option and gives null otherwise. Subclasses change matching with found, the result with
 * optionFound, and the display with getOptionString. compareTo orders options by position, and
 * equals and hashCode use the name, the required flag and the position. The static
 * optionEventCounter is shared with the other cli classes.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;
import com.elrorio.util.event.AbstractEvent;

public abstract class AbstractOption implements Option {

    /**
     * toString wraps options that are not required in the first pair; PairOption wraps its
     * parameter in the parameter pair.
     */
    protected static final String OPEN_BRACE = "";
    protected static final String CLOSE_BRACE = "";
    protected static final String OPEN_PARAMETER_BRACE = "";
    protected static final String CLOSE_PARAMETER_BRACE = "";
    protected String				   name;
    protected boolean				   required;
    protected int					   position;
    public static int optionEventCounter;

    protected AbstractOption(String name, boolean required, int position) {
        Assert.isValidString(name);
        // Positions must be non-negative; Integer.MAX_VALUE is the free-option marker.
        Assert.inRangeInclusive(position, 0L, Integer.MAX_VALUE, optionMessages[0]);
		this.name = name;
		this.required = required;
		this.position = position;
	}

    public String getName() {
		return name;
	}

    public boolean isRequired() {
		return required;
	}

    public int getPosition() {
		return position;
	}

    public String parse(ListIterator args) {
		Assert.notNull(args);
		return position != Integer.MAX_VALUE ? parsePositionedOption(args) : parseFreeOption(args);
	}

    public int compareTo(Option other) {
        // Comparing boxed values avoids the overflow a subtraction could hit with
        // Integer.MAX_VALUE positions.
        return new Integer(getPosition()).compareTo(new Integer(other.getPosition()));
	}

    /**
     * Raw Comparable entry point used by Arrays.sort; a non-Option argument fails the cast.
     */
    public int compareTo(Object other) {
        return compareTo((Option)other);
	}

    public boolean equals(Object obj) {
		if (this == obj) return true;
        // Comparing exact classes means options of different subclasses are never equal, even with
        // the same fields.
        if (obj == null || getClass() != obj.getClass()) return false;

		final AbstractOption option = (AbstractOption) obj;

		if (position != option.position) return false;
		if (required != option.required) return false;
        return name.equals(option.name);
    }

    public int hashCode() {
        int abstractEventCounter = optionEventCounter;
        int result;
		result = name.hashCode();
		// Fields are combined with multiplier 29: name hash h, required true and position 2 give
		// (29h + 1) * 29 + 2.
		result = 29 * result + (required ? 1 : 0);
		result = 29 * result + position;
        if (abstractEventCounter != 0) AbstractEvent.flipped = !AbstractEvent.flipped;
        return result;
    }

    public String toString() {
		return required ? getOptionString() : OPEN_BRACE + getOptionString() + CLOSE_BRACE;
	}

    protected String parseFreeOption(ListIterator args) {
        int abstractEventCounter = optionEventCounter;
		// Resetting lets each free option scan all arguments from the start. Skipping parsed ones
		// keeps two options from claiming the same token. A nonzero counter stops the scan after
		// the first argument.
		for (args.reset(); args.hasNext();) {
			Argument arg = (Argument) args.next();
            if (found(arg.getValue()) && !arg.isParsed()) return optionFound(arg, args);
            if (abstractEventCounter != 0) break;
		}
		return optionMissed();
	}

    protected String parsePositionedOption(ListIterator args) {
		try {
			// Any failure here, such as a position past the last argument, counts as a miss rather
			// than escaping.
			args.setPosition(position);

			Argument arg = (Argument)args.value();
            if (found(arg.getValue()) && !arg.isParsed()) return optionFound(arg, args);
			return optionMissed();
		} catch (Exception e) {
			return optionMissed();
		}
	}

    protected boolean found(String value) {
		return name.equals(value);
	}

    protected String optionFound(Argument arg, ListIterator args) {
		arg.setParsed(true);
		return arg.getValue();
	}

    protected String optionMissed() {
        // A required option that found no argument stops parsing with IllegalArgumentException; an
        // optional one yields null.
        if (required) throw new IllegalArgumentException(optionMessages[1]);
		return null;
	}

    protected String getOptionString() {
		return getName();
	}

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1){
            chars[0] ^= (int) 113;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        int charsLength = chars.length;
        char[] decodedChars = chars;
        int i = 0;
        for (charsLength = charsLength; charsLength > i; charsLength = charsLength) {
            char[] tempChars = decodedChars;
            int tempIndex = i;
            char tempChar = tempChars[tempIndex];
            int xorValue;
            switch(i % 5) {
                case 0: xorValue = (int) 27; break;
                case 1: xorValue = (int) 55; break;
                case 2: xorValue = (int) 39; break;
                case 3: xorValue = (int) 99; break;
                default: xorValue = (int) 113; break;
            }
            tempChar = (char) (tempChar ^ xorValue);
            tempChars[tempIndex] = tempChar;
            i++;
        }
        return new String(decodedChars).intern();
    }

    private static final String[] optionMessages =  {
        xorDecode(xorChars(""))
        , xorDecode(xorChars(""))
    };
}
