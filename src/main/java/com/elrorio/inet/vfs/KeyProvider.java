/*
 * Lets a caller pass in a handler bounded by VfsFlag; accept may throw any exception.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public interface KeyProvider<H extends VfsFlag>
{
  void accept( H handler )
    throws Exception;
}
