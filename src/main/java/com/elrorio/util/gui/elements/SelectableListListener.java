package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.SelectableElement;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * Toggles the check mark of a list's element on a click or on the space key, when the change is allowed.
 */
public class SelectableListListener {
    protected final JList list;

    public SelectableListListener(JList list) {
        Assert.notNull(list);
        this.list = list;
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                int index = SelectableListListener.this.list.locationToIndex(event.getPoint());
                // locationToIndex returns the nearest row even below the last one, so the click
                // must fall inside that row.
                if (index != -1 && SelectableListListener.this.list.getCellBounds(index, index).contains(event.getPoint())) {
                    toggle(index);
                }
            }
        });
        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                // Acts on the lead selected row; with none selected the index is -1 and nothing
                // changes.
                if (event.getKeyCode() == KeyEvent.VK_SPACE) {
                    toggle(SelectableListListener.this.list.getSelectedIndex());
                }
            }
        });
    }

    public static SelectableListListener bind(JList list) {
        return new SelectableListListener(list);
    }

    /**
     * Toggles the element at the index, when {@link #changeAllowed} lets it; returns whether it changed.
     */
    public boolean toggle(int index) {
        // Out-of-range indexes, including -1, return false without asking changeAllowed.
        if (index < 0 || index >= list.getModel().getSize()) {
            return false;
        }
        SelectableElement element = (SelectableElement) list.getModel().getElementAt(index);
        if (!changeAllowed(element)) {
            return false;
        }
        // A SelectableList fires a model change; any other list has no notice from the element, so
        // it is repainted.
        if (list instanceof SelectableList) {
            ((SelectableList) list).onSelect(index);
        } else {
            element.setSelected(!element.isSelected());
            list.repaint();
        }
        return true;
    }

    /**
     * Override to veto toggling certain elements.
     */
    protected boolean changeAllowed(SelectableElement element) {
        return true;
    }
}
