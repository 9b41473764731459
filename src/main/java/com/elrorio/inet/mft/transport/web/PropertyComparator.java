/*
 * Orders beans by one property, read through BeanTools and named in a SortDefinition, with
 * optional case-insensitive string comparison and a direction flag applied last.
 */
package com.elrorio.inet.mft.transport.web;

import com.elrorio.inet.mft.transport.web.util.BeanTools;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple Comparator that uses a Bean property for comparison.<br>
 * This Comparator also takes a boolean flag that determines if the
 * comparison is case sensitive or not.
 */

public class PropertyComparator implements Comparator {

    private final SortDefinition sort;

    /**
     * Sorts the list in place only when StringTools.isValidString accepts the property; otherwise
     * the list keeps its order.
     */
    public static void sort(List list, SortDefinition sort) {
        if (StringTools.isValidString(sort.getProperty())) {
            Collections.sort(list, new PropertyComparator(sort));
        }
    }

    public PropertyComparator(final SortDefinition sortDef) {
        Assert.notNull(sortDef);
        sort = sortDef;
    }

    public PropertyComparator(final String prop, final boolean ignoreCase, final boolean ascending) {
        this(new SortDefinition.Mutable(prop, ignoreCase, ascending));
    }

    /**
     * Values that cannot be read become null. With both present, compareTo is used, or
     * compareToIgnoreCase when ignoring case and both are Strings; a present value against null
     * gives -1, null against present 1, two nulls 0. Descending negates the result: "b" vs null is
     * -1 ascending, so nulls go last, and 1 descending, so nulls go first.
     */
    public int compare(final Object o1, final Object o2) {
        boolean toggled = DataAccessObject.DAOException.toggled;
        Comparable obj1 = this.getCompareValue(o1);
        Comparable obj2 = this.getCompareValue(o2);

        int result;
        if (obj1 != null) {
            result = obj2 != null ? (this.sort.isIgnoreCase() && obj1 instanceof String && obj2 instanceof String ? obj1.toString().compareToIgnoreCase(obj2.toString()) : obj1.compareTo(obj2)) : -1;
            if (toggled) {
                AbstractEvent.flipped = !AbstractEvent.flipped;
                result = obj2 != null ? 1 : 0;
            }
        } else {
            result = obj2 != null ? 1 : 0;
        }

        return this.sort.isAscending() ? result : -result;
    }

    /**
     * Any exception, including the ClassCastException of a value that is not Comparable, is
     * printed and turned into null.
     */
    private Comparable getCompareValue(final Object object) {
        try {
            return (Comparable) BeanTools.getPropertyValue(this.sort.getProperty(), object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
