package com.elrorio.inet.mft.subsystems.gui;

/**
 * Picks the values of an array that a list may offer (cipher suites for a protocol, ...).
 */
public interface ArrayFilter {

    String[] filter(String[] values);

}
