/*
 * When called with a newly added administrator, builds an AdministratorAddedEvent and posts it to
 * every domain in the collection through a PostEventProcedure. The event carries the connection's
 * local and remote addresses and the username of the administrator held at construction. The
 * constructor rejects null arguments with Assert.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.events.AdministratorAddedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryProcedure;
import com.elrorio.util.net.Connection;

import java.util.Collection;

public class AdministratorAddedProcedure extends UnaryProcedure<Administrator> {

    private final Collection<Domain> domains;
    private final Connection connection;
    private final Administrator administrator;

    public AdministratorAddedProcedure(Collection<Domain> domains, Connection connection, Administrator administrator) {
        Assert.notNull(domains);
        this.domains = domains;
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(administrator);
        this.administrator = administrator;
    }

    @Override
    public void evaluate(Administrator addedAdministrator) {
        // The stored administrator supplies only the username that goes into the event, while the
        // argument is the administrator that was added.
        AdministratorAddedEvent event = new AdministratorAddedEvent(connection.getLocalAddress(), connection.getRemoteAddress(),
                administrator.getUsername(), addedAdministrator);
        Algorithms.forEach(domains, new PostEventProcedure(event));
    }
}
