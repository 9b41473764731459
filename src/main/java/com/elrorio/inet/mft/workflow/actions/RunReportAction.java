/*
 * Workflow action that regenerates a named audit report and writes it out as a templated file in a
 * directory. execute is synchronized per instance. It finds the report by case-insensitive name
 * among those returned for a ReportsRequest posted to the domain, resets it and fills it by
 * running a ReportTask. It then renders the report through a TemplateReportFormatter with a shared
 * list of metric formatters, writes the output into the directory, and finally sets the result
 * message. The table style, chart style and formatter list are static, so every instance uses the
 * same objects.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.ReportsRequest;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.ReportFormatter;
import com.elrorio.inet.mft.subsystems.reporting.ReportTask;
import com.elrorio.inet.mft.subsystems.reporting.TemplateReportFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.AbstractChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.BarChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.ChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.DailyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.GeneralStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.HourlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.LastUserLogonFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.MonthlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TableFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopAttachmentsReceivedFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopAttachmentsSentFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopDownloadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopErrorsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopExternalDownloadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopExternalUploadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopHostsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopUploadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopUsersFormatter;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.util.Collection;

public class RunReportAction extends AbstractAction {

    private static final String DESCRIPTION;

    private static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * CSS class handed to the shared TableFormatter.
     */
    private static final String CSSCLASS;
    private static final TableFormatter TABLE_FORMAT;
    private static final ChartFormatter CHART_FORMAT;
    /**
     * One formatter per metric section, each built with the same bar-chart and table formatters.
     * This collection is given to every TemplateReportFormatter this class creates.
     */
    private static final Collection<MetricsFormatter> METRIC_FORMATS;

    private String reportName;
    private String directory;
    /**
     * When true, prepareDirectory clears the target directory before the output is written. The
     * descriptor declares false as its default.
     */
    private boolean clearDirectory;

    /**
     * Holds the report filled by the latest buildReport. formatReport reads it, so buildReport
     * must run first.
     */
    private Report report;
    /**
     * Index 0 is the third argument to IOTools.writeFile, 1 is the output file name inside the
     * directory, 2 is the template source path, 3 is the success template, 4 is the unknown-report
     * template, and 5 is the superclass constructor argument.
     */
    private static final String[] strings;

    static {
        String[] values = new String[6];
        CSSCLASS = decodeString(prepareChars(""));
        DESCRIPTION = decodeString(prepareChars(""));
        values[0] = decodeString(prepareChars(""));
        values[1] = decodeString(prepareChars(""));
        values[2] = decodeString(prepareChars(""));
        values[3] = decodeString(prepareChars(""));
        values[4] = decodeString(prepareChars(""));
        values[5] = decodeString(prepareChars(""));
        strings = values;
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), false, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
        // This ordering is required: CSSCLASS is assigned before TABLE_FORMAT uses it, and both
        // shared formatters exist before every metric formatter receives them.
        TABLE_FORMAT = new TableFormatter(null, CSSCLASS);
        CHART_FORMAT = new BarChartFormatter(AbstractChartFormatter.ImageType.PNG);
        METRIC_FORMATS = CollectionTools.list(
                new GeneralStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
                new HourlyStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
                new DailyStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
                new MonthlyStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
                new TopUsersFormatter(CHART_FORMAT, TABLE_FORMAT),
                new TopHostsFormatter(CHART_FORMAT, TABLE_FORMAT),
                new TopUploadsFormatter(CHART_FORMAT, TABLE_FORMAT),
                new TopExternalUploadsFormatter(CHART_FORMAT, TABLE_FORMAT),
                new TopDownloadsFormatter(CHART_FORMAT, TABLE_FORMAT),
                new TopExternalDownloadsFormatter(CHART_FORMAT, TABLE_FORMAT),
                new TopAttachmentsSentFormatter(CHART_FORMAT, TABLE_FORMAT),
                new TopAttachmentsReceivedFormatter(CHART_FORMAT, TABLE_FORMAT),
                new TopErrorsFormatter(CHART_FORMAT, TABLE_FORMAT),
                new LastUserLogonFormatter(CHART_FORMAT, TABLE_FORMAT)
        );
    }

    public RunReportAction() {
        super(strings[5]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setReportName(String reportName) {
        Assert.isValidString(reportName);
        this.reportName = reportName;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setClearDirectory(boolean clearDirectory) {
        this.clearDirectory = clearDirectory;
    }

    @Override
    protected synchronized void execute() throws Exception {
        buildReport();
        formatReport();
        setResultMessage();
    }

    private void setResultMessage() {
        resultMessage = String.format(strings[3], reportName);
    }

    private void buildReport() throws Exception {
        // This local variable shadows the field. Only the task's result is stored in this.report.
        Report report = getReport();
        // reset is called before the task runs, so the task starts from the report's reset state
        // rather than from an earlier run.
        report.reset();
        ReportTask task = new ReportTask(domain, report);
        // run is called directly, not on a new thread, so the report is complete when the call
        // returns.
        task.run();
        this.report = task.getReport();
    }

    private Report getReport() throws Exception {
        // Names are compared ignoring case, and the first match in the returned order wins. If no
        // report matches, the method throws an exception formatted with the requested name.
        for (Report report : domain.post(new ReportsRequest()).getReports()) {
            if (report.getName().equalsIgnoreCase(reportName)) {
                return report;
            }
        }
        throw new Exception(String.format(strings[4], reportName));
    }

    private void formatReport() throws Exception {
        // The template source comes from strings[2]. The formatter combines it with every entry of
        // METRIC_FORMATS.
        FileSource template = new FileSource(strings[2]);
        ReportFormatter formatter = new TemplateReportFormatter(template, METRIC_FORMATS);
        File dir = new File(directory);
        // The directory is cleared, when requested, before the formatter environment and the
        // writer use it.
        prepareDirectory(dir);
        FormatterEnvironment env = new FormatterEnvironment(dir);
        // The rendered text is written to a file named strings[1] inside dir, with strings[0]
        // passed as writeFile's third argument.
        IOTools.writeFile(formatter.format(report, env), new File(dir, strings[1]), strings[0]);
    }

    private void prepareDirectory(File dir) {
        if (clearDirectory) {
            FileTools.clearDirectory(dir);
        }
    }

    /**
     * A single-character input receives one extra XOR with the value decodeString applies at
     * positions 4, 9 and so on. Other inputs pass through unchanged.
     */
    private static char[] prepareChars(final String value) {
        char[] chars = value.toCharArray();
        if (chars.length != 1) {
            return chars;
        } else {
            chars[0] ^= 15;
            return chars;
        }
    }

    // Reverses the XOR string obfuscation using a repeating five-value key.
    private static String decodeString(final char[] chars) {
        final int length = chars.length;
        char[] maskedChars = chars;
        int i = 0;
        // Each index i is XORed with the key for i % 5, so index 5 reuses the case-0 key. The
        // array is changed in place.
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 15;
                    break;
            }
            maskedChars[i] ^= key;
            i++;
        }
        // Interning returns the canonical instance, so repeated decoded texts share one String.
        return new String(maskedChars).intern();
    }

}
