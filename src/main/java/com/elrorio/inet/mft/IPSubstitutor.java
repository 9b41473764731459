package com.elrorio.inet.mft;

import com.elrorio.util.SuppressObfuscation;

/**
 * Maps an IP to its substitution.
 */
@SuppressObfuscation
public interface IPSubstitutor {

    /**
     * @param ip The input IP.
     *
     * @return The substituted IP.
     */
    public String substitute(String ip);

    /**
     * {@link IPSubstitutor} implementation that trivially returns the input IP.
     */
    @SuppressObfuscation
    public static class NullSubstitutor implements IPSubstitutor {

        /**
         * @param ip The input IP.
         *
         * @return The input IP.
         */
        public String substitute(String ip) {

            return ip;
        }
    }
}
