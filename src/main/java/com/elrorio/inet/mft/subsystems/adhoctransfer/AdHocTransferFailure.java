package com.elrorio.inet.mft.subsystems.adhoctransfer;

/**
 * Indicates an ad hoc transfer operation failure.
 *
 */
public class AdHocTransferFailure extends AdHocTransferException {

}
