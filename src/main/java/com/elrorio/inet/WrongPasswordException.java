package com.elrorio.inet;

/**
 * Marker subtype of InetException. It adds no fields or constructors.
 */
public class WrongPasswordException extends InetException
{

}
