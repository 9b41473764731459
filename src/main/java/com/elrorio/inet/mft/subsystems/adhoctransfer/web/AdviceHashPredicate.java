/*
 * Matches an advice when AdviceVO.generateHash of that advice equals the hash given at
 * construction. The constructor rejects null, so evaluate can call equals on the stored hash
 * directly.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

public final class AdviceHashPredicate extends UnaryPredicate<AdHocTransferAdvice> {
    private final String hash;

    public AdviceHashPredicate(String hash) {
        Assert.notNull(hash);
        this.hash = hash;
    }

    @Override
    public boolean evaluate(AdHocTransferAdvice advice) {
        return hash.equals(AdviceVO.generateHash(advice));
    }
}
