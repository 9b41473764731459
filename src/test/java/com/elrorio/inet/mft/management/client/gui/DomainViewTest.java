package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.CommonEventContext;

import org.junit.Test;

/**
 * The main window builds one view a domain out of the domain's screens; each screen is a tabbed panel that places
 * its tabs with an empty hidden layout constraint, so the view stops at its first screen.
 */
public class DomainViewTest {
    @Test
    public void stopsAtTheEmptyHiddenLayoutConstraintOfItsScreens() {
        try {
            new DomainView(new CommonEventContext(), new DomainDescriptor("sales", "the sales team"));
            fail();
        } catch (IllegalArgumentException e) {
            // The failure comes from the layout rejecting a constraint, not from Resources.
            assertTrue(e.getMessage().startsWith("cannot add to layout"));
            // This is pinned by frame depth: the fifth frame must be in TabbedContextPanel.
            assertTrue(e.getStackTrace()[4].getClassName().endsWith("common.TabbedContextPanel"));
        }
    }
}
