package com.elrorio.inet.mft.transport.web.tokens;

import java.io.Serializable;

/**
 * A value that the web transport keeps in the user's HTTP session.
 */
public interface Token extends Serializable {
}
