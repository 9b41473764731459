package com.elrorio.inet.mft.subsystems.reporting.html;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

import java.io.File;

/**
 * Renders a chart built by a subclass with JFreeChart into an image file.
 */
public abstract class AbstractChartFormatter implements ChartFormatter {

    /**
     * The file extension used for each image type. JPEG files are written with "jpg".
     */
    public enum ImageType {
        PNG("png"), JPEG("jpg");

        private final String extension;

        ImageType(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }

    private static final int WIDTH = 600;
    private static final int HEIGHT = 400;

    private final ImageType type;

    protected AbstractChartFormatter(ImageType type) {
        this.type = type;
    }

    public String format(Chart chart, File directory, String fileName) throws Exception {
        // For example, fileName "traffic" with PNG becomes "traffic.png" inside the given
        // directory.
        String imageName = fileName + '.' + type.getExtension();
        File file = new File(directory, imageName);
        JFreeChart jfreeChart = createChart(chart);
        if (type == ImageType.PNG) {
            ChartUtilities.saveChartAsPNG(file, jfreeChart, WIDTH, HEIGHT);
        } else {
            ChartUtilities.saveChartAsJPEG(file, jfreeChart, WIDTH, HEIGHT);
        }
        // The src holds only the file name, so the HTML must sit in the same directory as the
        // image. The width and height match the 600x400 render size.
        return "<img src=\"" + imageName + "\" width=\"" + WIDTH + "\" height=\"" + HEIGHT + "\" alt=\"" + chart.getTitle() + "\"/>";
    }

    protected abstract JFreeChart createChart(Chart chart);
}
