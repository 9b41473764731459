/*
 * Static helpers that assemble Swing panels with consistent 12-pixel spacing: empty and etched
 * borders, button rows, vertical and horizontal BoxLayout panels with struts between items,
 * same-width and fixed-size helpers, key bindings and owner-aware dialog creation. The
 * label/component form of createVerticalPanel chains makeSameWidth, createHorizontalPanel and the
 * plain vertical builder. The finish methods must receive a BoxLayout panel and should be called
 * after its contents are added, so the glue ends up last. The public singlePass flag is read at
 * the start of most loops here and in TooltipTableCellRenderer, and makes each of those loops stop
 * after its first element.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public final class UITools {
    /**
     * Assertion texts built at class load: index 0 is used when label and component counts differ,
     * index 1 when a panel lacks a BoxLayout.
     */
    private static final String[] messages = new String[]{
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))};
    public static boolean singlePass;

    public static Border createRecommendedBorder() {
        return BorderFactory.createEmptyBorder(12, 12, 12, 12);
    }

    public static Border createButtonsBorder() {
        return BorderFactory.createEmptyBorder(0, 12, 12, 12);
    }

    public static Border createDataBorder() {
        // createCompoundBorder takes the outer border first, so the etched border sits outside the
        // 12-pixel empty padding.
        return BorderFactory.createCompoundBorder(new ButtomEtchedBorder(), UITools.createRecommendedBorder());
    }

    public static JPanel createButtonsPanel(JButton[] buttons, int align) {
        boolean singlePass = UITools.singlePass;
        // Margins and widths are set before the buttons are added, so the FlowLayout (5-pixel
        // horizontal gap, no vertical gap) lays out equal-width buttons; align is a FlowLayout
        // alignment constant.
        UITools.setRecommendedMargin(buttons);
        UITools.makeSameWidth(buttons);
        JPanel buttonPanel = new JPanel(new FlowLayout(align, 5, 0));
        int index = 0;
        while (index < buttons.length) {
            buttonPanel.add(buttons[index]);
            ++index;
            if (singlePass) {
                break;
            }
        }
        return buttonPanel;
    }

    public static JPanel createVerticalPanel() {
        JPanel panel = new JPanel();
        // BoxLayout needs the panel it manages as its target, so the panel must exist before its
        // layout is set.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        return panel;
    }

    public static JPanel createVerticalPanel(JComponent[] components, int strut) {
        boolean singlePass = UITools.singlePass;
        JPanel panel = UITools.createVerticalPanel();
        int index = 0;
        // Struts go only between components, so three components get two struts; an empty array
        // leaves lastIndex at -1 and returns an empty panel.
        int lastIndex = components.length - 1;
        while (index < components.length) {
            panel.add(components[index]);
            if (index < lastIndex) {
                panel.add(Box.createVerticalStrut(strut));
            }
            ++index;
            if (singlePass) {
                break;
            }
        }
        return panel;
    }

    public static JPanel createVerticalPanel(JComponent[] components) {
        return UITools.createVerticalPanel(components, 12);
    }

    public static JPanel createVerticalPanel(JComponent[] labels, JComponent[] components) {
        boolean singlePass = UITools.singlePass;
        // Each label is paired with the component at the same index to form one row, so both
        // arrays must be the same length.
        Assert.areEqual(labels.length, components.length, messages[0]);
        // Giving all labels the widest label's width makes the components in every row start at
        // the same x position.
        UITools.makeSameWidth(labels);
        JPanel[] panels = new JPanel[labels.length];
        int index = 0;
        while (index < labels.length) {
            panels[index] = UITools.createHorizontalPanel(new JComponent[]{
                    labels[index],
                    components[index]}, true);
            ++index;
            if (singlePass) {
                break;
            }
        }
        // The rows are stacked with the default 12-pixel strut between them.
        return UITools.createVerticalPanel(panels);
    }

    public static JPanel finishVerticalPanel(JPanel panel) {
        Assert.isTrue(panel.getLayout() instanceof BoxLayout, messages[1]);
        // The glue takes up spare vertical space, keeping the earlier children packed at the top.
        panel.add(Box.createVerticalGlue());
        return panel;
    }

    public static JPanel createHorizontalPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        return panel;
    }

    public static JPanel createHorizontalPanel(JComponent[] components, boolean addFlowLayout) {
        return UITools.createHorizontalPanel(components, 12, addFlowLayout);
    }

    public static JPanel createHorizontalPanel(JComponent[] components, int strut, boolean addFlowLayout) {
        boolean singlePass = UITools.singlePass;
        Assert.notNull(components);
        UITools.setGroupAlignmentX(components, 0.5f);
        JPanel panel = UITools.createHorizontalPanel();
        int index = 0;
        int lastIndex = components.length - 1;
        while (index < components.length) {
            panel.add(components[index]);
            if (index < lastIndex) {
                panel.add(Box.createHorizontalStrut(strut));
            }
            ++index;
            if (singlePass) {
                break;
            }
        }
        // A left-aligned FlowLayout sizes its child to its preferred size, so wrapping keeps the
        // box from stretching; the outer panel is what gets returned.
        if (addFlowLayout) {
            JPanel flowLayoutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            flowLayoutPanel.add(panel);
            panel = flowLayoutPanel;
        }
        return panel;
    }

    public static JPanel finishHorizontalPanel(JPanel panel) {
        Assert.isTrue(panel.getLayout() instanceof BoxLayout, messages[1]);
        // Trailing glue takes up spare horizontal space, keeping the earlier children packed at
        // the left.
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    public static void setGroupAlignmentX(JComponent[] components, float alignmentX) {
        boolean singlePass = UITools.singlePass;
        int index = 0;
        while (index < components.length) {
            components[index].setAlignmentX(alignmentX);
            ++index;
            if (singlePass) {
                break;
            }
        }
    }

    public static void setGroupAlignmentY(JComponent[] components, float alignmentY) {
        boolean singlePass = UITools.singlePass;
        int index = 0;
        while (index < components.length) {
            components[index].setAlignmentY(alignmentY);
            ++index;
            if (singlePass) {
                break;
            }
        }
    }

    public static void setRecommendedMargin(JButton[] buttons) {
        boolean singlePass = UITools.singlePass;
        int index = 0;
        while (index < buttons.length) {
            JButton button = buttons[index];
            Insets insets = button.getMargin();
            // Only the left and right margins change to 12; the button's top and bottom margins
            // are kept.
            insets.left = 12;
            insets.right = 12;
            button.setMargin(insets);
            ++index;
            if (singlePass) {
                break;
            }
        }
    }

    /**
     * Works in two passes: the first finds the largest preferred width, and the second sets
     * preferred, minimum and maximum size to that width, each with the component's own preferred
     * height. For example, preferred widths 60, 80 and 75 all become 80.
     */
    public static void makeSameWidth(JComponent ... components) {
        boolean singlePass = UITools.singlePass;
        Assert.notNull(components);
        int maxWidth = 0;
        int index = 0;
        while (index < components.length) {
            maxWidth = Math.max(maxWidth, components[index].getPreferredSize().width);
            ++index;
            if (singlePass) {
                break;
            }
        }
        index = 0;
        while (index < components.length) {
            components[index].setPreferredSize(new Dimension(maxWidth, components[index].getPreferredSize().height));
            components[index].setMinimumSize(new Dimension(maxWidth, components[index].getPreferredSize().height));
            components[index].setMaximumSize(new Dimension(maxWidth, components[index].getPreferredSize().height));
            ++index;
            if (singlePass) {
                break;
            }
        }
    }

    /**
     * Pins minimum and maximum size so a layout cannot stretch or shrink the component. With both
     * flags it uses the preferred size; with fixWidth only, the preferred width and the current
     * maximum height; with fixHeight only, the current maximum width and the preferred height;
     * with neither, the current maximum size. While singlePass is set, the early branches do not
     * return, and every case ends with both sizes set to the current maximum size.
     */
    public static void fixComponentSize(JComponent component, boolean fixWidth, boolean fixHeight) {
        boolean singlePass = UITools.singlePass;
        Assert.notNull(component);
        if (fixWidth && fixHeight) {
            Dimension size = component.getPreferredSize();
            if (!singlePass) {
                component.setMaximumSize(size);
                component.setMinimumSize(size);
                return;
            }
        }
        if (fixWidth) {
            Dimension size = new Dimension(component.getPreferredSize().width, component.getMaximumSize().height);
            if (!singlePass) {
                component.setMaximumSize(size);
                component.setMinimumSize(size);
                return;
            }
        }
        Dimension size;
        if (fixHeight) {
            size = new Dimension(component.getMaximumSize().width, component.getPreferredSize().height);
            if (singlePass) {
                size = component.getMaximumSize();
            }
        } else {
            size = component.getMaximumSize();
        }
        component.setMaximumSize(size);
        component.setMinimumSize(size);
    }

    public static void fixComponentSize(JComponent component) {
        UITools.fixComponentSize(component, true, true);
    }

    public static void fixComponentsSize(JComponent[] components) {
        boolean singlePass = UITools.singlePass;
        int index = 0;
        while (index < components.length) {
            UITools.fixComponentSize(components[index]);
            ++index;
            if (singlePass) {
                break;
            }
        }
    }

    public static void fixComponentsSize(JComponent[] components, boolean fixWidth, boolean fixHeight) {
        boolean singlePass = UITools.singlePass;
        Assert.notNull(components);
        int index = 0;
        while (index < components.length) {
            UITools.fixComponentSize(components[index], fixWidth, fixHeight);
            ++index;
            if (singlePass) {
                break;
            }
        }
    }

    /**
     * Left-aligned FlowLayout with a 5-pixel horizontal gap and no vertical gap; called with no
     * arguments, it returns an empty panel.
     */
    public static JPanel createPanel(JComponent... components) {
        boolean singlePass = UITools.singlePass;
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        int index = 0;
        while (index < components.length) {
            panel.add(components[index]);
            ++index;
            if (singlePass) {
                break;
            }
        }
        return panel;
    }

    /**
     * The binding lives in the WHEN_IN_FOCUSED_WINDOW input map, so the key triggers while any
     * component in the window has focus. actionMapKey links the input map entry to the action map
     * entry, so reusing a key replaces the earlier action.
     */
    public static void setupStroke(JComponent component, int keyCode, int modifiers, String actionMapKey, Action action) {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, modifiers);
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionMapKey);
        component.getActionMap().put(actionMapKey, action);
    }

    public static void setupStroke(JComponent component, int keyCode, String actionMapKey, Action action) {
        // Zero modifiers binds the plain key, with no Shift, Ctrl or Alt held.
        UITools.setupStroke(component, keyCode, 0, actionMapKey, action);
    }

    /**
     * Walks up the parent chain until it reaches a Frame or Dialog to own the new dialog; a null
     * start, or a chain with no such ancestor, yields an unowned JDialog.
     */
    public static JDialog createDialog(Component comp) {
        if (comp == null) {
            return new JDialog();
        }
        if (comp instanceof Frame) {
            return new JDialog((Frame)comp);
        }
        if (comp instanceof Dialog) {
            return new JDialog((Dialog)comp);
        }
        return UITools.createDialog(comp.getParent());
    }

    /**
     * Private so the class is never instantiated; all members are static.
     */
    private UITools() {
    }

    // First decoding step: flips the single character of one-character strings.
    private static char[] toScrambledChars(String raw) {
        char[] result = raw.toCharArray();
        if (result.length == 1) {
            result[0] ^= 123;
        }
        return result;
    }

    // Second decoding step: XORs every character with a five-value rotating key.
    private static String unscramble(char[] scrambled) {
        char[] result = scrambled;
        int index = 0;
        while (index < result.length) {
            int key = 123;
            switch (index % 5) {
                case 4: {
                    key = 123;
                    break;
                }
                case 0: {
                    key = 84;
                    break;
                }
                case 2: {
                    key = 88;
                    break;
                }
                case 3: {
                    key = 61;
                    break;
                }
                default: {
                    key = 126;
                }
            }
            result[index] = (char) (result[index] ^ key);
            ++index;
        }
        return new String(result).intern();
    }

}
