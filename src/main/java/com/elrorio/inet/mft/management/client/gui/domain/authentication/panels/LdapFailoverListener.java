package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.LdapFailoverServerParameters;

/**
 * LDAP failover servers configuration listener.
 *
 */
public interface LdapFailoverListener {

    /**
     * Informs of successful configuration of failover servers.
     *
     * @param controller the configuration controller
     * @param serverParameters an array of servers information
     */
    void onServersConfigured(LdapFailoverController controller, LdapFailoverServerParameters[] serverParameters);

    /**
     * Informs that configuration was cancelled.
     *
     * @param controller the controller that performed configuration
     */
    void onConfigurationFailed(LdapFailoverController controller);
}
