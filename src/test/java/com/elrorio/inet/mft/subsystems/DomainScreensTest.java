package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.reporting.gui.ReportDataDialog;
import com.elrorio.inet.mft.subsystems.reporting.gui.ReportDialog;
import com.elrorio.inet.mft.subsystems.reporting.gui.ReportsPanel;
import com.elrorio.inet.mft.subsystems.security.access.gui.TimeAccessPanel;
import com.elrorio.inet.mft.subsystems.security.access.gui.TimeAccessPresenter;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.CommonEventContext;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A domain's trading partners, web themes, address book, reports and time access screens, as the domain's view
 * makes them, and their dialogs: each builds its Resources under an empty hidden name (or cuts its bundle folder at
 * an empty separator), so each job stops there before a window opens. The partner list's rules run on their own.
 */
public class DomainScreensTest {

    @Test
    public void tradingPartnersAndTheirDialogsStop() {
        // Each job runs in its own assertStops call, so each one must stop at Resources on its
        // own.
        assertStops(() -> new TradingPartnerController(new CommonEventContext(), new DomainDescriptor("domain", "")));
        assertStops(() -> new SubsystemConfigDialog(null));
        assertStops(() -> new ActionPanel(null));
        assertStops(() -> new NotificationDialogs(null));
    }

    @Test
    public void webThemesAndTheirDialogsStop() {
        assertStops(() -> new WebThemeEditor(new CommonEventContext(), new DomainDescriptor("themes", "")));
        assertStops(() -> new ChallengeDialog(null));
        assertStops(() -> new PromptDialog(null));
        assertStops(() -> new ImageDialog(null));
    }

    @Test
    public void addressBookAndItsDialogsStop() {
        assertStops(() -> new AddressBookHandler(new DomainDescriptor("domain", "")));
        assertStops(() -> new ContactListPanel("domain"));
        assertStops(() -> new StatusDialog(null));
        assertStops(() -> new ConfigDialog(null));
    }

    @Test
    public void reportsAndTheirDialogsStop() {
        Registry.remove("");     // every registry key is the empty hidden string: no frame is registered here
        assertStops(() -> new ReportDialog(Registry.getFrame()));   // the first part the domain's view makes
        assertStops(() -> new ReportDataDialog(null));
        assertStops(() -> new ReportsPanel(null));
    }

    @Test
    public void timeAccessStops() {
        assertStops(() -> new TimeAccessPanel(
                new TimeAccessPresenter(new CommonEventContext(), new DomainDescriptor("domain", "")), "domain"));
    }

    @Test
    public void partnerListIsSortedByNameAndANameIsTakenWhateverItsCase() {
        // The partners go in as "beta" then "Acme". Sorting must move "Acme" to the front.
        TradingPartner beta = partner("beta");
        TradingPartner acme = partner("Acme");
        List<TradingPartner> partners = CollectionTools.list(new TradingPartner[] {beta, acme});
        Collections.sort(partners, new PartnerNameComparator());
        assertEquals("Acme", partners.get(0).getName());

        // "ACME" finds "Acme", so the name predicate ignores case.
        assertSame(acme, Algorithms.find(partners, new TradingPartnerNamePredicate("ACME")));
        assertSame(beta, Algorithms.find(partners, new TradingPartnerNamePredicate("beta")));
        // A name that only starts like a partner's matches nothing, and find gives null.
        assertNull(Algorithms.find(partners, new TradingPartnerNamePredicate("acme2")));
    }

    private static TradingPartner partner(String name) {
        // Only the name is used by these rules; the other fields are filler.
        return new TradingPartner(name, "company", "mail", "host", 21, "FTP", "user", "secret", null, "");
    }

    // where HiddenStringInitTest ran first and a static initializer failed, the class is missing instead
    private static void assertStops(Runnable job) {
        // NoClassDefFoundError is an Error, not a RuntimeException, so it needs its own catch
        // ahead of the general one.
        try {
            job.run();
            fail("the job went past its empty Resources name");
        } catch (NoClassDefFoundError expected) {
            // already failed in HiddenStringInitTest's run
        } catch (RuntimeException expected) {
            boolean inResources = false;
            // The whole stack is scanned, not a fixed frame. Any depth of the Resources call
            // passes, as long as some frame is in Resources.
            for (StackTraceElement frame : expected.getStackTrace()) {
                inResources |= frame.getClassName().equals("com.elrorio.util.Resources");
            }
            assertTrue("stopped outside Resources: " + expected, inResources);
        }
    }
}
