/*
 * Contract for an object that sends itself through a MessageSession and may throw IOException.
 */
package com.elrorio.inet;

import java.io.IOException;

public interface Sendable {

    void send(MessageSession session) throws IOException;

}
