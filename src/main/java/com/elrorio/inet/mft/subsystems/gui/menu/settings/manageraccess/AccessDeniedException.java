/*
 * A checked exception with no message or cause; its type alone carries the meaning.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

class AccessDeniedException extends Exception {

    AccessDeniedException() {
    }
}
