/*
 * Reuses AdviceEmailSender's message building but writes the body to a Writer instead of posting
 * an email. It starts with an in-memory StringWriter, and setWriter can replace that writer.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.subsystems.adhoctransfer.AdviceEmailSender;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

class AdviceBufferSender extends AdviceEmailSender {

    private Writer writer;

    private AdviceBufferSender(EventContext eventContext) {
        super(eventContext);
        this.writer = new StringWriter();
    }

    @Override
    protected void postMessage(String sender, String recipient, String subject, String messageBody) throws IOException {
        // Sender, recipient and subject are ignored. Each call writes only the body and flushes
        // it, so repeated calls add to what the writer already holds.
        writer.write(messageBody);
        writer.flush();
    }

    AdviceBufferSender(EventContext eventContext, AdviceMessagePreview preview) {
        this(eventContext);
    }

    // Replaces the writer that receives the message body.
    static Writer setWriter(AdviceBufferSender sender, Writer writer) {
        // Returns the writer it was given, so a caller can use it straight away.
        sender.writer = writer;
        return writer;
    }
}
