package com.elrorio.inet;

public class VfsLink extends InetException
{

}
