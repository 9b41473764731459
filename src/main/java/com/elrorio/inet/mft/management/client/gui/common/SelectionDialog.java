package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Frame;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A dialog that lets the user choose one item of a list; a double click on an item chooses it.
 */
public class SelectionDialog extends StandardDialog {
    public SelectionDialog(Frame owner, String title, Object[] items, EventContext context) {
        super(owner, title, new JScrollPane(new JList(items)), context);
        JList list = (JList) ((JScrollPane) getContent()).getViewport().getView();
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addMouseListener(new DoubleClickListener(this));
    }
}
