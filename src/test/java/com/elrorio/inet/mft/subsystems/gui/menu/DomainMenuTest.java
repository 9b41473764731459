package com.elrorio.inet.mft.subsystems.gui.menu;

import com.elrorio.inet.mft.management.client.common.DomainRegistry;
import com.elrorio.inet.mft.management.client.common.ManagerView;
import com.elrorio.inet.mft.management.client.gui.events.DataStoreChangedEvent;
import com.elrorio.inet.mft.management.client.gui.events.DataStoreChangedHandler;
import com.elrorio.inet.mft.management.client.gui.events.GroupsUpdateEvent;
import com.elrorio.inet.mft.management.client.gui.events.GroupsUpdateHandler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.menu.refreshdomains.DomainRefresher;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.*;

/** The domain menu's jobs: refreshing every domain the main window shows. */
public class DomainMenuTest {

    /** "Refresh domains" reloads the accounts and groups of each domain and asks the server for its
     *  statistics; with no server connected, each request ends in an error event. */
    @Test public void refreshReloadsEveryDomainAndReportsTheMissingServer() {
        CommonEventContext context = new CommonEventContext();
        List<String> accounts = new ArrayList<>();
        List<String> groups = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        // The handlers record events in arrival order. The lists are compared in order, so domains
        // must be refreshed in the registry's order.
        context.bind(DataStoreChangedEvent.class, (DataStoreChangedHandler) event -> accounts.add(event.getDomainName()));
        context.bind(GroupsUpdateEvent.class, (GroupsUpdateHandler) event -> groups.add(event.getName()));
        context.bind(ErrorEvent.class, (ErrorEvent.Handler) event -> errors.add(event.getError()));

        // The event argument is not used by the refresh, so null is passed.
        new DomainRefresher(context, registry(view("alpha"), view("beta"))).handle(null);

        assertEquals(Arrays.asList("alpha", "beta"), accounts);
        assertEquals(Arrays.asList("alpha", "beta"), groups);
        // One error per domain: two views, two failed statistics requests.
        assertEquals(2, errors.size());
    }

    /**
     * The proxy answers getName and returns null for every other method. A method with a primitive
     * return type would throw NullPointerException on unboxing.
     */
    private static ManagerView view(String name) {
        return (ManagerView) Proxy.newProxyInstance(ManagerView.class.getClassLoader(), new Class<?>[]{ManagerView.class},
            (proxy, method, args) -> method.getName().equals("getName") ? name : null);
    }

    private static DomainRegistry registry(ManagerView... views) {
        // The refresh uses only getViews. The other two methods are inert.
        return new DomainRegistry() {
            public void addDomain(DomainDescriptor descriptor) { }
            public boolean containsDomain(String name) { return false; }
            public Collection<ManagerView> getViews() { return Arrays.asList(views); }
        };
    }
}
