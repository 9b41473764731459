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
        codec.write(new NamedLongMessage("/in/a.txt", 1234567890123L), wire);
        codec.write(new BytesResponse(new byte[]{1, 2, 3}), wire);
        codec.write(new QuitOperation(), wire);
        codec.write(new DispatchHandler(), wire);

        ByteArrayInputStream in = new ByteArrayInputStream(wire.toByteArray());
        NamedLongMessage timestamp = (NamedLongMessage) codec.read(in);
        assertEquals("/in/a.txt", timestamp.name);
        assertEquals(1234567890123L, timestamp.timestamp);
        assertArrayEquals(new byte[]{1, 2, 3}, ((BytesResponse) codec.read(in)).data);
        assertTrue(codec.read(in) instanceof QuitOperation);
        assertTrue(codec.read(in) instanceof DispatchHandler);
        assertEquals(0, in.available());
    }
}
