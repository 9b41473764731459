package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

/**
 * Shows the applet page of the WebDAV service again: its default command.
 */
public class RefreshMsg extends WebMsg {

    public RefreshMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return "REFRESH";
    }

    /**
     * Refreshing takes no parameters, so nothing is added to the message's description.
     */
    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * The handler must implement RefreshMsg.Handler, or this cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(RefreshMsg msg);
    }
}
