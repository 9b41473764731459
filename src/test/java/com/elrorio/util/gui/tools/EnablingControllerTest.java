package com.elrorio.util.gui.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

public class EnablingControllerTest {
    private final JCheckBox box = new JCheckBox();
    private final JTextField field = new JTextField();

    @Test
    public void enablesWhileTheBoxIsSelectedAndEnabled() {
        new EnablingController(box, field);
        // The state is applied at construction: an unselected box disables the field at once.
        assertFalse(field.isEnabled());
        box.setSelected(true);
        assertTrue(field.isEnabled());
        // Disabling the box disables the field even though the box stays selected.
        box.setEnabled(false);
        assertFalse(field.isEnabled());
    }

    @Test
    public void followsAnEnclosingComponent() {
        JPanel panel = new JPanel();
        // Chained controllers: disabling the panel disables the box, which in turn disables the
        // field.
        new EnablingController(panel, box);
        new EnablingController(box, field);
        box.setSelected(true);
        panel.setEnabled(false);
        assertFalse(box.isEnabled());
        assertFalse(field.isEnabled());
    }

    @Test
    public void disablesWhileTheBoxIsSelected() {
        new DisablingController(box, field);
        assertTrue(field.isEnabled());
        box.setSelected(true);
        assertFalse(field.isEnabled());
    }

    @Test
    public void enablesOnlyWhileTheConditionHolds() {
        JComboBox combo = new JComboBox();
        Enabler.bindWithCondition(box, new Enabler.ComboNotEmptyCondition(combo), field);
        box.setSelected(true);
        assertFalse(field.isEnabled());
        combo.addItem("x");
        // Toggling the box makes the controller check the condition again, now with a non-empty
        // combo.
        box.setSelected(false);
        box.setSelected(true);
        assertTrue(field.isEnabled());
    }

    @Test
    public void keepsTwoGroupsOfBoxesExclusive() {
        JCheckBox uploads = new JCheckBox();
        JCheckBox downloads = new JCheckBox();
        JCheckBox transfers = new JCheckBox();
        // Selecting any box in one group clears every box in the other group, in both directions.
        new BoxController(new JCheckBox[]{uploads, downloads}, new JCheckBox[]{transfers});
        uploads.setSelected(true);
        downloads.setSelected(true);
        transfers.setSelected(true);
        assertFalse(uploads.isSelected());
        assertFalse(downloads.isSelected());
        uploads.setSelected(true);
        assertFalse(transfers.isSelected());
    }
}
