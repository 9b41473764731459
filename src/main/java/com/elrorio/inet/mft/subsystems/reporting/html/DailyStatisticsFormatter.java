/*
 * Turns DailyStatistics metrics into a table and a bar chart of average uploads and downloads for
 * each day, as the HtmlMetricsFormatter picked when supports matches. The day title and the three
 * captions are built once, at class load, through decodeString(toCharBuffer(...)), and both
 * outputs use them: captions[0] as the title, captions[2] for uploads and captions[1] for
 * downloads. createTable formats each byte value on its own with ByteFormat. createChart first
 * rescales both arrays to one shared unit with FormatterTools.equalize, then uses that unit as the
 * value axis title. Days are numbered from 1.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.util.ByteFormat;

public class DailyStatisticsFormatter extends HtmlMetricsFormatter {

    private static final String TITLE_DAY = decodeString(toCharBuffer(""));
    /**
     * Filled by the static block below; the three entries are shared by the table and the chart.
     */
    private static final String captions[] = new String[3];

    static {
        captions[0] = decodeString(toCharBuffer(""));
        captions[1] = decodeString(toCharBuffer(""));
        captions[2] = decodeString(toCharBuffer(""));
    }

    public DailyStatisticsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics data) {
        // Exact class match, so a subclass of DailyStatistics is not supported; a null argument
        // throws NullPointerException.
        return DailyStatistics.class.equals(data.getClass());
    }

    @Override
    protected Table createTable(Metrics data) {
        DailyStatistics dailyStatistics = (DailyStatistics) data;
        // The row count comes from getInnerPeriods, so both average arrays must hold at least that
        // many entries.
        Object rows[][] = new Object[dailyStatistics.getInnerPeriods()][];
        double uploads[] = dailyStatistics.getAverageUploads();
        double downloads[] = dailyStatistics.getAverageDownloads();
        for (int i = 0; i < dailyStatistics.getInnerPeriods(); i++) {
            // The day is shown as i + 1, so the first period appears as day 1.
            rows[i] = new Object[]{
                    new Integer(i + 1), ByteFormat.format(uploads[i]), ByteFormat.format(downloads[i])
            };
            if (HtmlMetricsFormatter.limitToFirstRow)
                break;
        }

        // Columns match the cell order above: day, then captions[2] over uploads and captions[1]
        // over downloads.
        String titles[] = new String[]{
                TITLE_DAY, captions[2], captions[1]
        };
        return new Table(captions[0], titles, rows);
    }

    @Override
    protected Chart createChart(Metrics data) {
        DailyStatistics dailyStatistics = (DailyStatistics) data;
        double uploads[] = dailyStatistics.getAverageUploads();
        double downloads[] = dailyStatistics.getAverageDownloads();
        // equalize writes the rescaled numbers back into uploads and downloads, so the chart
        // values below are already in measurement.unit.
        ByteFormat.Measurement measurement = FormatterTools.equalize(uploads, downloads);
        // The series titles follow the same upload-then-download order as the values added below.
        Chart chart = new Chart(captions[0], TITLE_DAY, measurement.unit, new String[]{captions[2], captions[1]});
        for (int i = 0; i < dailyStatistics.getInnerPeriods(); i++) {
            // Two values per key make BarChartFormatter draw one group per day, with an upload bar
            // and a download bar.
            chart.addValues(new Integer(i + 1), new Number[]{new Double(uploads[i]), new Double(downloads[i])});
            if (HtmlMetricsFormatter.limitToFirstRow)
                break;
        }

        return chart;
    }

    /**
     * Only a one-character input is changed before decoding; longer input is passed on unchanged.
     */
    private static char[] toCharBuffer(String string) { 
        char[] buffer = string.toCharArray(); 
        if (buffer.length == 1) 
            buffer[0] = (char) (buffer[0] ^ 0x63);  
        return buffer; 
    } 

    // Reverses a five-key repeating XOR mask
    private static String decodeString(char[] buffer) { 
        for (int index = 0, length = buffer.length; index < length; index++) { 
            int ch = buffer[index]; 
            switch (index % 5) { 
                default: 
                    ch ^= 0x63; 
                    break; 

                case 0: 
                    ch ^= 0x3; 
                    break; 

                case 1: 
                    ch ^= 0x37; 
                    break; 

                case 2: 
                    ch ^= 0x2e; 
                    break; 

                case 3: 
                    ch ^= 0x47; 
                    break; 
            }
            buffer[index] = (char) ch; 
        } 

        // intern makes equal decoded text share one String instance.
        return new String(buffer).intern(); 
    }
}
