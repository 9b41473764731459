package com.elrorio.inet.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elrorio.inet.ConnectionEventContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ftp.reply.ReplyChannel;
import com.elrorio.inet.ftp.session.ResumeOffsets;
import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.CompositeFileSystem;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server binds FtpCommandHandler for each new connection; its commands are dispatched on the connection
 * as the reply channel hands them on (their names are empty hidden texts, so they are not read from a line
 * here). The reply texts come from a bundle whose name is an empty hidden text, so the codes are recorded
 * where the replies are sent. The connection's attribute keys are empty hidden texts as well, so they share
 * one slot: the codecs' channel stands there until the resume offset takes it.
 */
public class FtpCommandHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every reply and error code is added here in dispatch order, and the tests compare the whole
     * list, so an extra or a missing reply fails them.
     */
    private final List<Integer> codes = new ArrayList<Integer>();
    private final ReplyChannel channel = new ReplyChannel();
    private ConnectionEventContext connection;
    private SessionContext session;
    private File file;

    @Before
    public void setUp() throws Exception {
        File home = tmp.newFolder("home");
        file = tmp.newFile("home/a.txt");
        session = new SessionContext(new TransportAddress("127.0.0.1", 21), new TransportAddress("127.0.0.1", 40000));
        // The session's file system maps "/home" onto the temporary "home" folder, so
        // "/home/a.txt" resolves to the file created above.
        session.connection = new CompositeFileSystem(new LocalVirtualFile(new VirtualLocalFileDescriptor("/home",
                new AccessPermissions(), false, false, true, home.getAbsolutePath(), false,
                new PgpEncryption(new PgpFileKeyProvider(), false), new DataLossPrevention())));

        CommonEventContext server = new CommonEventContext("server");
        // Only the code of each reply or error is recorded; the text is dropped.
        server.bind(ProtocolEvent.class, new FtpCommandHandler(store()) {
            protected void reportError(EventContext context, int code) {
                codes.add(code);
            }

            protected void sendReply(EventContext context, int code, String text) {
                codes.add(code);
            }
        });
        connection = new ConnectionEventContext(server, stub(Connection.class), true);
        // Must be set before the ProtocolEvent dispatch below; the handler's start registers its
        // types on this channel, and the first test expects three of them.
        connection.setAttribute(FtpCommandBase.transfersKey, channel);
        // Binds the session to the connection; the commands read the session's account from here,
        // so it must be set before any command is dispatched.
        OperationContextHolder.OPERATION_CONTEXT.set(connection, session);
        new ProtocolEvent(server, connection).dispatch();
    }

    @Test
    public void setsTheResumeOffsetAndTheFileTime() {
        // Checked before the first command, while the channel still holds what the handler's start
        // registered.
        assertEquals(3, channel.getRegisteredTypes().length);
        // With no account every command is refused with 530, as the other test shows.
        session.account = new Account("user", "user", new char[0], new VirtualFileDescriptor[0], null);

        new RestartOffsetCommand(connection, 42).dispatch();
        assertEquals(42L, ResumeOffsets.getResumeOffset(connection));

        // 1000000000000 ms is exactly 1000000000 s, a whole second, so a file system that keeps
        // times to the second still reads it back unchanged.
        new PathDateEntry(connection, "/home/a.txt", new Date(1000000000000L)).dispatch();
        assertEquals(1000000000000L, file.lastModified());
        // A null date still gets a 213 reply; the time is not checked here.
        new PathDateEntry(connection, "/home/a.txt", null).dispatch();
        // The same change with the date before the path; 1100000000000 ms is also a whole second.
        new DatedPathEntry(connection, new Date(1100000000000L), "/home/a.txt").dispatch();
        assertEquals(1100000000000L, file.lastModified());
        assertEquals(codes(350, 213, 213, 213), codes);
    }

    @Test
    public void refusesBeforeLoginAndForMissingFiles() {
        // A known offset, so the refused restart below can be seen to leave it untouched.
        ResumeOffsets.setResumeOffset(7L, connection);
        new RestartOffsetCommand(connection, 42).dispatch();
        new PathDateEntry(connection, "/home/a.txt", new Date(1000000000000L)).dispatch();
        assertEquals(7L, ResumeOffsets.getResumeOffset(connection));
        assertFalse(file.lastModified() == 1000000000000L);

        session.account = new Account("user", "user", new char[0], new VirtualFileDescriptor[0], null);
        // A missing file gets 450 in both argument orders, and neither form creates the file.
        new PathDateEntry(connection, "/home/missing.txt", null).dispatch();
        new DatedPathEntry(connection, new Date(1000000000000L), "/home/missing.txt").dispatch();
        assertFalse(new File(file.getParentFile(), "missing.txt").exists());
        assertEquals(codes(530, 530, 450, 450), codes);
    }

    /** The server's store resolves and dates files in the session's file system. */
    private static VirtualFileStore store() {
        // Only resolveFile and setTime are answered; any other store call throws with the method's
        // name. args[0] is always the session.
        return (VirtualFileStore) Proxy.newProxyInstance(VirtualFileStore.class.getClassLoader(),
                new Class[] {VirtualFileStore.class}, (proxy, method, args) -> {
                    SessionContext context = (SessionContext) args[0];
                    if (method.getName().equals("resolveFile")) {
                        return context.connection.resolve((String) args[1]);
                    }
                    if (method.getName().equals("setTime")) {
                        ((VirtualFile) args[1]).setLastModified((Long) args[2]);
                        return null;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    private static <T> T stub(Class<T> type) {
        // Every method answers null, so calling a stubbed method that returns a primitive throws
        // NullPointerException on unboxing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> null));
    }

    private static List<Integer> codes(Integer... values) {
        // A fixed-size list; equals against the ArrayList compares elements in order.
        return java.util.Arrays.asList(values);
    }
}
