/*
 * Passes a required Domain to a DomainRequestHandler, with an optional raw property map that can
 * be set afterwards.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.HashMap;
import java.util.Map;

public class DomainRequest4 implements Request<DomainRequestHandler> {

   private final Domain domain;

   /**
    * Raw Map that stays null until setProperties is called.
    */
   private Map properties;

   public DomainRequest4(Domain domain) {
      Assert.notNull(domain);
      this.domain = domain;
   }

   @Override
   public boolean accept(DomainRequestHandler handler, EventContext context) throws RequestException {
      handler.handle(this, context);
      return true;
   }

   @Override
   public void onNotHandled() throws RequestException {
      throw new RequestNotHandledException(this);
   }

   public Domain getDomain() {
      return domain;
   }

   public Map getProperties() {
      // When unset, each call returns a new empty HashMap, so entries put into it are not kept by
      // the request.
      return properties != null ? properties : new HashMap();
   }

   public void setProperties(Map properties) {
      Assert.notNull(properties);
      this.properties = properties;
   }
}
