package com.elrorio.inet.mft.management.client.gui.domain.groups;

/**
 * Non-instantiable holder for a package-wide mutable static flag.
 */
final class GroupFlags {
    static boolean verbose;

    private GroupFlags() {
    }
}
