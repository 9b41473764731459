/*
 * Frames replies on a connection's streams. Outgoing objects are encoded into an in-memory buffer,
 * then written to the socket stream in one write followed by a flush. Incoming lines are read into
 * a second buffer and either handed to the registered codecs or parsed as status lines. Writers
 * lock writeBuffer and readers lock readBuffer, so a send and a receive can overlap, but two sends
 * or two receives cannot interleave. With no codecs registered, receiveReply can only return a
 * ValueCommand.
 */
package com.elrorio.inet.ftp.reply;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.ValueCommand;
import com.elrorio.inet.ftp.StringArgCommand;
import com.elrorio.inet.ftp.CommandIo;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class ReplyChannel {

    private static final int BUFFER_SIZE    = 20;
    private static final int BLOCK_SIZE     = 1024;
    private static final int MAX_BODY_SIZE  = 1024 * 64;
    private static final byte[] EMPTY_PREFIX = new byte[]{};

    private static final int  CODE_LENGTH     = 3;
    private static final int  CODE_PADDING    = CODE_LENGTH + 1;
    private static final char MULTILINE_CHAR  = '-';

    private final Buffer               writeBuffer = new Buffer(BUFFER_SIZE);
    private final BufferOutputStream   writeStream = new BufferOutputStream(writeBuffer);
    private final Buffer               readBuffer  = new Buffer(BUFFER_SIZE);
    private final BufferInputStream    readStream  = new BufferInputStream(readBuffer);
    /**
     * Maps a reply class to its codec for sendReply; lookups use the reply's exact runtime class,
     * so a subclass is not matched by its parent's codec.
     */
    private final Map                  handlers    = new HashMap();
    /**
     * Codecs in registration order. receiveReply tries them in this order, so an earlier codec
     * that accepts a line hides any later codec.
     */
    private final List                 replyTypes  = new ArrayList();
    
    /**
     * Decoded at class load. Index 1 serves as the charset name for text and tokens and index 2
     * for the numeric code. Index 3 is the separator between multiline parts and the tokenizer
     * delimiter set. Indexes 0 and 4 are exception messages.
     */
    private static final String[] MESSAGES = new String[] {
        decodeText(prepareKey("")), //0
        decodeText(prepareKey("")), //1
        decodeText(prepareKey("")), //2
        decodeText(prepareKey("")), //3
        decodeText(prepareKey(""))  //4
    };

    public ReplyChannel() {
    }

    /**
     * Registering a second codec for the same reply class replaces the first in the map, but both
     * stay in the list and both still take part in receiveReply.
     */
    public void register(ReplyCodec codec) {
        handlers.put(codec.getReplyClass(), codec);

        replyTypes.add(codec);
    }

    /**
     * Removes the map entry for the codec's reply class, even if another codec now owns that
     * entry, and only the first occurrence of the codec in the list.
     */
    public void unregister(ReplyCodec codec) {
        handlers.remove(codec.getReplyClass());

        replyTypes.remove(codec);
    }

    public ReplyCodec[] getRegisteredTypes() {
        return (ReplyCodec[])replyTypes.toArray(new ReplyCodec[replyTypes.size()]);
    }

    /**
     * Encodes through the codec for the reply's exact class, appends CR LF, then writes the whole
     * buffer at once; if no codec is registered for the class it throws IOException, and nothing
     * reaches the stream.
     */
    public void sendReply(BaseReply reply) throws IOException {
        synchronized (writeBuffer) {
            // Both the buffer and the stream over it are reset, so no bytes from an earlier reply
            // leak into this one.
            writeBuffer.reset();
            writeStream.reset();

            ConnectionContext context = reply.getConnection();
            ReplyCodec codec = (ReplyCodec)handlers.get(reply.getClass());

            if (codec != null) {
                codec.write(reply, writeStream);

                writeStream.write(Protocol2.LINE_END);

                OutputStream stream = context.getConnection().getOutputStream();

                stream.write(writeBuffer.getBuffer(), 0, writeBuffer.getLength());
                stream.flush();
            } else {
                throw new IOException(MESSAGES[4]);
            }
        }
    }

    public BaseReply receiveReply(ConnectionContext context) throws IOException {
        synchronized (readBuffer) {
            readBuffer.reset();
            readStream.reset();

            InputStream stream = context.getConnection().getInputStream();
            int count = IOTools.readSequence(stream, readBuffer, Protocol2.LINE_END, false, EMPTY_PREFIX.length);

            if (count != -1) {
                // If the buffered start matches the prefix, the buffer is cleared so the codecs
                // never see it; the next read appends up to the CR LF delimiter, with BLOCK_SIZE
                // as its limit.
                if (readBuffer.startsWith(EMPTY_PREFIX)) readBuffer.reset();

                if (IOTools.readSequence(stream, readBuffer, Protocol2.LINE_END, false, BLOCK_SIZE) == -1) {
                    throw new EOFException();
                }

                int size = replyTypes.size();

                // Each codec reads from the start of the same line because the stream is reset
                // after every attempt; a null result means the codec does not recognise the line,
                // and the next codec is tried.
                for (int i = 0; i < size; i++) {
                    ReplyCodec codec = (ReplyCodec)replyTypes.get(i);

                    try {
                       BaseReply reply = codec.read(context, readStream);

                        readStream.reset();

                        if (reply != null)  {
                            return reply;
                        }
                    } catch(Throwable cause) {
                        readStream.reset();

                        return new StringArgCommand(context, codec.getName(), CommandIo.readToken(readStream, true, MESSAGES[1]));
                    }
                }

                // No codec recognised the line, so its first token is wrapped in a ValueCommand.
                return new ValueCommand(context, CommandIo.readToken(readStream, true, MESSAGES[1]));
            } else {
                throw new EOFException();
            }
        }
    }

    /**
     * Writes a status as one or more lines. Code 211 with parameters split into a, b and c gives
     * "211-a", " b" and "211 c", each ended by CR LF. One token gives "211 a", and empty
     * parameters give just "211".
     */
    public void sendStatus(StatusReply status) throws IOException {
        synchronized (writeBuffer) {
            writeBuffer.reset();
            writeStream.reset();

            writeStream.write(StringTools.encode(Integer.toString(status.getCode()), MESSAGES[2]));

            if (status.getParameters().length() != 0) {
                List tokens = tokenize(status.getParameters());

                if (tokens.size() == 1) {
                    writeStream.write(Protocol2.SPACE_BYTE);
                    writeStream.write(StringTools.encode(tokens.get(0).toString(), MESSAGES[1]));
                } else {
                    writeStream.write(MULTILINE_CHAR);
                    writeStream.write(StringTools.encode(tokens.get(0).toString(), MESSAGES[1]));

                    writeStream.write(Protocol2.LINE_END);

                    // l is the index of the last token; the loop stops before it because that
                    // token is written after the repeated code below, so with two tokens the loop
                    // body never runs.
                    int l = tokens.size() - 1;

                    for (int i = 1; i < l; i++) {
                        writeStream.write(Protocol2.SPACE_BYTE);
                        writeStream.write(StringTools.encode(tokens.get(i).toString(), MESSAGES[1]));

                        writeStream.write(Protocol2.LINE_END);
                    }

                    writeStream.write(StringTools.encode(Integer.toString(status.getCode()), MESSAGES[2]));
                    writeStream.write(Protocol2.SPACE_BYTE);
                    writeStream.write(StringTools.encode(tokens.get(tokens.size() - 1).toString(), MESSAGES[1]));
                }
            }

            writeStream.write(Protocol2.LINE_END);

            OutputStream stream = status.getConnection().getConnection().getOutputStream();

            stream.write(writeBuffer.getBuffer(), 0, writeBuffer.getLength());
            stream.flush();
        }
    }

    /**
     * Reads one line of at most MAX_BODY_SIZE bytes and takes its first three bytes as the code.
     * The next byte decides the form: none means empty parameters, a space a single line, and a
     * dash a multiline reply read on to its closing line. Any other byte, or fewer than three
     * bytes, raises IOException.
     */
    public StatusReply receiveStatus(ConnectionContext context) throws IOException {
        synchronized (readBuffer) {
            readBuffer.reset();

            InputStream stream = context.getConnection().getInputStream();
            int count = IOTools.readSequence(stream, readBuffer, Protocol2.LINE_END, false, MAX_BODY_SIZE);

            if (count != -1) {
                if (readBuffer.getLength() >= CODE_LENGTH) {
                    int    code = readCode();
                    String parameters;
	
		    // readCode has already removed the three code bytes, so a length of zero means the
		    // line held only the code.
		    if (readBuffer.getLength() == 0) {
			parameters = "";
		    } else if (readBuffer.get(0) == Protocol2.SPACE_BYTE) {
			readBuffer.delete(0, 1);

			parameters = readBuffer.getLength() > 1 ? StringTools.decode(readBuffer.toByteArray(), MESSAGES[1]) : "";
		    } else if (readBuffer.get(0) == MULTILINE_CHAR) {
			readBuffer.delete(0, 1);

			parameters = readMultiline(code, stream);
		    } else {
			throw new IOException(MESSAGES[0]);
		    }

                    return new StatusReply(context, code, parameters);

                } else {
                    throw new IOException(MESSAGES[0]);
                }
            } else {
                throw new EOFException();
            }
        }
    }

    private List tokenize(String s) {
        List    tokens   = new ArrayList();
        StringTokenizer st = new StringTokenizer(s, MESSAGES[3]);

        while (st.hasMoreTokens()) tokens.add(st.nextToken());

        return tokens;
    }

    /**
     * Parses the first three buffered bytes as a decimal and removes them from the buffer even
     * when parsing fails; text such as "2x0" surfaces as IOException, not NumberFormatException.
     */
    private int readCode() throws IOException {
        String text = new String(readBuffer.getBuffer(), 0, CODE_LENGTH, MESSAGES[2]);

        readBuffer.delete(0, CODE_LENGTH);

        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IOException(MESSAGES[0]);
        }
    }

    /**
     * Collects lines until one starts with the code and a space, such as "211 " for code 211.
     * Every earlier line is trimmed and followed by the MESSAGES[3] separator, starting with the
     * rest of the opening line after its dash. The closing line contributes its text after the
     * four-character "211 " prefix. Input that ends first raises EOFException, and text longer
     * than MAX_BODY_SIZE raises IOException.
     */
    private String readMultiline(int code, InputStream stream) throws IOException {
        int          count = 0;
        StringBuffer text  = new StringBuffer();
        String       cstr  = code + " ";
        String       line;

        do {
            line = new String(readBuffer.toByteArray(), MESSAGES[1]);

            if (line.startsWith(cstr)) break;
            else {
                text.append(line.trim());
                text.append(MESSAGES[3]);

                if (text.length() > MAX_BODY_SIZE) throw new IOException(MESSAGES[0]);

                // Cleared so the next readSequence call fills the buffer with just the next line.
                readBuffer.reset();
            }
        } while ((count = IOTools.readSequence(stream, readBuffer, Protocol2.LINE_END, false, MAX_BODY_SIZE)) != -1);

        // A break leaves count at its last non-negative value, so this fires only when the stream
        // ended before a closing line.
        if (count == -1) throw new EOFException();

        text.append(line.substring(CODE_PADDING));

        return text.toString();
    }

    /**
     * A one-character literal is XORed with 0x7B before decodeText applies its own rotating key.
     */
    private static char[] prepareKey(String s) {
        char[] key = s.toCharArray();

        if (key.length == 1) key[0] ^= 0x7B;

        return key;
    }

    // XOR-decodes an embedded string with a five-value rotating key.
    private static String decodeText(char[] value) {
        char[] buffer     = value;
        int    bufferSize = value.length;

        for (int i = 0; bufferSize > i; i++) {
            int key;

            switch (i % 5) {
                case 0:  key = 94;  break;
                case 1:  key = 16;  break;
                case 2:  key = 124; break;
                case 3:  key = 2;   break;
                default: key = 123; break;
            }

            buffer[i] ^= key;
        }

        return new String(buffer).intern();
    }
}
