package com.elrorio.inet.vfs;

import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public interface KeyProvider<H extends UploadPublicKeyEvent>
{
  void accept( H handler )
    throws Exception;
}
