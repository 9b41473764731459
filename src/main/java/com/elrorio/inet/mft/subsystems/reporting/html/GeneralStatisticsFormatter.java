/*
 * Renders GeneralStatistics as a two-column table of labels and values, covering sessions, unique
 * IPs, transfers, attachments and external transfers. The label strings and the table title are
 * built once, at class load, by decodeString(toCharBuffer(...)). createTable pairs each label with
 * one getter: counts are shown with String.valueOf and byte totals with ByteFormat.format. This
 * class overrides createTable only. supports selects it for GeneralStatistics instances alone.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.AbstractEvent;

public class GeneralStatisticsFormatter extends HtmlMetricsFormatter {

    /**
     * Each label below is used as the first cell of exactly one table row, in the order of the
     * cells array.
     */
    private static final String TOTAL_SESSION = decodeString(toCharBuffer(""));
    private static final String TOTAL_UNIQUE_IP = decodeString(toCharBuffer(""));
    private static final String TOTAL_UPLOADS = decodeString(toCharBuffer(""));
    private static final String TOTAL_DOWNLOADS = decodeString(toCharBuffer(""));
    private static final String TOTAL_BYTES_UPLOADED = decodeString(toCharBuffer(""));
    private static final String TOTAL_BYTES_DOWNLOADED = decodeString(toCharBuffer(""));
    private static final String TOTAL_ATTACHMENTS_SENT = decodeString(toCharBuffer(""));
    private static final String TOTAL_ATTACHMENTS_RECEIVED = decodeString(toCharBuffer(""));
    private static final String TOTAL_BYTES_ATTACHMENT_SENT = decodeString(toCharBuffer(""));
    private static final String TOTAL_BYTES_ATTACHMENT_RECEIVED = decodeString(toCharBuffer(""));
    private static final String TOTAL_EXTERNAL_UPLOADS = decodeString(toCharBuffer(""));
    private static final String TOTAL_EXTERNAL_DOWNLOADS = decodeString(toCharBuffer(""));
    private static final String TOTAL_BYTES_EXTERNAL_UPLOADED = decodeString(toCharBuffer(""));
    private static final String TOTAL_BYTES_EXTERNAL_DOWNLOADED = decodeString(toCharBuffer(""));

    /**
     * Passed to Table as the title of the table.
     */
    private static final String tableTitle = decodeString(toCharBuffer(""));

    public GeneralStatisticsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics data) {
        // Exact class match, so subclasses are rejected; null data throws NullPointerException.
        return GeneralStatistics.class.equals(data.getClass());
    }

    @Override
    protected Table createTable(Metrics data) {
        boolean limitToFirstRow = HtmlMetricsFormatter.limitToFirstRow;
        GeneralStatistics generalStatistics = (GeneralStatistics) data;
        // Two headers match the two cells in each row: label and value.
        String[] headers = new String[]{
                "", ""
        };
        // The order of these fourteen rows is the order the table shows; the byte totals use
        // ByteFormat while the counts stay plain numbers.
        Object[][] cells = new Object[][]{
                {TOTAL_SESSION, String.valueOf(generalStatistics.getTotalSessions())},
                {TOTAL_UNIQUE_IP, String.valueOf(generalStatistics.getTotalUniqueIps())},
                {TOTAL_UPLOADS, String.valueOf(generalStatistics.getTotalUploads())},
                {TOTAL_DOWNLOADS, String.valueOf(generalStatistics.getTotalDownloads())},
                {TOTAL_BYTES_UPLOADED, ByteFormat.format(generalStatistics.getTotalBytesUploaded())},
                {TOTAL_BYTES_DOWNLOADED, ByteFormat.format(generalStatistics.getTotalBytesDownloaded())},
                {TOTAL_ATTACHMENTS_SENT, String.valueOf(generalStatistics.getTotalAttachmentsSent())},
                {TOTAL_ATTACHMENTS_RECEIVED, String.valueOf(generalStatistics.getTotalAttachmentsReceived())},
                {TOTAL_BYTES_ATTACHMENT_SENT, ByteFormat.format(generalStatistics.getTotalBytesAttachmentSent())},
                {TOTAL_BYTES_ATTACHMENT_RECEIVED, ByteFormat.format(generalStatistics.getTotalBytesAttachmentReceived())},
                {TOTAL_EXTERNAL_UPLOADS, String.valueOf(generalStatistics.getTotalExternalUploads())},
                {TOTAL_EXTERNAL_DOWNLOADS, String.valueOf(generalStatistics.getTotalExternalDownloads())},
                {TOTAL_BYTES_EXTERNAL_UPLOADED, ByteFormat.format(generalStatistics.getTotalExternalBytesUploaded())},
                {TOTAL_BYTES_EXTERNAL_DOWNLOADED, ByteFormat.format(generalStatistics.getTotalExternalBytesDownloaded())}
        };

        // Table takes the title, the header row and the cell grid in that order.
        Table table = new Table(tableTitle, headers, cells);
        if (limitToFirstRow) {
            AbstractEvent.switchFlag = !AbstractEvent.switchFlag;
        }
        return table;
    }

    private static char[] toCharBuffer(String string) { 
        // Only a one-character input is changed; other lengths go to decodeString as they are.
        char[] buffer = string.toCharArray(); 
        if (buffer.length == 1) 
            buffer[0] = (char) (buffer[0] ^ 0x4c);  
        return buffer; 
    } 

    // Reverses a five-key repeating XOR mask
    private static String decodeString(char[] buffer) { 
        for (int index = 0, length = buffer.length; index < length; index++) { 
            int ch = buffer[index]; 
            switch (index % 5) { 
                default: 
                    ch ^= 0x4c; 
                    break; 

                case 0: 
                    ch ^= 0x54; 
                    break; 

                case 1: 
                    ch ^= 0x35; 
                    break; 

                case 2: 
                    ch ^= 0xf; 
                    break; 

                case 3: 
                    ch ^= 0x7e; 
                    break; 
            }
            buffer[index] = (char) ch; 
        } 

        // Interning lets every equal decoded label share one String instance.
        return new String(buffer).intern(); 
    }
}
