/*
 * Package-private token whose only constructor limits tag-taking constructors to this package.
 */
package com.elrorio.inet.mft.subsystems.transport;

class ConstructorTag {
    /*package*/ ConstructorTag(){}
}
