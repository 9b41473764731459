/*
 * Callback that AuthenticationEvent.accept casts each registered handler to before calling it.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface AuthenticationEventHandler extends EventHandler {

    void handle(AuthenticationEvent authenticationEvent);

}
