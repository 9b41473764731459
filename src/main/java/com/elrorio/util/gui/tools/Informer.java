package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.StatusEvent;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Posts a panel's info as an info status of its context when one of the registered components is entered or focused.
 */
public class Informer {
    private final ContextPanel panel;

    public Informer(ContextPanel panel) {
        Assert.notNull(panel);
        this.panel = panel;
    }

    /**
     * Both hovering and keyboard focus post the info. Registering a component twice adds both
     * listeners twice.
     */
    public void registerComponent(JComponent component) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent event) {
                inform();
            }
        });
        component.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent event) {
                inform();
            }
        });
    }

    public void inform() {
        String info = panel.getInfo();
        // A panel without info posts nothing, and the current status stays as it is.
        if (info != null) {
            new StatusEvent(panel.getContext(), info, StatusEvent.INFO).fire();
        }
    }
}
