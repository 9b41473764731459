package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.events.AdministratorChangedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Pair;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryProcedure;
import com.elrorio.util.net.Connection;

import java.util.Collection;

/**
 * Posts to every domain that an administrator stored before (first) was changed (second), when the
 * two differ.
 */
public class AdministratorChangeProcedure extends UnaryProcedure<Pair<Administrator, Administrator>> {
    private final Collection<Domain> domains;
    private final Connection connection;
    private final Administrator administrator;

    public AdministratorChangeProcedure(Collection<Domain> domains, Connection connection, Administrator administrator) {
        Assert.notNull(domains);
        this.domains = domains;
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(administrator);
        this.administrator = administrator;
    }

    @Override
    public void evaluate(Pair<Administrator, Administrator> pair) {
        Administrator oldAdministrator = pair.getFirst();
        Administrator newAdministrator = pair.getSecond();
        // Only the name, password hash and enabled flag are compared; a change to any other field
        // posts nothing. None of these may be null.
        if (oldAdministrator.getName().equals(newAdministrator.getName())
                && oldAdministrator.getPasswordHash().equals(newAdministrator.getPasswordHash())
                && oldAdministrator.isEnabled() == newAdministrator.isEnabled()) {
            return;
        }
        // The event records both connection endpoints and the username of the administrator who
        // made the change.
        AdministratorChangedEvent event = new AdministratorChangedEvent(connection.getLocalAddress(), connection.getRemoteAddress(),
                administrator.getUsername(), oldAdministrator, newAdministrator);
        Algorithms.forEach(domains, new PostEventProcedure(event));
    }
}
