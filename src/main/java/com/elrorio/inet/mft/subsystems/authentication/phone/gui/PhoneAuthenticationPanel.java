/*
 * Swing view holding named phone authentication subviews: a combo box picks one, a card panel
 * shows it, and Submit and Refresh buttons act on it. Each user action reaches a package-level
 * callback that hands this panel to its PhoneAuthenticationHandler. The handler then updates the
 * descriptor, the subview name and the shown card through the view methods. The descriptor and
 * subview name are plain state that the handler sets through setDescriptor and setSubviewName.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.gui.containers.CardPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class PhoneAuthenticationPanel extends JPanel implements PhoneAuthenticationView {

    private final PhoneAuthenticationHandler controller;

    /**
     * Lookup from combo box text to subview, used by onSubmitClicked; the keys come from
     * SubviewNameTransformer.
     */
    private final Map<String, PhoneAuthenticationSubview> subviewsByName;
    private final Resources resources;

    private final JLabel typeLabel;
    private final JComboBox subviewComboBox;
    private final CardPanel cardPanel;

    private final JButton submitButton;
    private final JButton refreshButton;
    private ServiceDescriptor descriptor;
    private String subviewName;

    public static int instanceCount;

    /**
     * Decoded once at class load; the entries serve as layout constraints, resource keys and the
     * Resources constructor argument.
     */
    private static final String[] labels = {decode(toChars("")), decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),};

    /**
     * Names come from applying SubviewNameTransformer to each subview. They are copied into an
     * array sized to the subview count and paired by position with the subviews. The UI is built
     * before applyDescriptor so the combo box and the cards already exist when the controller
     * selects a subview.
     */
    public PhoneAuthenticationPanel(PhoneAuthenticationHandler controller, ServiceDescriptor descriptor, PhoneAuthenticationSubview ... subviews) {
        Assert.notNull(controller);
        this.controller = controller;
        subviewsByName = CollectionTools.map(
                Algorithms.<String, String>copy(
                        TransformIterator.iterator(subviews, new SubviewNameTransformer())
                ).toArray(new String[subviews.length]),
                subviews
        );
        resources = new Resources(labels[10]);
        typeLabel = new JLabel();
        subviewComboBox = new JComboBox();
        cardPanel = new CardPanel();
        submitButton = new JButton();
        refreshButton = new JButton();
        buildUi();
        this.controller.applyDescriptor(this, descriptor);
    }

    /**
     * Returns a new array of the map's values on each call, in the map's iteration order.
     */
    public PhoneAuthenticationSubview[] getSubviews() {
        Collection<PhoneAuthenticationSubview> subviews = subviewsByName.values();
        return subviews.toArray(new PhoneAuthenticationSubview[subviews.size()]);
    }

    /**
     * Keeps the combo box and the card panel in step. The combo box is not editable, so a name it
     * lacks leaves its selection unchanged while the card panel is still asked to show that name.
     */
    public void selectSubview(String name) {
        subviewComboBox.setSelectedItem(name);
        cardPanel.show(name);
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public String getSubviewName() {
        return subviewName;
    }

    public void setSubviewName(String subviewName) {
        this.subviewName = subviewName;
    }

    /**
     * The selector panel registers the item listener before populateSubviews adds items. With a
     * default combo model, adding the first item selects it, which already calls the controller's
     * selectSubview during construction.
     */
    private void buildUi() {
        setLayout(new BorderLayout(0, 0));
        // labels[9] is the constraint both for the top panel here and for the card panel inside
        // the top panel.
        add(createTopPanel(), labels[9]);
        add(createButtonPanel(), labels[11]);
        applyLabels();
        populateSubviews();
    }

    private JComponent createTopPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(createSelectorPanel(), labels[8]);
        panel.add(cardPanel.asJComponent(), labels[9]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JComponent createSelectorPanel() {
        subviewComboBox.setEditable(false);
        subviewComboBox.addItemListener(new SubviewSelectionListener(this));

        JPanel panel = new JPanel(new MigLayout(labels[1], labels[0], labels[2]));
        panel.add(typeLabel);
        panel.add(subviewComboBox);
        return panel;
    }

    private JComponent createButtonPanel() {
        submitButton.addActionListener(new SubmitActionListener(this));
        refreshButton.addActionListener(new RefreshActionListener(this));

        JPanel panel = new JPanel(new MigLayout(labels[1], labels[13], ""));
        panel.add(submitButton, labels[12]);
        panel.add(refreshButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Runs for every newly selected item. The controller's selectSubview calls back into
     * selectSubview, which sets the same item again and so fires no further event.
     */
    final void onSubviewSelected() {
        controller.selectSubview(this, subviewComboBox.getSelectedItem().toString());
    }

    /**
     * Finds the subview by the combo box text, so that text must match a key of subviewsByName.
     */
    final void onSubmitClicked() {
        controller.submitSubview(this, subviewsByName.get(subviewComboBox.getSelectedItem().toString()));
    }

    final void onRefreshClicked() {
        controller.refresh(this);
    }

    /**
     * Sorted with SubviewNameComparator, so the combo box order follows that comparator. Only
     * CardSubview instances get a combo entry and a card; other subviews stay reachable through
     * getSubviews for init.
     */
    private void populateSubviews() {
        List<PhoneAuthenticationSubview> subviews = new ArrayList<PhoneAuthenticationSubview>(subviewsByName.values());
        Collections.sort(subviews, new SubviewNameComparator());
        for (PhoneAuthenticationSubview subview : subviews) {
            if (subview instanceof CardSubview) {
                CardSubview cardSubview = (CardSubview) subview;
                subviewComboBox.addItem(subview.getName());
                cardPanel.add(cardSubview.asComponent(), subview.getName());
            }
        }
    }

    /**
     * Button texts and mnemonics are read from resources before makeSameWidth is applied to both
     * buttons.
     */
    private void applyLabels() {
        typeLabel.setText(resources.getString(labels[5]));
        submitButton.setText(resources.getString(labels[3]));
        submitButton.setMnemonic(resources.getChar(labels[7]));
        refreshButton.setText(resources.getString(labels[4]));
        refreshButton.setMnemonic(resources.getChar(labels[6]));
        UITools.makeSameWidth(submitButton, refreshButton);
    }

    /**
     * A one-character input gets an extra XOR with a fixed key before decode; longer input is
     * returned unchanged.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, then interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, chars_length = chars.length; i < chars_length; i++) {
            char c = chars[i];
            int x;
            switch (i % 5) {
                case 0:
                    x = 78;
                    break;
                case 1:
                    x = 75;
                    break;
                case 2:
                    x = 81;
                    break;
                case 3:
                    x = 13;
                    break;
                default:
                    x = 62;
            }
            chars[i] = (char) (c ^ x);
        }
        return new String(chars).intern();
    }
}
