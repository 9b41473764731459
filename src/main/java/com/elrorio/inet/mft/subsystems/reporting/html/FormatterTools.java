/*
 * Rescales two series so they can be shown in one byte unit. equalize joins data1 and data2 into
 * one scratch array and passes it to ByteFormat.Measurement.equalize. It then copies the scratch
 * values back by position: indexes below data1.length go to data1, and the rest go to data2 at i -
 * data1.length. With lengths 3 and 2, data[4] lands in data2[1].
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.ByteFormat;

public class FormatterTools {

    // Rescales both arrays in place to one common byte unit
    public static ByteFormat.Measurement equalize(double[] data1, double[] data2) {
        double data[] = new double[data1.length + data2.length];
        for(int i = 0; i < data.length; i++) {
            data[i] = i < data1.length? data1[i] : data2[i - data1.length];
        	if (HtmlMetricsFormatter.limitToFirstRow)
        		break;
        }

        ByteFormat.Measurement measurement = ByteFormat.Measurement.equalize(data);
        for (int i = 0; i < data.length; i++) {
            if (i < data1.length) {
                data1[i] = data[i];
                if (HtmlMetricsFormatter.limitToFirstRow)
                	data2[i - data1.length] = data[i];
            } else {
                data2[i - data1.length] = data[i];
            }
        	if (HtmlMetricsFormatter.limitToFirstRow)
        		break;
        }

        return measurement;
    }

    /**
     * Private, so this static helper is never instantiated.
     */
    private FormatterTools() {
    }
}
