/*
 * Frames each SCP message as a one-byte id followed by a body that the message's own codec
 * handles. Reading looks the id up in idIndex to find the codec. Writing looks the message's class
 * up in classIndex, writes that entry's id, lets the codec write the body and then flushes. Both
 * maps are filled once by the constructor, from the given entries or from the default table.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class MessageCodec implements DataCodec<Message> {

    public Message read(InputStream in) throws IOException {
        // The byte is masked to 0..255 so that ids above 127 round-trip: id 200 is written as
        // (byte) -56 and read back as 200.
        int id = ByteCodec.readValue(in) & 0xff;
        // An id with no registered entry gives null here, and the next line then throws
        // NullPointerException.
        Entry entry = idIndex.get(id);
        return entry.codec.read(in);
    }

    public void write(Message message, OutputStream out) throws IOException {
        // The lookup uses the exact runtime class, so a subclass of a registered message type
        // finds no entry.
        Entry entry = classIndex.get(message.getClass());
        ByteCodec.writeValue((byte) entry.messageId, out);
        entry.codec.write(message, out);
        // Flushing after each message pushes the whole frame out of any buffering in out before
        // the method returns.
        out.flush();
    }

    public MessageCodec(Entry... entries) {
        register(entries);
    }

    public MessageCodec() {
        this(defaultEntries);
    }

    /**
     * Entries are put in array order, so a later entry that reuses an id or a class replaces the
     * earlier one in that map.
     */
    private void register(Entry[] entries) {
        for (Entry entry : entries) {
            idIndex.put(entry.messageId, entry);
            classIndex.put(entry.messageClass, entry);
        }
    }

    public static class Entry {

        public final int messageId;

        public final Class messageClass;

        public final DataCodec<Message> codec;

        public static Entry entry(int messageId, Class messageClass, DataCodec<Message> codec) {
            return new Entry(messageId, messageClass, codec);
        }

        public Entry(int id, Class messageClass, DataCodec<Message> codec) {
            this.messageId = id;
            this.messageClass = messageClass;
            this.codec = codec;
        }

        @Override
        public String toString() {
            return new StringBuilder()
                .append(texts[1]).append(messageId)
                .append(texts[0]).append(messageClass)
                .append(texts[2]).append(codec)
                .append('}').toString();
        }

        private static final String[] texts = {
            unscramble(prepareChars("")),
            unscramble(prepareChars("")),
            unscramble(prepareChars(""))
            };

        private static char[] prepareChars(String hintStr) {
            char[] hintChars = hintStr.toCharArray();
            if (hintChars.length == 1) {
                hintChars[0] ^= 61;
            }
            return hintChars;
        }

        private static String unscramble(char[] hintChars) {
            for (int i = 0, n = hintChars.length; i < n; i++) {
                int k;
                switch (i % 5) {
                    case 0:
                        k = 115;
                        break;
                    case 1:
                        k = 30;
                        break;
                    case 2:
                        k = 32;
                        break;
                    case 3:
                        k = 68;
                        break;
                    default:
                        k = 61;
                        break;
                }
                hintChars[i] ^= k;
            }
            return new String(hintChars).intern();
        }
    }

    /**
     * The ids 67, 68, 69 and 84 are the ASCII codes of 'C', 'D', 'E' and 'T', so each of those
     * messages starts with that letter on the wire.
     */
    private static final Entry[] defaultEntries = CollectionTools.array(new Entry[]{
        Entry.entry(0, OkMessage.class, new OkMessage.Codec()),
        Entry.entry(1, WarningMessage.class, new WarningMessage.Codec()),
        Entry.entry(2, FatalErrorMessage.class, new FatalErrorMessage.Codec()),
        Entry.entry(67, FileMessage.class, new FileMessage.Codec()),
        Entry.entry(68, DirectoryMessage.class, new DirectoryMessage.Codec()),
        Entry.entry(69, EndDirectoryMessage.class, new EndDirectoryMessage.Codec()),
        Entry.entry(84, TimeMessage.class, new TimeMessage.Codec())
        });

    /**
     * Instance field initializers run before the constructor body, so these maps already exist
     * when register is called, even though they are declared later.
     */
    private final Map<Integer, Entry> idIndex = CollectionTools.newMap();

    private final Map<Class, Entry> classIndex = CollectionTools.newMap();
}
