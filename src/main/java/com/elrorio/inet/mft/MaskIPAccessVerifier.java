package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.IPAccessVerifier;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.Wildcard;

import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;

public @SuppressObfuscation class MaskIPAccessVerifier implements IPAccessVerifier {

	private List<IPMask> allowedMasks;
	
/* =========== CONSTRUCTORS ==========================================*/
    
	public MaskIPAccessVerifier(List<IPMask> allowedMasks) {
		Assert.notNull(allowedMasks);
		this.allowedMasks = allowedMasks;
	}

	public MaskIPAccessVerifier() {
		this(new LinkedList<IPMask>());
	}
	
/* =========== METHODS ==================================================*/
	
	/**
	 * Calls the {@link com.elrorio.inet.mft.MaskIPAccessVerifier.IPMask#matches} method for each
	 * mask from the allowedMasks list.
	 * @param inetAddress
	 * @throws com.elrorio.inet.vfs.IPAccessVerifier.AccessDeniedException
	 * for an ip address that no mask in the allowedMasks list matches
	 */
	public void verify(InetAddress inetAddress) throws AccessDeniedException {
        final int loopBreakFlag = Registry.loopBreakFlag;
		String ip = inetAddress.getHostAddress();
		for (IPMask mask : allowedMasks) {
			if (mask.matches(ip)) {
				return;
			}
            if (loopBreakFlag != 0) {
                break;
            }
		}
		throw new AccessDeniedException(strings[1] + ip);
	}

	public IPAccessVerifier copy() {
		return new MaskIPAccessVerifier(CollectionTools.copy(allowedMasks));
	}

/* =========== GETTERS/SETTERS ====================================*/	
	
	public List<IPMask> getAllowedMasks() {
		return allowedMasks;
	}

	public void setAllowedMasks(List<IPMask> allowedMasks) {
		Assert.notNull(allowedMasks);
		this.allowedMasks = allowedMasks;
	}
	
	public String toString() {
		return strings[0] + allowedMasks +
                '}';
	}
    
/* =========== INNER CLASS =================================================*/
    
    public @SuppressObfuscation static interface IPMask {

		String getMask();

		boolean matches(String address);

	}

	public @SuppressObfuscation static class WildcardIPMask implements IPMask {

		public static final String ANY_HOST_MASK_V4 = xorDecode(toXorChars(""));
		public static final String ANY_HOST_MASK_V6 = xorDecode(toXorChars(""));

		private String mask;
		private Wildcard wildcard;

		private static final String[] strings = {
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
		};

/* =========== CONSTRUCTORS ==========================================*/
        
		public WildcardIPMask(String mask) {
			Assert.notNull(mask);
			this.mask = mask;
			wildcard = new Wildcard(mask);
		}

		public WildcardIPMask() {
			this(ANY_HOST_MASK_V4);
		}
		
/* =========== GETTERS/SETTERS =============================================*/		

		public String getMask() {
			return mask;
		}

		public void setMask(String mask) {
			Assert.notNull(mask);
			this.mask = mask;
			wildcard = new Wildcard(mask);
		}
		
/* =========== METHODS =====================================================*/			

		public boolean matches(String ip) {
			return wildcard.matches(ip);
		}
		
		public String toString() {
			return strings[1] + mask + '\'' + strings[0] + wildcard +
                    '}';
		}

		// Converts an encoded literal to chars, pre-masking a single-char value
		private static char[] toXorChars(String s) {
			char[] chars = s.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= '=';
			}
			return chars;
		}

		// XOR-decodes the chars with a repeating five-char key
		private static String xorDecode(char[] chars) {
			for (int i=0, n=chars.length; i<n; i++) {
				switch (i%5) {
					case 0:
						chars[i] = (char)(chars[i] ^ '{');
						break;
					case 1:
						chars[i] = (char)(chars[i] ^ '\u000f');
						break;
					case 2:
						chars[i] = (char)(chars[i] ^ 'w');
						break;
					case 3:
						chars[i] = (char)(chars[i] ^ '$');
						break;
					default:
						chars[i] = (char)(chars[i] ^ '=');
						break;
				}
			}
			return new String(chars).intern();
		}
	}
	
/* =========== STRINGS ==========================================*/

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    // Converts an encoded literal to chars, pre-masking a single-char value
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '(';
        }
        return chars;
    }

    // XOR-decodes the chars with a repeating five-char key
    private static String xorDecode(char[] chars) {
        for (int i=0, n=chars.length; i<n; i++) {
            switch (i%5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ '$');
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 'O');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ ';');
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ '!');
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ '(');
                    break;
            }
        }
        return new String(chars).intern();
    }
}
