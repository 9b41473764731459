/*
 * Takes a snapshot of an Account as a view object for the web layer. valueOf copies the login,
 * profile and phone fields, groups, IP masks, quotas and flags, and maps each resource through
 * ResourceVO.Converter. The id is the MD5 hash of the login, so equals and hashCode depend on the
 * login alone. After creation, only setSelfAccount and forcePasswordChanging change state.
 * Converter maps accounts to view objects, and Finder locates an account by the hashed id.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.util.MD5;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DirectoryRedirection;
import com.elrorio.inet.vfs.ManagementRedirection;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Date;
import java.util.Set;

@SuppressObfuscation
public class UserVO {
    /**
     * MD5 of the account login; this is the only field that equals and hashCode use.
     */
    private final String id;
    private String login;
    private String username;
    private String[] groups;
    private ResourceVO[] resources;
    private IpAccessMaskVO[] ipAccesMasks;

    private String emailAddress;
    private String company;
    private String owner;
    private String phoneCode;
    private String phoneNumber;
    private String phoneExtension;

    private String loginDefaultView;
    private Date expirationDate;

    private Quota uploadsQuota;
    private Quota downloadsQuota;
    private Quota transfersQuota;
    private Integer maxUploadsPerSession;
    private Integer maxDownloadsPerSession;

    private boolean enabled;
    private boolean secured;
    private boolean passwordChangingAllowed;
    private boolean adHocTransferAllowed;
    private boolean usePhoneAuthentication;
    
    /**
     * valueOf never sets this, so it stays false until setSelfAccount is called.
     */
    private boolean selfAccount;

    /**
     * Entry 0 is used as the default view for management redirection and entry 1 for directory
     * redirection.
     */
    private static final String[] strings;

    static {
        strings = new String[]{
                unscramble(toXorChars("")), unscramble(toXorChars("")),
        };
    }

    public static UserVO valueOf(Account account) {
        UserVO vo = new UserVO(generateId(account));
        vo.login = account.getLogin();
        vo.username = account.getUsername();
        
        Set groupsSet = account.getGroups();
        // The raw Set is copied into a String array; an element that is not a String would raise
        // ArrayStoreException.
        vo.groups = (String[]) groupsSet.toArray(new String[groupsSet.size()]);
        vo.resources = Algorithms.toArray(ArrayIterator.iterator(account.getResources()), ResourceVO.class, new ResourceVO.Converter());
        vo.ipAccesMasks = IpAccessMaskVO.toArray(account.getIpAccessVerifier());

        vo.emailAddress = account.getEmailAddress();
        // A missing company gives null, whereas a missing phone below gives empty strings.
        vo.company = account.getCompany() != null ? account.getCompany().getName() : null;
        vo.owner = account.getOwner();

        Phone phone = account.getPhone();
        // When the account has no phone, all three phone fields become empty strings rather than
        // null.
        vo.phoneCode = phone != null ? phone.getCode() : "";
        vo.phoneNumber = phone != null ? phone.getNumber() : "";
        vo.phoneExtension = phone != null ? phone.getExtension() : "";
        
        // Calls getClass on the redirection, so a null redirection throws NullPointerException.
        // The comparison is exact class equality, so a subclass of either redirection type maps to
        // the empty string.
        Class<?> redirection = account.getLoginRedirection().getClass();
        vo.loginDefaultView = ManagementRedirection.class == redirection ? strings[0]
            : DirectoryRedirection.class == redirection ? strings[1] : "";
        vo.expirationDate = account.getExpirationDate();
        
        vo.uploadsQuota = account.getUploadsQuota();
        vo.downloadsQuota = account.getDownloadsQuota();
        vo.transfersQuota = account.getTransfersQuota();
        vo.maxUploadsPerSession = account.getMaxUploadsPerSession();
        vo.maxDownloadsPerSession = account.getMaxDownloadsPerSession();
        
        vo.enabled = account.isEnabled();
        vo.secured = account.isSecured();
        vo.passwordChangingAllowed = account.getPasswordChangingAllowed();
        // The ad hoc transfer flag comes from the account's email file transfer setting.
        vo.adHocTransferAllowed = account.isEmailFileTransferAllowed();
        vo.usePhoneAuthentication = account.isUsePhoneAuthentication();
        return vo;
    }

    private static String generateId(Account account) {
        return new MD5(account.getLogin()).getHash();
    }

    private UserVO(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public String getUsername() {
        return username;
    }

    public String[] getGroups() {
        return groups;
    }

    public ResourceVO[] getResources() {
        return resources;
    }

    public IpAccessMaskVO[] getIpAccess() {
        return ipAccesMasks;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getCompany() {
        return company;
    }

    public String getOwner() {
        return owner;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneExtension() {
        return phoneExtension;
    }

    public String getLoginDefaultView() {
        return loginDefaultView;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Quota getUploadsQuota() {
        return uploadsQuota;
    }

    public Quota getDownloadsQuota() {
        return downloadsQuota;
    }

    public Quota getTransfersQuota() {
        return transfersQuota;
    }

    public Integer getMaxUploadsPerSession() {
        return maxUploadsPerSession;
    }

    public Integer getMaxDownloadsPerSession() {
        return maxDownloadsPerSession;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSecured() {
        return secured;
    }

    public boolean isPasswordChangingAllowed() {
        return passwordChangingAllowed;
    }
    
    /**
     * Only sets passwordChangingAllowed to true; nothing in this class sets it back to false.
     */
    public void forcePasswordChanging() {
        this.passwordChangingAllowed = true;
    }

    public boolean isAdHocTransferAllowed() {
        return adHocTransferAllowed;
    }

    public boolean isUsePhoneAuthentication() {
        return usePhoneAuthentication;
    }
    

	public boolean isSelfAccount() {
		return selfAccount;
	}

	public void setSelfAccount(boolean selfAccount) {
		this.selfAccount = selfAccount;
	}

	/**
	 * Two snapshots of the same login are equal even when every other field differs.
	 */
	@Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof UserVO)) return false;

        UserVO other = (UserVO) object;
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

 

    public static class Converter extends UnaryFunction<Account, UserVO> {
        @Override
        public UserVO evaluate(Account object) {
            return valueOf(object);
        }
    }

    /**
     * Recomputes the MD5 of each account's login, so an id returned by getId finds its account
     * again.
     */
    public static final class Finder extends UnaryPredicate<Account> {
        private final String id;

        public Finder(String id) {
            Assert.notNull(id);
            this.id = id;
        }

        @Override
        public boolean evaluate(Account object) {
            return id.equals(UserVO.generateId(object));
        }
    }

	/**
	 * Only a single-character input has its character XORed with 71 first; other inputs are
	 * returned unchanged.
	 */
	private static char[] toXorChars(final String obj) {
		char[] arr = obj.toCharArray();
		if (arr.length == 1) {
		    arr[0] ^= 71;
		}
		return arr;
	}

	/**
	 * XORs each character in place with a key chosen by index mod 5, cycling through 76, 45, 10,
	 * 100 and 71, and returns the interned result.
	 */
	private static String unscramble(final char[] string) {
		char[] chars = string;
		int length = string.length;
		int index;
		char[] target = chars;
		int i;
		for (i = 0; length > i; i++) {
		    index = i;
		    int key;
		    switch (i % 5) {
		        case 0:
		            key = 76;
		            break;
		        case 1:
		            key = 45;
		            break;
		        case 2:
		            key = 10;
		            break;
		        case 3:
		            key = 100;
		            break;
		        default:
		            key = 71;
		    }
		    target[index] = (char) (target[index] ^ key);
		}
		return new String(target).intern();
	}
}
