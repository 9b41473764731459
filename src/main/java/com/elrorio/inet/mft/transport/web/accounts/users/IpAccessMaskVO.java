/*
 * Turns the allowed masks of an IP access verifier into value objects for the web layer, each with
 * an id that is the MD5 hash of the mask text. Converter adapts valueOf to the function type that
 * Algorithms.toArray takes. Finder recomputes the hash of each mask, so an id sent by a client
 * maps back to its mask. Because the id depends only on the mask string, identical masks share one
 * id.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.MaskIPAccessVerifier;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.vfs.IPAccessVerifier;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

@SuppressObfuscation
public class IpAccessMaskVO {

    public static IpAccessMaskVO[] toArray(IPAccessVerifier ipAccessVerifier) {
        // Only mask-based verifiers have a list to show, and any other kind yields an empty array;
        // a null verifier throws NullPointerException at getClass.
        if (MaskIPAccessVerifier.class.isAssignableFrom(ipAccessVerifier.getClass())) {
            return Algorithms.toArray(((MaskIPAccessVerifier) ipAccessVerifier).getAllowedMasks().iterator(), IpAccessMaskVO.class, new Converter());
        }
        return new IpAccessMaskVO[0];
    }

    public static class Converter extends UnaryFunction<MaskIPAccessVerifier.IPMask, IpAccessMaskVO> {
        @Override
        public IpAccessMaskVO evaluate(MaskIPAccessVerifier.IPMask ipMask) {
            return valueOf(ipMask);
        }
    }

    public static IpAccessMaskVO valueOf(MaskIPAccessVerifier.IPMask mask) {
        IpAccessMaskVO vo = new IpAccessMaskVO(generateId(mask));
        vo.mask = mask.getMask();
        return vo;
    }

    private static String generateId(MaskIPAccessVerifier.IPMask mask) {
        // Two masks with the same text hash to the same id, so Finder matches both.
        return new MD5(mask.getMask()).getHash();
    }

    private final String id;
    private String mask;

    private IpAccessMaskVO(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getMask() {
        return mask;
    }

    public static final class Finder extends UnaryPredicate<MaskIPAccessVerifier.IPMask> {

        private final String id;

        public Finder(String id) {
            Assert.notNull(id);
            this.id = id;
        }

        @Override
        public boolean evaluate(MaskIPAccessVerifier.IPMask ipMask) {
            return id.equals(generateId(ipMask));
        }
    }
}
