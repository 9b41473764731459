/*
 * Builds a table cell renderer's tooltip from the text it currently displays. getToolTipText
 * passes that text to split, which breaks it at newlines and hands any piece longer than
 * MAX_LINE_LENGTH to splitLongLine to cut into chunks. getToolTipText then joins the pieces,
 * framed and separated by the three htmlParts strings. htmlParts is filled once, during class
 * initialization, by running each literal through toScrambledChars and then unscramble. While
 * UITools.singlePass is set, the loops in getToolTipText, split and splitLongLine stop after one
 * step.
 */
package com.elrorio.util.gui.tools;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableCellRenderer;

public class TooltipTableCellRenderer extends DefaultTableCellRenderer {
    private static final int MAX_LINE_LENGTH = 30;
    /**
     * getToolTipText uses index 1 as the prefix, index 2 as the separator between lines and index
     * 0 as the suffix.
     */
    private static final String[] htmlParts = new String[]{unscramble(
            toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))};

    @Override
    public String getToolTipText() {
        boolean singlePass = UITools.singlePass;
        StringBuffer toolTip = new StringBuffer(htmlParts[1]);
        List lines = this.split(this.getText());
        int index = 0;
        int count = lines.size();
        while (index < count) {
            // Separators go only between consecutive lines, so three lines get two separators and
            // a single line gets none.
            if (index > 0) {
                toolTip.append(htmlParts[2]);
            }
            toolTip.append(lines.get(index));
            ++index;
            if (singlePass) {
                break;
            }
        }
        toolTip.append(htmlParts[0]);
        return toolTip.toString();
    }

    private List split(String text) {
        boolean singlePass = UITools.singlePass;
        List result = new ArrayList();
        // String.split drops trailing empty strings, so "a\n\n" yields just "a", and text without
        // a newline yields one element.
        String[] lines = text.split("\n");
        int index = 0;
        while (index < lines.length) {
            // Only lines strictly longer than 30 characters are cut; a line of exactly 30 is kept
            // whole.
            if (lines[index].length() > MAX_LINE_LENGTH) {
                result.addAll(this.splitLongLine(lines[index]));
            } else {
                result.add(lines[index]);
                if (singlePass) {
                    result.addAll(this.splitLongLine(lines[index]));
                }
            }
            ++index;
            if (singlePass) {
                break;
            }
        }
        return result;
    }

    /**
     * Cuts at every end index that is a multiple of 30, counted from the line's start. For
     * example, a 65-character line yields pieces 0-29, 30-59 and 60-64. The remainder after the
     * loop is always added, so a line of 30 or fewer characters, including an empty one, comes
     * back as one piece.
     */
    private List splitLongLine(String line) {
        boolean singlePass = UITools.singlePass;
        List result = new ArrayList();
        int start = 0;
        int end = 1;
        while (end < line.length()) {
            if (end % 30 == 0) {
                result.add(line.substring(start, end));
                start = end;
            }
            ++end;
            if (singlePass) {
                break;
            }
        }
        result.add(line.substring(start));
        return result;
    }

    // First decoding step: flips the single character of one-character strings.
    private static char[] toScrambledChars(String raw) {
        char[] result = raw.toCharArray();
        if (result.length == 1) {
            result[0] ^= 57;
        }
        return result;
    }

    // Second decoding step: XORs every character with a five-value rotating key.
    private static String unscramble(char[] scrambled) {
        char[] result = scrambled;
        int index = 0;
        while (index < result.length) {
            int key = 57;
            switch (index % 5) {
                case 4: {
                    key = 57;
                    break;
                }
                case 0: {
                    key = 85;
                    break;
                }
                case 2: {
                    key = 95;
                    break;
                }
                case 3: {
                    key = 84;
                    break;
                }
                default: {
                    key = 17;
                }
            }
            result[index] = (char) (result[index] ^ key);
            ++index;
        }
        return new String(result).intern();
    }

}
