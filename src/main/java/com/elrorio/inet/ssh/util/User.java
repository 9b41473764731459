package com.elrorio.inet.ssh.util;

import com.elrorio.util.Assert;

import java.security.KeyPair;

/**
 * The user an SSH client signs in as: the name, and the password or the key pair it proves itself with.
 */
public class User {

    /**
     * The name can't change; password and key pair may each be null and be set later.
     */
    private final String name;
    private String password;
    private KeyPair keyPair;

    public User(String name, String password) {
        Assert.notNull(name);
        this.name = name;
        this.password = password;
    }

    /**
     * With this constructor the password is null.
     */
    public User(String name, KeyPair keyPair) {
        Assert.notNull(name);
        this.name = name;
        this.keyPair = keyPair;
    }

    /**
     * The copy shares the key pair object with the original.
     */
    public User(User user) {
        Assert.notNull(user);
        this.name = user.name;
        this.password = user.password;
        this.keyPair = user.keyPair;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the key pair for public key authentication, or <code>null</code>.
     */
    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }
}
