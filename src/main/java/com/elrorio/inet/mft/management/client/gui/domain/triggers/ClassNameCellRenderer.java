/*
 * Renderer for both JList and JTable that shows Class and Class[] values as shortened names. Each
 * call first lets a stock Swing renderer style the cell, then clears its icon and replaces its
 * text. A single class is shown as its simple name, with a package-based prefix pattern and a
 * fixed suffix pattern rewritten by regular expressions. An array is shown as those names joined
 * by a separator. Any other value is shown as the stock renderer shows it.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Assert;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class ClassNameCellRenderer implements ListCellRenderer, TableCellRenderer {

    private static final String separator = decodeChars(stringToChars(""));
    /**
     * Indexes 0 and 1 wrap the package name to form the prefix pattern, index 2 is the suffix
     * pattern, and indexes 4 and 3 are their replacements.
     */
    private static final String[] encodedStrings = new String[] {
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars(""))
    };

    private final DefaultListCellRenderer listRenderer;
    private final DefaultTableCellRenderer tableRenderer;
    /**
     * Both patterns are regular expressions for String.replaceAll; the package name is inserted as
     * it is, so a '.' in it matches any character.
     */
    private final String prefixPattern;
    private final String suffixPattern;

    public ClassNameCellRenderer() {
        this("");
    }

    public ClassNameCellRenderer(String packageName) {
        Assert.notNull(packageName);
        prefixPattern = encodedStrings[0] + packageName + encodedStrings[1];
        suffixPattern = encodedStrings[2];
        listRenderer = new DefaultListCellRenderer();
        tableRenderer = new DefaultTableCellRenderer();
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
        // Delegating first keeps the default selection and focus styling; only icon and text are
        // overwritten afterwards.
        Component component = listRenderer.getListCellRendererComponent(list, value, index, selected, focused);
        if (value instanceof Class[]) {
            Class[] set = (Class[]) value;
            listRenderer.setIcon(null);
            listRenderer.setText(formatClassNames(set));
            // Outside quick mode an array returns here; in quick mode it falls through, but a
            // Class[] is not a Class, so the next block leaves it alone.
            if (!TriggerSettingsPanel.quickMode) {
                return component;
            }
        }
        if (value instanceof Class) {
            Class aClass = (Class) value;
            listRenderer.setIcon(null);
            listRenderer.setText(formatClassName(aClass));
        }
        return component;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int col) {
        Component component = tableRenderer.getTableCellRendererComponent(table, value, selected, focused, row, col);
        // For a Class value this block sets the text and the block below sets the same text again;
        // a Class[] value is handled only by the middle block.
        if (value instanceof Class) {
            Class aClass = (Class) value;
            tableRenderer.setIcon(null);
            tableRenderer.setText(formatClassName(aClass));
        }
        if (value instanceof Class[]) {
            Class[] set = (Class[]) value;
            tableRenderer.setIcon(null);
            tableRenderer.setText(formatClassNames(set));
            if (!TriggerSettingsPanel.quickMode) {
                return component;
            }
        }
        if (value instanceof Class) {
            Class aClass = (Class) value;
            tableRenderer.setIcon(null);
            tableRenderer.setText(formatClassName(aClass));
        }
        return component;
    }

    private String formatClassName(Class clazz) {
        // getSimpleName drops the package, so the prefix pattern is matched against the simple
        // name only, and the suffix replacement runs on the output of the prefix replacement.
        String name = clazz.getSimpleName();
        name = name.replaceAll(prefixPattern, encodedStrings[4]);
        name = name.replaceAll(suffixPattern, encodedStrings[3]);
        return name;
    }

    private String formatClassNames(Class[] set) {
        boolean quickMode = TriggerSettingsPanel.quickMode;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < set.length; i++) {
            Class clazz = set[i];
            sb.append(formatClassName(clazz));
            // The separator goes only between names: three classes give A, separator, B,
            // separator, C, and an empty array gives an empty string.
            if (i < set.length - 1) {
                sb.append(separator);
            }
            // In quick mode the loop ends after the first class, which already has a separator
            // after it when more classes follow, so [A, B] yields A plus one separator.
            if (quickMode) {
                break;
            }
        }
        return sb.toString();
    }
	
	/**
	 * Only one-character inputs are XORed here, with 0x07, before decodeChars applies its own key.
	 */
	private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x07;
        }
        return chars;
    }

    // Decodes a string masked with a repeating five-key XOR.
	private static String decodeChars(char[] encoded) {
        int keyLen = 5;
        int encodedLen = encoded.length;
        for (int i = 0; i < encodedLen; i++) {
            switch (i % keyLen) {
                case 0:
                    encoded[i] = (char) (encoded[i] ^ 0x13);
                    break;
                case 1:
                    encoded[i] = (char) (encoded[i] ^ 0x62);
                    break;
                case 2:
                    encoded[i] = (char) (encoded[i] ^ 0x3e);
                    break;
                case 3:
                    encoded[i] = (char) (encoded[i] ^ 0x42);
                    break;
                default:
                    encoded[i] = (char) (encoded[i] ^ 0x07);
                    break;
            }
        }
        return new String(encoded).intern();
	}
}
