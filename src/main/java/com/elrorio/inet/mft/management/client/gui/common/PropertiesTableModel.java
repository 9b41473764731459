package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

/**
 * The keys and values of a properties set, sorted by key; the values are edited in place.
 */
public class PropertiesTableModel extends AbstractTableModel {
    private final EventContext context;
    private final List<String> keys = new ArrayList<String>();
    private Properties properties = new Properties();

    public PropertiesTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public void setProperties(Properties properties) {
        Assert.notNull(properties);
        this.properties = properties;
        keys.clear();
        for (Object key : properties.keySet()) {
            keys.add(key.toString());
        }
        Collections.sort(keys);
        fireTableDataChanged();
    }

    public int getRowCount() {
        return keys.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int row, int column) {
        String key = keys.get(row);
        return column == 0 ? key : properties.getProperty(key);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column != 1) {
            return;
        }
        properties.setProperty(keys.get(row), value == null ? "" : value.toString());
        fireTableCellUpdated(row, column);
    }
}
