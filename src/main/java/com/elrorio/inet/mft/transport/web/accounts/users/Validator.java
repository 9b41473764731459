/*
 * Checks user-administration request messages against the current session state and writes
 * failures into a ResponseResult. Overloads are picked by the static message type. The base check
 * needs only administration rights. Adding a user checks rights, license and owned-user limits,
 * then the login, password, root path, expiration date and quotas. Editing checks rights and a
 * managed user, then the date and quotas, and deleting checks rights and a managed user only.
 * Every state lookup goes through the ViewHelper, and the message texts come from a string table
 * built once.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

class Validator<T extends BaseUserMsg> implements com.elrorio.inet.mft.transport.web.servlet.Validator<T> {

    /**
     * Supplies the current account, the managed user, license limits and user lookups for every
     * check.
     */
    protected ViewHelper helper;
    private static final String[] strings;

    static {
        strings = new String[]{
                unscramble(toXorChars("")),
                unscramble(toXorChars("")),
                unscramble(toXorChars("")),
                unscramble(toXorChars("")),
                unscramble(toXorChars("")),
                unscramble(toXorChars("")),
                unscramble(toXorChars("")),
                unscramble(toXorChars("")),
                unscramble(toXorChars("")),
                unscramble(toXorChars(""))
        };
    }

    public Validator(ViewHelper helper) {
        Assert.notNull(helper);
        this.helper = helper;
    }

    public void validate(BaseUserMsg msg, ResponseResult result) {
        if (!isAdministrationAllowed()) {
            result.setText(strings[6], false);
        }
    }

    public void validate(AddUserMsg msg, ResponseResult result) {
        // Resolves to the AddUserMsg overload; the following return skips all field checks once
        // rights or limits fail.
        assertOperationAllowed(msg, result);
        if (result.isError()) return;

        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsValid(msg.getLogin(), result, strings[0]);
        // The result is not checked again after the first return, so the login, password, path,
        // date and quota checks all run even after an earlier field check fails.
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsTrue(!containsLogin(msg.getLogin()), result, strings[1], msg.getLogin());
        validatePassword(msg, result);
        validateRootPath(msg, result);
        validateExpirationDate(msg, result);
        validateQuotas(msg, result);
    }

    public void validate(EditUserMsg msg, ResponseResult result) {
        // The cast selects the overload that requires a managed user instead of the license and
        // ownership limits for adds. No return follows, so the date and quota checks run even when
        // this check fails.
        assertOperationAllowed((BaseUserMsg) msg, result);
        validateExpirationDate(msg, result);
        validateQuotas(msg, result);
    }

    public void validate(DeleteUserMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
    }

    protected void assertOperationAllowed(BaseUserMsg msg, ResponseResult result) {
        // Fails when the session account has no administration settings or when no managed user is
        // selected.
        if (!isAdministrationAllowed() || !(helper.getManagedUser() != null)) {
            result.setText(strings[7], false);
        }
    }

    protected void assertOperationAllowed(AddUserMsg msg, ResponseResult result) {
        if (!isAdministrationAllowed()) {
            result.setText(strings[7], false);
            return;
        }

        // The license limit is checked before the per-owner limit, and its failure returns early.
        if (helper.isLicenseUsersCountExceed()) {
            result.setErrorKey(strings[9], helper.getLicenseDisplayName());
            return;
        }

        Account account = helper.getAccount();
        int ownedUsers = helper.getOwnedUsersCount(account);
        // A null maximum means no owner limit. With a maximum of 5 and 5 owned users, 5 >= 5
        // reports an error, since one more user would make 6.
        Integer maxPermitted = account.getAdministration().getMaxOwnedCount();

        if (maxPermitted != null) {
            boolean exceeded = ownedUsers >= maxPermitted;
            if (exceeded) {
                result.setErrorKey(strings[8], String.valueOf(maxPermitted));
            }
        }

    }

    /**
     * Requires a non-empty login that the helper can also resolve to a user.
     */
    protected boolean isValidUser(String userLogin) {
        return StringTools.isValidString(userLogin) && (helper.findUser(userLogin) != null);
    }

    protected boolean isAdministrationAllowed() {
        return helper.getAccount() != null && helper.getAccount().getAdministration() != null;
    }

    private void validatePassword(final AddUserMsg msg, final ResponseResult result) {
        msg.validate(new PasswordValidator<>(helper), result);
    }

    private void validateRootPath(final AddUserMsg msg, final ResponseResult result) {
        msg.validate(new VirtualPathValidator<>(helper), result);
    }

    /**
     * The parsed value is discarded; only an IllegalArgumentException from parsing marks the date
     * invalid.
     */
    private void validateExpirationDate(final AddUserMsg msg, final ResponseResult result) {
        try {
            msg.getExpirationDate();
        } catch (IllegalArgumentException e) {
            result.setErrorKey(strings[5], msg.getDateFormatPattern());
        }
    }

    /**
     * A byte limit of zero or less on any enabled quota sets strings[4] and returns, which skips
     * the reset-period and per-session checks. A bad reset period does not return, so strings[3]
     * can still be set afterwards.
     */
    private void validateQuotas(final AddUserMsg msg, final ResponseResult result) {
        if ((msg.isDownloadsQuotaEnabled() && msg.getMaxDownloadsBytes() <= 0)
                || (msg.isUploadsQuotaEnabled() && msg.getMaxUploadsBytes() <= 0)
                || (msg.isTransfersQuotaEnabled() && msg.getMaxTransfersBytes() <= 0)) {
            result.setErrorKey(strings[4]);
            return;
        } else if ((msg.isDownloadsQuotaEnabled() && msg.getDownloadsResetPeriod() <= 0)
                || (msg.isUploadsQuotaEnabled() && msg.getUploadsResetPeriod() <= 0)
                || (msg.isTransfersQuotaEnabled() && msg.getTransfersResetPeriod() <= 0)) {
            result.setErrorKey(strings[2]);
        }

        if ((msg.isMaxUploadsPerSessionEnabled() && msg.getMaxUploadsPerSession() <= 0)
                || (msg.isMaxDownloadsPerSessionEnabled() && msg.getMaxDownloadsPerSession() <= 0)) {
            result.setErrorKey(strings[3]);
        }
    }

    private boolean containsLogin(String login) {
        return helper.isAccountExist(login);
    }

    /**
     * Only a single-character input has its character XORed with 112 first.
     */
    private static char[] toXorChars(final String obj) {
		char[] arr = obj.toCharArray();
		if (arr.length == 1) {
		    arr[0] ^= 112;
		}
		return arr;
	}

	/**
	 * XORs each character in place with a key chosen by index mod 5, cycling through 9, 66, 45,
	 * 125 and 112, and returns the interned result.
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
		            key = 9;
		            break;
		        case 1:
		            key = 66;
		            break;
		        case 2:
		            key = 45;
		            break;
		        case 3:
		            key = 125;
		            break;
		        default:
		            key = 112;
		    }
		    target[index] = (char) (target[index] ^ key);
		}
		return new String(target).intern();
	}
}
