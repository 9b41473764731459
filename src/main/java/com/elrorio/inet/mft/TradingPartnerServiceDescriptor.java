/*
 * Service descriptor wrapping an array of trading partners. The main constructor and setPartners
 * assert non-null and store the array as given, the no-argument constructor starts with an empty
 * array, and the copy constructor gives the new descriptor its own array holding the same partner
 * objects. toString renders the partners after a prefix decoded at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.Arrays;

@SuppressObfuscation
public class TradingPartnerServiceDescriptor implements ServiceDescriptor {

    private TradingPartner[] partners;
    private static final String prefix = decode(toXorBuffer(""));

    public TradingPartnerServiceDescriptor(TradingPartner[] partners) {
        Assert.notNull(partners);
        this.partners = partners;
    }

    public TradingPartnerServiceDescriptor() {
        // A zero-length array keeps getPartners non-null, so callers can loop over it without a
        // null check.
        this(new TradingPartner[0]);
    }

    public TradingPartnerServiceDescriptor(TradingPartnerServiceDescriptor descriptor) {
        // clone copies only the array, so replacing an entry in one descriptor leaves the other
        // alone, but edits to a shared TradingPartner show in both; a null descriptor throws
        // NullPointerException when its field is read.
        this(descriptor.partners.clone());
    }

    public TradingPartner[] getPartners() {
        return partners;
    }

    public void setPartners(TradingPartner[] partners) {
        Assert.notNull(partners);
        this.partners = partners;
    }

    @Override
    public String toString() {
        // Arrays.toString calls each partner's toString, so every partner appears in that form
        // between the prefix and the closing brace.
        return prefix +
                Arrays.toString(partners) +
                '}';
    }

    // first step of decoding an XOR-encoded string literal
    private static char[] toXorBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        // Key choice cycles with i % 5; in a two-character literal index 0 uses the case 0 key and
        // index 1 the case 1 key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
