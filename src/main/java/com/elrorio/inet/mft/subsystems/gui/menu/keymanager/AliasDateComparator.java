/*
 * Sorts alias and date pairs for the key manager listings.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Pair;

import java.util.Comparator;
import java.util.Date;

// Orders entries without a date first, then by date, then by alias
class AliasDateComparator
    implements Comparator<Pair<String, Date>>
{

    private AliasDateComparator()
    {
    }

    /**
     * If exactly one date is null, that entry sorts first. For example, (b, null) against (a, any
     * date) gives -1. Equal or both-null dates fall back to alias order, so a TreeSet keeps only
     * one pair with the same alias and date. A null alias throws NullPointerException.
     */
    public int compare(Pair<String, Date> entry1, Pair<String, Date> entry2)
    {
        int result = 0;
        if(entry1.second != null && entry2.second != null)
            result = entry1.second.compareTo(entry2.second);
        else
        if(entry1.second == null && entry2.second == null)
            result = 0;
        else
        if(entry1.second != null)
            result = 1;
        else
            result = -1;
        if(result == 0)
            result = entry1.first.compareTo(entry2.first);
        return result;
    }

    /**
     * The listener argument is ignored; callers pass null.
     */
    AliasDateComparator(CloseButtonListener listener)
    {
        this();
    }
}
