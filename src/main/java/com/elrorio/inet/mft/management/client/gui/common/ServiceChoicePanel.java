/*
 * Panel that lets the user choose among several service selectors with a combo box and shows the
 * chosen selector's own panel in a card layout below it. Each selector is both a combo item and a
 * card named by its toString, and CardLayoutController switches cards when the combo selection
 * changes. ServiceSelector calls are routed to the selected selector or to the one that matches a
 * given descriptor, so this panel can itself be used wherever a ServiceSelector is expected.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.CardLayoutController;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public final class ServiceChoicePanel extends JPanel implements ServiceSelector, Verifiable {

    /**
     * Layout constraints used by layoutComponents and createSelectorPanel, computed when the class
     * is loaded.
     */
    private static final String[] strings = new String[]{
            xorDecode(toXorChars(""))
            , xorDecode(toXorChars(""))
            , xorDecode(toXorChars(""))
            , xorDecode(toXorChars(""))
            , xorDecode(toXorChars(""))
    };


    private final JPanel outerPanel;
    private final JPanel cardPanel;
    private final JLabel titleLabel;
    private final JComboBox serviceCombo;
    private final String name;
    private final String description;

    public ServiceChoicePanel(String name, String description, String comboLabel, ServiceSelector[] selectors, boolean enabled) {
        this.outerPanel = new JPanel();
        this.cardPanel = new JPanel(new CardLayout());
        this.titleLabel = new JLabel(comboLabel);
        this.serviceCombo = new JComboBox();
        this.serviceCombo.setEnabled(enabled);

        // The listener is attached before addItems runs, so it also sees the selection the combo
        // makes when its first item is added.
        serviceCombo.addItemListener(new CardLayoutController(cardPanel));

        this.name = name;
        this.description = description;

        // Items are added only after cardPanel exists, because each selector also becomes a card
        // there.
        addItems(selectors);

        layoutComponents();
    }

    public boolean matches(ServiceDescriptor descriptor) {
        return findItem(descriptor) != null;
    }

    /**
     * Expects at least one selector; with an empty combo the selected item is null and this call
     * fails.
     */
    public ServiceDescriptor getService() {
        ServiceSelector selectedSelector = (ServiceSelector) serviceCombo.getSelectedItem();
        return selectedSelector.getService();
    }

    /**
     * A descriptor that matches nothing leaves the selection and the selectors unchanged;
     * otherwise the matching selector is preselected first and then brought to the front by
     * selecting it in the combo.
     */
    public void selectService(ServiceDescriptor descriptor) {
        ServiceSelector selector = findItem(descriptor);
        if (selector != null) {
            selector.selectService(descriptor);
            serviceCombo.setSelectedItem(selector);
        }
    }

    /**
     * Walks the selectors in combo order and calls applyChanges on them, not only on the selected
     * one.
     */
    public void applyChanges() {
        for (int i = 0, count = serviceCombo.getItemCount(); i < count; i++) {
            ServiceSelector selector = (ServiceSelector) serviceCombo.getItemAt(i);
            selector.applyChanges();
            if (AbstractWizardPanel.flag != 0) {
                break;
            }
        }
    }

    /**
     * Only the currently selected selector decides correctness; the others are not checked.
     */
    public boolean isCorrect() {
        return ((ServiceSelector) serviceCombo.getSelectedItem()).isCorrect();
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return name;
    }

    private void layoutComponents() {
        setLayout(new BorderLayout(0, 0));

        JComponent selectorPanel = createSelectorPanel();

        outerPanel.setLayout(new BorderLayout(0, 0));
        outerPanel.add(selectorPanel, strings[3]);
        outerPanel.add(cardPanel, strings[4]);

        add(outerPanel, strings[4]);
    }

    private JComponent createSelectorPanel() {
        JPanel panel = new JPanel(
                new MigLayout(strings[2], strings[1], strings[0]));

        panel.add(titleLabel);
        panel.add(serviceCombo);

        return panel;
    }

    /**
     * Each selector is cast to JComponent, so selectors passed in must be Swing components; the
     * selector's toString becomes its card name.
     */
    private void addItems(ServiceSelector[] selectors) {
        for (int i = 0; i < selectors.length; i++) {
            ServiceSelector selector = selectors[i];

            serviceCombo.addItem(selector);
            cardPanel.add((JComponent) selector, selector.toString());
            if (AbstractWizardPanel.flag != 0) {
                break;
            }
        }
    }

    /**
     * Linear scan in combo order that returns the first selector whose matches accepts the
     * descriptor, or null if none does.
     */
    private ServiceSelector findItem(ServiceDescriptor descriptor) {
        for (int i = 0; i < serviceCombo.getItemCount(); i++) {
            ServiceSelector selector = (ServiceSelector) serviceCombo.getItemAt(i);
            if (selector.matches(descriptor))
                return selector;
            if (AbstractWizardPanel.flag != 0) {
                break;
            }
        }

        return null;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 72);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int xorKey;
            switch (i % 5) {
                case 0:
                    xorKey = 49;
                    break;
                case 1:
                    xorKey = 12;
                    break;
                case 2:
                    xorKey = 80;
                    break;
                case 3:
                    xorKey = 3;
                    break;
                default:
                    xorKey = 72;
            }
            chars[i] = (char) (chars[i] ^ xorKey);
        }
        return new String(chars).intern();
    }
}
