package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.SelectableElement;

import java.awt.Component;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * A list whose elements each carry a check mark (see {@link SelectableListListener} for toggling them),
 * and whose rows can be moved up and down.
 */
public class SelectableList<T> extends JList<SelectableElement<T>> {
    /**
     * Holds the check marks; the list's own selection only marks the highlighted row.
     */
    private final Model model = new Model();
    private final Class<?> elementType;

    public SelectableList(T[] data, boolean selected) {
        // The runtime element type lets the getters return real T arrays; data must not be null,
        // but may be empty.
        elementType = data.getClass().getComponentType();
        setModel(model);
        setCellRenderer(new Renderer());
        set(data, selected);
    }

    /**
     * Returns all the elements, in their order.
     */
    public T[] get() {
        return collect(null);
    }

    public void set(T[] data, boolean selected) {
        model.elements.clear();
        for (T value : data) {
            model.elements.add(new SelectableElement<T>(value, selected));
        }
        model.changed();
    }

    public T[] getSelected() {
        return collect(Boolean.TRUE);
    }

    public T[] getUnselected() {
        return collect(Boolean.FALSE);
    }

    /**
     * Toggles the check mark of the element at the index.
     */
    public void onSelect(int index) {
        // An index outside the list, such as -1 for no selection, is ignored.
        if (index < 0 || index >= model.elements.size()) {
            return;
        }
        SelectableElement<T> element = model.elements.get(index);
        element.setSelected(!element.isSelected());
        model.fireContentsChanged(model, index, index);
    }

    /**
     * Checks the given elements and clears all others.
     */
    public void setSelected(Object[] values) {
        mark(values, true);
    }

    /**
     * Clears the given elements and checks all others.
     */
    public void setUnselected(Object[] values) {
        mark(values, false);
    }

    /**
     * Elements are matched by equals; checked iff in values when selected is true, iff not in
     * values otherwise.
     */
    private void mark(Object[] values, boolean selected) {
        List<Object> given = Arrays.asList(values);
        for (SelectableElement<T> element : model.elements) {
            element.setSelected(given.contains(element.getValue()) == selected);
        }
        model.changed();
    }

    /**
     * A null filter returns every element; TRUE or FALSE keeps only checked or unchecked ones.
     */
    @SuppressWarnings("unchecked")
    private T[] collect(Boolean selected) {
        List<T> values = new ArrayList<T>();
        for (SelectableElement<T> element : model.elements) {
            if (selected == null || element.isSelected() == selected) {
                values.add(element.getValue());
            }
        }
        return values.toArray((T[]) Array.newInstance(elementType, values.size()));
    }

    /**
     * Move methods return the element's new index, or the same index when it is already at that
     * edge.
     */
    private final class Model extends AbstractListModel<SelectableElement<T>> implements RowList {
        final List<SelectableElement<T>> elements = new ArrayList<SelectableElement<T>>();

        public int getSize() {
            return elements.size();
        }

        public SelectableElement<T> getElementAt(int index) {
            return elements.get(index);
        }

        public int moveUp(int index) {
            if (index <= 0 || index >= elements.size()) {
                return index;
            }
            // Moving index 3 up puts the element at 2 and returns 2; both rows are repainted.
            elements.add(index - 1, elements.remove(index));
            fireContentsChanged(this, index - 1, index);
            return index - 1;
        }

        public int moveDown(int index) {
            if (index < 0 || index >= elements.size() - 1) {
                return index;
            }
            elements.add(index + 1, elements.remove(index));
            fireContentsChanged(this, index, index + 1);
            return index + 1;
        }

        /**
         * The override makes this protected method callable from SelectableList, which lives
         * outside javax.swing.
         */
        @Override
        protected void fireContentsChanged(Object source, int index0, int index1) {
            super.fireContentsChanged(source, index0, index1);
        }

        void changed() {
            // An empty list still fires the range 0 to 0.
            fireContentsChanged(this, 0, Math.max(0, elements.size() - 1));
        }
    }

    /**
     * One shared check box paints every row, so every property is set again on each call.
     */
    private static final class Renderer extends JCheckBox implements ListCellRenderer<SelectableElement<?>> {
        public Component getListCellRendererComponent(JList<? extends SelectableElement<?>> list,
                SelectableElement<?> value, int index, boolean isSelected, boolean cellHasFocus) {
            setText(String.valueOf(value));
            setSelected(value != null && value.isSelected());
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            // A check box paints no border by default, so painting is switched on only for the
            // focused row.
            setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : null);
            setBorderPainted(cellHasFocus);
            return this;
        }
    }
}
