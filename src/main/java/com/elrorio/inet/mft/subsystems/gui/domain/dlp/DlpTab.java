/*
 * Provides a tree item with a fixed icon and a localized title, and hosts tabs that TabProvider
 * instances supply. Each instance gets a random UUID as its name, so separate tabs keep separate
 * identities even when their titles match. TabItem exposes that id, together with the text and
 * icon, to the tree. The constructor sets panel before it calls the inherited build and addTabs,
 * and it adds the tabs only after build. The icon and the title key are static and fixed at class
 * load.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.inet.mft.subsystems.gui.TabbedTreeItem;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogPanel;

import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DlpTab extends TabbedTreeItem {

    final String uniqueId;
    /**
     * Loaded once during class initialization from a resource resolved relative to LogPanel, and
     * shared by every DlpTab.
     */
    private static final Icon icon;
    private static final String title = decode(unmask(""));
    static {
        icon = new ImageIcon(LogPanel.class.getResource(decode(unmask(""))
        ), ""); 
    }

    public DlpTab(TabProvider... tabProviders) {
        super(icon);
        // A fresh random id for each instance; both getName and TabItem.getId return it.
        uniqueId = UUID.randomUUID().toString();
        panel = new TabItem(this);
        build();
        addTabs(tabProviders);
    }

    public String getName() {
        return uniqueId;
    }

    public String getText() {
        // The title key is static, and the displayed text is looked up from the inherited
        // resources on every call.
        return resources.getString(title);
    }

    public void selectTab(TabProvider tabProvider) {
        // Selects whichever tab holds the component that tabProvider.build() returns.
        tabs.setSelectedComponent(tabProvider.build());
    }

    /**
     * A one-character input is XORed with 55 first. Input of any other length reaches decode
     * unchanged.
     */
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 55);
        }
        return chars;
    }

    // XORs each character with a five-value rolling key.
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] ^= key;
        }
        // Interning lets every DlpTab share one instance of each decoded key.
        return new String(chars).intern();
    }
}
