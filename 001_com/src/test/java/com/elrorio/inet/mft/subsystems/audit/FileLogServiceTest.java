package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.W3CRecordFormat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;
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
            new RotatingFileLogService(new W3CRecordFormat(), new DailyStrategy(dir.getAbsolutePath()), new LogBuffer(100), false);
            fail("the resources' name is an empty hidden string");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(0, dir.listFiles().length);
    }
}
