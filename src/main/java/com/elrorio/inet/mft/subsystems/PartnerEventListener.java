/*
 * Declares one callback, invoked with the image dialog that was closed.
 */
package com.elrorio.inet.mft.subsystems;

public interface PartnerEventListener {

    public abstract void dialogClosed(ImageDialog dialog);
}
