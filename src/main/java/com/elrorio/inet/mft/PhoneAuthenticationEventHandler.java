/*
 * Handler contract for a PhoneAuthenticationRequest that is passed during dispatch.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface PhoneAuthenticationEventHandler extends EventHandler {

   void handleEvent(PhoneAuthenticationRequest event);
}
