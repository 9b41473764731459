package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

/**
 * Builds a WebDAV XML answer in memory and sends it to a writer.
 */
public class XMLWriter {

    /**
     * These are the only tag kinds writeElement takes. Any other value throws
     * IllegalArgumentException.
     */
    public static final int OPENING = 0;
    public static final int CLOSING = 1;
    public static final int NO_CONTENT = 2;

    /**
     * Everything is kept here until sendData, and nothing reaches the writer before that.
     */
    private final StringBuilder buffer = new StringBuilder();
    private final Writer writer;

    public XMLWriter(Writer writer) {
        this.writer = writer;
    }

    public void writeXMLHeader() {
        // The header goes into the buffer like any other text, so it must be written before the
        // first element.
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
    }

    /**
     * Writes an element's tag: {@link #OPENING}, {@link #CLOSING} or {@link #NO_CONTENT}; a
     * namespace prefix that is not empty goes before the name.
     */
    public void writeElement(String namespace, String name, int type) {
        // ("D", "href", OPENING) gives "<D:href>". A null or empty prefix gives "<href>".
        String qualified = namespace != null && namespace.length() > 0 ? namespace + ':' + name : name;
        switch (type) {
            case OPENING:
                buffer.append('<').append(qualified).append('>');
                break;
            case CLOSING:
                // Only closing tags end the line.
                buffer.append("</").append(qualified).append(">\n");
                break;
            case NO_CONTENT:
                buffer.append('<').append(qualified).append("/>");
                break;
            default:
                throw new IllegalArgumentException(String.valueOf(type));
        }
    }

    public void writeText(String text) {
        // A null text throws NullPointerException. Characters other than these four are copied as
        // they are.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                case '&':
                    buffer.append("&amp;");
                    break;
                case '"':
                    buffer.append("&quot;");
                    break;
                default:
                    buffer.append(c);
            }
        }
    }

    /** Sends what was written and flushes the writer. */
    public void sendData() {
        try {
            writer.write(buffer.toString());
            writer.flush();
            // The buffer is cleared only after the write and flush succeed, so after an
            // IOException its text remains and a later sendData sends it again.
            buffer.setLength(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
