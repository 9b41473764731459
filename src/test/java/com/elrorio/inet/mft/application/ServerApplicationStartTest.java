package com.elrorio.inet.mft.application;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

/**
 * The server's start: `main` reads its log configuration's name past the end of its hidden
 * strings (an ArrayIndexOutOfBoundsException, after which it exits), so this test starts the
 * server as `main` does next, through its constructor, which stops at creating its working
 * folder under an empty hidden name.
 */
public class ServerApplicationStartTest {

    @Test
    public void serverStopsAtItsEmptyWorkingFolderName() throws Exception {
        Constructor<ServerApplication> start = ServerApplication.class.getDeclaredConstructor();
        // The constructor is not public, so it is opened for reflection.
        start.setAccessible(true);
        try {
            start.newInstance();
            fail("the server started");
        } catch (InvocationTargetException e) {
            boolean seen = false;
            for (StackTraceElement element : e.getCause().getStackTrace()) {
                // Any frame counts, because the failure is thrown below createDirectory.
                seen |= element.getClassName().endsWith(".FileTools") && element.getMethodName().equals("createDirectory");
            }
            assertTrue("stopped elsewhere: " + e.getCause(), seen);
        }
    }
}
