package com.elrorio.inet.mft.subsystems.authentication;

/**
 * A user's login, password, remote address and domain, as an authentication service checks them.
 */
public class Credentials {

    private final String login;
    private final String password;
    private final String address;
    private final String domain;

    /**
     * Values are stored as given with no null check, so any getter may return null.
     */
    public Credentials(String login, String password, String address, String domain) {
        this.login = login;
        this.password = password;
        this.address = address;
        this.domain = domain;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getAddress() {
        return address;
    }

    public String getDomain() {
        return domain;
    }
}
