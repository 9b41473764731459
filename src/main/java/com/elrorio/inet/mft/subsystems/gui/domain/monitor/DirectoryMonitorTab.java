/*
 * Tree item that hosts the directory-monitor tabs. It passes a shared icon to TabbedTreeItem,
 * installs a DirectoryMonitorTabItem as its panel, then builds and adds the given TabProviders.
 * Each instance gets a random UUID string as its name, which the tab item also reports as its id.
 * The label is read from the inherited resources through the key held in titleKey.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.monitor;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.inet.mft.subsystems.gui.TabbedTreeItem;
import com.elrorio.util.event.AbstractEvent;

import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DirectoryMonitorTab extends TabbedTreeItem {
    private static final Icon icon3 = new ImageIcon(DirectoryMonitorTab.class.getResource(decode(prepare(""))), "");
    final String identifier = UUID.randomUUID().toString();
    private static final String titleKey = decode(prepare(""));

    public DirectoryMonitorTab(TabProvider... items) {
        super(icon3);
        boolean flag = DirectoryMonitorPanel.flag;
        panel = new DirectoryMonitorTabItem(this, null);
        build();
        addTabs(items);
        if (AbstractEvent.flag) {
            DirectoryMonitorPanel.flag = !flag;
        }
    }

    public String getName() {
        return identifier;
    }

    public String getText() {
        return resources.getString(titleKey);
    }

    /**
     * JTabbedPane.setSelectedComponent rejects a component that is not one of its tabs, so the
     * provider's build must return the instance that was added.
     */
    public void showPanel(TabProvider provider) {
        tabs.setSelectedComponent(provider.build());
    }

    /**
     * Works like the panel's helper, but with 0x1b for one-character input and a decode key cycle
     * of 82, 75, 93, 55, 27 chosen by index modulo 5.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
