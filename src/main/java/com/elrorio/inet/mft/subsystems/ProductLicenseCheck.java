/*
 * Accepts a license only if its product is one of the names given at construction. validate casts
 * the attribute map to ServerLicense and checks its product. Any throwable along the way, whether
 * a failed cast, a null map or the rejection itself, is rethrown through
 * ApplicationException.wrap.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.ApplicationException;
import com.elrorio.AttributeMap;
import com.elrorio.LicenseValidator;
import com.elrorio.inet.mft.ServerLicense;

import java.util.Arrays;
import java.util.List;

public class ProductLicenseCheck
implements LicenseValidator {
    private final List<String> products;
    private static final String[] strings;

    /**
     * Arrays.asList gives a fixed-size view over the varargs array. If no names are given, the
     * list is empty and every product is rejected.
     */
    public ProductLicenseCheck(String ... products) {
        this.products = Arrays.asList(products);
    }

    /**
     * Matching uses equals and is case-sensitive: with ("A", "B"), "A" passes and "a" is rejected.
     * A null product passes only if null was one of the names.
     */
    public void validate(AttributeMap attributeMap) throws ApplicationException {
        try {
            this.checkProduct(((ServerLicense)attributeMap).getProduct());
        }
        catch (Throwable e) {
            throw ApplicationException.wrap(e);
        }
    }

    @Override
    public String toString() {
        return strings[0] + this.products + '}';
    }

    /**
     * Rejection is the only outcome that throws; a listed product returns normally.
     */
    private void checkProduct(String product) throws ApplicationException {
        if (!this.products.contains(product)) {
            throw new ApplicationException(strings[1]);
        }
    }

    static {
        // Built once at class load; toString and the rejection message use these entries.
        strings = new String[]{
                ProductLicenseCheck.xorDecode(ProductLicenseCheck.toXorChars("")),
                ProductLicenseCheck.xorDecode(ProductLicenseCheck.toXorChars(""))};
    }

    /**
     * Overwrites the array in place, XORing each char with a key chosen by its index modulo 5, and
     * returns the interned result.
     */
    private static String xorDecode(char[] strCharArray) {
        int strChar_index = 0;
        for (char c : strCharArray) {
            int betterSecurityKey = 65;
            switch (strChar_index % 5) {
                case 0: {
                    betterSecurityKey = 91;
                    break;
                }
                case 1: {
                    betterSecurityKey = 112;
                    break;
                }
                case 2: {
                    betterSecurityKey = 2;
                    break;
                }
                case 3: {
                    betterSecurityKey = 99;
                    break;
                }
            }
            strCharArray[strChar_index] = (char)(c ^ betterSecurityKey);
            ++strChar_index;
        }
        return new String(strCharArray).intern();
    }

    /**
     * Only a one-char input is XORed with the default key before decoding.
     */
    private static char[] toXorChars(String str) {
        char[] strChar_val = str.toCharArray();
        if (strChar_val.length == 1) {
            char c = strChar_val[0];
            strChar_val[0] = (char)(c ^ 65);
        }
        return strChar_val;
    }
}
