package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Keeps components enabled only while their controller is enabled, and, when the controller is a button,
 * selected (and while the condition holds, when one is given).
 */
public class EnablingController implements ItemListener, PropertyChangeListener {
    private final JComponent controller;
    private final Enabler.Condition condition;
    private final JComponent[] components;

    public EnablingController(JComponent controller, JComponent... components) {
        this(controller, null, components);
    }

    public EnablingController(JComponent controller, Enabler.Condition condition, JComponent... components) {
        Assert.notNull(controller);
        this.controller = controller;
        this.condition = condition;
        this.components = components;
        // Only buttons fire item events; any other controller is followed through its enabled
        // property alone.
        if (controller instanceof AbstractButton) {
            ((AbstractButton) controller).addItemListener(this);
        }
        controller.addPropertyChangeListener("enabled", this);
        // The rule is applied at once so the components match the controller from the start.
        update();
    }

    public void itemStateChanged(ItemEvent event) {
        update();
    }

    public void propertyChange(PropertyChangeEvent event) {
        update();
    }

    public void update() {
        // A null condition counts as met.
        boolean enabled = controller.isEnabled() && (condition == null || condition.enabled());
        // The selection is checked only for buttons, so for any other controller the components
        // follow its enabled state and the condition alone.
        if (controller instanceof AbstractButton) {
            enabled &= isEnabling(((AbstractButton) controller).isSelected());
        }
        for (JComponent component : components) {
            component.setEnabled(enabled);
        }
    }

    /**
     * Tells whether the components may be enabled while the controlling button's selection is as given.
     */
    protected boolean isEnabling(boolean selected) {
        return selected;
    }
}
