/*
 * The model behind the domain resource table. It keeps an ordered list of ResourceDescriptorInfo
 * entries, each produced by running a descriptor through DescriptorPanelHost, and shows six
 * columns read from those entries. A descriptor the host cannot handle is logged as a warning and
 * dropped, so there can be fewer rows than descriptors supplied. Every successful change fires a
 * full table data change, and getDescriptors rebuilds the descriptors in row order.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

final class ResourceTableModel extends AbstractTableModel {

    // constants ------------------------------------------------------------------------------------------------------

    private static final String[] columnTitles;
    /**
     * Entries 0 and 1 are placed before and after the descriptor in warning messages; entry 2 is
     * the logger name.
     */
    private static final String[] messages = {
        unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars(""))
    };

    static {
        // Six titles, matching cases 0 to 5 of getValueAt. getColumnCount follows this length, so
        // adding a title also needs a new case there.
        columnTitles = new String[] {
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars(""))
        };
    }

    // private state --------------------------------------------------------------------------------------------------

    private final EventContext context;
    /**
     * Localized copies of columnTitles, resolved once in the constructor.
     */
    private final String[] columnLabels;
    /**
     * A raw List that holds only ResourceDescriptorInfo objects; every getter casts to that type.
     */
    private final List entries;
    private final Logger logger;

    // constructors ---------------------------------------------------------------------------------------------------

    public ResourceTableModel(EventContext context) {
        super();
        Assert.notNull(context);
        this.context = context;
        columnLabels = new String[columnTitles.length];
        for (int i = 0;i < columnLabels.length; i++) {
            columnLabels[i] = new StringResource(this.context, columnTitles[i]).toString();
        }

        entries = new ArrayList<>();
        logger = Logger.getLogger(messages[2]);
    }


    /*
        Accessors
     */

    public ResourceDescriptor[] getDescriptors() {
        // A new array on every call, so changing it does not touch the model.
        ResourceDescriptor[] descriptors = new ResourceDescriptor[entries.size()];
        for (int i = 0, n = entries.size(); i < n; i++) {
            ResourceDescriptorInfo info = (ResourceDescriptorInfo) entries.get(i);
            descriptors[i] = info.getDescriptor();
        }
        return descriptors;
    }

    public void setDescriptors(ResourceDescriptor[] descriptors) {
        // Old rows are cleared first and a single change event is fired at the end, even when
        // every descriptor fails. A null array throws NullPointerException before anything is
        // added.
        entries.clear();
        for (int i = 0; i < descriptors.length; i++) {
            ResourceDescriptor desc = descriptors[i];
            try {
                ResourceDescriptorInfo info = new DescriptorPanelHost(context, desc).handle().getInfo();
                entries.add(info);
            } catch (HandleException e) {
                // A failing descriptor is skipped and the loop carries on with the next one.
                logger.log(Level.WARNING, messages[0] + desc + messages[1]);
            }
        }
        fireTableDataChanged();
    }

    public ResourceDescriptor getDescriptor(int index) {
        return ((ResourceDescriptorInfo) entries.get(index)).getDescriptor();
    }

    /*
        Modification
     */

    public void addDescriptor(ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ResourceDescriptorInfo info = new DescriptorPanelHost(context, descriptor).handle().getInfo();
            entries.add(info);
            // The event fires only when the entry was actually added; on failure the table is left
            // as it was.
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, messages[0] + descriptor + messages[1]);
        }
    }

    public void replaceDescriptor(int index, ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ResourceDescriptorInfo info = new DescriptorPanelHost(context, descriptor).handle().getInfo();
            // An invalid index throws IndexOutOfBoundsException from the list; that exception is
            // not caught here.
            entries.set(index, info);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, messages[0] + descriptor + messages[1]);
        }
    }

    public void removeEntry(int index) {
        entries.remove(index);
        fireTableDataChanged();
    }
    
    /**
     * Matches on descriptor names with equals, so a different descriptor with the same name counts
     * as present.
     */
    public boolean hasDescriptor(ResourceDescriptor descriptor) {
        for (int i = 0, n = entries.size(); i < n; i++) {
            ResourceDescriptorInfo info = (ResourceDescriptorInfo) entries.get(i);
            if (info.getDescriptor().getName().equals(descriptor.getName())) {
                return true;
            }
        }
        return false;
    }

    /*
        Reorder
     */

    public int moveUp(int index) {
        // For example, moveUp(3) removes row 3, inserts it at 2 and returns 2. moveUp(0) changes
        // nothing and returns 0, so the caller can always reselect the returned index.
        if (index > 0) {
            Object element = entries.remove(index--);
            entries.add(index, element);
            fireTableDataChanged();
        }
        return index;
    }

    public int moveDown(int index) {
        // For example, with 4 rows moveDown(1) removes row 1, inserts it at 2 and returns 2. The
        // last row stays where it is and its index is returned unchanged.
        if (index < getRowCount() - 1) {
            Object element = entries.remove(index++);
            entries.add(index, element);
            fireTableDataChanged();
        }
        return index;
    }


    /*
        Table Model
     */

    public int getColumnCount() {
        return columnLabels.length;
    }

    public int getRowCount() {
        return entries.size();
    }

    public Object getValueAt(int row, int column) {
        ResourceDescriptorInfo info = (ResourceDescriptorInfo) entries.get(row);
        switch (column) {
            case 0:
                return info.getName();
            case 1:
                return info.getHost();
            case 2:
                return info.getPortText();
            case 3:
                return info.getConnectionType();
            case 4:
                return info.getUsername();
            case 5:
                return info.getModeText();
            default:
                // Any column outside 0 to 5 throws.
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int index) {
        return columnLabels[index];
    }

    // decoding of the obfuscated string constants

    private static char[] toMaskedChars(String value) {
        // Only a one-character input gets its char XORed here; other lengths are copied unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    private static String unmaskString(char[] chars) {
        // XORs each char in place with one of five keys chosen by index modulo 5, then interns the
        // result.
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
