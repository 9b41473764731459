package com.elrorio.inet.mft.subsystems;

/**
 * <p/>
 * An event listener for the import public key event.
 */
public interface ConnectionSettingsListener {

    /**
     * Called to handle the import of a public key.
     *
     * @param e the upload public key event.
     */
    void handle(SettingsAccessor e);

    /**
     * Called to complete the import.
     */
    void complete();

}
