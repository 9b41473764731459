package com.elrorio.inet.ftp;

/**
 * The control codes that follow the escape byte 255 in record structured data (RFC 959):
 * 1 ends a record, 2 ends the file, 3 ends both; 255 again is a data byte.
 */
final class RecordMarkers {
    private static final int END_OF_RECORD = 1;
    private static final int END_OF_FILE = 2;
    /**
     * 1 | 2 = 3, so both isRecordEnd and isFileEnd accept code 3.
     */
    private static final int END_OF_BOTH = END_OF_RECORD | END_OF_FILE;

    private RecordMarkers() {
    }

    static boolean isRecordEnd(int code) {
        return code == END_OF_RECORD || code == END_OF_BOTH;
    }

    static boolean isFileEnd(int code) {
        return code == END_OF_FILE || code == END_OF_BOTH;
    }
}
