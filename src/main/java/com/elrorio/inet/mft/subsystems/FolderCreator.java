/*
 * Builds a VirtualFileSystem folder in one of two ways: for an account under a given name, or from
 * existing file descriptors with a description and destination. Both take the groups to apply and
 * report failure as SubsystemException4.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileSystem;

import java.util.Collection;

public interface FolderCreator {

	VirtualFileSystem createFolder(Account account, String name, Collection<Group> groups) throws SubsystemException4;

	VirtualFileSystem createFolderFromFiles(VirtualFileDescriptor[] files, Collection<Group> groups, String description, String destination) throws SubsystemException4;

}
