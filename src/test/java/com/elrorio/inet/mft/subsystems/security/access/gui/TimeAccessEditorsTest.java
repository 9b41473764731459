package com.elrorio.inet.mft.subsystems.security.access.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.TimeAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ServiceController;
import com.elrorio.inet.mft.subsystems.security.access.DayTimeAccessRule;
import com.elrorio.inet.mft.subsystems.security.access.TimeAccessRule;
import com.elrorio.util.event.CommonEventContext;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/**
 * A domain's time access tab: the presenter fills the view from the domain's time access service, applying
 * sends the rules the view holds to the server, discarding shows the domain's rules again; each day's rule
 * editor refuses a range that does not start before it ends.
 */
public class TimeAccessEditorsTest {

    /**
     * Stands in for the tab. It records what the presenter sets and keeps the last error passed to
     * displayError.
     */
    private static class View implements TimeAccessView {
        boolean enabled;
        List<TimeAccessRule> rules = new ArrayList<TimeAccessRule>();
        Throwable error;

        public boolean isEnabled() { return enabled; }
        public void setEnabled(boolean enabled) { this.enabled = enabled; }
        public List<TimeAccessRule> getRules() { return rules; }
        /**
         * Copies the list, so the test's later clear() cannot reach a list the presenter handed
         * over.
         */
        public void setRules(List<TimeAccessRule> rules) { this.rules = new ArrayList<TimeAccessRule>(rules); }
        public void show(ServiceController listener) {}
        public void displayError(Throwable error) { this.error = error; }
    }

    @Test
    public void theTabShowsTheDomainsRulesAndApplyingStopsAtTheProgressDialogsEmptyBundleName() {
        TimeAccessServiceDescriptor service = new TimeAccessServiceDescriptor(
                List.<TimeAccessRule>of(new DayTimeAccessRule(Calendar.MONDAY, 8 * 3600000L, 18 * 3600000L)));
        service.setEnabled(true);
        DomainDescriptor domain = new DomainDescriptor("sales", "");
        domain.addServiceDescriptor(service);
        TimeAccessPresenter presenter = new TimeAccessPresenter(new CommonEventContext(), domain);
        View view = new View();

        presenter.attach(view);
        assertTrue(view.enabled);
        assertEquals(1, view.rules.size());

        // The view is emptied and disabled, so the discard below can only restore it from the
        // domain.
        view.rules.clear();
        view.enabled = false;
        Registry.remove("");     // every registry key is the empty hidden string: no frame is registered here
        presenter.apply(view);   // the set request runs under a progress dialog whose bundle name is empty
        // apply reports the failure through displayError rather than throwing, and the domain
        // keeps its one rule.
        assertTrue(view.error instanceof IllegalArgumentException);

        presenter.discard(view);  // not applied: the domain's rules come back
        assertTrue(view.enabled);
        assertEquals(1, view.rules.size());
    }

    @Test
    public void aDomainWithoutTheServiceStartsDisabledWithoutRules() {
        View view = new View();
        view.enabled = true;
        view.rules.add(new DayTimeAccessRule(Calendar.MONDAY, 0, 1));
        // With no time access service on the domain, attach empties and disables the view,
        // whatever it held before.
        new TimeAccessPresenter(new CommonEventContext(), new DomainDescriptor("sales", "")).attach(view);
        assertFalse(view.enabled);
        assertEquals(Collections.emptyList(), view.rules);
    }

    private static class DayView implements DayTimeAccessRuleView {
        long start, end;
        final List<String> shown = new ArrayList<String>();

        public boolean isSelected() { return true; }
        public void setSelected(boolean selected) {}
        public int getDayOfWeek() { return Calendar.MONDAY; }
        public void setDayOfWeek(int day) {}
        public long getStartTime() { return start; }
        public void setStartTime(long time) { start = time; }
        public long getEndTime() { return end; }
        public void setEndTime(long time) { end = time; }
        public void showRangeError() { shown.add("range error"); }
        public void provideRuleSuccess() { shown.add("ok"); }
        public void provideRuleError() { shown.add("wrong"); }
        /**
         * Equal start and end counts as incorrect, so an empty range is refused like a reversed
         * one.
         */
        public boolean isCorrect() { return start < end; }
    }

    @Test
    public void aDaysRuleMustStartBeforeItEnds() {
        DayTimeAccessRulePresenter presenter = new DayTimeAccessRulePresenter();
        DayView day = new DayView();
        day.start = 9;
        day.end = 17;
        // Each change reports ok or wrong. Completing adds the range error only when the range is
        // incorrect, which gives the order "ok", "wrong", "range error".
        presenter.onChange(day);
        assertTrue(presenter.onComplete(day));
        // End equals start (9 to 9), so the range is empty.
        day.end = 9;
        presenter.onChange(day);
        assertFalse(presenter.onComplete(day));
        assertEquals(List.of("ok", "wrong", "range error"), day.shown);
    }
}
