/*
 * Tree item for a key entry that also exposes the user id, which DeleteKeyAction shows in its
 * confirmation and checks for null.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.pgp;

import com.elrorio.util.gui.containers.ComponentTree;

public interface KeyItem extends ComponentTree.Item {

    String getUserId();
}
