package com.elrorio.inet;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.util.ByteBuffer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class ContentInfoHeader extends MimeHeader {

    private static final String[] dateFormats = new String[] {
            decode(toXorChars("")),
            decode(toXorChars("")),
    };

    private String primaryValue;
    private String secondaryValue;
    private String title;
    private String identifier;
    private Date date;
    private String description;
    private boolean flagged;

    private static final String[] strings = new String[] {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
    };

    public ContentInfoHeader() throws MimeException {
        super("", "", strings[1]); //$NON-NLS-1$
        setFolding(false);
    }

    public String getPrimaryValue() {
        return primaryValue;
    }

    public String getSecondaryValue() {
        return secondaryValue;
    }

    public String getTitle() {
        return title;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFlagged() {
        return flagged;
    }

    protected void parse(byte[] data) throws MimeException {
        parse(new ByteBuffer(data));
    }

    protected void parse(ByteBuffer data) throws MimeException {
        int p = HttpRequest.branchFlag;
        super.parse(new ByteBuffer(unfold(data.toString()).getBytes()));
        StringTokenizer st = new StringTokenizer(getValue(), ""); //$NON-NLS-1$

        for (boolean first = true; st.hasMoreTokens(); first = false) {
            String pair = st.nextToken();
            parseToken(pair, first);
            if (p != 0) {
                return;
            }
        }
    }

    private void parseToken(String pair, boolean first) {
        int p = HttpRequest.branchFlag;
        StringTokenizer pst = new StringTokenizer(pair, ""); //$NON-NLS-1$

        if (pst.countTokens() == 2) {
            String name = pst.nextToken().trim();
            String value = pst.nextToken().trim();
            if (first) {
                primaryValue = name;
                secondaryValue = value;
                if (p != 0) {
                    assignField(name, value);
                }
            } else {
                assignField(name, value);
            }
            if (p == 0) {
                return;
            }
        }
        if (pst.countTokens() == 1) {
            String name = pst.nextToken().trim();
            if (first) {
                primaryValue = name;
                secondaryValue = ""; //$NON-NLS-1$
                if (p == 0) {
                    return;
                }
            }
            if (name.equalsIgnoreCase(strings[0])) {
                flagged = true;
            }
            if (p == 0) {
                return;
            }
        }
        String name = pst.nextToken();

        try {
            String value = pair.substring(pair.indexOf("") + 1); //$NON-NLS-1$
            if (first) {
                primaryValue = name;
                secondaryValue = value;
                if (p == 0) {
                    return;
                }
            }
            assignField(name, value);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    private void assignField(String name, String value) {
        int p = HttpRequest.branchFlag;
        if (name.equalsIgnoreCase(strings[4])) {
            this.title = value;
            if (p == 0) {
                return;
            }
        }
        if (name.equalsIgnoreCase(strings[5])) {
            this.description = value;
            if (p == 0) {
                return;
            }
        }
        if (name.equalsIgnoreCase(strings[2])) {
            this.identifier = value;
            if (p == 0) {
                return;
            }
        }
        if (name.equalsIgnoreCase(strings[3])) {
            parseDate(value);
        }
    }

    // Tries each known date format in turn; the first one that parses wins.
    private void parseDate(String value) {
        for (int i = 0; i < dateFormats.length; ++i) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormats[i]);
            sdf.setTimeZone(TimeZone.getTimeZone(strings[6]));
            try {
                date = sdf.parse(value);
                return;
            } catch (ParseException ignore) {
            }
            if (HttpRequest.branchFlag != 0) {
                return;
            }
        }
    }

    private static char[] toXorChars(String in) {
        char[] out = in.toCharArray();
        if (out.length == 1) {
            out[0] ^= 0x2C;
        }
        return out;
    }

    // Reverses the XOR masking of an embedded string.
    private static String decode(char[] in) {
        for (int i = 0, mask = 0; i < in.length; ++i) {
            switch (i % 5) {
                case 0: mask = 'c'; break;
                case 1: mask = '\u0002'; break;
                case 2: mask = 'm'; break;
                case 3: mask = 'S'; break;
                default: mask = ','; break;
            }
            in[i] = (char) (in[i] ^ mask);
        }
        return new String(in).intern();
    }
}
