/*
 * Turns text into groups of decimal digits, transforms each group as a BigInteger with key
 * material, and joins the results with a separator; decode reverses the steps. encode writes each
 * char as a three-digit code and cuts the digit string into groups of groupSize codes. applyKey
 * raises each group through modPow. decode splits on the separator, applies the key, pads each
 * result back to whole three-digit codes and turns them into chars.
 */
package com.elrorio;

import java.io.File;
import java.math.BigInteger;
import java.util.StringTokenizer;

public class RsaCodec {
    /**
     * Number of three-digit character codes per BigInteger group; the default 16 gives 48-digit
     * groups.
     */
    int groupSize = 16;
    private static final String separator = xorDecode(toXorChars(""));

    public int getGroupSize() {
        return this.groupSize;
    }

    public void setGroupSize(int value) {
        this.groupSize = value;
    }

    public String encode(String value, KeyMaterial key) {
        int flip = Md5Digest.instances;
        StringBuffer cipherText = new StringBuffer();
        StringBuffer accum = new StringBuffer();
        int i = 0;

        String strVal;
        do {
            if (i >= value.length()) {
                break;
            }

            char c = value.charAt(i);
            strVal = "" + (int) c;
            while (strVal.length() < 3) {
                strVal = "0" + strVal;
            }

            accum.append(strVal);
            ++i;
        } while(flip == 0);

        strVal = accum.toString();
        // Worked example: "Hi" gives codes 072 and 105, so the digit string is "072105". With the
        // default 48 digits per group, size is 6/48+1 = 1, and the single group parses to 72105;
        // the leading zero is lost and restored by padding in decode.
        int increment = this.groupSize * 3;
        int size = strVal.length() / increment + 1;

        for(int group = 0; group < size; ++group) {
            int start = increment * group;
            int stop = increment * (group + 1);
            if (stop > strVal.length()) {
                stop = strVal.length();
            }

            // When the digit string length is an exact multiple of increment, the extra group
            // computed for size is empty and ends the loop here.
            if (start == stop) {
                break;
            }

            String tmp = strVal.substring(start, stop);
            BigInteger bigInt = new BigInteger(tmp);
            bigInt = this.applyKey(bigInt, key);
            cipherText.append(bigInt.toString() + separator);
            if (flip != 0) {
                break;
            }
        }

        return cipherText.toString();
    }

    public String encryptFile(File inFile, File keyFile, KeyMaterial key) {
        return null;
    }

    public String decryptFile(File inFile, File keyFile, KeyMaterial key) {
        return null;
    }

    public String decode(String data, KeyMaterial key) {
        int flip = Md5Digest.instances;
        StringBuffer stringBuf = new StringBuffer();
        // Tokens are split on the same separator that encode appends after each group.
        StringTokenizer st = new StringTokenizer(data, separator);

        while (st.hasMoreTokens()) {
            String tmp = st.nextToken();
            BigInteger bi = new BigInteger(tmp);
            tmp = this.applyKey(bi, key).toString();
            // Left-pads with zeros to a multiple of three digits, restoring the leading zeros lost
            // when the group became a BigInteger. For example, 72105 becomes 072105, which decodes
            // to 72 and 105.
            while (tmp.length() % 3 != 0) {
                tmp = "0" + tmp;
            }

            int digits = 3;
            int groups = tmp.length() / digits;
            int i = 0;

            do {
                if (i >= groups) {
                    break;
                }

                int start = digits * i;
                int stop = digits * (i + 1);
                if (stop > tmp.length()) {
                    stop = tmp.length();
                }

                stringBuf.append((char)Integer.parseInt(tmp.substring(start, stop)));
                ++i;
            } while(flip == 0);

            if (flip != 0) {
                break;
            }
        }

        return stringBuf.toString();
    }

    /**
     * Passes the key's getModulus() value as modPow's second argument and getExponent() as its
     * third, the divisor N.
     */
    private BigInteger applyKey(BigInteger data, KeyMaterial key) {
        return this.modPow(data, key.getModulus(), key.getExponent());
    }

    /**
     * Right-to-left square-and-multiply: for each bit of exponent from lowest to highest, a set
     * bit multiplies result by base mod N, and base is squared mod N every step. For example, base
     * 3, exponent 5 (binary 101) and N 7 give result 3, then base 2, then base 4, then result 12
     * mod 7 = 5, which equals 3^5 mod 7. A zero exponent returns 1.
     */
    private BigInteger modPow(BigInteger baseNumber, BigInteger exponent, BigInteger N) {
        int flip = Md5Digest.instances;
        BigInteger result = new BigInteger("1");
        BigInteger base = new BigInteger(baseNumber.toString());
        int op = 0;
        int exponentLen = exponent.bitLength();
        int i = 0;

        do {
            if (i >= exponentLen) {
                return result;
            }

            if (exponent.testBit(i)) {
                result = result.multiply(base).remainder(N);
                ++op;
            }

            base = base.multiply(base).remainder(N);
            ++op;
            ++i;
        } while(flip == 0);

        return result;
    }

    /**
     * Returns the characters of s unchanged unless s has exactly one character, which is first
     * XORed with 103.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 103);
        }

        return chars;
    }

    // XORs each character with a key that cycles every five positions.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
