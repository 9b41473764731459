package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferDetails;

/**
 * Notified when an {@link AdHocTransferAdvice} is ready
 */
public interface AdHocTransferListener {

    /**
     * Handle a prepared advice
     * @param advice - prepared advice
     * @param details - parameters
     * @throws AdHocTransferException -
     *  {@inheritDoc}
     */
    void onAdviceReady(AdHocTransferAdvice advice, AdHocTransferDetails details) throws AdHocTransferException;
}
