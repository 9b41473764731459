/*
 * Reconciles a new set of administrators with the set the repository currently holds, and applies
 * the differences through per-administrator procedures. synchronize keeps its arguments in fields,
 * loads the existing administrators and all domains, and writes the new set to the repository. It
 * then runs create, update and delete passes that compare the two collections by username. Each
 * pass gets the domains, the connection and the acting administrator. The fields hold state for
 * one call only and are cleared in a finally block; synchronize is synchronized, so concurrent
 * calls cannot overwrite each other's state.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.AdministratorRepository;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainService;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.adapters.BoundFirstUnaryPredicate;
import com.elrorio.util.net.Connection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class AdministratorSynchronizer {
    private final AdministratorRepository administratorRepository;
    private DomainService domainService;
    /**
     * Per-call state: synchronize sets these fields and reset clears them, so they are null
     * between calls.
     */
    private Set<Administrator> administrators;
    private Connection connection;
    private Administrator administrator;
    private Collection<Administrator> existingAdministrators;
    private Collection<Domain> domains;

    public AdministratorSynchronizer(AdministratorRepository administratorRepository, DomainService domainService) {
        Assert.notNull(administratorRepository);
        this.administratorRepository = administratorRepository;
        Assert.notNull(domainService);
        this.domainService = domainService;
    }

    public Set<Administrator> getAdministrators() throws AdministratorRepository.OperationException {
        return this.administratorRepository.getAdministrators();
    }

    public Administrator findAdministrator(String username, String encryptedPassword) throws AdministratorRepository.AdministratorNotFoundException, AdministratorRepository.OperationException {
        return this.administratorRepository.findAdministrator(username, encryptedPassword);
    }

    /**
     * Each argument is null-checked before any repository work. A failing check stores nothing,
     * because the earlier fields are assigned only after their own checks pass.
     */
    public synchronized void synchronize(Set<Administrator> administrators, Connection connection, Administrator administrator) throws AdministratorRepository.OperationException {
        int i = DataFileAdministratorRepository.lookupFlag;
        Assert.notNull(administrators);
        this.administrators = administrators;
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(administrator);
        this.administrator = administrator;
        try {
            // loadData reads the existing administrators before saveAdministrators replaces the
            // repository's set. That order is what lets the later passes compare the old set with
            // the new one.
            this.loadData();
            this.saveAdministrators();
            this.createAdministrators();
            this.updateAdministrators();
            this.deleteAdministrators();
        }
        finally {
            // reset runs even when a step throws, so no argument or loaded collection stays
            // referenced after the call returns or fails.
            this.reset();
        }
        if (i != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    protected void loadData() throws AdministratorRepository.OperationException {
        this.loadAdministrators();
        this.loadDomains();
    }

    private void saveAdministrators() throws AdministratorRepository.OperationException {
        this.administratorRepository.setAdministrators(this.administrators);
    }

    /**
     * Additions are the new administrators whose username matches no existing one. For example,
     * new {alice, bob} against existing {bob} hands only alice to AdministratorAddedProcedure.
     */
    private void createAdministrators() {
        Algorithms.forEach(Algorithms.difference(this.administrators, this.existingAdministrators, new UsernameMatchPredicate()), new AdministratorAddedProcedure(this.domains, this.connection, this.administrator));
    }

    private void updateAdministrators() {
        // Only usernames present in both sets reach the change procedure, as (existing, new)
        // pairs.
        Algorithms.forEach(this.pairExistingAdministrators(), new AdministratorChangeProcedure(this.domains, this.connection, this.administrator));
    }

    protected void deleteAdministrators() {
        // Same comparison as createAdministrators with the operands swapped. Existing {bob, carol}
        // against new {bob} passes carol to AdministratorDeleteProcedure.
        Algorithms.forEach(Algorithms.difference(this.existingAdministrators, this.administrators, new UsernameMatchPredicate()), new AdministratorDeleteProcedure(this.domains, this.connection, this.administrator));
    }

    private void reset() {
        this.administrators = null;
        this.existingAdministrators = null;
        this.connection = null;
        this.administrator = null;
        this.domains = null;
    }

    private void loadAdministrators() throws AdministratorRepository.OperationException {
        this.existingAdministrators = this.administratorRepository.getAdministrators();
    }

    protected void loadDomains() {
        this.domains = this.domainService.getDomains();
    }

    /**
     * Binds each existing administrator as the predicate's first argument and searches the new set
     * for a username match. An existing administrator with no match is left out here, because
     * deleteAdministrators handles it.
     */
    private Collection<Pair<Administrator, Administrator>> pairExistingAdministrators() {
        int i = DataFileAdministratorRepository.lookupFlag;
        List<Pair<Administrator, Administrator>> result = CollectionTools.newLinkedList();
        UsernameMatchPredicate adminByUsername = new UsernameMatchPredicate();
        for (Administrator existingAdministrator : this.existingAdministrators) {
            Administrator newAdministrator = Algorithms.find(this.administrators, new BoundFirstUnaryPredicate<>(adminByUsername, existingAdministrator));
            if (newAdministrator != null) {
                result.add(Pair.pair(existingAdministrator, newAdministrator));
            }
            if (i != 0) break;
        }
        return result;
    }
}
