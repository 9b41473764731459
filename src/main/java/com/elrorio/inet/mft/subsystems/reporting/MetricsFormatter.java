/*
 * Contract for turning one Metrics object into text of a given MIME type. Callers first ask
 * supports, then call format on a formatter that accepted that metrics object.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public interface MetricsFormatter {
	
	boolean supports(Metrics metrics);
	
	String getMimeType();
	
	String format(Metrics metrics, FormatterEnvironment environment) throws FormatterException;
	
	/**
	 * Checked failure raised by format, and each constructor passes straight to the matching
	 * Exception constructor.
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
