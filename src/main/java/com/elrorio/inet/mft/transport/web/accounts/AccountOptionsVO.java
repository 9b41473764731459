/*
 * Holds a domain and username together with four independent boolean display switches, read
 * through JavaBean-style getters and written through matching setters. Nothing here checks or
 * links the fields, so any mix of flags can be set. A new instance has both strings null and every
 * flag false until a caller sets them.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class AccountOptionsVO {

    private String domain;
    private String username;
    /**
     * Each show flag is a primitive boolean, so an unset flag reads as false rather than null, and
     * setting one flag never changes the others.
     */
    private boolean showLoginInfo;
    private boolean showDashboardLink;
    private boolean showStorageLink;
    private boolean showPasswordExpiresNotice;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isShowLoginInfo() {
        return showLoginInfo;
    }

    public void setShowLoginInfo(boolean showLoginInfo) {
        this.showLoginInfo = showLoginInfo;
    }

    public boolean isShowDashboardLink() {
        return showDashboardLink;
    }

    public void setShowDashboardLink(boolean showDashboardLink) {
        this.showDashboardLink = showDashboardLink;
    }

    public boolean isShowStorageLink() {
        return showStorageLink;
    }

    public void setShowStorageLink(boolean showStorageLink) {
        this.showStorageLink = showStorageLink;
    }

    public boolean isShowPasswordExpiresNotice() {
        return showPasswordExpiresNotice;
    }

    public void setShowPasswordExpiresNotice(boolean showPasswordExpiresNotice) {
        this.showPasswordExpiresNotice = showPasswordExpiresNotice;
    }

}
