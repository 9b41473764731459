/*
 * Converts between TransportAddressItem replies and their text form on a stream. write emits the
 * codec name followed by the address as formatted by PortArgumentCodec. read consumes a name token
 * and returns null if it is not this codec's name; otherwise it parses the next token back into a
 * TransportAddress. FormatException2 from formatting or parsing is rethrown as IOException, so
 * callers only handle I/O failures.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.util.IOTools;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PortCommandCodec implements ReplyCodec {

    /**
     * Element 0 is the second argument of every CommandIo call in both directions, element 1 is
     * the name matched on read, and element 2 is what getCommand returns.
     */
    private static final String[] encodedStrings = {com.elrorio.inet.ftp.PortCommandCodec.decodeString(com.elrorio.inet.ftp.PortCommandCodec.xorChars("")), com.elrorio.inet.ftp.PortCommandCodec.decodeString(com.elrorio.inet.ftp.PortCommandCodec.xorChars("")), com.elrorio.inet.ftp.PortCommandCodec.decodeString(com.elrorio.inet.ftp.PortCommandCodec.xorChars(""))};

    public String getName() {
        return com.elrorio.inet.ftp.PortCommandCodec.encodedStrings[1];
    }

    public Class getReplyClass() {
        return TransportAddressItem.class;
    }

    public String getCommand() {
        return com.elrorio.inet.ftp.PortCommandCodec.encodedStrings[2];
    }

    public boolean isMultiline() {
        // Unlike StringCodec2, this codec reports itself as multiline.
        return true;
    }

    public void write(BaseReply reply, OutputStream out) throws IOException {
        TransportAddressItem port = (TransportAddressItem) reply;
        // The name token is written before the address is formatted, so a formatting failure
        // leaves the name already written to out.
        CommandIo.writeToken(getName(), com.elrorio.inet.ftp.PortCommandCodec.encodedStrings[0], false, false, out);
        try {
            PortArgumentCodec formatter = new PortArgumentCodec();
            String s = formatter.formatAddress(port.getAddress());
            CommandIo.writeToken(s, com.elrorio.inet.ftp.PortCommandCodec.encodedStrings[0], false, true, out);
        } catch (FormatException2 e) {
            // The FormatException2 is wrapped by IOTools.ioException and thrown, keeping write
            // within its IOException contract.
            throw IOTools.ioException(e);
        }
    }


    public BaseReply read(ConnectionContext context, InputStream in) throws IOException {
        String s = CommandIo.readToken(in, false, com.elrorio.inet.ftp.PortCommandCodec.encodedStrings[0]);
        // The name comparison ignores case. A different name returns null without reading the
        // address token.
        if (!s.equalsIgnoreCase(getName())) {
            return null;
        }
        try {
            String line = CommandIo.readToken(in, true, com.elrorio.inet.ftp.PortCommandCodec.encodedStrings[0]);
            // A fresh PortArgumentCodec is made per call, so no parser state is shared between
            // reads.
            TransportAddress address = new PortArgumentCodec().parseAddress(line);
            return new TransportAddressItem(context, address);
        } catch (FormatException2 e) {
            throw IOTools.ioException(e);
        }
    }

    // Single-character constants are additionally XORed with a fixed key.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        char[] buffer = chars;
        for (int i = 0, length = buffer.length; i < length; i++) {
            char c = buffer[i];
            char actual = 0;
            switch (i % 5) {
                case 0:
                    actual = 'n';
                    break;

                case 1:
                    actual = '7';
                    break;

                case 2:
                    actual = '<';
                    break;

                case 3:
                    actual = '\b';
                    break;
                default:
                    actual = 'm';
                    break;
            }
            c ^= actual;
            buffer[i] = c;
        }
        return new String(buffer).intern();
    }
}
