package com.elrorio.inet.mft.subsystems.audit;

/**
 * Exception signalling that a requested log search was not found.
 */
public class NotFoundException
    extends StoreException {
}
