/*
 * Checks drop zone management requests before they are carried out, reporting the first failed
 * rule as an error key on the ResponseResult. Each public validate overload picks an ordered list
 * of checks for one message kind and hands them to a shared loop that halts at the first check
 * returning false. Each check is an anonymous BinaryFunction built around the admin account given
 * to the constructor. Checks that need domain data (accounts, themes, drop zones) look it up
 * through the message's RequestContext, and a failed lookup is treated as null or, for the count,
 * as -1.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.DropZoneDescriptorsRequest;
import com.elrorio.inet.mft.DropZoneRequest3;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.WebThemeRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * Holds one admin account and builds fresh check objects on every validate call, so instances keep
 * no per-request state.
 */
class Validator {

    /**
     * Account on whose behalf the requests are checked; every check that tests permission, quota
     * or ownership is built around it.
     */
    private final Account adminAccount;

    /**
     * Rejects a null account up front, since every check dereferences it later without a null
     * test.
     */
    Validator(Account adminAccount) {
        Assert.notNull(adminAccount);
        this.adminAccount = adminAccount;
    }

    /**
     * Managing drop zones in general needs only the permission check.
     */
    public void validate(ManageDropZoneMsg msg, ResponseResult result) {
        validate(msg, result, isManageAllowed(adminAccount));
    }

    /**
     * Adding runs the most checks, cheapest and broadest first: permission, then the quota, which
     * needs a full descriptor list, then the fields of the new zone. If the quota fails, the name
     * is never looked up.
     */
    public void validate(AddDropZoneMsg msg, ResponseResult result) {
        validate(msg, result,
                isManageAllowed(adminAccount),
                isDropZoneQuotaExceeded(adminAccount),
                isValidName(),
                isValidAccount(adminAccount),
                isValidPath(),
                isUrlBrandingExist(adminAccount));
    }

    /**
     * Editing runs the same checks as adding except the quota and name checks, so an edit never
     * counts existing zones or looks up the zone name.
     */
    public void validate(EditDropZoneMsg msg, ResponseResult result) {
        validate(msg, result,
                isManageAllowed(adminAccount),
                isValidAccount(adminAccount),
                isValidPath(),
                isUrlBrandingExist(adminAccount));
    }

    /**
     * Deleting checks permission, then that every named zone belongs to the admin account.
     */
    public void validate(DeleteDropZoneMsg msg, ResponseResult result) {
        validate(msg, result,
                isManageAllowed(adminAccount),
                isManagedItems(adminAccount));
    }

    // Runs the checks in order and stops at the first one that fails
    private void validate(BaseDropZoneMsg msg,
                          ResponseResult result,
                          BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean>... predicates) {
        // Because the loop breaks on the first false result, at most one error key is set per
        // call. Reordering the checks changes which error the caller sees when several rules fail.
        for (BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean> predicate : predicates) {
            if (!predicate.evaluate(msg, result)) break;
        }
    }

    /**
     * Fails when the account has no domain administration at all, or when that administration does
     * not allow drop zones.
     */
    private BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean> isManageAllowed(final Account account) {
        return new BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean>() {
            @Override
            public Boolean evaluate(BaseDropZoneMsg msg, ResponseResult result) {
                DomainAdministration administration = account.getAdministration();
                if (administration == null || !administration.isAllowDropZone()) {
                    result.setErrorKey(errorKey);
                    return false;
                }
                return true;
            }

            // Resolved once, when the anonymous class is initialized, and shared by every instance
            // of this check.
            private static final String errorKey = decode(toChars(""));

            // Flips a one-character input with the last key value before decoding; inputs of any
            // other length pass through unchanged.
            private static char[] toChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length == 1) {
                    chars[0] ^= 0x7e;
                }
                return chars;
            }

