/*
 * Contract that says whether a virtual file can be turned into text, and then does so.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.vfs.VirtualFile;

public interface ContentParser {

    boolean supports(VirtualFile file);

    String parse(VirtualFile file) throws ContentParseException;

}
