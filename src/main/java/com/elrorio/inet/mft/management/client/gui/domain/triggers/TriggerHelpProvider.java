/*
 * Drives a help control for a trigger's event class. Item selections supply the current class and
 * re-evaluate whether the control is enabled, which it is only when that class yields a
 * description. A click on the control opens a lazily created EventHelpDialog with this object as
 * its HelpProvider, which then asks for the event name, built from the class's simple name by two
 * regex replacements, and the description, read from a Resources object that MethodInvoker obtains
 * from the class.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.subsystems.triggers.gui.items.EventHelpDialog;
import com.elrorio.util.Resources;
import com.elrorio.util.reflection.MethodInvoker;
import com.elrorio.util.reflection.ReflectionException;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

class TriggerHelpProvider<T extends Class<?>> extends MouseAdapter implements ItemListener,
        EventHelpDialog.HelpProvider {

    /**
     * Regex patterns, replacements, a member name and a resource key used by getEventName and
     * getDescription, each built at class load.
     */
    private static final String[] stringTable = {
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars(""))
    };

    final TriggerInfoStep infoStep;
    private final JComponent component;
    private EventHelpDialog helpDialog;
    /**
     * Current event class; null until a selection or setHelpClass sets it, and getEventName
     * dereferences it.
     */
    private T helpClass;

    TriggerHelpProvider(TriggerInfoStep infoStep, JComponent component) {
        this.infoStep = infoStep;
        this.component = component;
        // Registers itself so clicks on the component reach mouseClicked.
        this.component.addMouseListener(this);
    }

    public void setHelpClass(T helpClass) {
        this.helpClass = helpClass;
    }

    public void itemStateChanged(ItemEvent event) {
        // Only SELECTED events count; the DESELECTED event that accompanies a change is ignored,
        // so the class is never cleared here.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            // The cast checks against the erasure Class, so a non-Class item throws
            // ClassCastException here.
            T eventClass = (T) event.getItem();
            setHelpClass(eventClass);
            updateEnabledState();
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Created on the first click and reused for later clicks.
        if (helpDialog == null) {
            helpDialog = new EventHelpDialog(component);
        }
        helpDialog.showHelp(this, new HelpDialogCloser(this));
    }

    public String getEventName() {
        // Entry 1 is replaced by entry 3 first, and entry 0 by entry 2 is then applied to that
        // output, so the order matters.
        return helpClass.getSimpleName()
                .replaceAll(stringTable[1], stringTable[3])
                .replaceAll(stringTable[0], stringTable[2]);
    }

    public String getDescription() {
        try {
            // A result that is not a Resources throws ClassCastException, which is not caught
            // here.
            Resources resources = (Resources) MethodInvoker.invoke(helpClass, stringTable[4]);
            // Null comes back both when the key is missing and when reflection fails, and
            // updateEnabledState treats both as no help.
            return resources.contains(stringTable[5])
                    ? resources.getString(stringTable[5])
                    : null;
        } catch (ReflectionException e) {
            return null;
        }
    }

    private void updateEnabledState() {
        // The null check short-circuits, so getDescription never runs without a class.
        component.setEnabled(helpClass != null && getDescription() != null);
    }

    /**
     * A one-character input has its character XORed with a fixed mask; other inputs pass through.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            // Each character is XORed with one of five keys chosen by its position modulo 5.
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
