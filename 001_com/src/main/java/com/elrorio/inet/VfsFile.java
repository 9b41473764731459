package com.elrorio.inet;

public class VfsFile extends InetException
{

}
