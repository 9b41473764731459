package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Phone;

/**
 * The fields of the user's own account that the account page shows and edits.
 */
public class AccountVO {

    /**
     * The password is held as a String; getPassword hands out a copy as a char array.
     */
    private String login;
    private String username;
    private String password;
    private String emailAddress;
    private String companyName;
    private String phoneCode;
    private String phoneNumber;
    private String phoneExtension;

    /**
     * The password is never set here, so it stays null. A missing company gives a null name. A
     * missing phone gives empty strings for all three phone fields, not null.
     */
    public static AccountVO valueOf(Account account) {
        AccountVO vo = new AccountVO();
        vo.login = account.getLogin();
        vo.username = account.getUsername();
        vo.emailAddress = account.getEmailAddress();
        vo.companyName = account.getCompany() != null ? account.getCompany().getName() : null;
        Phone phone = account.getPhone();
        vo.phoneCode = phone != null ? phone.getCode() : "";
        vo.phoneNumber = phone != null ? phone.getNumber() : "";
        vo.phoneExtension = phone != null ? phone.getExtension() : "";
        return vo;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * A new array is built on each call, so clearing it leaves the stored string as it was. Null
     * when no password was set.
     */
    public char[] getPassword() {
        return password != null ? password.toCharArray() : null;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneExtension() {
        return phoneExtension;
    }

    public void setPhoneExtension(String phoneExtension) {
        this.phoneExtension = phoneExtension;
    }
}
