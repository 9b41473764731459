/*
 * Builds a settings tab with a spinner for the maximum number of buffered records, a verbose
 * checkbox, and OK and Cancel buttons. Callers read and write the two values through getter and
 * setter pairs, and onOk and onCancel forward to a SearchListener3, passing this panel. Texts,
 * layout positions and layout constraints come from a static string table filled at class load.
 * setListener must be called before either handler runs.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class LogSettingsPanel3
    implements TabProvider
{

    /**
     * Depends on strings being filled by the static initializer, which runs before any instance
     * field initializer.
     */
    private final Resources resources = new Resources(strings[12]);
    private final JPanel panel = new JPanel();
    private final JLabel bufferLabel = new JLabel();
    private final IntegerSpinner maxRecordsSpinner = new IntegerSpinner(10L, 1000L, 10L);
    private final JCheckBox verboseCheckBox;
    private final JLabel verboseLabel = new JLabel();
    private final JButton okButton;
    private final JButton cancelButton;
    private SearchListener3 listener;
    private static final String strings[];

    static 
    {
        // Index 0 holds the MigLayout layout constraints shared by both inner panels; 1 and 2 are
        // component constraints; 3 and 4 are row and column constraints; 5 to 11 are text and
        // mnemonic keys; 12 names the bundle; 13 is the title key; 14 and 15 are BorderLayout
        // positions; 16 and 17 belong to the button row.
        strings = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), 
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), 
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), 
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
        });
    }

    public LogSettingsPanel3()
    {
        // Created before init so the layout and label methods find these final fields set.
        verboseCheckBox = new JCheckBox();
        okButton = new JButton();
        cancelButton = new JButton();
        init();
    }

    public String getTitle()
    {
        return resources.getString(strings[13]);
    }

    public JComponent build()
    {
        return panel;
    }

    public void setListener(SearchListener3 listener)
    {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public int getMaxBufferRecords()
    {
        return maxRecordsSpinner.getIntValue();
    }

    public void setMaxBufferRecords(int maxBufferRecords)
    {
        maxRecordsSpinner.setIntValue(maxBufferRecords);
    }

    public boolean isVerbose()
    {
        return verboseCheckBox.isSelected();
    }

    public void setVerbose(boolean verbose)
    {
        verboseCheckBox.setSelected(verbose);
    }

    protected void onOk()
    {
        // Throws NullPointerException if setListener was never called.
        listener.searchStarted(this);
    }

    protected void onCancel()
    {
        listener.searchStopped(this);
    }

    private void init()
    {
        // Components are placed first, then given their texts, and listeners are attached last.
        layoutPanels();
        configureLabels();
        addListeners();
    }

    private void layoutPanels()
    {
        // No gaps between the settings area and the button row.
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(createSettingsPanel(), strings[14]);
        panel.add(createButtonPanel(), strings[15]);
    }

    private void configureLabels()
    {
        bufferLabel.setText(resources.getString(strings[7]));
        verboseLabel.setText(resources.getString(strings[6]));
        verboseCheckBox.setText(resources.getString(strings[11]));
        okButton.setText(resources.getString(strings[5]));
        okButton.setMnemonic(resources.getChar(strings[8]));
        cancelButton.setText(resources.getString(strings[10]));
        cancelButton.setMnemonic(resources.getChar(strings[9]));
        // OK and Cancel are given equal widths.
        UITools.makeSameWidth(new JComponent[] {
            okButton, cancelButton
        });
    }

    private void addListeners()
    {
        okButton.addActionListener(new SearchButtonListener(this));
        cancelButton.addActionListener(new SearchDeleteListener(this));
    }

    private JComponent createSettingsPanel()
    {
        // MigLayout takes layout, column and row constraints in that order.
        JPanel panel = new JPanel(new MigLayout(strings[0], strings[4], strings[3]));
        panel.add(bufferLabel);
        panel.add(maxRecordsSpinner);
        panel.add(verboseLabel, strings[1]);
        panel.add(verboseCheckBox, strings[2]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel()
    {
        // Shares the layout constraints at index 0 with the settings panel but uses its own column
        // constraints; only the OK button gets a component constraint.
        JPanel panel = new JPanel(new MigLayout(strings[0], strings[16], ""));
        panel.add(okButton, strings[17]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    // First step of decoding an obfuscated string constant
    private static char[] decodeChars(String name)
    {
        // Only a one-character input is changed here, in place; longer input passes through
        // unchanged to decodeString.
        char x[] = name.toCharArray();
        if(x.length == 1)
            x[0] ^= 48;
        return x;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char chars[])
    {
        // The key for each character is picked by its position modulo 5, and the array is
        // overwritten in place.
        int n = chars.length;
        for(int i = 0; n > i; i++)
        {
            char c = chars[i];
            int key;
            switch(i % 5)
            {
            case 0:
                key = 68;
                break;

            case 1:
                key = 22;
                break;

            case 2:
                key = 6;
                break;

            case 3:
                key = 58;
                break;

            default:
                key = 48;
                break;
            }
            chars[i] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }
}
