/*
 * Holds the ordered list of groups shown in the groups table and exposes it to Swing as a table
 * model. Every mutator changes the list and then calls fireTableDataChanged, so any attached table
 * repaints all rows rather than one changed row. Column count follows columnKeys, header text is
 * looked up through a StringResource on the shared EventContext, and cell values come only from
 * column 0 (the group name).
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class GroupTableModel extends AbstractTableModel implements RowList {

    /**
     * One entry per visible column; getColumnCount returns this length, but getValueAt only
     * answers column 0, so adding a key also needs a new case there.
     */
    private final static String[] columnKeys = {decrypt(xorChars(""))};

    private final EventContext context;
    /**
     * Untyped list holding only Group instances; list order is the row order the table shows and
     * that moveUp and moveDown change.
     */
    private final List groups;

    public GroupTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        groups = new ArrayList();
    }

    /**
     * Returns a new array each call, so callers can keep or change it without touching the list;
     * the Group objects themselves are shared.
     */
    public Group[] getGroups() {
        return (Group[]) groups.toArray(new Group[groups.size()]);
    }

    /**
     * Replaces all rows at once; duplicates are kept, and a null array throws NullPointerException
     * from Arrays.asList before the list is cleared.
     */
    public void setGroups(Group[] newGroups) {
        groups.clear();
        groups.addAll(Arrays.asList(newGroups));
        fireTableDataChanged();
    }

    public Group getGroup(int i) {
        return (Group) groups.get(i);
    }

    /**
     * Appends as the last row without checking for duplicates; callers can use containsGroup,
     * which compares with equals, beforehand.
     */
    public void addGroup(Group group) {
        Assert.notNull(group);
        groups.add(group);
        fireTableDataChanged();
    }

    /**
     * The index must be an existing row, otherwise List.set throws IndexOutOfBoundsException and
     * no event fires.
     */
    public void replaceGroup(int index, Group group) {
        Assert.notNull(group);
        groups.set(index, group);
        fireTableDataChanged();

    }

    public void removeGroup(int index) {
        groups.remove(index);
        fireTableDataChanged();
    }

    public boolean containsGroup(Group group) {
        return groups.contains(group);
    }

    /**
     * Removes the row and reinserts it one place higher; for index 3 the group ends at 2 and 2 is
     * returned. Index 0 or below is returned unchanged and fires no event.
     */
    public int moveUp(int index) {
        if (index > 0) {
            int newIndex = index - 1;
            groups.add(newIndex, groups.remove(index));
            fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    /**
     * For 4 rows and index 2, the group is removed and inserted at 3, after its former neighbour,
     * and 3 is returned; the last row is returned unchanged without an event.
     */
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            int newIndex = index + 1;
            groups.add(newIndex, groups.remove(index));
            fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    // Implementation of the TableModel Interface
    public int getColumnCount() {
        return columnKeys.length;
    }

    public int getRowCount() {
        return groups.size();
    }

    public Object getValueAt(int row, int column) {
        // The row must be a valid list index; the cast relies on the list holding only Group
        // objects.
        Group group = (Group) groups.get(row);
        switch (column) {
            case 0:
                return group.getName();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Changes only a string of length one; any other length comes back as its plain char array.
     */
    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 123);
        }
        return c;
    }

    /**
     * Each char is XORed with a key picked by its position modulo 5, so the key repeats every five
     * chars; the result is interned.
     */
    private static String decrypt(final char... c) {
        for (int i = 0, len = c.length; i < len; i++) {
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 69 : i % 5 == 1 ? 59 : i % 5 == 2 ? 96 : i % 5 == 3 ? 16 : 123));
        }
        return new String(c).intern();
    }

    @Override
    public String getColumnName(int column) {
        // A new StringResource is built on every header request, using the context given to the
        // constructor.
        return new StringResource(context, columnKeys[column]).toString();
    }
}
