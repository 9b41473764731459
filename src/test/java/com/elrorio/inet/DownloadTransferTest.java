package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.SyncMessageConnectionImpl;
import com.elrorio.util.net.socket.SocketRawConnection;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;

/**
 * A download over a loopback session: the data messages the server sends end up in the sink.
 */
public class DownloadTransferTest {

    // hands a data payload back inside its frame, after the frame's four length bytes
    private static final DataCodec<Message2> IN_PLACE = new DataCodec<Message2>() {
        public Message2 read(InputStream in) throws IOException {
            byte[] frame = in.readAllBytes();
            return new DataMessage(frame, 4, frame.length - 4);
        }

        public void write(Message2 message, OutputStream out) {
        }
    };

    private static final ConnectionGuard<SyncMessageConnectionImpl<Message2>> PLAIN =
            new ConnectionGuard<SyncMessageConnectionImpl<Message2>>() {
                public void protect(SyncMessageConnectionImpl<Message2> connection) {
                }

                public void unprotect(SyncMessageConnectionImpl<Message2> connection) {
                }
            };

    @Test(timeout = 10000)
    public void payloadIsCopiedFromItsOffset() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket client = new Socket("127.0.0.1", server.getLocalPort());
             Socket peer = server.accept()) {
            MessageCodec3 wire = new MessageCodec3();
            wire.write(new EmptyMessage(), peer.getOutputStream());
            wire.write(new DataMessage("hello".getBytes(StandardCharsets.UTF_8), 0, 5), peer.getOutputStream());
            wire.write(new EmptyMessage(), peer.getOutputStream());

            MessageCodec3 codec = new MessageCodec3(MessageType.create(2, EmptyMessage.class, new EmptyMessageCodec()),
                    MessageType.create(20, TimedMessage.class, new EmptyMessageCodec()),
                    MessageType.create(22, DataMessage.class, IN_PLACE));
            MessageSession session = new MessageSession(new SocketRawConnection(client), codec, 1, PLAIN,
                    Logger.getAnonymousLogger());
            ByteArrayOutputStream sink = new ByteArrayOutputStream();
            new DownloadTransfer(session, "/out/a.txt", 10000L, sink, total -> { }).start();
            assertEquals("hello", sink.toString("UTF-8"));
        }
    }
}
