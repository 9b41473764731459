/*
 * Orders service selectors so that instances of CustomAuthenticationPanel sort after the rest, and
 * treats every other pair as equal. The first argument is checked first, so two custom panels
 * compare as 1 rather than 0.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication;

import com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.CustomAuthenticationPanel;

import java.util.Comparator;

class ServiceDescriptorComparator implements Comparator {
    final AuthenticationPanel panel;

    ServiceDescriptorComparator(AuthenticationPanel p) {
        panel = p;
    }

    public int compare(Object obj1, Object obj2) {
        if (CustomAuthenticationPanel.class.isAssignableFrom(obj1.getClass())) {
            return 1;
        }
        return CustomAuthenticationPanel.class.isAssignableFrom(obj2.getClass()) ?
                -1 : 0;
    }
}
