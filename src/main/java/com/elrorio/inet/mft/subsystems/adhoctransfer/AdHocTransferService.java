/*
 * Declares the operations of the ad hoc transfer service. All of them take either a SessionContext
 * or an AdHocTransferAdvice. Failures are reported as AdHocTransferException or one of its
 * subclasses, and send, listObjects and extend can also throw PermissionException.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Collection;
import java.util.Date;

/**
 * Defines the VFS ad hoc transfer service.
 *
 */
public interface AdHocTransferService {

    void send(SessionContext sessionContext, AdHocTransferDetails details) throws AdHocTransferException, PermissionException;

    AdHocTransferObject findObject(SessionContext sessionContext, String linkId, char[] key) throws AdHocTransferException;

    Collection<VirtualFile> listObjects(SessionContext sessionContext, AdHocTransferDetails details) throws AdHocTransferException, PermissionException;

    /**
     * The predicate chooses which of the advice's objects get the new expiration time.
     */
    void extend(AdHocTransferAdvice advice, UnaryPredicate<AdHocTransferObject> predicate, Date expirationTime, AdHocTransferDetails details) throws AdHocTransferException, PermissionException;

    void remove(AdHocTransferAdvice advice, UnaryPredicate<AdHocTransferObject> predicate) throws AdHocTransferException;

    /**
     * olderThanMs is an age in milliseconds.
     */
    void purge(SessionContext sessionContext, long olderThanMs) throws AdHocTransferMessageException;

    void enqueue(SessionContext sessionContext, String host, VirtualFile object, long id);

    void dispatch(SessionContext sessionContext, String host, VirtualFile object, long id);
}
