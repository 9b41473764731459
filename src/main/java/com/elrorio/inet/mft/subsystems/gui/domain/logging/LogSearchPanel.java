/*
 * Builds a search form with a keyword field, a result limit, a date range, nine operator-and-value
 * filters and two size filters, and lets callers read each control's state back through getters.
 * The constructor creates every control, then initComponents sets editors and renderers, lays the
 * controls out, fills in localized texts and wires listeners. Each filter checkbox is handed to
 * Enabler.bind together with the controls of its row. A click on the search button reaches
 * notifySearch through SearchActionListener, which calls the SearchListener given to setListener.
 * Resource keys, layout constraints and the date pattern all come from strings built by the static
 * helpers at the end.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOrEqualOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberLessOrEqualOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;
import com.elrorio.util.workflow.operators.StringContainsOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;
import com.elrorio.util.workflow.operators.StringMatchesOperator;
import com.elrorio.util.workflow.operators.StringNotContainOperator;
import com.elrorio.util.workflow.operators.StringNotEqualOperator;
import com.elrorio.util.workflow.operators.StringNotMatchOperator;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Serves as a TabProvider: getTitle supplies the tab caption from resources, and build hands back
 * the panel assembled in the constructor.
 */
public class LogSearchPanel implements TabProvider {

    /**
     * Pattern for both date spinners' editors. Static fields initialize in textual order, so this
     * runs before labels exists; that works because the two helpers read only their arguments.
     */
    private static final String dateFormat = fromKeyedChars(toKeyedChars(""));
    /**
     * One array backs all seven text-filter combo boxes, so each offers the same six operator
     * instances in this order and starts with the first one selected; the instances are shared,
     * not created per filter.
     */
    private static final BinaryFunction<Object, Object, Object>[] stringOperators = CollectionTools.array(new BinaryFunction[]{
        new StringEqualsOperator(), new StringNotEqualOperator(), new StringContainsOperator(), new StringNotContainOperator(), new StringMatchesOperator(), new StringNotMatchOperator()
    });
    /**
     * Operators for the numeric rows: filter2, filter4 and both size filters offer these same six
     * instances.
     */
    private static final BinaryFunction<Object, Object, Object>[] numberOperators = CollectionTools.array(new BinaryFunction[]{
        new NumberEqualsOperator(), new NumberNotEqualOperator(), new NumberGreaterOperator(), new NumberGreaterOrEqualOperator(), new NumberLessOperator(), new NumberLessOrEqualOperator()
    });
    /**
     * Multipliers offered by both units combo boxes: 1, 1024 and 0x100000, which is 1024 × 1024 =
     * 1,048,576.
     */
    private static final Long[] sizeUnits = new Long[]{1L, 1024L, 0x100000L};
    /**
     * Package-visible and created from the key in labels[14]; the tab title and every caption,
     * hint and mnemonic in initTexts are looked up through it.
     */
    final Resources resources;
    private final JPanel panel;
    private final JLabel keywordLabel;
    private final JTextField keywordField;
    private final JLabel keywordHintLabel;
    private final IntegerSpinner limitSpinner;
    private final JLabel limitLabel;
    private final TitledBorder criteriaBorder;
    private final JCheckBox startDateCheckBox;
    private final JSpinner startDateSpinner;
    private final JLabel endDateLabel;
    private final JSpinner endDateSpinner;
    private final JCheckBox filter1CheckBox;
    private final JComboBox filter1Operator;
    private final JTextField filter1Value;
    private final JCheckBox filter2CheckBox;
    private final JComboBox filter2Operator;
    private final IntegerSpinner filter2Value;
    private final JCheckBox filter3CheckBox;
    private final JComboBox filter3Operator;
    private final JTextField filter3Value;
    private final JCheckBox filter4CheckBox;
    private final JComboBox filter4Operator;
    private final IntegerSpinner filter4Value;
    private final JCheckBox filter5CheckBox;
    private final JComboBox filter5Operator;
    private final JTextField filter5Value;
    private final JCheckBox filter6CheckBox;
    private final JComboBox filter6Operator;
    private final JTextField filter6Value;
    private final JCheckBox filter7CheckBox;
    private final JComboBox filter7Operator;
    private final JTextField filter7Value;
    private final JCheckBox filter8CheckBox;
    private final JComboBox filter8Operator;
    private final JTextField filter8Value;
    private final JCheckBox filter9CheckBox;
    private final JComboBox filter9Operator;
    private final JTextField filter9Value;
    private final JCheckBox sizeFilter1CheckBox;
    private final JComboBox sizeFilter1Operator;
    private final IntegerSpinner sizeFilter1Value;
    private final JComboBox sizeFilter1Units;
    private final JCheckBox sizeFilter2CheckBox;
    private final JComboBox sizeFilter2Operator;
    private final IntegerSpinner sizeFilter2Value;
    private final JComboBox sizeFilter2Units;
    private final JButton searchButton;
    /**
     * The only non-final field; it stays null until setListener runs, and notifySearch
     * dereferences it, so setListener must be called before the search button is first pressed.
     */
    private SearchListener listener;

