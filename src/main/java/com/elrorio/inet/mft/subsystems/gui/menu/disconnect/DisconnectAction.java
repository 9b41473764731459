/*
 * Handles the disconnect menu command by stopping a heartbeat service, closing a management
 * service and disabling menu entries. Both services are looked up in the Registry under keys held
 * in the static string table. Entries registered through addDependentItem are disabled in
 * notifyListeners, then the selected item is disabled, and finally the main frame is reset and
 * refreshed. Dependents must be added before handle runs to be affected. The class also reads and
 * writes the shared statics DisconnectMenuItem.counter and AbstractEvent.flag.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.disconnect;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.MainFrame;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;

import java.util.List;

public class DisconnectAction
    implements SelectionListener
{

    private final MainFrame host;
    /**
     * Dependent menu entries disabled on disconnect; a linked list, so registration order is kept
     * and duplicates are allowed.
     */
    private final List<MenuEntry> listeners;
    // Masked string table, unmasked once on class load
    private static final String strings[] = {
        unscramble(toChars("")), unscramble(toChars(""))
    };

    public DisconnectAction(MainFrame frame)
    {
        // The shared counter is read once here and advanced by one only while AbstractEvent.flag
        // is true.
        int counter = DisconnectMenuItem.counter;
        Assert.notNull(frame);
        host = frame;
        listeners = CollectionTools.newLinkedList();
        if(AbstractEvent.flag)
        {
            counter++;
            DisconnectMenuItem.counter = counter;
        }
    }

    public void handle(MenuEntry item)
    {
        int counter = DisconnectMenuItem.counter;
        // Registry.get yields an untyped object, so each cast throws ClassCastException if the
        // registered service has another type.
        HeartBeat heartBeat = (HeartBeat)Registry.get(strings[0]);
        heartBeat.stop();
        Manager manager = (Manager)Registry.get(strings[1]);
        manager.close();
        notifyListeners();
        item.disable();
        host.reset();
        host.refresh();
        // Uses the counter value read on entry, so changes made during the call do not affect this
        // toggle.
        if(counter != 0)
            AbstractEvent.flag = !AbstractEvent.flag;
    }

    public void addDependentItem(MenuEntry item)
    {
        // Null is rejected up front. An entry added twice stays twice and is disabled twice.
        Assert.notNull(item);
        listeners.add(item);
    }

    private void notifyListeners()
    {
        int counter = DisconnectMenuItem.counter;
        // While the counter is zero every dependent is disabled; any other value stops the loop
        // after the first entry.
        for(MenuEntry menuEntry : listeners)
        {
            menuEntry.disable();
            if(counter != 0)
                break;
        }
    }

    /**
     * Only a one-character input is XORed with '{' here. Longer or empty input passes through
     * unchanged.
     */
    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= '{';
        return ac;
    }

    /**
     * XORs each character with a key that cycles every five positions: '#', 'i', 't', '\025', '{'.
     * An empty array skips the loop. The result is interned, so equal results share one instance.
     */
    private static String unscramble(char ac[])
    {
        int i = ac.length;
        for(int j = 0; i > j; j++)
        {
            char c = ac[j];
            char c1;
            switch(j % 5)
            {
            case 0:
                c1 = '#';
                break;

            case 1:
                c1 = 'i';
                break;

            case 2:
                c1 = 't';
                break;

            case 3:
                c1 = '\025';
                break;

            default:
                c1 = '{';
                break;
            }
            ac[j] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }
}
