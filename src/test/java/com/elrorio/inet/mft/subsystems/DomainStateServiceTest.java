package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.EmptyRequest;
import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.LogRecordRequest;
import com.elrorio.inet.mft.RecordIteratorRequest;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The domains' logs kept for backup, as ServerApplication starts DomainStateService (extended handling):
 * a created domain's log records go to its log file, which the log backup reads back and deletes. The
 * file's header and records are written in an empty hidden charset, so no record is kept.
 */
public class DomainStateServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aDomainsLogRecordStopsAtItsCharsetAndTheLogIsDeleted() throws Exception {
        File dir = new File(tmp.getRoot(), "states");
        CommonEventContext server = new CommonEventContext("server");
        DomainStateService service = new DomainStateService(dir, true);
        // The service is started before the domain is created, so it receives the
        // DomainCreatedEvent posted next.
        service.start(server);
        Domain domain = new Domain(server, "d1", "");
        server.post(new DomainCreatedEvent(domain, false));

        LogRecord record = new LogRecord();
        record.setDate(new Date());
        try {
            domain.post(new LogRecordRequest(record));
            fail("the log file's charset is an empty hidden string");
        } catch (Request.RequestException expected) {
            assertTrue(expected.getCause() instanceof IOException);
        }
        // The failed write still leaves exactly one log file, and it is empty: no byte of the
        // header was written.
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertEquals(0, files[0].length());

        // the backup reads the log from its start: the header, in the same charset, stops it
        RecordIteratorRequest records = domain.post(new RecordIteratorRequest());
        assertNotNull(records.getRecordIterator());
        try {
            records.getRecordIterator().next();
            fail("the header's charset is an empty hidden string");
        } catch (IOException expected) {
        } finally {
            // The iterator is closed even when next fails, before the backup deletes the file.
            records.getRecordIterator().close();
        }

        // After this request the log file is deleted. Later RecordIteratorRequests find no log and
        // give a null iterator.
        domain.post(new EmptyRequest());
        assertEquals(0, dir.listFiles().length);
        assertNull(domain.post(new RecordIteratorRequest()).getRecordIterator());
        service.stop();
    }
}
