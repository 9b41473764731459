/*
 * Callback that DomainLogRegistrar calls with the domain name and registry key.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public interface RegistrationListener {

    void onRegistered(String domainName, String registryKey);

}
