/*
 * A selection listener that refreshes domains when its menu entry is chosen. For each view in a
 * DomainRegistry it builds a RefreshDomainAction for the view's name and runs it directly. The
 * constructor and handle read the static flag RefreshDomainsAction.enabled and may invert it or
 * AbstractEvent.enabled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.refreshdomains;

import com.elrorio.inet.mft.management.client.common.DomainRegistry;
import com.elrorio.inet.mft.management.client.common.ManagerView;
import com.elrorio.inet.mft.management.client.gui.domain.RefreshDomainAction;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

public class DomainRefresher implements SelectionListener
{
    private final EventContext context;
    private final DomainRegistry manager;
    
    /**
     * Both arguments go through Assert.notNull before they are stored.
     */
    public DomainRefresher(EventContext context, DomainRegistry manager) {
        boolean flag = RefreshDomainsAction.enabled;
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(this.manager = manager);
        // With AbstractEvent.enabled set, RefreshDomainsAction.enabled is inverted from the value
        // read at entry.
        if (AbstractEvent.enabled) {
            RefreshDomainsAction.enabled = !flag;
        }
    }
    
    public void handle(MenuEntry menuItem)
    {
        // The flag is read once before the loop. When it is set, only the first view is refreshed,
        // AbstractEvent.enabled is inverted and the loop stops.
        boolean flag = RefreshDomainsAction.enabled;
        for (ManagerView view : this.manager.getViews())
        {
            RefreshDomainAction action = new RefreshDomainAction(this.context, view.getName());
            // Passes a null event because this call is made from code rather than from a Swing
            // event.
            action.actionPerformed(null);
            if (flag)
            {
                AbstractEvent.enabled = !AbstractEvent.enabled;
                break;
            }
        }
    }
}
