/*
 * Abstract checked exception type with no members, meant to be subclassed.
 */
package com.elrorio.inet;

public abstract class InetException extends Exception {
}
