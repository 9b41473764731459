package com.elrorio.inet.mft.subsystems.reporting.html;

import java.io.File;

/**
 * Renders a report's chart as an image in the report's directory and returns the HTML that shows it.
 */
public interface ChartFormatter {

    /**
     * fileName may be extended by the implementation. The returned HTML fragment refers to the
     * image file written into the directory.
     */
    String format(Chart chart, File directory, String fileName) throws Exception;
}
