package com.elrorio;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.elrorio.filetransfer.FileTransfer;

public class TransferClientFaultsTest {

    /** A transfer that succeeds at everything and counts its uploads. */
    private static FileTransfer countingTransfer(final AtomicInteger uploads) {
        return (FileTransfer) Proxy.newProxyInstance(FileTransfer.class.getClassLoader(),
                new Class[] {FileTransfer.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("upload")) {
                            uploads.incrementAndGet();
                        }
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) {
                            return Boolean.FALSE;
                        }
                        if (type == int.class) {
                            return 0;
                        }
                        if (type == long.class) {
                            return 0L;
                        }
                        return null;
                    }
                });
    }

    @Test
    public void workerTransfersOnceWhenOneAttemptIsConfigured() throws Exception {
        final AtomicInteger uploads = new AtomicInteger();
        ConnectionSettings settings = new ConnectionSettings("host", "user", "secret", "/remote") {
            public FileTransfer createTransfer() {
                return countingTransfer(uploads);
            }
        };
        FileTransferClient client = new FileTransferClient();
        client.setTimeout(1);
        Vector tasks = new Vector();
        tasks.add(new FileEntry3("a.txt", "", 1, null, null, false));

        TransferThreadGroup2 group = new TransferThreadGroup2(Thread.currentThread().getThreadGroup(), "workers",
                settings, new File(System.getProperty("java.io.tmpdir")), tasks, 0, client);
        group.startAll();
        group.join();

        assertEquals(1, uploads.get());
    }
}
