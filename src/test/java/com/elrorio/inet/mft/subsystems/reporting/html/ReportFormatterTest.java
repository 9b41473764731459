package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.metricses.NamedEntry;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A report's section rendered as the reporting service's formatters render it (the chart formatter
 * the application settings make, a bar chart in PNG): the chart goes to an image in the report's
 * working directory, the table into the HTML. The table's tags are empty hidden strings, so only
 * the cells' values show.
 */
public class ReportFormatterTest {

    static {
        // the charts render off screen; without a display, AWT must know it before it starts
        if (System.getenv("DISPLAY") == null) {
            // The property is set only when no DISPLAY is present, so a desktop run keeps its
            // display.
            System.setProperty("java.awt.headless", "true");
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rendersTheTopUsersChartAndTable() throws Exception {
        TopUsers users = new TopUsers();
        users.setEntries(new NamedEntry[]{new NamedEntry("alice", 7), new NamedEntry("bob", 3)});
        MetricsFormatter formatter = new TopUsersFormatter(new BarChartFormatter(AbstractChartFormatter.ImageType.PNG),
                new TableFormatter("report", "even"));
        // The test does not create the folder; the formatter does. listFiles below would return
        // null for a missing directory.
        File dir = new File(tmp.getRoot(), "report");

        assertTrue(formatter.supports(users));
        // Support is by metrics type: a TopHosts section is refused.
        assertFalse(formatter.supports(new TopHosts()));
        String html = formatter.format(users, new FormatterEnvironment(dir));

        File[] images = dir.listFiles();
        // Exactly one file: the chart's image. The table adds none.
        assertEquals(1, images.length);
        assertTrue(images[0].getName().endsWith(".png"));
        assertTrue(images[0].length() > 0);
        // The image is referenced by bare file name, relative to the HTML kept in the same
        // directory.
        assertTrue(html.contains("<img src=\"" + images[0].getName() + "\""));
        assertTrue(html.contains("alice") && html.contains("7") && html.contains("bob"));
    }

    @Test
    public void aReportDirectoryThatCannotHoldTheImageFailsTheFormat() throws Exception {
        TopUsers users = new TopUsers();
        users.setEntries(new NamedEntry[]{new NamedEntry("alice", 7)});
        // A regular file sits where the report directory should be, so the chart image cannot be
        // written and the format fails.
        File notADirectory = tmp.newFile("taken");
        try {
            new TopUsersFormatter(new BarChartFormatter(AbstractChartFormatter.ImageType.PNG), new TableFormatter(null, null))
                    .format(users, new FormatterEnvironment(notADirectory));
            fail("the chart's image cannot be written");
        } catch (MetricsFormatter.FormatterException expected) {
        }
    }
}
