/*
 * Accepts a transfer object when any of the given ids equals its generated hash, testing each id
 * through a new HashMatchPredicate.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.util.functor.UnaryPredicate;

class TransferObjectIdPredicate extends UnaryPredicate<AdHocTransferObject> {
    final String[] transferObjectIds;
    final ViewHelper viewHelper;

    TransferObjectIdPredicate(ViewHelper helper, String[] transferObjectIds) {
        this.viewHelper = helper;
        this.transferObjectIds = transferObjectIds;
    }

    @Override
    public boolean evaluate(AdHocTransferObject object) {
        // Returns at the first match, and an empty array gives false. A null array throws
        // NullPointerException, and a null id fails HashMatchPredicate's Assert.notNull check.
        for (String adHocId : transferObjectIds) {
            if (new HashMatchPredicate(adHocId).evaluate(object)) {
                return true;
            }
        }

        return false;
    }
}
