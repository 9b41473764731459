/*
 * Empty type used only as the parameter type of the factory constructors.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

class KeyFactoryMarker
{

    KeyFactoryMarker()
    {
    }
}
