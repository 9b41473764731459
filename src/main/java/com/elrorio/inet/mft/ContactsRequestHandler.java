/*
 * Callback contract through which a handler is given a ContactsRequest and the event context of
 * its dispatch.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ContactsRequestHandler 
  extends Request.RequestHandler {
  
  public void sendContacts(ContactsRequest what, EventContext cxt)
    throws Request.RequestException;
  
}
