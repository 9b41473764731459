/*
 * Serializes an EntryMessage by handing its entry to a FileEntryCodec, so the wire form is exactly
 * one file entry with no extra header.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EntryMessageCodec implements DataCodec<Message2> {

    private final FileEntryCodec entryCodec = new FileEntryCodec();

    public EntryMessageCodec() {
    }

    public Message2 read(InputStream inputStream) throws IOException {
        FileEntry2 entry = entryCodec.read(inputStream);
        return new EntryMessage(entry);
    }

    public void write(Message2 message, OutputStream outputStream) throws IOException {
        // The cast assumes the caller passes an EntryMessage; any other Message2 throws
        // ClassCastException before any byte is written.
        EntryMessage entryMessage = (EntryMessage)message;
        entryCodec.write(entryMessage.entry, outputStream);
    }
}
