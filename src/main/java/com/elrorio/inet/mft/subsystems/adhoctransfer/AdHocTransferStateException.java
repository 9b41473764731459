package com.elrorio.inet.mft.subsystems.adhoctransfer;

/**
 * Indicates an ad hoc transfer state-related error.
 *
 */
public class AdHocTransferStateException extends AdHocTransferException {

}
