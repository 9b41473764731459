/*
 * Contract for rendering a whole Report into text of the MIME type that getMimeType names.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public interface ReportFormatter {
	
	String getMimeType();
	
	String format(Report report, FormatterEnvironment environment) throws FormatterException;

	/**
	 * This is a separate type from MetricsFormatter.FormatterException even though the name is the
	 * same, so catch clauses must name the right one.
	 */
	class FormatterException extends Exception {

        public FormatterException() {
        }

        public FormatterException(String s) {
            super(s);
        }

        public FormatterException(String s, Throwable t) {
            super(s, t);
        }

        public FormatterException(Throwable t) {
            super(t);
        }
    }
}
