/*
 * Empty marker type that TokenPair takes as a parameter to tell its package-level constructor
 * apart from the private one.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

class ConstructorToken {

}
