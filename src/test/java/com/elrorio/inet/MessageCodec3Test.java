package com.elrorio.inet;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Frames of the file protocol: what the codec writes, it reads back as the same message.
 */
public class MessageCodec3Test {

    private final MessageCodec3 codec = new MessageCodec3();

    @Test
    public void framesCarryMessagesOfEachShape() throws IOException {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        codec.write(new BytesResponse(new byte[]{1, 2, 3}), wire);
        codec.write(new QuitOperation(), wire);
        codec.write(new DispatchHandler(), wire);
        // each frame: its length in four bytes, its type in one; the bytes after a length in two
        assertArrayEquals(new byte[]{0, 0, 0, 6, 11, 0, 3, 1, 2, 3, 0, 0, 0, 1, 4, 0, 0, 0, 1, 5}, wire.toByteArray());
        codec.write(new NamedLongMessage("/in/a.txt", 1234567890123L), wire);

        ByteArrayInputStream in = new ByteArrayInputStream(wire.toByteArray());
        assertArrayEquals(new byte[]{1, 2, 3}, ((BytesResponse) codec.read(in)).data);
        assertTrue(codec.read(in) instanceof QuitOperation);
        assertTrue(codec.read(in) instanceof DispatchHandler);
        NamedLongMessage timestamp = (NamedLongMessage) codec.read(in);
        assertEquals("/in/a.txt", timestamp.name);
        assertEquals(1234567890123L, timestamp.timestamp);
        assertEquals(0, in.available());
    }
}
