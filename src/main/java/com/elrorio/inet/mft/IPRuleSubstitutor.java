package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.LinkedList;
import java.util.List;

/**
 * Rule-based {@link IPSubstitutor} implementation.
 */
@SuppressObfuscation
public class IPRuleSubstitutor implements IPSubstitutor {

    private List<SubstitutionRule> rules;

    private static final String label = decodeXor(toXorChars(""));

    /**
     * @param rules List of {@link SubstitutionRule}s.
     *
     * @throws NullPointerException Invalid parameter.
     */
    public IPRuleSubstitutor(List<SubstitutionRule> rules) {

        Assert.notNull(rules);
        this.rules = rules;
    }

    public IPRuleSubstitutor() {

        this(new LinkedList<SubstitutionRule>());
    }

    /**
     * {@inheritDoc}
     */
    public String substitute(String ip) {

        SubstitutionRule rule = findRule(ip);

        return rule != null ? rule.substitute(ip) : ip;
    }

    /**
     * @return The list of {@link SubstitutionRule}s.
     */
    public List<SubstitutionRule> getRules() {

        return rules;
    }

    /**
     * @param rules The list of {@link SubstitutionRule}s.
     *
     * @throws NullPointerException Invalid parameter.
     */
    public void setRules(List<SubstitutionRule> rules) {

        Assert.notNull(rules);
        this.rules = rules;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object other) {

        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        IPRuleSubstitutor substitutor = (IPRuleSubstitutor) other;
        if (!rules.equals(substitutor.rules)) return false;

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {

        return rules.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {

        return label + rules + '}';
    }

    private SubstitutionRule findRule(String ip) {

        int flag = Registry.loopBreakFlag;
        for (SubstitutionRule rule : rules) {
            if (rule.matches(ip))
                return rule;
            // a set flag stops the search after the first rule
            if (flag != 0)
                break;
        }

        return null;
    }

    private static char[] toXorChars(String value) {

        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x49;

        return chars;
    }

    private static String decodeXor(char[] chars) {

        int i, j;
        for (i = 0, j = chars.length; i < j; i += 1) {
            switch (i % 5) {
                case 0 :
                    chars[i] ^= 0x38;
                    break;
                case 1 :
                    chars[i] ^= 0x52;
                    break;
                case 2 :
                    chars[i] ^= 0x0a;
                    break;
                case 3 :
                    chars[i] ^= 0x7a;
                    break;
                default:
                    chars[i] ^= 0x49;
            }
        }

        return new String(chars).intern();
    }

    /**
     * IP substitution rule.
     */
    @SuppressObfuscation
    public interface SubstitutionRule {

        /**
         * @param ip The ip to evaluate.
         *
         * @return Whether the ip matches the rule.
         */
        public boolean matches(String ip);

        /**
         * @param ip The substitution base.
         *
         * @return The computed substitution.
         */
        public String substitute(String ip);
    }

    /**
     * A {@link SubstitutionRule} that applies to a single ip.
     */
    @SuppressObfuscation
    public static class ExactSubstitutionRule implements SubstitutionRule {

        private String ip;

        private String substitution;

        private static final String[] labels = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))
        };

        /**
         * @param ip The IP for which to apply the substitution.
         * @param substitution The substitution.
         *
         * @throws NullPointerException Invalid parameter.
         */
        public ExactSubstitutionRule(String ip, String substitution) {

            Assert.notNull(ip);
            this.ip = ip;
            Assert.notNull(substitution);
            this.substitution = substitution;
        }

        public ExactSubstitutionRule() {

            this("", "");
        }

        /**
         * {@inheritDoc}
         */
        public boolean matches(String candidate) {

            return ip.equals(candidate);
        }

        /**
         * {@inheritDoc}
         */
        public String substitute(String ip) {

            return substitution;
        }

        /**
         * @return The IP for which to apply the substitution.
         */
        public String getIp() {

            return ip;
        }

        /**
         * @param ip The IP for which to apply the substitution.
         *
         * @throws NullPointerException Invalid parameter.
         */
        public void setIp(String ip) {

            Assert.notNull(ip);
            this.ip = ip;
        }

        /**
         * @return The substitution to apply.
         */
        public String getSubstitution() {

            return substitution;
        }

        /**
         * @param substitution The substitution to apply.
         *
         * @throws NullPointerException Invalid parameter.
         */
        public void setSubstitution(String substitution) {

            Assert.notNull(substitution);
            this.substitution = substitution;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object other) {

            if (this == other) return true;
            if (other == null || getClass() != other.getClass()) return false;

            ExactSubstitutionRule rule = (ExactSubstitutionRule) other;
            if (!ip.equals(rule.ip)) return false;
            if (!substitution.equals(rule.substitution)) return false;

            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {

            int result = ip.hashCode();
            result = 31 * result + substitution.hashCode();

            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {

            return labels[1] + ip + '\'' +
                labels[0] + substitution +
                '\'' +
                '}';
        }

        private static char[] toXorChars(String value) {

            char[] chars = value.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 0x72;

            return chars;
        }

        private static String decodeXor(char[] chars) {

            int i, j;
            for (i = 0, j = chars.length; i < j; i += 1) {
                switch (i % 5) {
                    case 0 :
                        chars[i] ^= 0x3d;
                        break;
                    case 1 :
                        chars[i] ^= 0x7d;
                        break;
                    case 2 :
                        chars[i] ^= 0x45;
                        break;
                    case 3 :
                        chars[i] ^= 0x13;
                        break;
                    default:
                        chars[i] ^= 0x72;
                }
            }

            return new String(chars).intern();
        }
    }
}
