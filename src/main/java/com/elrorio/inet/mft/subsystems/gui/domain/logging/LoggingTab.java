/*
 * Defines a tree item with a fixed icon, a LogTreeItem as its body, and tabs taken from the
 * TabProvider objects passed in. Each instance gets a fresh random UUID as its name, and its
 * display text comes from a resource lookup. showTab selects the component that a provider's
 * build() returns.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.inet.mft.subsystems.gui.TabbedTreeItem;

public class LoggingTab extends TabbedTreeItem {

    //Constants

    final String uniqueId = UUID.randomUUID().toString();

    /**
     * Loaded once per class from a resource found relative to LogPanel, with an empty description.
     */
    private static final Icon tabIcon = new ImageIcon(LogPanel.class.getResource(decode(toChars(""))), "");

    private final static String textKey = decode(toChars(""));

    //Constructors

    public LoggingTab(TabProvider... providers) {
        // Sets the inherited panel field before build() runs, and adds the providers' tabs only
        // after build() has finished.
        super(tabIcon);
        panel = new LogTreeItem(this, null);
        build();
        addTabs(providers);
    }

    //Properties

    public String getName() {
        return uniqueId;
    }

    public String getText() {
        return resources.getString(textKey);
    }

    public void showTab(TabProvider provider) {
        // Selects a tab by the component build() returns, so this works only for providers whose
        // build() gives back the component already added as a tab, as LogSettingsPanel2 does.
        tabs.setSelectedComponent(provider.build());
    }

    // XOR-decodes an embedded string
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Changes only a one-character literal, XORing it with 0x4a before decode runs.
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys picked by index % 5, repeating every five
     * characters, then interns the result.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        for (int index = 0; (length = length) > index; index++) {
            char[] target = buffer;
            int position = index;
            char value = target[position];
            int key;
            switch (index % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 74;
                    break;
            }
            target[position] = (char) (value ^ key);
        }
        return new String(buffer).intern();
    }
}
