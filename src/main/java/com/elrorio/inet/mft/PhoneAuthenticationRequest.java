/*
 * Collects PhoneAuthenticationSubview objects: dispatch visits each handler, handlers may call
 * addSubview, and the caller reads the result through getSubviews.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Set;

public class PhoneAuthenticationRequest extends AbstractRequest {

   private final Set<PhoneAuthenticationSubview> subviews = CollectionTools.newLinkedSet();

   public PhoneAuthenticationRequest(EventContext context) {
      super(context);
   }

   public PhoneAuthenticationSubview[] getSubviews() {
      // Returns a new array sized to the set, so changes to the array do not affect the stored
      // subviews.
      return subviews.toArray(new PhoneAuthenticationSubview[subviews.size()]);
   }

   public void addSubview(PhoneAuthenticationSubview subview) {
      Assert.notNull(subview);
      // As a Set, adding a subview equal to one already present leaves the contents unchanged.
      subviews.add(subview);
   }

   public PhoneAuthenticationRequest dispatch() {
      // No handled check follows, so a dispatch that adds no subviews is a valid result.
      iterateHandlers();
      return this;
   }

   protected void accept(EventHandler handler) {
      ((PhoneAuthenticationEventHandler) handler).handleEvent(this);
   }
}
