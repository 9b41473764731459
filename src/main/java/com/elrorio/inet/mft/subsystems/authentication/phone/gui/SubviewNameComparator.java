package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;

import java.util.Comparator;

/**
 * Orders subviews by name.
 */
class SubviewNameComparator implements Comparator<PhoneAuthenticationSubview> {
    public int compare(PhoneAuthenticationSubview first, PhoneAuthenticationSubview second) {
        // Case-sensitive String order, so "Z" (90) sorts before "a" (97). A null name throws.
        return first.getName().compareTo(second.getName());
    }
}
