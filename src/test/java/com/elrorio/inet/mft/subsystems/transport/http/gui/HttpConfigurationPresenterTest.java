package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerParameters;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.FormsPresenter;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.filechooser.FileSelector;
import org.junit.Test;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.*;

/**
 * A domain's HTTP settings tab reads the server's default HTTP configuration (Registry.getServerParameters) and
 * the web client's locales from the registry. Every registry key is an empty hidden string, so both share one
 * entry: whichever is registered last, the tab's presenter stops when it is made.
 */
public class HttpConfigurationPresenterTest {
    /**
     * Each picker cancels at once, so no dialog is needed while the presenter is made.
     */
    private final FileSelector logo = listener -> listener.onCancelled(null);
    private final LocalePresenter locales = (offered, listener) -> listener.onCancelled(null);
    private final FormsPresenter forms = (shown, listener) -> listener.onCancelled(null);

    private HttpConfigurationPresenter make() {
        // With no domain configurations, the presenter reads the server's default configuration
        // and the locales from the registry.
        return new HttpConfigurationPresenter(logo, locales, forms, new CommonEventContext(), new Configuration[0]);
    }

    @Test
    public void theTabStopsWhereTheServerParametersAndTheLocalesShareTheEmptyRegistryKey() {
        ServerParameters parameters = new ServerParameters();
        parameters.setDefaultConfigurations(new Configuration[]{new HttpConfiguration()});
        Registry.setServerParameters(parameters);
        // setServerParameters stores under the same empty key the locales are read from.
        assertSame(parameters, Registry.get(""));
        try {
            make();
            fail("the locales were found");
        } catch (ClassCastException stop) {
            // Both failures name ServerParameters: here as the class actually found, and below as
            // the class the list is cast to.
            assertTrue(stop.getMessage().contains(ServerParameters.class.getName()));
        }

        Registry.set("", Arrays.asList(Locale.GERMAN, Locale.FRENCH));   // the locales replace the server parameters
        try {
            make();
            fail("the server parameters were found");
        } catch (ClassCastException stop) {
            assertTrue(stop.getMessage().contains(ServerParameters.class.getName()));
        }
    }
}
