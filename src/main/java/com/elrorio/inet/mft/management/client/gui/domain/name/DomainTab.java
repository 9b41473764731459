/*
 * A tab panel for one existing domain: a DomainFormPanel with save and revert buttons, and the
 * same actions plus DomainOperations items in a context menu. The tab keeps a saved copy of the
 * description. captureDescription stores the form's text after a successful save, and
 * restoreDescription writes that copy back when revert is chosen. The buttons and the menu items
 * share the same two Action objects.
 */
package com.elrorio.inet.mft.management.client.gui.domain.name;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.IdentifiedTabPanel;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

public final class DomainTab extends IdentifiedTabPanel {
    private static final Icon icon;
    /**
     * Last saved description, the value revert restores; it starts as the descriptor's value.
     */
    private String description;
    private final DomainFormPanel form;
    private final Action saveAction;
    private final Action revertAction;
    /**
     * Extra operations built for this domain's name; their items are appended to the popup menu.
     */
    private final DomainOperations operations;
    public static int popupCount = 0;
    private static final String[] labels = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    static {
        // Loaded once, for all tabs, from a resource found relative to this class.
        icon = new ImageIcon(DomainTab.class.getResource(decode(toChars(""))), "");
    }

    public DomainTab(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        int count = popupCount;
        description = descriptor.getDescription();
        // The descriptor constructor locks the name, because the domain already exists.
        form = new DomainFormPanel(this.context, descriptor);
        saveAction = new SaveDomainAction(this.context, this);
        revertAction = new RevertDomainAction(this.context, this);
        operations = new DomainOperations(Registry.getFrame(), descriptor.getName());
        tabs.addTab(form.toString(), createContentPanel());
        form.setDescription(description);
        if (count != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    private JComponent createContentPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        form.setBorder(UITools.createDataBorder());
        // labels[1] and labels[0] are BorderLayout positions for the form and the button row.
        contentPanel.add(form, labels[1]);
        contentPanel.add(createButtonPanel(), labels[0]);
        return contentPanel;
    }

    public String getDescription() {
        return form.getDescription();
    }

    /**
     * SaveDomainAction calls this only after the save job returns without throwing, so the stored
     * copy matches what was saved.
     */
    public void captureDescription() {
        description = form.getDescription();
    }

    /**
     * Discards unsaved edits by writing the stored copy back into the form.
     */
    public void restoreDescription() {
        form.setDescription(description);
    }

    public boolean isFormCorrect() {
        return form.isCorrect();
    }

    /**
     * A new menu is built on each call. Its save and revert items share the tab's actions and are
     * switched to a plain font, and DomainOperations adds its own items after them.
     */
    public void showMenu(Component component, int x, int y) {
        int count = popupCount;
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem saveItem = new JMenuItem(saveAction);
        saveItem.setFont(saveItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(saveItem);
        JMenuItem revertItem = new JMenuItem(revertAction);
        revertItem.setFont(revertItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(revertItem);
        operations.addTo(popupMenu);
        popupMenu.show(component, x, y);
        if (AbstractEvent.flag) {
            count++;
            popupCount = count;
        }
    }

    /**
     * The tab text comes from toString, a fixed label, not from the domain name given to the
     * superclass.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return labels[2];
    }

    /**
     * Both buttons get the same width so the row lines up; the save button takes labels[4] as its
     * constraint.
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(labels[3], labels[5], ""));
        JButton saveButton = new JButton(saveAction);
        JButton cancelButton = new JButton(revertAction);
        UITools.makeSameWidth(saveButton, cancelButton);
        panel.add(saveButton, labels[4]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * One-character strings get this file's mask; other lengths pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // The key depends on position modulo 5; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