            // XOR-decodes an encoded string with a five-value key
            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    // The key repeats every five characters, so index 7 uses the case 2 value and
                    // index 5 uses the case 0 value.
                    switch (i % 5) {
                        case 0:
                            key = 43;
                            break;
                        case 1:
                            key = 46;
                            break;
                        case 2:
                            key = 70;
                            break;
                        case 3:
                            key = 76;
                            break;
                        default:
                            key = 126;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                // Interning returns the canonical String instance for the decoded text.
                return new String(chars).intern();
            }
        };
    }

    /**
     * Returns true when the account may still create a zone and false when it has reached its
     * limit, the opposite of what the name suggests.
     */
    private BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean> isDropZoneQuotaExceeded(final Account account) {
        return new BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean>() {
            @Override
            public Boolean evaluate(BaseDropZoneMsg msg, ResponseResult result) {
                DomainAdministration administration = account.getAdministration();
                // Having no administration or no configured maximum means no limit, so the check
                // passes without counting anything.
                if (administration == null || administration.getMaxDropZones() == null) return true;

                int maxDropZones = administration.getMaxDropZones();
                // Counts only the zones that IsOwnedBy accepts for this account, not every zone in
                // the domain.
                int accountDropZones = getDropZonesCount(msg.getRequestContext(), new IsOwnedBy(account));
                // A count of -1 means the descriptors could not be fetched, and this is treated as
                // a failure. With a maximum of 3, owning 3 zones already fails, because the new
                // zone would be the fourth. The maximum is passed along with the error key.
                if (accountDropZones == -1 || accountDropZones >= maxDropZones) {
                    result.setErrorKey(errorKey, maxDropZones);
                    return false;
                }
                return true;
            }

            private static final String errorKey = decode(toChars(""));

            private static char[] toChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length == 1) {
                    chars[0] ^= 0x50;
                }
                return chars;
            }

            // XOR-decodes an encoded string with a five-value key
            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 45;
                            break;
                        case 1:
                            key = 38;
                            break;
                        case 2:
                            key = 13;
                            break;
                        case 3:
                            key = 53;
                            break;
                        default:
                            key = 80;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    private BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean> isValidName() {
        return new BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean>() {
            @Override
            public Boolean evaluate(BaseDropZoneMsg msg, ResponseResult result) {
                String name = msg.getDropZoneName();
                // A null, empty or whitespace-only name fails with the first key before any lookup
                // is made.
                if (!isValidString(name)) {
                    result.setErrorKey(errorKeys[0]);
                    return false;
                }
                // A name is taken when the lookup returns a zone. A lookup that throws also yields
                // null and so counts as free.
                if (findZoneNamed(name, msg.getRequestContext()) != null) {
                    result.setErrorKey(errorKeys[1], name);
                    return false;
                }
                return true;
            }

            // First entry is for a blank name, second for a duplicate name, which is reported
            // together with the name.
            private static final String[] errorKeys = new String[]{
                    decode(toChars("")),
                    decode(toChars("")),
            };

            private static char[] toChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length == 1) {
                    chars[0] ^= 0x7e;
                }
                return chars;
            }

            // XOR-decodes an encoded string with a five-value key
            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 28;
                            break;
                        case 1:
                            key = 63;
                            break;
                        case 2:
                            key = 13;
                            break;
                        case 3:
                            key = 7;
                            break;
                        default:
                            key = 126;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    private BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean> isValidAccount(final Account adminAccount) {
        return new BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean>() {
            @Override
            public Boolean evaluate(BaseDropZoneMsg msg, ResponseResult result) {
                String accountName = msg.getAccountName();
                if (!isValidString(accountName)) {
                    result.setErrorKey(errorKey);
                    return false;
                }
                Account account = findAccountNamed(accountName, msg.getRequestContext());
                // Combines two ownership rules so that an account passes if the admin may manage
                // accounts it does not own, or owns the account.
                UnaryPredicate isOwnerOrAdmin = new IsManageNonOwned(adminAccount).or(new IsOwnerOfAccount(adminAccount));
                // Also accepts the admin account itself. A missing account gets the same error key
                // as a blank name, so the caller cannot tell them apart.
                if (account == null || !(isOwnerOrAdmin.evaluate(account) || adminAccount.equals(account))) {
                    result.setErrorKey(errorKey);
                    return false;
                }
                return true;
            }

            private static final String errorKey = decode(toChars(""));

            private static char[] toChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length == 1) {
                    chars[0] ^= 0x48;
                }
                return chars;
            }

            // XOR-decodes an encoded string with a five-value key
            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 98;
                            break;
                        case 1:
                            key = 54;
                            break;
                        case 2:
                            key = 65;
                            break;
                        case 3:
                            key = 1;
                            break;
                        default:
                            key = 72;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    private BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean> isValidPath() {
        return new BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean>() {
            @Override
            public Boolean evaluate(BaseDropZoneMsg msg, ResponseResult result) {
                String path = msg.getVirtualPath();
                // The path must be non-blank, begin with the virtual separator, and resolve
                // against the empty root; a null from resolve marks it as unusable. Because of the
                // ||, resolve is never called on a blank path.
                if (!isValidString(path)
                        || !path.startsWith(VirtualPathTools.getSeparator())
                        || VirtualPathTools.resolve(VirtualPathTools.getEmpty(), path) == null) {
                    result.setErrorKey(errorKey);
                    return false;
                }
                return true;
            }

            private static final String errorKey = decode(toChars(""));

            private static char[] toChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length == 1) {
                    chars[0] ^= 0x7c;
                }
                return chars;
            }

            // XOR-decodes an encoded string with a five-value key
            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 110;
                            break;
                        case 1:
                            key = 28;
                            break;
                        case 2:
                            key = 95;
                            break;
                        case 3:
                            key = 59;
                            break;
                        default:
                            key = 124;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    private BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean> isUrlBrandingExist(final Account adminAccount) {
        return new BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean>() {
            @Override
            public Boolean evaluate(BaseDropZoneMsg msg, ResponseResult result) {
                String themeName = msg.getUrlBrandingName();
                // Skipped entirely unless a theme is being assigned and a non-blank name is given,
                // so an edit that leaves the theme alone always passes.
                if (msg.isAssignTheme() && isValidString(themeName)) {
                    final WebTheme theme = findThemeNamed(themeName, msg.getRequestContext());
                    // A failed theme lookup yields null, which is handed to the ownership
                    // predicate as it is.
                    if (!new IsOwnerOfTheme(adminAccount).evaluate(theme)) {
                        result.setErrorKey(errorKey);
                        return false;
                    }
                }
                return true;
            }

            private static final String errorKey = decode(toChars(""));

            private static char[] toChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length == 1) {
                    chars[0] ^= 0x32;
                }
                return chars;
            }

            // XOR-decodes an encoded string with a five-value key
            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 1;
                            break;
                        case 1:
                            key = 18;
                            break;
                        case 2:
                            key = 27;
                            break;
                        case 3:
                            key = 23;
                            break;
                        default:
                            key = 50;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    private BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean> isManagedItems(final Account account) {
        return new BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean>() {
            @Override
            public Boolean evaluate(BaseDropZoneMsg msg, ResponseResult result) {
                RequestContext context = msg.getRequestContext();
                // The cast only holds for delete messages, which is the only overload that adds
                // this check.
                String[] dropZones = ((DeleteDropZoneMsg) msg).getDropZoneNames();
                UnaryPredicate isOwned = new IsOwnedBy(account);
                // An empty name array passes. Otherwise each name is looked up in turn, and the
                // first zone that is missing or not owned stops the loop.
                for (String dropZone : dropZones) {
                    if (!isOwned.evaluate(findZoneNamed(dropZone, context))) {
                        result.setErrorKey(errorKey);
                        return false;
                    }
                }
                return true;
            }

            private static final String errorKey = decode(toChars(""));

            private static char[] toChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length == 1) {
                    chars[0] ^= 0x64;
                }
                return chars;
            }

            // XOR-decodes an encoded string with a five-value key
            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 65;
                            break;
                        case 1:
                            key = 44;
                            break;
                        case 2:
                            key = 10;
                            break;
                        case 3:
                            key = 108;
                            break;
                        default:
                            key = 100;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    /**
     * Whitespace-only input counts as empty, so "  " trims to length 0 and is rejected.
     */
    private boolean isValidString(String string) {
        return string != null && string.trim().length() != 0;
    }

    /**
     * Returns null when the domain request fails, the same as when no theme exists, so callers
     * cannot tell the two cases apart.
     */
    private WebTheme findThemeNamed(String name, RequestContext requestContext) {
        try {
            return requestContext.postDomainRequest(new WebThemeRequest(name)).getTheme();
        } catch (Request.RequestException ignored) {
        }
        return null;
    }

    /**
     * Returns null on a failed request as well as for an unknown name. The account check treats
     * both as an invalid account.
     */
    private Account findAccountNamed(String name, RequestContext requestContext) {
        try {
            return requestContext.postDomainRequest(new AccountRequest(name)).getAccount();
        } catch (Request.RequestException ignored) {
        }
        return null;
    }

    /**
     * Returns null on a failed request, which the name check reads as an unused name and the
     * delete check passes to the ownership predicate.
     */
    private DropZoneDescriptor findZoneNamed(String name, RequestContext requestContext) {
        try {
            return requestContext.postDomainRequest(new DropZoneRequest3(name)).getDropZone();
        } catch (Request.RequestException ignored) {
        }
        return null;
    }

    // Returns -1 when the drop zones cannot be retrieved
    private int getDropZonesCount(RequestContext context, UnaryPredicate<DropZoneDescriptor> condition) {
        try {
            // Fetches all descriptors in the domain, copies those that satisfy the condition, and
            // returns the size of that copy.
            return Algorithms.copyIf(context.postDomainRequest(new DropZoneDescriptorsRequest()).getDescriptors(), condition).size();
        } catch (Request.RequestException e) {
            return -1;
        }
    }
}
