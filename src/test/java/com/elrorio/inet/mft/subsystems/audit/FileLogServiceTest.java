package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.NamedRequest;
import com.elrorio.inet.mft.W3CRecordFormat;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.subsystems.DataFileStore;
import com.elrorio.inet.mft.subsystems.FileDomainService;
import com.elrorio.inet.mft.subsystems.accounts.AccountTemplateServiceFactory;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import org.apache.commons.transaction.file.FileResourceManager;
import org.apache.commons.transaction.util.PrintWriterLogger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A domain's file log as the file log subsystem makes it (W3C records in a file rotated daily, the last
 * records kept in memory). Every log service loads its messages' resources under an empty hidden name
 * when it is made, so the log stops there: no log service runs, and no record is written or found.
 */
public class FileLogServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theLogStopsAtItsEmptyHiddenResourceName() throws Exception {
        File dir = tmp.newFolder("log");
        try {
            // Construction alone is expected to throw. The daily strategy's folder must stay
            // empty, showing nothing is created before the failure.
            new RotatingFileLogService(new W3CRecordFormat(), new DailyStrategy(dir.getAbsolutePath()), new LogBuffer(100), false);
            fail("the resources' name is an empty hidden string");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(0, dir.listFiles().length);
    }

    /**
     * The management client's view of a domain's log lines: ServerManagementService posts the log request
     * to the server, where the domain service managers start before the log services (as ServerApplication
     * starts them); the request passes them by and reaches the file log service, which has no log of the
     * domain (no descriptor can be saved, and the log service stops as above), so it goes unhandled.
     */
    @Test
    public void aDomainsLogLinesAreAskedOfTheFileLogService() throws Exception {
        File dir = tmp.newFolder("server");
        // This folder is what FileDomainService lists as domain d1. mkdirs is asserted because the
        // test means nothing without the folder.
        assertTrue(new File(dir, "domains/d1").mkdirs());
        CommonEventContext server = new CommonEventContext("server");
        new FileDomainService(new File(dir, "domains"), "description", "autostart").start(server);
        FileResourceManager resources = new FileResourceManager(dir.getAbsolutePath(), tmp.newFolder("tx").getAbsolutePath(), false,
                new PrintWriterLogger(new PrintWriter(Writer.nullWriter()), "tx", false));
        // The transaction manager is started before the store below uses it.
        resources.start();
        DataFileStore store = new DataFileStore(new File(dir, "services"), "service", "configuration", resources, new byte[16], new byte[8]);
        // The template service also registers on the server context before the log service does.
        new AccountTemplateServiceFactory("templates", store).start(server);
        FileLogService log = new FileLogService("log", store, new LogConfiguration(false));
        log.start(server);

        // The log service must be the only NamedRequest handler. That way the unhandled post below
        // comes from it, not from a handler ahead of it.
        assertEquals(Collections.singletonList(log), new ArrayList<Object>(server.getHandlers(NamedRequest.class)));
        try {
            // The request must go unhandled. Any other exception, or a normal return, fails the
            // test.
            server.post(new NamedRequest("d1", 10));
            fail("the domain has no file log");
        } catch (Request.RequestNotHandledException expected) {
        }
    }
}
