package com.elrorio.pgp;

import java.io.IOException;

/**
 * Thrown when none of the encrypted data packets matches a key in the secret key ring.
 */
public class NoDecryptionKeyException extends IOException {
}
