/*
 * Tree item type for key manager entries that adds access to the entry's alias.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.client;

import com.elrorio.util.gui.containers.ComponentTree;

public interface KeyTreeItem extends ComponentTree.Item {

  String getAlias();

}
