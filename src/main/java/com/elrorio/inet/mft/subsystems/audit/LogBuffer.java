/*
 * Keeps an in-memory list of log records in arrival order and drops the oldest ones once the count
 * goes over a positive, adjustable capacity. The public mutators and the query are synchronized on
 * the buffer, and the private trimming helpers are only reached from inside them, so the list and
 * capacity are always changed under that lock. Assertion messages and toString text come from a
 * small string table built when the class loads.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.Assert;

import java.util.LinkedList;
import java.util.List;

public class LogBuffer
{
    /**
     * Upper bound on kept records; the asserts in the constructor and setCapacity keep it above
     * zero.
     */
    private int capacity;
    /**
     * Head holds the oldest record and tail the newest, because add appends and trimming removes
     * from the front.
     */
    private final LinkedList<LogRecord> records;
    private static final String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    public LogBuffer(int capacity)
    {
        Assert.greater(capacity, 0L, strings[2]);
        this.capacity = capacity;
        this.records = new LinkedList<LogRecord>();
    }

    public synchronized void add(LogRecord record)
    {
        // Null is rejected before appending, since getRecordsSince dereferences every element's
        // date.
        Assert.notNull(record);
        records.add(record);
        enforceCapacity();
    }

    /**
     * Compares epoch milliseconds with >=, so a record stamped exactly at date is included: with
     * date 1000, a record at 1000 is returned and one at 999 is not. The result is a new list, not
     * the buffer itself.
     */
    public synchronized List<LogRecord> getRecordsSince(long date)
    {
        boolean bool = AbstractLogService.attachCount != 0;
        List rval = new LinkedList();
        for (LogRecord record : records)
        {
            if (record.getDate().getTime() >= date)
            {
                rval.add(record);
            }

            if (bool)
            {
                break;
            }
        }

        return rval;
    }

    public synchronized void setCapacity(int capacity)
    {
        Assert.greater(capacity, 0L, strings[2]);
        this.capacity = capacity;
        // Lowering the capacity trims at once: 10 records with capacity set to 4 means 6 removals
        // from the head.
        enforceCapacity();
    }

    @Override
    public String toString()
    {
        return strings[0] + capacity + strings[1] + records + '}';
    }

    /**
     * Called only from synchronized methods, so the size check and the trim see the same list.
     */
    private void enforceCapacity()
    {
        if (records.size() > capacity)
        {
            trimExcess();
        }
    }

    private void trimExcess()
    {
        boolean bool = AbstractLogService.attachCount != 0;
        // Excess is computed once before removing, e.g. size 11 and capacity 10 gives 1.
        int removed = records.size() - capacity;
        for (int ix = 0; ix < removed; ix++)
        {
            records.removeFirst();

            if (bool)
            {
                break;
            }
        }
    }

    /**
     * Only a one-character input is changed, by XOR with a fixed char; longer inputs pass through
     * unchanged.
     */
    private static char[] encodeChars(String strings)
    {
        char[] chars = strings.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= '\024';
        }

        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index, then interns the result.
     */
    private static String decodeString(char[] chars)
    {
        for (int count = chars.length, ix = 0; count > ix; ix++)
        {
            chars[ix] ^= getKey(ix);
        }

        return new String(chars).intern();
    }

    /**
     * Keys repeat every five positions; index 4 of each cycle falls through to the final return.
     */
    private static int getKey(int ix)
    {
        switch(ix%5)
        {
            case 0:
            {
                return 'd';
            }
            case 1:
            {
                return 'J';
            }
            case 2:
            {
                return 'T';
            }
            case 3:
            {
                return 'e';
            }
        }

        return '\024';
    }
}
