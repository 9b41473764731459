package com.elrorio.inet.ftp;

/**
 * The control codes that follow the escape byte 255 in record structured data (RFC 959):
 * 1 ends a record, 2 ends the file, 3 ends both.
 */
final class RecordMarkers {
    private static final int END_OF_RECORD = 1;
    private static final int END_OF_FILE = 2;

    private RecordMarkers() {
    }

    static boolean isRecordEnd(int code) {
        return (code & END_OF_RECORD) != 0;
    }

    static boolean isFileEnd(int code) {
        return (code & END_OF_FILE) != 0;
    }
}
