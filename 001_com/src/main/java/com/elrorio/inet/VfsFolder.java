package com.elrorio.inet;

public class VfsFolder extends InetException
{

}
