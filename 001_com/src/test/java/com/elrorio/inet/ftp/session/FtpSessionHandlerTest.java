package com.elrorio.inet.ftp.session;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.ConnectionEventContext;
import com.elrorio.inet.ConnectionTaskRunner;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.inet.vfs.CredentialsUpdater;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.event.CommonEventContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class FtpSessionHandlerTest {

    private static <T> T nothing(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> null));
    }

    @Test(timeout = 20000)
    public void serverSessionGreetsAClientOnLoopback() throws Exception {
        LocalizedSettings settings = new LocalizedSettings() {
            public String getLocaleName() { return "welcome"; }
            public Locale[] getLocales() { return new Locale[]{Locale.ENGLISH}; }
            public long getTimeoutMillis() { return 5000; }
            public boolean isVerbose() { return false; }
            public boolean isStrict() { return false; }
        };
        CommonEventContext server = new CommonEventContext("ftp");
        server.bind(ProtocolEvent.class, new FtpSessionHandler(nothing(CredentialsUpdater.class), nothing(VirtualFileStore.class), settings));
        PassiveSocketConnector connector = new PassiveSocketConnector("127.0.0.1", 0, null, null);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Connection> accepted = executor.submit(() -> connector.openConnection());
            try (Socket client = new Socket("127.0.0.1", connector.getPort())) {
                Connection connection = accepted.get(5, TimeUnit.SECONDS);
                ConnectionEventContext session = new ConnectionEventContext(server, connection, true);
                new ProtocolEvent(server, session).dispatch();
                Thread runner = new Thread(() -> new ConnectionTaskRunner(session, "ftp").run());
                runner.start();
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                assertEquals("220 welcome", in.readLine());
                client.getOutputStream().write("NOOP\r\n".getBytes(StandardCharsets.US_ASCII));
                System.out.println("reply: " + in.readLine());
            }
        } finally {
            connector.close();
            executor.shutdownNow();
        }
    }
}
