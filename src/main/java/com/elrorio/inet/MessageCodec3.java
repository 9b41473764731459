/*
 * Binary codec for Message2 values that maps each concrete message class to a one-byte type id and
 * a codec for that type. write encodes the id and the payload into a reused buffer, then frames
 * that buffer with IntByteArrayCodec; read takes one frame back and lets its first byte choose the
 * codec. Both lookup maps and both buffers belong to the instance and are reused on every call, so
 * one instance must not serve several threads at once.
 */
package com.elrorio.inet;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.io.ByteArrayOutputStream;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.ByteCodec;
import com.elrorio.util.io.primitive.IntByteArrayCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * @exclude
 */
public class MessageCodec3 implements DataCodec<Message2> {

    /**
     * Default table; ids must be unique and fit in one unsigned byte, and both ends of a
     * connection need the same table.
     */
    private static final MessageType[] registry = CollectionTools.array(new MessageType[] {
            MessageType.create(0, IntOperation.class, new IntOperationCodec()),
            MessageType.create(1, IntMessage.class, new IntMessageCodec()),
            MessageType.create(2, EmptyMessage.class, new EmptyMessageCodec()),
            MessageType.create(3, NameMessage.class, new NameMessageCodec()),
            MessageType.create(4, QuitOperation.class, new EmptyPayloadCodec()),

            MessageType.create(5, DispatchHandler.class, new MessageCodec()),

            MessageType.create(6, ProbeMessage.class, new ProbeCodec()),
            MessageType.create(7, PairMessage.class, new StringPairMessageCodec()),
            MessageType.create(8, NamedMessage.class, new StringMessageCodec3()),
            MessageType.create(9, EntryMessage.class, new EntryMessageCodec()),
            MessageType.create(10, PathRequest.class, new MessageCodec5()),
            MessageType.create(11, BytesResponse.class, new BytePayloadCodec()),
            MessageType.create(12, TextMessage.class, new TextMessageCodec()),
            MessageType.create(13, ListMessage.class, new ListMessageCodec()),
            MessageType.create(14, CommandOperation.class, new ShortStringMessageCodec()),
            MessageType.create(15, StringPairMessage.class, new StringPairCodec2()),
            MessageType.create(16, StringMessage.class, new StringMessageCodec2()),
            MessageType.create(17, FlaggedStringMessage.class, new FlaggedStringMessageCodec()),

            MessageType.create(18, NamedValueOperation.class, new StringPairCodec()),
            MessageType.create(19, NamedLongMessage.class, new NamedLongCodec()),
            MessageType.create(20, TimedMessage.class, new NamedLongCodec2()),
            MessageType.create(21, NamedLength.class, new NamedLengthCodec()),
            MessageType.create(22, DataMessage.class, new ByteArrayCodec()),

            MessageType.create(23, ConstantMessage.class, new DefaultMessageCodec()),
            MessageType.create(24, CloseRequest.class, new MessageCodec4())
    });

    private final Map<Integer, MessageType> typesById = CollectionTools.newMap();
    private final Map<Class, MessageType> typesByClass = CollectionTools.newMap();

    /**
     * Initial capacity 2 << 10 = 2048 bytes; each buffer is reset per message rather than
     * reallocated.
     */
    private final ByteArrayOutputStream payloadBuffer = new ByteArrayOutputStream(2 << 10);
    private final ByteArrayOutputStream frameBuffer = new ByteArrayOutputStream(2 << 10);

    /**
     * A later entry whose id or class is already registered replaces the earlier one in that map.
     */
    public MessageCodec3(MessageType... types) {
        register(types);
    }

    public MessageCodec3() {
        this(registry);
    }

    public Message2 read(InputStream in) throws IOException {
        return decodeMessage(readFrame(in));
    }

    public void write(Message2 value, OutputStream out) throws IOException {
        encodeMessage(value);
        writeFrame(out);
    }

    private void register(MessageType[] types) {
        for (MessageType type : types) {
            typesById.put(type.type, type);
            typesByClass.put(type.messageClass, type);
        }
    }

    private ByteArrayInputStream readFrame(InputStream in) throws IOException {
        byte[] payload = IntByteArrayCodec.readBigEndianValue(in);
        return new ByteArrayInputStream(payload);
    }

    private Message2 decodeMessage(ByteArrayInputStream in) throws IOException {
        // The id byte is masked to 0..255; an id missing from typesById gives a null lookup and a
        // NullPointerException.
        int type = ByteCodec.readValue(in) & 0xff;
        return typesById.get(type).codec.read(in);
    }

    private void encodeMessage(Message2 value) throws IOException {
        payloadBuffer.reset();
        // Lookup uses the exact runtime class, so a subclass of a registered message has no entry.
        MessageType type = typesByClass.get(value.getClass());
        // The id is narrowed to a byte, so ids above 255 would wrap.
        ByteCodec.writeValue((byte) type.type, payloadBuffer);
        type.codec.write(value, payloadBuffer);
    }

    private void writeFrame(OutputStream out) throws IOException {
        frameBuffer.reset();
        // Only bytes 0 to getPosition() are framed, since the backing array can be longer than the
        // data written.
        IntByteArrayCodec.writeBigEndianValue(payloadBuffer.getBuffer(), 0, payloadBuffer.getPosition(), frameBuffer);
        frameBuffer.writeTo(out);
        // Flushed so the whole frame leaves any buffering in out before write returns.
        out.flush();
    }
}
