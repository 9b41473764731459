/*
 * Base for the ad hoc transfer web messages: accept casts the incoming EventHandler to the handler
 * type H and hands it to the subclass's dispatch. Each subclass also takes an AdviceValidator as
 * its model.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

abstract class AdHocTransferMessage<H extends WebEventHandler>
		extends WebMsg {

	protected AdHocTransferMessage(RequestContext requestContext, ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	@Override
	protected void accept(EventHandler h) {
		dispatch((H) h);
	}

	protected abstract void dispatch(H h);
	protected abstract void setModel(AdviceValidator validator);
}
