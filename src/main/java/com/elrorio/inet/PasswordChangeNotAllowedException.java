package com.elrorio.inet;

/**
 * Carries no message or detail; the type alone signals the failure.
 */
public class PasswordChangeNotAllowedException extends InetException
{

}
