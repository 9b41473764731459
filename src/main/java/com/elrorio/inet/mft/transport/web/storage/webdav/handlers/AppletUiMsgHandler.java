/*
 * Serves the applet page. handle(ProtocolEvent) registers this handler on the connection state for
 * AppletUiMsg by storing the message class under two attribute names and binding itself.
 * handle(AppletUiMsg) then renders the view that createAppletView builds for the page named by
 * STRINGS[2].
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.AppletUiMsg;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.ConnectionContext;

public class AppletUiMsgHandler extends AbstractMessageHandler implements AppletUiMsg.Handler {
	
	/**
	 * This class's own constants, built with its local xorChars and decodeString, whose keys
	 * differ from the base class.
	 */
	private static final String[] STRINGS = { decodeString(xorChars("")), decodeString(xorChars("")),
	        decodeString(xorChars("")) };
	
	public AppletUiMsgHandler(VirtualFileStore operationService) {
		super(operationService);
	}

	public void handle(ProtocolEvent pe) {
		ConnectionContext state = pe.getState();
        state.setAttribute(STRINGS[1], AppletUiMsg.class);
        state.setAttribute(STRINGS[0], AppletUiMsg.class);
        state.bind(AppletUiMsg.class, this);
    }

	/**
	 * setHandled runs in finally, so the message is marked handled even when building or rendering
	 * the view throws.
	 */
	public void handle(AppletUiMsg wm) {
		try {
			View view = createAppletView(STRINGS[2], wm);
			view.render(wm.getRequest(), wm.getResponse());
		} finally {
			wm.setHandled();
		}
	}
	
	// First step of decoding an obfuscated string constant
	private static char[] xorChars(String string) {
		
		char[] chars = string.toCharArray();
		
		if (chars.length == 1) {
			chars[0] ^= 0x4d;
		}
		
		return chars;
	}
	
	// Second step: XOR each character with a repeating five-value key
	private static String decodeString(char[] chars) {
		int len = chars.length;
		// As in the base class, the index modulo 5 selects which of the five keys is applied.
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 8;
				break;
			case 1:
				chars[i] ^= 0x14;
				break;
			case 2:
				chars[i] ^= 0x42;
				break;
			case 3:
				chars[i] ^= 0x0f;
				break;
			default:
				chars[i] ^= 0x4d;
				break;
			}
		}
		
		return new String(chars).intern();
	}

}
