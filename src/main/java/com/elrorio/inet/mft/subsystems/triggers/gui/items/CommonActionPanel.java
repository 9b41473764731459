/*
 * Lays out a set of PropertyPanels as one scrollable form, splitting them into a main page and,
 * when any panel is advanced, a second tab. A name-to-panel map routes getParameter, setParameter
 * and validateParameter to the matching panel. reset passes the action name to the panels and
 * returns the tab pane to its first tab. The constructor must sort the panels before init runs,
 * because init picks between a plain form and tabs based on whether the advanced list is empty.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class CommonActionPanel {

    /**
     * Instance initializers run after the static block has filled strings, so strings[6] is set
     * here.
     */
    private final Resources resources = new Resources(CommonActionPanel.strings[6]);

    /**
     * Keyed by getName(). A second panel with the same name replaces the first in the map, but
     * both stay in the layout lists.
     */
    private final Map<String, PropertyPanel> panels = CollectionTools.newMap();
    private final List<PropertyPanel> mainPanels = CollectionTools.newLinkedList();
    private final List<PropertyPanel> advancedPanels = CollectionTools.newLinkedList();

    private final JPanel panel = new JPanel();
    /**
     * Stays null when no panel is advanced, which is why resetTab checks it.
     */
    private JTabbedPane tabbedPane;
  private static final String[] strings;

  static {
    strings = new String[]{
      decodeString(toCharBuffer("")),
      decodeString(toCharBuffer("")),
      decodeString(toCharBuffer("")),
      decodeString(toCharBuffer("")),
      decodeString(toCharBuffer("")),
      decodeString(toCharBuffer("")),
      decodeString(toCharBuffer(""))
    };
  }

    public CommonActionPanel(Collection<PropertyPanel> panels) {
        initPanels(panels);
        init();
    }

    public JComponent asComponent() {
        return panel;
    }

    public void reset(String actionName) {
        resetProperties(actionName);
        resetTab();
    }

    public boolean validateParameter(String paramName) {
        PropertyPanel panel = panels.get(paramName);
        // An unknown name counts as invalid.
        return panel != null && panel.validate();
    }

    public String getParameter(String paramName) {
        PropertyPanel panel = panels.get(paramName);
        return panel != null ? panel.getValue() : null;
    }

    public void setParameter(String paramName, String value) {
        PropertyPanel panel = panels.get(paramName);
        // A value for an unknown name is dropped without error.
        if (panel != null) {
            panel.setValue(value);
        }
    }

    private void initPanels(Collection<PropertyPanel> panels) {
        int flowCounter = PropertyPanel.flowCounter;
        for (PropertyPanel panel : panels) {
            this.panels.put(panel.getName(), panel);
            if (panel.isAdvanced()) {
                advancedPanels.add(panel);
                if (flowCounter != 0) {
                    mainPanels.add(panel);
                }
            } else {
                mainPanels.add(panel);
            }
            if (flowCounter != 0) {
                break;
            }
        }
    }

    private void init() {
        panel.setLayout(new BorderLayout(0, 0));
        // Without advanced panels, the main form goes into a scroll pane directly and no tabs are
        // created.
        if (advancedPanels.isEmpty()) {
            JComponent dataPanel = createDataPanel(mainPanels);
            panel.add(new JScrollPane(dataPanel), strings[1]);
            if (PropertyPanel.flowCounter == 0) {
                return;
            }
        }
        JComponent tabbedPanel = createTabbedPane();
        panel.add(tabbedPanel, strings[1]);
    }

    /**
     * Tab 0 holds the main panels and tab 1 the advanced ones; resetTab relies on index 0 being
     * the main tab.
     */
    private JComponent createTabbedPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        tabbedPane = new JTabbedPane();

        JPanel defaultPanel = new JPanel(new BorderLayout(0, 0));
        defaultPanel.add(new JScrollPane(createDataPanel(mainPanels)), strings[1]);
        defaultPanel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(resources.getString(strings[2]), defaultPanel);

        JPanel advancedPanel = new JPanel(new BorderLayout(0, 0));
        advancedPanel.add(new JScrollPane(createDataPanel(advancedPanels)), strings[1]);
        advancedPanel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(resources.getString(strings[0]), advancedPanel);

        panel.add(tabbedPane, strings[1]);
        return panel;
    }

    /**
     * MigLayout receives strings[5], strings[3] and strings[4] as layout, column and row
     * constraints. Panels are added in list order.
     */
    private JComponent createDataPanel(List<PropertyPanel> panels) {
        int flowCounter = PropertyPanel.flowCounter;
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout(strings[5],
                strings[3],
                strings[4]));
        for (PropertyPanel propertyPanel : panels) {
            panel.add(propertyPanel.asComponent());
            if (flowCounter != 0) {
                break;
            }
        }
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void resetProperties(String actionName) {
        int flowCounter = PropertyPanel.flowCounter;
        for (PropertyPanel panel : panels.values()) {
            // The action name is passed on; ChoicePanel uses it to build its Registry key and
            // reload its items.
            panel.reset(actionName);
            if (flowCounter != 0) {
                break;
            }
        }
    }

    private void resetTab() {
        if (tabbedPane != null) {
            tabbedPane.setSelectedIndex(0);
        }
    }

  /**
   * Convert a string to a char array; single-char values get an extra xor
   * 
   * @param value
   *          the string to convert
   * @return an array of chars
   */
  private static char[] toCharBuffer(final String value) {
    final char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // For a one-char value this mask is followed by the index-0 key 0x2D in decodeString.
      chars[0] ^= 0x79;
    }
    return chars;
  }

  /**
   * Decode a char array using a repeating xor key
   * @param value the char array to decode
   * @return a decoded string
   */
  private static String decodeString(final char[] value) {
    for (int index = 0, valueLength = value.length; index < valueLength; index++)
      value[index] = (char) (value[index] ^ (((index % 5 == 0) ? 0x002D :
          (index % 5 == 1) ? 0x000E :
          (index % 5 == 2) ? 0x0046 :
          (index % 5 == 3) ? 0x001A : 0x0079)));
    return new String(value).intern();
  }

}
