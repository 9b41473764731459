/*
 * Swing table model that holds one TransportInfo row per service descriptor and shows the rows as
 * four columns. Each descriptor becomes a row by dispatching a TransportEvent through the shared
 * EventContext and taking its result. The handlers bound to that context, such as the AFTP, FTP
 * and HTTP transport handlers, build the row for the descriptor types they recognise. When
 * dispatch throws HandleException, a warning is logged and that descriptor is left out. Every
 * change to the rows fires fireTableDataChanged, so the attached table redraws in full.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

final class ServiceTableModel extends AbstractTableModel {

    private static final String[] messages = new String[]{
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))};
    private static final String[] columnResourceKeys = new String[]{
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))};
    private final EventContext eventContext;
    private final String[] columnNames;
    /**
     * Row list whose order is the table's row order. getValueAt, getDescriptors and the search
     * methods cast each element to TransportInfo, so only dispatch results may be stored here.
     */
    private final List entries;
    private final Logger logger;

    /**
     * eventContext must not be null, and neither may list, since loadDescriptors reads its length.
     * loadDescriptors runs last because it needs entries and logger to be assigned already.
     */
    public ServiceTableModel(EventContext eventContext, ServiceDescriptor[] list) {
        super();
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.columnNames = new String[columnResourceKeys.length];
        int i = 0;
        while (i < columnNames.length) {
            // Headers are resolved once here, so the column count equals the number of resource
            // keys. getValueAt only knows columns 0 to 3, so the two must change together.
            columnNames[i] = new StringResource(this.eventContext, columnResourceKeys[i]).toString();
            i++;
            if (TransportEvent.guardFlag != 0) {
                break;
            }
        }
        this.entries = new ArrayList();
        // Must be assigned before loadDescriptors, which logs each descriptor it cannot convert.
        this.logger = Logger.getLogger(messages[2]);
        loadDescriptors(list);
    }

    public TransportInfo[] getEntries() {
        // Builds a new array on every call, so adding or removing rows later does not change an
        // array already returned.
        return (TransportInfo[]) entries.toArray(new TransportInfo[entries.size()]);
    }

    /**
     * Returns each row's descriptor in row order. Descriptors dropped during loading are absent,
     * so the result can be shorter than the array last passed to loadDescriptors.
     */
    public ServiceDescriptor[] getDescriptors() {
        ServiceDescriptor[] serviceDescriptors;
        serviceDescriptors = new ServiceDescriptor[entries.size()];
        int index = 0;
        int size = entries.size();
        while (index < size) {
            serviceDescriptors[index] = ((TransportInfo) entries.get(index)).getDescriptor();
            index++;
            if (TransportEvent.guardFlag != 0) {
                break;
            }
        }
        return serviceDescriptors;
    }

    /**
     * Replaces all rows. Clearing first means a reload never mixes old and new rows. With three
     * descriptors of which one fails dispatch, the table ends with two rows. A single change event
     * fires after the loop.
     */
    public void loadDescriptors(ServiceDescriptor[] descriptors) {
        entries.clear();
        int i = 0;
        while (i < descriptors.length) {
            ServiceDescriptor serviceDescriptor = descriptors[i];
            try {
                TransportInfo entry = new TransportEvent(eventContext, serviceDescriptor).dispatch().getResult();
                entries.add(entry);
            } catch (HandleException e) {
                // The warning text is messages[1], then the descriptor's string form, then
                // messages[0].
                logger.log(Level.WARNING, messages[1] + serviceDescriptor + messages[0]);
            }
            i++;
            if (TransportEvent.guardFlag != 0) {
                break;
            }
        }
        fireTableDataChanged();
    }

    public ServiceDescriptor getDescriptor(int index) {
        return ((TransportInfo) entries.get(index)).getDescriptor();
    }

    /**
     * Appends one row at the end. If dispatch fails, the list is untouched and no change event
     * fires.
     */
    public void addDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            TransportInfo entry = new TransportEvent(eventContext, descriptor).dispatch().getResult();
            entries.add(entry);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, messages[1] + descriptor + messages[0]);
        }
    }

    public void setDescriptor(int index, ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            // The new row is built before the list is touched, so a failed dispatch keeps the old
            // row at index. An out-of-range index fails at entries.set, after dispatch has already
            // run.
            TransportInfo entry = new TransportEvent(eventContext, descriptor).dispatch().getResult();
            entries.set(index, entry);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, messages[1] + descriptor + messages[0]);
        }
    }

    public void removeDescriptor(int index) {
        // An out-of-range index throws from ArrayList.remove before any event fires.
        entries.remove(index);
        fireTableDataChanged();
    }

    public boolean containsDescriptor(ServiceDescriptor descriptor) {
        int i = 0;
        int size = entries.size();
        while (i < size) {
            // Linear scan that compares each row's descriptor with equals, called on the stored
            // descriptor. This means a null argument simply never matches.
            if (((TransportInfo) entries.get(i)).getDescriptor().equals(descriptor)) {
                return true;
            }
            i++;
            if (TransportEvent.guardFlag != 0) {
                break;
            }
        }
        return false;
    }

    public boolean containsBinding(String host, int port) {
        int i = 0;
        int size = entries.size();
        while (i < size) {
            // Each row decides for itself whether host and port are its binding. The scan returns
            // true at the first row that claims them.
            if (((TransportInfo) entries.get(i)).isValid(host, port)) {
                return true;
            }
            i++;
            if (TransportEvent.guardFlag != 0) {
                break;
            }
        }
        return false;
    }

    // Moves the row one place up and returns its new index.
    public int moveUp(int index) {
        if (index > 0) {
            // The post-decrement removes at the old index and inserts one place higher. For
            // example, index 2 removes row 2, inserts it at 1 and returns 1. Index 0 changes
            // nothing and returns 0.
            entries.add(index - 1, entries.remove(index--));
            fireTableDataChanged();
        }
        return index;
    }

    // Moves the row one place down and returns its new index.
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            // For example, with four rows, index 1 removes row 1, inserts it at 2 and returns 2.
            // The last row (index 3) stays put and 3 is returned.
            entries.add(index + 1, entries.remove(index++));
            fireTableDataChanged();
        }
        return index;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return entries.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        TransportInfo info = (TransportInfo) entries.get(rowIndex);
        // Column 0 is the name, 1 the host text, 2 the port or path text and 3 the URL. Any other
        // column throws IndexOutOfBoundsException.
        switch (columnIndex) {
            case 0:
                return info.getName();
            case 1:
                return info.getHost2();
            case 2:
                return info.getPath();
            case 3:
                return info.getUrl();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character value gets an extra XOR with the same value the key uses for every fifth
        // position, before xorToString runs on it.
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 0x51);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String xorToString(char[] chars) {
        int i = 0;
        int count = chars.length;
        while (i < count) {
            int mask;
            // The key value is chosen by position modulo 5, so it repeats every five characters.
            switch (i % 5) {
                case 0:
                    mask = 0x4f;
                    break;
                case 1:
                    mask = 0x6e;
                    break;
                case 2:
                    mask = 0x49;
                    break;
                case 3:
                    mask = 0x43;
                    break;
                default:
                    mask = 0x51;
                    break;
            }
            chars[i] = (char) ((int) chars[i] ^ mask);
            i++;
        }
        // Interned, so equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