    /**
     * Creates every control before initComponents runs, because the layout, text and binding steps
     * all reach the final fields directly.
     */
    public LogSearchPanel() {
        resources = new Resources(labels[14]);
        panel = new JPanel();
        keywordLabel = new JLabel();
        keywordField = new JTextField();
        keywordHintLabel = new JLabel();
        limitSpinner = new IntegerSpinner(1L, 1000L, 10L, 1000L);
        limitLabel = new JLabel();
        criteriaBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        startDateCheckBox = new JCheckBox();
        // Null start and end leave the date unbounded; the value starts at the moment of
        // construction, and the last argument is the Calendar field that the spinner arrows step.
        startDateSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, 6));
        endDateLabel = new JLabel();
        endDateSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, 6));
        filter1CheckBox = new JCheckBox();
        filter1Operator = new JComboBox(stringOperators);
        filter1Value = new JTextField();
        filter2CheckBox = new JCheckBox();
        filter2Operator = new JComboBox(numberOperators);
        // PortSpinner is stored in an IntegerSpinner field, so it is a subtype of it; filter4Value
        // is built the same way.
        filter2Value = new PortSpinner();
        filter3CheckBox = new JCheckBox();
        filter3Operator = new JComboBox(stringOperators);
        filter3Value = new JTextField();
        filter4CheckBox = new JCheckBox();
        filter4Operator = new JComboBox(numberOperators);
        filter4Value = new PortSpinner();
        filter5CheckBox = new JCheckBox();
        filter5Operator = new JComboBox(stringOperators);
        filter5Value = new JTextField();
        filter6CheckBox = new JCheckBox();
        filter6Operator = new JComboBox(stringOperators);
        filter6Value = new JTextField();
        filter7CheckBox = new JCheckBox();
        filter7Operator = new JComboBox(stringOperators);
        filter7Value = new JTextField();
        filter8CheckBox = new JCheckBox();
        filter8Operator = new JComboBox(stringOperators);
        filter8Value = new JTextField();
        filter9CheckBox = new JCheckBox();
        filter9Operator = new JComboBox(stringOperators);
        filter9Value = new JTextField();
        sizeFilter1CheckBox = new JCheckBox();
        sizeFilter1Operator = new JComboBox(numberOperators);
        // 0xf4240 is 1,000,000; sizeFilter2Value is built with the same arguments.
        sizeFilter1Value = new IntegerSpinner(1L, 0xf4240L, 10L);
        // Both units boxes start on the first entry of sizeUnits, so a fresh size filter
        // multiplies by 1.
        sizeFilter1Units = new JComboBox(sizeUnits);
        sizeFilter2CheckBox = new JCheckBox();
        sizeFilter2Operator = new JComboBox(numberOperators);
        sizeFilter2Value = new IntegerSpinner(1L, 0xf4240L, 10L);
        sizeFilter2Units = new JComboBox(sizeUnits);
        searchButton = new JButton();
        initComponents();
    }

    public String getTitle() {
        return resources.getString(labels[34]);
    }

    public JComponent build() {
        return panel;
    }

    public void setListener(SearchListener searchlistener) {
        // Stores the listener after checking it with Assert.notNull; only one listener is kept, so
        // a later call replaces the earlier one.
        Assert.notNull(searchlistener);
        listener = searchlistener;
    }

    public String getKeyword() {
        return keywordField.getText();
    }

    public int getLimit() {
        return limitSpinner.getIntValue();
    }

    public boolean isStartDateEnabled() {
        return startDateCheckBox.isSelected();
    }

    /**
     * The cast holds because the model is a SpinnerDateModel. The date is returned whether or not
     * the checkbox is ticked, so isStartDateEnabled tells whether it applies.
     */
    public Date getStartDate() {
        return (Date) startDateSpinner.getValue();
    }

    public Date getEndDate() {
        // There is no end-date checkbox; bindListeners ties this spinner to startDateCheckBox, so
        // isStartDateEnabled governs both dates.
        return (Date) endDateSpinner.getValue();
    }

    /**
     * Called from SearchActionListener on each search button press; it only forwards to the
     * listener and reads no form state.
     */
    protected void notifySearch() {
        listener.onSearch();
    }

    public boolean isFilter1Enabled() {
        return filter1CheckBox.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getFilter1Operator() {
        // Returns one of the shared static operator instances through a raw, unchecked cast;
        // filters 3, 5, 6, 7, 8 and 9 follow the same pattern.
        return (BinaryFunction) filter1Operator.getSelectedItem();
    }

    public String getFilter1Value() {
        // Returns the raw text, possibly empty; no trimming or validation happens here, and the
        // other text filters behave the same.
        return filter1Value.getText();
    }

    public boolean isFilter2Enabled() {
        return filter2CheckBox.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getFilter2Operator() {
        return (BinaryFunction) filter2Operator.getSelectedItem();
    }

    public int getFilter2Value() {
        // Reads the PortSpinner's value as an int; getFilter4Value works the same way.
        return filter2Value.getIntValue();
    }

    public boolean isFilter3Enabled() {
        return filter3CheckBox.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getFilter3Operator() {
        return (BinaryFunction) filter3Operator.getSelectedItem();
    }

    public String getFilter3Value() {
        return filter3Value.getText();
    }

    public boolean isFilter4Enabled() {
        return filter4CheckBox.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getFilter4Operator() {
        return (BinaryFunction) filter4Operator.getSelectedItem();
    }

    public int getFilter4Value() {
        return filter4Value.getIntValue();
    }

    public boolean isFilter5Enabled() {
        return filter5CheckBox.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getFilter5Operator() {
        return (BinaryFunction) filter5Operator.getSelectedItem();
    }

    public String getFilter5Value() {
        return filter5Value.getText();
    }

    public boolean isFilter6Enabled() {
        return filter6CheckBox.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getFilter6Operator() {
        return (BinaryFunction) filter6Operator.getSelectedItem();
    }

    public String getFilter6Value() {
        return filter6Value.getText();
    }

    public boolean isFilter7Enabled() {
        return filter7CheckBox.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getFilter7Operator() {
        return (BinaryFunction) filter7Operator.getSelectedItem();
    }

    public String getFilter7Value() {
        return filter7Value.getText();
    }

    public boolean isFilter8Enabled() {
        return filter8CheckBox.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getFilter8Operator() {
        return (BinaryFunction) filter8Operator.getSelectedItem();
    }

    public String getFilter8Value() {
        return filter8Value.getText();
    }

    public boolean isFilter9Enabled() {
        return filter9CheckBox.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getFilter9Operator() {
        return (BinaryFunction) filter9Operator.getSelectedItem();
    }

    public String getFilter9Value() {
        return filter9Value.getText();
    }

    public boolean isSizeFilter1Enabled() {
        return sizeFilter1CheckBox.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getSizeFilter1Operator() {
        return (BinaryFunction) sizeFilter1Operator.getSelectedItem();
    }

    public long getSizeFilter1Size() {
        // Multiplies the spinner count by the selected unit, unboxing the Long. Example: a count
        // of 5 with unit 1024 gives 5120. The product is computed as a long, so even 1,000,000 at
        // the largest unit, 1,048,576,000,000, fits.
        return sizeFilter1Value.getLongValue() * (Long) sizeFilter1Units.getSelectedItem();
    }

    public boolean isSizeFilter2Enabled() {
        return sizeFilter2CheckBox.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getSizeFilter2Operator() {
        return (BinaryFunction) sizeFilter2Operator.getSelectedItem();
    }

    public long getSizeFilter2Size() {
        // Same computation for the second size row, using its own count spinner and units box.
        return sizeFilter2Value.getLongValue() * (Long) sizeFilter2Units.getSelectedItem();
    }

    public void clearKeyword() {
        // Only the keyword is cleared; filters, limit and dates keep their values.
        keywordField.setText("");
    }

    private void initComponents() {
        // Order: date editors and renderers first, then layout, which builds the nested panels and
        // places the controls, then texts, which update labels and the border title already
        // placed, then listeners.
        initRenderers();
        layoutPanel();
        initTexts();
        bindListeners();
    }

    private void initRenderers() {
        // DateEditor formats the spinner's value with dateFormat as a SimpleDateFormat pattern;
        // both spinners share that pattern.
        startDateSpinner.setEditor(new javax.swing.JSpinner.DateEditor(startDateSpinner, dateFormat));
        endDateSpinner.setEditor(new javax.swing.JSpinner.DateEditor(endDateSpinner, dateFormat));
        // Only the seven text operator boxes get ObjectNameRenderer; the numeric operator boxes
        // keep the default renderer, which shows each item's toString.
        filter1Operator.setRenderer(new ObjectNameRenderer(this));
        filter3Operator.setRenderer(new ObjectNameRenderer(this));
        filter5Operator.setRenderer(new ObjectNameRenderer(this));
        filter6Operator.setRenderer(new ObjectNameRenderer(this));
        filter7Operator.setRenderer(new ObjectNameRenderer(this));
        filter8Operator.setRenderer(new ObjectNameRenderer(this));
        filter9Operator.setRenderer(new ObjectNameRenderer(this));
        // The units boxes render their Long multipliers through LogTypeRenderer, each instance
        // built with this panel.
        sizeFilter1Units.setRenderer(new LogTypeRenderer(this));
        sizeFilter2Units.setRenderer(new LogTypeRenderer(this));
    }

    private void layoutPanel() {
        // The scrollable form and the button bar are placed using the position strings labels[13]
        // and labels[12].
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(createKeywordPanel(), labels[13]);
        panel.add(createButtonPanel(), labels[12]);
    }

    private void initTexts() {
        // Every text here is a resources lookup keyed by a labels entry; changing an index changes
        // which resource string a control shows.
        keywordLabel.setText(resources.getString(labels[32]));
        keywordHintLabel.setText(resources.getString(labels[31]));
        limitLabel.setText(resources.getString(labels[18]));
        // The border was already attached in createFilterPanel, so setting the title here changes
        // the frame the user sees.
        criteriaBorder.setTitle(resources.getString(labels[27]));
        startDateCheckBox.setText(resources.getString(labels[28]));
        endDateLabel.setText(resources.getString(labels[26]));
        filter1CheckBox.setText(resources.getString(labels[30]));
        filter2CheckBox.setText(resources.getString(labels[16]));
        filter3CheckBox.setText(resources.getString(labels[17]));
        filter4CheckBox.setText(resources.getString(labels[21]));
        filter5CheckBox.setText(resources.getString(labels[25]));
        filter6CheckBox.setText(resources.getString(labels[15]));
        filter7CheckBox.setText(resources.getString(labels[23]));
        filter8CheckBox.setText(resources.getString(labels[29]));
        filter9CheckBox.setText(resources.getString(labels[19]));
        sizeFilter1CheckBox.setText(resources.getString(labels[20]));
        sizeFilter2CheckBox.setText(resources.getString(labels[24]));
        searchButton.setText(resources.getString(labels[22]));
        // The mnemonic comes from resources.getChar, so it is read from the same Resources object
        // as the button text.
        searchButton.setMnemonic(resources.getChar(labels[33]));
    }

    private void bindListeners() {
        // The only path to notifySearch; the listener holds this panel.
        searchButton.addActionListener(new SearchActionListener(this));
        // One checkbox controls both date spinners, which is why there is no separate end-date
        // checkbox.
        Enabler.bind(startDateCheckBox,
            startDateSpinner, endDateSpinner
        );
        Enabler.bind(filter1CheckBox,
            filter1Operator, filter1Value
        );
        Enabler.bind(filter2CheckBox,
            filter2Operator, filter2Value
        );
        Enabler.bind(filter3CheckBox,
            filter3Operator, filter3Value
        );
        Enabler.bind(filter4CheckBox,
            filter4Operator, filter4Value
        );
        Enabler.bind(filter5CheckBox,
            filter5Operator, filter5Value
        );
        Enabler.bind(filter6CheckBox,
            filter6Operator, filter6Value
        );
        Enabler.bind(filter7CheckBox,
            filter7Operator, filter7Value
        );
        Enabler.bind(filter8CheckBox,
            filter8Operator, filter8Value
        );
        Enabler.bind(filter9CheckBox,
            filter9Operator, filter9Value
        );
        // Size rows pass three controls, adding the units box to the operator and value.
        Enabler.bind(sizeFilter1CheckBox,
            sizeFilter1Operator, sizeFilter1Value, sizeFilter1Units
        );
        Enabler.bind(sizeFilter2CheckBox,
            sizeFilter2Operator, sizeFilter2Value, sizeFilter2Units
        );
        // Clipboard menus are bound only to the eight text fields; the spinners in filter2,
        // filter4 and the size rows get none.
        Registry.getClipboardMenuController().bind(keywordField);
        Registry.getClipboardMenuController().bind(filter1Value);
        Registry.getClipboardMenuController().bind(filter3Value);
        Registry.getClipboardMenuController().bind(filter5Value);
        Registry.getClipboardMenuController().bind(filter6Value);
        Registry.getClipboardMenuController().bind(filter7Value);
        Registry.getClipboardMenuController().bind(filter8Value);
        Registry.getClipboardMenuController().bind(filter9Value);
    }

    private javax.swing.JComponent createKeywordPanel() {
        // MigLayout takes layout, column and row constraints in that order. The keyword label,
        // field, hint, limit spinner and limit label come first, then the filter panel, all inside
        // a scroll pane so a long form can scroll.
        JPanel jpanel = new JPanel(new MigLayout(labels[3], labels[11], labels[6]));
        jpanel.add(keywordLabel);
        jpanel.add(keywordField, labels[2]);
        jpanel.add(keywordHintLabel);
        jpanel.add(limitSpinner);
        // labels[0] also closes the date row in createFilterPanel, so both rows share that
        // constraint.
        jpanel.add(limitLabel, labels[0]);
        // The filter panel is created here, so it exists only after layoutPanel has called this
        // method.
        jpanel.add(createFilterPanel(), labels[2]);
        jpanel.setBorder(UITools.createRecommendedBorder());
        JPanel jpanel1 = new JPanel(new BorderLayout(0, 0));
        jpanel1.add(new JScrollPane(jpanel));
        jpanel1.setBorder(UITools.createDataBorder());
        return jpanel1;
    }

    private JPanel createButtonPanel() {
        // The button panel passes an empty row constraint, unlike the keyword and filter panels,
        // which use labels[6].
        JPanel jpanel1 = new JPanel(new MigLayout(labels[3], labels[10], ""));
        jpanel1.add(searchButton, labels[9]);
        jpanel1.setBorder(UITools.createRecommendedBorder());
        return jpanel1;
    }

    private javax.swing.JComponent createFilterPanel() {
        // Rows follow one pattern: checkbox, operator box, then the value with labels[2] for text
        // fields, labels[1] for spinners, or labels[7] plus a units box with labels[1] for size
        // rows.
        JPanel jpanel1 = new JPanel(new MigLayout(labels[3], labels[8], labels[6]));
        jpanel1.add(startDateCheckBox);
        jpanel1.add(startDateSpinner, labels[4]);
        jpanel1.add(endDateLabel, labels[5]);
        jpanel1.add(endDateSpinner, labels[0]);
        jpanel1.add(filter1CheckBox);
        jpanel1.add(filter1Operator);
        jpanel1.add(filter1Value, labels[2]);
        jpanel1.add(filter2CheckBox);
        jpanel1.add(filter2Operator);
        jpanel1.add(filter2Value, labels[1]);
        jpanel1.add(filter3CheckBox);
        jpanel1.add(filter3Operator);
        jpanel1.add(filter3Value, labels[2]);
        jpanel1.add(filter4CheckBox);
        jpanel1.add(filter4Operator);
        jpanel1.add(filter4Value, labels[1]);
        jpanel1.add(filter5CheckBox);
        jpanel1.add(filter5Operator);
        jpanel1.add(filter5Value, labels[2]);
        jpanel1.add(filter6CheckBox);
        jpanel1.add(filter6Operator);
        jpanel1.add(filter6Value, labels[2]);
        jpanel1.add(filter7CheckBox);
        jpanel1.add(filter7Operator);
        jpanel1.add(filter7Value, labels[2]);
        jpanel1.add(filter8CheckBox);
        jpanel1.add(filter8Operator);
        jpanel1.add(filter8Value, labels[2]);
        jpanel1.add(filter9CheckBox);
        jpanel1.add(filter9Operator);
        jpanel1.add(filter9Value, labels[2]);
        jpanel1.add(sizeFilter1CheckBox);
        jpanel1.add(sizeFilter1Operator);
        jpanel1.add(sizeFilter1Value, labels[7]);
        jpanel1.add(sizeFilter1Units, labels[1]);
        jpanel1.add(sizeFilter2CheckBox);
        jpanel1.add(sizeFilter2Operator);
        jpanel1.add(sizeFilter2Value, labels[7]);
        jpanel1.add(sizeFilter2Units, labels[1]);
        // The titled criteria border sits outside the recommended inner border; its title text is
        // set later by initTexts.
        jpanel1.setBorder(BorderFactory.createCompoundBorder(criteriaBorder, UITools.createRecommendedBorder()));
        return jpanel1;
    }

    // First stage of decoding an obfuscated string constant.
    private static final char[] toKeyedChars(String s) {
        // Builds a fresh char array from the input, so fromKeyedChars may modify it in place.
        char ac[] = s.toCharArray();
        // Only a one-character input gets the extra XOR with '?'; any other length passes through
        // unchanged.
        if (s.length() == 1) {
            ac[0] ^= '?';
        }
        return ac;
    }

    // Second stage: XORs the characters with a repeating five-character key.
    private static  String fromKeyedChars(char ac[]) {
        int i = ac.length;
        // Position j uses key character j % 5, so j = 7 uses key position 2 and the key repeats
        // every five characters. XOR undoes itself, so running the same loop twice restores the
        // input.
        for (int j = 0; j < i; j++) {
            ac[j] ^= "\u007E2TO?".charAt(j % 5);
        }

        // Interning makes equal results share one String instance across labels and dateFormat.
        return (new String(ac)).intern();
    }

    /**
     * Thirty-five slots, filled once by the static block below before any instance exists; the
     * constructor and every layout and text method read from it by index.
     */
    private static final String labels[] = new java.lang.String[35];

    static  {
        // An index is the only link between a slot and its use as resource key, layout constraint
        // or border position, so entries must keep their positions; labels[14] names the Resources
        // and labels[34] the tab title.
        labels[0] = fromKeyedChars(toKeyedChars(""));
        labels[1] = fromKeyedChars(toKeyedChars(""));
        labels[2] = fromKeyedChars(toKeyedChars(""));
        labels[3] = fromKeyedChars(toKeyedChars(""));
        labels[4] = fromKeyedChars(toKeyedChars(""));
        labels[5] = fromKeyedChars(toKeyedChars(""));
        labels[6] = fromKeyedChars(toKeyedChars(""));
        labels[7] = fromKeyedChars(toKeyedChars(""));
        labels[8] = fromKeyedChars(toKeyedChars(""));
        labels[9] = fromKeyedChars(toKeyedChars(""));
        labels[10] = fromKeyedChars(toKeyedChars(""));
        labels[11] = fromKeyedChars(toKeyedChars(""));
        labels[12] = fromKeyedChars(toKeyedChars(""));
        labels[13] = fromKeyedChars(toKeyedChars(""));
        labels[14] = fromKeyedChars(toKeyedChars(""));
        labels[15] = fromKeyedChars(toKeyedChars(""));
        labels[16] = fromKeyedChars(toKeyedChars(""));
        labels[17] = fromKeyedChars(toKeyedChars(""));
        labels[18] = fromKeyedChars(toKeyedChars(""));
        labels[19] = fromKeyedChars(toKeyedChars(""));
        labels[20] = fromKeyedChars(toKeyedChars(""));
        labels[21] = fromKeyedChars(toKeyedChars(""));
        labels[22] = fromKeyedChars(toKeyedChars(""));
        labels[23] = fromKeyedChars(toKeyedChars(""));
        labels[24] = fromKeyedChars(toKeyedChars(""));
        labels[25] = fromKeyedChars(toKeyedChars(""));
        labels[26] = fromKeyedChars(toKeyedChars(""));
        labels[27] = fromKeyedChars(toKeyedChars(""));
        labels[28] = fromKeyedChars(toKeyedChars(""));
        labels[29] = fromKeyedChars(toKeyedChars(""));
        labels[30] = fromKeyedChars(toKeyedChars(""));
        labels[31] = fromKeyedChars(toKeyedChars(""));
        labels[32] = fromKeyedChars(toKeyedChars(""));
        labels[33] = fromKeyedChars(toKeyedChars(""));
        labels[34] = fromKeyedChars(toKeyedChars(""));
    }
}
