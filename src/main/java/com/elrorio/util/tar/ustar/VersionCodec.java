/*
 * Encodes the fixed-width version field using path codec behaviour, and holds one static flag
 * shared by all instances.
 */
package com.elrorio.util.tar.ustar;

import com.elrorio.util.tar.codec.PathCodec;

/**
 * Version codec.
 */
public class VersionCodec extends PathCodec {
    public static boolean toggled = false;

    /** Constructor.
     */
    public VersionCodec(int size, String root) {
        super(size, root);
    }

}
