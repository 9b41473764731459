package com.elrorio.util;

import java.text.DecimalFormat;

/**
 * Byte counts in the largest unit that keeps them at 1 or more: "512 B", "1.5 KB", "2.25 GB".
 */
public final class ByteFormat {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    private ByteFormat() {
    }

    public static String format(double bytes) {
        // Uses the absolute value, so -1536 gives "-1.5 KB" like 1536.
        int unit = unitOf(Math.abs(bytes));
        // Rounds to at most two decimals with the default locale's separator. 1536 gives 1.5, and
        // 1536 / 1024 is 1.5.
        return new DecimalFormat("0.##").format(bytes / Math.pow(1024, unit)) + ' ' + UNITS[unit];
    }

    private static int unitOf(double bytes) {
        int unit = 0;
        // Stops at PB, so larger values are shown as thousands of PB.
        while (bytes >= 1024 && unit < UNITS.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return unit;
    }

    /** A unit for a set of values. */
    public static class Measurement {

        public final String unit;
        public final double divisor;

        private Measurement(int unit) {
            this.unit = UNITS[unit];
            this.divisor = Math.pow(1024, unit);
        }

        /** Chooses the unit of the largest value and rescales all the values to it, in place. */
        public static Measurement equalize(double[] data) {
            // Starting at 0 means an empty array, or one of only zeros, gets "B" and divisor 1.
            double max = 0;
            for (double value : data) {
                max = Math.max(max, Math.abs(value));
            }
            Measurement measurement = new Measurement(unitOf(max));
            for (int i = 0; i < data.length; i++) {
                // Every value is scaled by the largest one's unit. {512, 3145728} becomes about
                // {0.000488, 3} in MB.
                data[i] /= measurement.divisor;
            }
            return measurement;
        }
    }
}
