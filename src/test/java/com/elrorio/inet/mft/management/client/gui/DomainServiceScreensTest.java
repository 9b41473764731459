package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.domain.dlp.DlpRulesPanel;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSettingsPanel;
import com.elrorio.inet.mft.subsystems.gui.domain.monitor.DirectoryMonitorPanel;
import com.elrorio.inet.mft.subsystems.gui.domain.sessions.SessionsPanel;
import com.elrorio.util.Resources;

import org.junit.Test;

/**
 * A domain's logs, sessions, data loss prevention and directory monitor service screens, built as the domain's view
 * builds them: the first panel of each makes its Resources under an empty hidden name, so each screen stops there,
 * before its tab and its controllers are made (the sessions before the presenter that takes the view's statistics).
 */
public class DomainServiceScreensTest {
    private final DomainDescriptor domain = new DomainDescriptor("sales", "the sales team");

    @Test
    public void logsStopAtTheirLiveLogPanel() {
        // The constructor reference runs as a Runnable. The panel is built and then dropped.
        assertStopsAtResourcesOf(LogSettingsPanel.class, LogSettingsPanel::new);
    }

    @Test
    public void sessionsStopAtTheirPanel() {
        assertStopsAtResourcesOf(SessionsPanel.class, SessionsPanel::new);
    }

    @Test
    public void dataLossPreventionStopsAtItsRulesPanel() {
        // This screen is built through DomainView's factory method. The stop must still fall in
        // DlpRulesPanel's own Resources call.
        assertStopsAtResourcesOf(DlpRulesPanel.class, () -> DomainView.dataLossPrevention(domain));
    }

    @Test
    public void directoryMonitorServiceStopsAtItsPanel() {
        assertStopsAtResourcesOf(DirectoryMonitorPanel.class, () -> DomainView.directoryMonitorService(domain));
    }

    private static void assertStopsAtResourcesOf(Class<?> panel, Runnable screen) {
        try {
            screen.run();
            fail("the screen went past its empty Resources name");
        } catch (IllegalArgumentException e) {
            // The frames are pinned by depth. Resources sits three calls below the throw, and the
            // panel calls Resources directly. A change in call depth breaks this check even when
            // the stop is unchanged.
            assertEquals(Resources.class.getName(), e.getStackTrace()[3].getClassName());
            assertEquals(panel.getName(), e.getStackTrace()[4].getClassName());
        }
    }
}
