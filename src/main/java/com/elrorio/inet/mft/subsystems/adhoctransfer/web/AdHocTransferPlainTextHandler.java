/*
 * Plain-text variant of the download handler: it builds its own service implementation, hooks an
 * AdviceBufferSender to it as listener and binds only AdHocTransferPage. accept validates, runs
 * the transfer, and renders either the captured text or an error message as plain text. The
 * overridden performTransfer gives the sender a fresh StringWriter before each transfer and copies
 * its buffer into the result on success. The parent's form and transfer-action callbacks throw
 * UnsupportedOperationException here.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferServiceImpl;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.PlainTextView;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.event.EventContext;

import java.io.StringWriter;

public class AdHocTransferPlainTextHandler extends
        AdHocTransferDownloadHandler
        implements AdviceActionVisitor {

    private static final String attributeKey = decodeString(toScrambledChars(""));
    private AdviceBufferSender bufferSender;

    public AdHocTransferPlainTextHandler(EventContext context, VirtualFileStore vfs) {
        super(new AdHocTransferServiceImpl(context, vfs), vfs);
		// Created with a null second argument; its writer is set per transfer in performTransfer.
		bufferSender = new AdviceBufferSender(context, null);
		((AdHocTransferServiceImpl) service).setListener(bufferSender);
    }

	@Override
	public void handle(ProtocolEvent event) {
		ConnectionContext conn = event.getState();
		conn.setAttribute(attributeKey, AdHocTransferPage.class);
		conn.bind(AdHocTransferPage.class, this);
	}

	public void accept(AdHocTransferPage page) {
        ResponseResult result = page.getResult();
        page.setModel(new AdviceValidator(createViewHelper(page)));
		if (result.isSuccess()) {
			performTransfer(page.getConnection(), page.buildDetails(), result);
		}
		// An error from validation or from the transfer selects the error text view.
		View view = result.isSuccess() ? buildTextView(page) : buildErrorTextView(page);
        view.render(page.getRequest(), page.getResponse());
        page.setHandled();
	}

	@Override
	public void accept(AdHocTransferFormPage adHocTransferFormPage) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void onTransferObject(TransferActionRequest request) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void performTransfer(ConnectionContext connection, AdHocTransferDetails details, ResponseResult result) {
		StringWriter writer = new StringWriter();
		// The fresh writer is attached before the transfer runs, and its buffer is read only after
		// a successful send.
		AdviceBufferSender.setWriter(bufferSender, writer);
		super.performTransfer(connection, details, result);
        if (result.isSuccess()) {
			// Copies whatever the sender wrote into the result text, which buildTextView later
			// renders.
			result.setText(writer.getBuffer().toString(), true);
        }
	}

	private View buildTextView(AdHocTransferMessage message) {
        return new PlainTextView(message.getResult().getText());
    }

    private View buildErrorTextView(AdHocTransferMessage message) {
        ResponseResult result = message.getResult();
        // Uses the stored text when the result holds plain text, otherwise resolves the message
        // key and parameters through the request context.
        String text = result.isPlainText() ? result.getText() : message.getRequestContext().getMessage(result.getKey(), result.getParams());
		return new PlainTextView(text);
    }

    private static char[] toScrambledChars(String string)
    {
         char[] chars = string.toCharArray();
      
         if (chars.length == 1)
         {
         	// XORs the character with '=' only when there is exactly one.
         	chars[0] = (char) (chars[0] ^ '=');
         }
         return chars;
      }

    // Decodes a string constant scrambled with a five-value XOR key.
    private static String decodeString(char[] chars)
    {
      for (int idx = 0, size = chars.length; size > idx; idx++)
      {
         char charAt = chars[idx];
         chars[idx] = (char) (charAt ^ (idx % 5 == 0 ? 21 :
      	 idx % 5 == 1 ? 122 :
      		 idx % 5 == 2 ? 94 :
           	 idx % 5 == 3 ? 24 : 61));
      }
      return new String(chars).intern();
    }
}
