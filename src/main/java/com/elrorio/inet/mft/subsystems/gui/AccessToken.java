package com.elrorio.inet.mft.subsystems.gui;

/**
 * A token that controls access to an object.
 * This is used to obtain an instance of an object whose constructor would otherwise be
 * inaccessible.
 */
class AccessToken {

}
