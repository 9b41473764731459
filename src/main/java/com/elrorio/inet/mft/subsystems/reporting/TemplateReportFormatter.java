package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.io.DataSource;

import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

public class TemplateReportFormatter implements ReportFormatter {
	
	private static final String REPORT_NAME_TAG;
	private static final String BODY_TAG;
	
	static {
		BODY_TAG = xorToString(xorChars(""));
		REPORT_NAME_TAG = xorToString(xorChars(""));
	}
	
	private final DataSource templateFile;
	private final Collection<MetricsFormatter> metricsFormatters;
	
	private static final String[] strings = {
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
	};

    public TemplateReportFormatter(DataSource templateFile, Collection<MetricsFormatter> metricsFormatters) {
        Assert.notNull(templateFile);
        this.templateFile = templateFile;

        Assert.notNull(metricsFormatters);
        this.metricsFormatters = metricsFormatters;
    }

    @Override
    public String getMimeType() {
        return strings[3];
    }

    @Override
    public String format(Report report, FormatterEnvironment environment) throws FormatterException {
        try {
            String template = loadTemplate().replaceAll(REPORT_NAME_TAG, Matcher.quoteReplacement(report.getName()));
            String body = formatMetricses(report.getMetricses(), environment);
            return template.replace(BODY_TAG, body);
        } catch (Exception e) {
            throw new FormatterException(e);
        }
    }

    private String loadTemplate() throws IOException {
        byte[] templateData = IOTools.readFile(templateFile.getInputStream());
        return new String(templateData, strings[0]);
    }

    private String formatMetricses(Metrics[] metricses, FormatterEnvironment environment) throws Exception {
    	int flagged = FormatterEnvironment.flag;
        StringBuilder result = new StringBuilder();
        for (Metrics metrics : metricses) {
            MetricsFormatter formatter = Algorithms.find(metricsFormatters, new Supports(metrics));
            if (formatter != null) {
                result.append(formatter.format(metrics, environment));
                if (flagged != 0) {
                	logUnsupportedMetrics(metrics);
                }
            } else {
                logUnsupportedMetrics(metrics);
            }
            if (flagged != 0) {
            	break;
            }
        }
        return result.toString();
    }

    private void logUnsupportedMetrics(Metrics metrics) {
        Logger.getLogger(strings[2]).
                log(Level.WARNING, strings[1] + metrics.getClass());
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2E+0x4F;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key.
    private static String xorToString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            chars[i] ^= (i % 5) == 0 ? '\r' : (i % 5) == 1 ? '\u0003' : (i % 5) == 2 ? '8' : (i % 5) == 3 ? '\u0005' : '}';
        }
        return new String(chars).intern();
    }

    private static class Supports extends UnaryPredicate<MetricsFormatter> {
        private final Metrics metrics;

        private Supports(Metrics metrics) {
            this.metrics = metrics;
        }

        @Override
        public boolean evaluate(MetricsFormatter formatter) {
            return formatter.supports(metrics);
        }
    }
}
