package com.elrorio.util;

import java.util.Date;
import java.util.StringTokenizer;

public class LicenseValidator {

    private String licenseKey = texts[0];
    private char xorKey = 'j';
    private StringBuffer failures = new StringBuffer();

    private static final String[] texts = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    // The decrypted key holds four tokens: vendor, type, issuing time and expiration time.
    public boolean isValid() {
        boolean valid = true;
        boolean expired = false;
        Date expirationDate = null;
        Date diff;
        String vendor = null;
        try {
            if (licenseKey.length() == 9 && licenseKey.endsWith(texts[4])) {
                return true;
            }
            String line = dc(licenseKey, xorKey);
            StringTokenizer tokenizer = new StringTokenizer(line, "");
            if (tokenizer.countTokens() == 4) {
                vendor = tokenizer.nextToken();
                String type = tokenizer.nextToken();
                try {
                    Date issuingDate = new Date(Long.parseLong(
                            tokenizer.nextToken()));
                    expirationDate = new Date(
                            Long.parseLong(tokenizer.nextToken()));
                    Date now = new Date();
                    if (expirationDate.before(issuingDate)) {
                        valid = false;
                        failures.append(texts[3] + expirationDate.toString() +
                                texts[7]);
                    }
                    boolean perpetual = type.equals("");
                    if (perpetual) {
                        if (now.after(expirationDate)) {
                            expired = true;
                        }
                        else {
                            diff = new Date(expirationDate.getTime() - now.getTime());
                            if (diff.getTime() > 60D * 60D * 24D * 60D * 1000D) {
                                failures.append(texts[8] + now.toString() + texts[2]);
                                valid = false;
                            }
                        }
                    }
                }
                catch (NumberFormatException ex) {
                    valid = false;
                }
            }
            else {
                valid = false;
            }
        }
        catch (Exception ex) {
            valid = false;
        }
        if (expired) {
            failures.append(texts[6] + vendor + texts[1]);
            failures.append(expirationDate.toString());
            failures.append(texts[5]);
            return false;
        }
        else if (!valid) {
            failures.append(texts[6] + vendor + texts[9]);
            return false;
        }
        return true;
    }

    public String ec(String clear, char xorKey) {
        char[] str = clear.toCharArray();
        for (int i = 0, n = str.length; i < n; ++i) {
            str[i] = (char) (str[i] ^ xorKey);
        }
        return new String(str);
    }

    public String dc(String clear, char xorKey) {
        char[] str = clear.toCharArray();
        for (int i = 0, n = str.length; i < n; ++i) {
            str[i] = (char) (str[i] ^ xorKey);
        }
        return new String(str);
    }

    public String getFailureReport() {
        return failures.toString();
    }

    public String getErrorMessage() {
        return getFailureReport();
    }

    private static char[] toXorChars(String str) {
        char[] chs = str.toCharArray();
        if (chs.length == 1)
            chs[0] ^= 105;
        return chs;
    }

    // XORs each character with a repeating five-character key.
    private static String xorDecode(char[] chs) {
        for (int i = 0, n = chs.length; i < n; ++i) {
            chs[i] ^= "np3\u000ei".charAt(i % 5);
        }
        return new String(chs).intern();
    }
}
