/*
 * Builds the Swing form for the searching settings and exposes its state through getters and
 * setters that the controller calls. The constructor creates every widget, then lays them out with
 * MigLayout, sets their texts from a resource bundle and binds their actions. The indexing period
 * is held in milliseconds at the API and in whole hours in the spinner, and null means periodic
 * indexing is off. A search button click travels through SearchingButtonListener to notifyListener
 * and on to the registered SearchingSettingsListener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.searching;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SearchingSettingsPanel implements TabProvider {

    /**
     * Equals 3,600,000 and converts between the spinner's hours and the millisecond period.
     */
    private static final long MILLIS_PER_HOUR = 1000L * 60 * 60;

    /**
     * Built from labelKeys[8] in the constructor and used to look up the title and every widget
     * text.
     */
    private final Resources resources;

    private final JPanel panel;
    private final JCheckBox enabledCheckBox;
    private final IntegerSpinner periodSpinner;
    private final JLabel threadCountLabel;
    private final JLabel periodLabel;
    private final IntegerSpinner threadCountSpinner;
    private final JCheckBox uploadCheckBox;
    private final JCheckBox renameCheckBox;
    private final JCheckBox accountCheckBox;
    private final JCheckBox groupCheckBox;
    private final JButton searchButton;

    /**
     * Must be set through setListener before the search button is clicked, because notifyListener
     * calls it directly.
     */
    private SearchingSettingsListener listener;
    public static int modCount;

    //@formatter:off
    private static final String[] labelKeys = {
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask(""))};
    //@formatter:on

    public SearchingSettingsPanel() {
        super();
        int count = modCount;
        // labelKeys holds seventeen entries, used by index: 8 is the bundle name and 7 the title
        // key. Entries 2, 6 and 5 are the MigLayout layout, column and row constraints, 0, 1, 3
        // and 4 are component constraints, and 9 to 16 are widget text keys.
        resources = new Resources(labelKeys[8]);

        panel = new JPanel();
        enabledCheckBox = new JCheckBox();
        periodSpinner = new IntegerSpinner(1L, 1000L);
        threadCountLabel = new JLabel();
        periodLabel = new JLabel();
        threadCountSpinner = new IntegerSpinner(1L, 100L, 1L, 10L);
        uploadCheckBox = new JCheckBox();
        renameCheckBox = new JCheckBox();
        accountCheckBox = new JCheckBox();
        groupCheckBox = new JCheckBox();
        searchButton = new JButton();

        // buildUi touches every widget and resources, so it runs only after all of them are
        // assigned.
        buildUi();
        if (count != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    public void setListener(SearchingSettingsListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public String getTitle() {
        return resources.getString(labelKeys[7]);
    }

    public JComponent build() {
        return panel;
    }

    /**
     * A checked box gives the hours times MILLIS_PER_HOUR, so 24 becomes 86,400,000 ms; an
     * unchecked box returns null whatever the spinner shows.
     */
    public Long getIndexingPeriod() {
        return enabledCheckBox.isSelected() ? Long.valueOf(periodSpinner.getLongValue() * MILLIS_PER_HOUR) : null;
    }

    /**
     * null clears the box, resets the spinner to 1 and disables it. Otherwise the shown hours are
     * period divided by MILLIS_PER_HOUR, truncated, so 5,400,000 ms shows 1 and reads back as
     * 3,600,000.
     */
    public void setIndexingPeriod(Long period) {
        int count = modCount;
        enabledCheckBox.setSelected(period != null);
        periodSpinner.setLongValue(period != null ? period / MILLIS_PER_HOUR : 1L);
        periodSpinner.setEnabled(period != null);
        if (AbstractEvent.flag) {
            count++;
            modCount = count;
        }
    }

    public int getMaxThreadCount() {
        return threadCountSpinner.getIntValue();
    }

    public void setMaxThreadCount(int maxThreadCount) {
        threadCountSpinner.setIntValue(maxThreadCount);
    }

    /**
     * Each boolean getter and setter pair reads or writes one checkbox directly, so values from
     * the controller come back unchanged.
     */
    public boolean isUpdateFileIndexUponUpload() {
        return uploadCheckBox.isSelected();
    }

    public void setUpdateFileIndexUponUpload(boolean selected) {
        uploadCheckBox.setSelected(selected);
    }

    public boolean isUpdateFileIndexUponRename() {
        return renameCheckBox.isSelected();
    }

    public void setUpdateFileIndexUponRename(boolean selected) {
        renameCheckBox.setSelected(selected);
    }

    public boolean isUpdateAccountIndexUponUpdating() {
        return accountCheckBox.isSelected();
    }

    public void setUpdateAccountIndexUponUpdating(boolean selected) {
        accountCheckBox.setSelected(selected);
    }

    public boolean isUpdateGroupIndexUponUpdating() {
        return groupCheckBox.isSelected();
    }

    public void setUpdateGroupIndexUponUpdating(boolean selected) {
        groupCheckBox.setSelected(selected);
    }

    /**
     * Called by the search button's action listener
     */
    protected void notifyListener() {
        listener.onRequest();
    }

    private void buildUi() {
        // Layout runs first, then texts, then actions, and all three touch only widgets created in
        // the constructor.
        layoutComponents();
        setLabels();
        bindActions();
    }

    private void layoutComponents() {
        // MigLayout takes layout, column and row constraints in that order, drawn here from
        // labelKeys 2, 6 and 5.
        panel.setLayout(new MigLayout(labelKeys[2], labelKeys[6], labelKeys[5]));
        // Components fill the grid in the order they are added, with the attached constraint
        // strings controlling placement, so reordering these calls changes the form.
        panel.add(periodLabel);
        panel.add(threadCountSpinner, labelKeys[1]);
        panel.add(enabledCheckBox);
        panel.add(periodSpinner);
        panel.add(threadCountLabel, labelKeys[3]);
        panel.add(uploadCheckBox, labelKeys[0]);
        panel.add(renameCheckBox, labelKeys[0]);
        panel.add(accountCheckBox, labelKeys[0]);
        panel.add(groupCheckBox, labelKeys[0]);
        panel.add(searchButton, labelKeys[4]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void bindActions() {
        // Links the checkbox to the period spinner; setIndexingPeriod also sets the spinner's
        // enabled state itself.
        Enabler.bind(enabledCheckBox, periodSpinner);
        // Each click goes through SearchingButtonListener to notifyListener.
        searchButton.addActionListener(new SearchingButtonListener(this));
    }

    private void setLabels() {
        // Every text comes from the bundle named by labelKeys[8], using keys 9 to 16.
        enabledCheckBox.setText(resources.getString(labelKeys[11]));
        threadCountLabel.setText(resources.getString(labelKeys[14]));
        periodLabel.setText(resources.getString(labelKeys[10]));
        uploadCheckBox.setText(resources.getString(labelKeys[13]));
        renameCheckBox.setText(resources.getString(labelKeys[16]));
        accountCheckBox.setText(resources.getString(labelKeys[12]));
        groupCheckBox.setText(resources.getString(labelKeys[9]));
        searchButton.setText(resources.getString(labelKeys[15]));
    }

    // First step of decoding an encoded string constant
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a single-character input is changed, XORed with 0x51; any other length passes
            // through untouched.
            chars[0] ^= 0x51;
        }
        return chars;
    }

    // Decodes an encoded string constant with a rotating XOR key
    private static String decode(char[] chars) {
        int length = chars.length;
        // Index i uses key 79, 49, 11, 47 or 81 by i mod 5, so for example i = 6 uses 49. The
        // chars are rewritten in place and the result is interned.
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
