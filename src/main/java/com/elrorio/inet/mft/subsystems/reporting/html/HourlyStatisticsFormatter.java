/*
 * Turns HourlyStatistics metrics into a table and a bar chart of average uploads and downloads for
 * each hour, as the HtmlMetricsFormatter picked when supports matches. The hour title and the
 * three captions are built once, at class load, through decodeString(toCharBuffer(...)):
 * captions[1] is the title, captions[0] is used for uploads and captions[2] for downloads.
 * createTable formats each byte value with ByteFormat. createChart rescales both arrays to one
 * unit with FormatterTools.equalize and uses that unit as the value axis title. Hours are numbered
 * from 0, unlike the days in the daily formatter.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.util.ByteFormat;

public class HourlyStatisticsFormatter extends HtmlMetricsFormatter {

    private static final String TITLE_HOUR = decodeString(toCharBuffer(""));
    /**
     * Filled by the static block below and shared by the table and the chart.
     */
    private static final String captions[] = new String[3];

    static {
        captions[0] = decodeString(toCharBuffer(""));
        captions[1] = decodeString(toCharBuffer(""));
        captions[2] = decodeString(toCharBuffer(""));
    }

    public HourlyStatisticsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics data) {
        // Exact class match; a subclass or null is not handled as HourlyStatistics.
        return HourlyStatistics.class.equals(data.getClass());
    }

    @Override
    protected Table createTable(Metrics data) {
        HourlyStatistics hourlyStatistics = (HourlyStatistics) data;
        // The row count comes from getInnerPeriods, so both average arrays need at least that many
        // entries.
        Object rows[][] = new Object[hourlyStatistics.getInnerPeriods()][];
        double uploads[] = hourlyStatistics.getAverageUploads();
        double downloads[] = hourlyStatistics.getAverageDownloads();
        for (int i = 0; i < hourlyStatistics.getInnerPeriods(); i++) {
            rows[i] = new Object[]{
                    new Integer(i), ByteFormat.format(uploads[i]), ByteFormat.format(downloads[i])
            };
            if (HtmlMetricsFormatter.limitToFirstRow)
                break;
        }

        // Columns match the cells: hour, then captions[0] over uploads and captions[2] over
        // downloads.
        String titles[] = new String[]{
                TITLE_HOUR, captions[0], captions[2]
        };
        return new Table(captions[1], titles, rows);
    }

    @Override
    protected Chart createChart(Metrics data) {
        HourlyStatistics hourlyStatistics = (HourlyStatistics) data;
        double uploads[] = hourlyStatistics.getAverageUploads();
        double downloads[] = hourlyStatistics.getAverageDownloads();
        // equalize rescales uploads and downloads in place, so the values charted below are in
        // measurement.unit.
        ByteFormat.Measurement measurement = FormatterTools.equalize(uploads, downloads);
        // The series titles keep the upload-then-download order of the values added below.
        Chart chart = new Chart(captions[1], TITLE_HOUR, measurement.unit, new String[]{captions[0], captions[2]});
        for (int i = 0; i < hourlyStatistics.getInnerPeriods(); i++) {
            // Two values per key give one group per hour, with an upload bar and a download bar.
            chart.addValues(new Integer(i), new Number[]{new Double(uploads[i]), new Double(downloads[i])});
            if (HtmlMetricsFormatter.limitToFirstRow)
                break;
        }

        return chart;
    }

    private static char[] toCharBuffer(String string) { 
        // Only a one-character input is changed before decoding.
        char[] buffer = string.toCharArray(); 
        if (buffer.length == 1) 
            buffer[0] = (char) (buffer[0] ^ 0x27);  
        return buffer; 
    } 

    // Reverses a five-key repeating XOR mask
    private static String decodeString(char[] buffer) { 
        for (int index = 0, length = buffer.length; index < length; index++) { 
            int ch = buffer[index]; 
            switch (index % 5) { 
                default: 
                    ch ^= 0x27; 
                    break; 

                case 0: 
                    ch ^= 0x7e; 
                    break; 

                case 1: 
                    ch ^= 0x55; 
                    break; 

                case 2: 
                    ch ^= 0x54; 
                    break; 

                case 3: 
                    ch ^= 0x64; 
                    break; 
            }
            buffer[index] = (char) ch; 
        } 

        // intern makes equal decoded text share one String instance.
        return new String(buffer).intern(); 
    }
}
