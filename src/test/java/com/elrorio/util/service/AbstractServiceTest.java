package com.elrorio.util.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class AbstractServiceTest {

    static class Recorder extends AbstractService<String> {
        final List<String> calls = new ArrayList<String>();
        boolean failStart;

        protected void actualStart() throws Exception {
            // the accept loops that a start hands on run while isStarted() holds
            calls.add("start " + context + (isStarted() ? "" : " (not running)"));
            if (failStart) {
                throw new IllegalStateException("port in use");
            }
        }

        protected void actualStop() {
            calls.add("stop");
        }

        @Override
        protected void actualDispose() {
            calls.add("dispose");
        }
    }

    @Test
    public void serviceRunsInItsContextFromStartToDispose() throws Exception {
        Recorder service = new Recorder();
        service.start("domain1");
        assertTrue(service.isStarted());
        service.stop();
        service.stop();
        service.start("domain2");
        service.dispose();
        assertFalse(service.isStarted());
        // No "(not running)" suffix appears, so isStarted() already holds inside actualStart. The
        // second stop() adds nothing to the log. Dispose stops a running service before
        // actualDispose.
        assertEquals(java.util.Arrays.asList("start domain1", "stop", "start domain2", "stop", "dispose"), service.calls);
        // A disposed service cannot be started again.
        try {
            service.start("domain3");
            fail();
        } catch (Service.ServiceException expected) {
        }
    }

    @Test
    public void failedStartIsReportedAndLeavesTheServiceStopped() {
        Recorder service = new Recorder();
        service.failStart = true;
        try {
            service.start("domain");
            fail();
        } catch (Service.ServiceException e) {
            // The exception thrown by actualStart is kept as the cause.
            assertEquals("port in use", e.getCause().getMessage());
        }
        assertFalse(service.isStarted());
        service.dispose();
        // isStarted() held during the failed actualStart, but the service counts as stopped
        // afterwards. So dispose calls only actualDispose, with no stop.
        assertEquals(java.util.Arrays.asList("start domain", "dispose"), service.calls);
    }

    @Test
    public void startingTwiceIsRejected() throws Exception {
        Recorder service = new Recorder();
        service.start("domain");
        try {
            service.start("other");
            fail();
        } catch (Service.ServiceException expected) {
        }
        // The rejected second start never reached actualStart.
        assertEquals(1, service.calls.size());
    }
}
