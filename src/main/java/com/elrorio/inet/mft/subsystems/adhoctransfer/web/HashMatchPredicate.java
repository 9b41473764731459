/*
 * Matches an AdHocTransferObject when the hash that TransferObjectVO.generateHash computes for it
 * equals the non-null hash given at construction. The hash is recomputed on every evaluate call.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

public final class HashMatchPredicate extends UnaryPredicate<AdHocTransferObject> {
    private final String hash;

    public HashMatchPredicate(String hash) {
        Assert.notNull(hash);
        this.hash = hash;
    }

    @Override
    public boolean evaluate(AdHocTransferObject object) {
        return hash.equals(TransferObjectVO.generateHash(object));
    }
}
