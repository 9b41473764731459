package com.elrorio.inet.mft;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class ManagementAccessServiceConfiguration {
	private IPAccessRule[] rules;
	private Long authenticationTimeout;
	private Integer maxAuthenticationAttempts;
	private Long maxAuthenticationTimeout;
	private Long restoringTimeout;
	/* =========== CONSTRUCTORS ======================================================*/

	public ManagementAccessServiceConfiguration(IPAccessRule[] rules, Long authenticationTimeout, Integer
            maxAuthenticationAttempts, Long maxAuthenticationTimeout, Long restoringTimeout) {
		Assert.notNull(rules);
		this.rules = rules;
		this.authenticationTimeout = authenticationTimeout;
		this.maxAuthenticationAttempts = maxAuthenticationAttempts;
		this.maxAuthenticationTimeout = maxAuthenticationTimeout;
		this.restoringTimeout = restoringTimeout;
	}

	public ManagementAccessServiceConfiguration() {
		this(new IPAccessRule[0], null, null, null, null);
	}
	/* =========== GETTERS/SETTERS ===================================================*/

	public IPAccessRule[] getRules() {
		return rules;
	}

	public void setRules(IPAccessRule[] rules) {
		Assert.notNull(rules);
		this.rules = rules;
	}

	public Long getAuthenticationTimeout() {
		return authenticationTimeout;
	}

	public void setAuthenticationTimeout(Long authenticationTimeout) {
		Assert.isTrue(authenticationTimeout == null || authenticationTimeout > 0, strings[1]);
		this.authenticationTimeout = authenticationTimeout;
	}

	public Integer getMaxAuthenticationAttempts() {
		return maxAuthenticationAttempts;
	}

	public void setMaxAuthenticationAttempts(Integer maxAuthenticationAttempts) {
		Assert.isTrue(maxAuthenticationAttempts == null || maxAuthenticationAttempts > 0, strings[2]);
		this.maxAuthenticationAttempts = maxAuthenticationAttempts;
	}

	public Long getMaxAuthenticationTimeout() {
		return maxAuthenticationTimeout;
	}

	public void setMaxAuthenticationTimeout(Long maxAuthenticationTimeout) {
		Assert.isTrue(maxAuthenticationTimeout == null || maxAuthenticationTimeout > 0, strings[1]);
		this.maxAuthenticationTimeout = maxAuthenticationTimeout;
	}

	public Long getRestoringTimeout() {
		return restoringTimeout;
	}

	public void setRestoringTimeout(Long restoringTimeout) {
		Assert.isTrue(restoringTimeout == null || restoringTimeout.intValue() >= 0, strings[0]);
		this.restoringTimeout = restoringTimeout;
	}
	/* =========== equals ============================================================*/

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ManagementAccessServiceConfiguration that = (ManagementAccessServiceConfiguration)o;

		if (authenticationTimeout != null ? !authenticationTimeout.equals(that.authenticationTimeout) :
            that.authenticationTimeout != null) return false;
		if (maxAuthenticationAttempts != null ? !maxAuthenticationAttempts.equals(that
                .maxAuthenticationAttempts) : that.maxAuthenticationAttempts != null) return false;
		if (maxAuthenticationTimeout != null ? !maxAuthenticationTimeout.equals(that
                .maxAuthenticationTimeout) : that.maxAuthenticationTimeout != null) return false;
		if (restoringTimeout != null ? !restoringTimeout.equals(that.restoringTimeout) :
                that.restoringTimeout != null) return false;
		if (!Arrays.equals(rules, that.rules)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = Arrays.hashCode(rules);
		result = 31 * result + (authenticationTimeout != null ? authenticationTimeout.hashCode() : 0);
		result = 31 * result + (maxAuthenticationAttempts != null ? maxAuthenticationAttempts.hashCode() :
                0);
		result = 31 * result + (maxAuthenticationTimeout != null ? maxAuthenticationTimeout.hashCode() :
                0);
		result = 31 * result + (restoringTimeout != null ? restoringTimeout.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return strings[4] + Arrays.toString(rules) +
               strings[7] + authenticationTimeout +
               strings[5] + maxAuthenticationAttempts +
               strings[6] + maxAuthenticationTimeout +
               strings[3] + restoringTimeout +
               '}';
	}

    /* =========== STRINGS ==========================================*/

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    // Converts an encoded literal to chars, pre-masking a single-char value
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\36';
        }
        return chars;
    }

    // XOR-decodes the chars with a repeating five-char key
    private static String xorDecode(char[] chars) {
        for (int i=0, n=chars.length; i<n; i++) {
            switch (i%5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ '\u0010');
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ '\u0006');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ '\27');
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ '\1');
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ '\36');
                    break;
            }
        }
        return new String(chars).intern();
    }
}
