package com.elrorio.util;

import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * A resource bundle over properties (their defaults included).
 */
class PropertiesResourceBundle extends ResourceBundle {

    private final Properties properties;

    PropertiesResourceBundle(Properties properties) {
        Assert.notNull(properties);
        this.properties = properties;
    }

    @Override
    protected Object handleGetObject(String key) {
        // getProperty also searches the defaults. A null for a missing key makes ResourceBundle
        // try the parent bundle, then throw MissingResourceException.
        return properties.getProperty(key);
    }

    @Override
    public Enumeration<String> getKeys() {
        // propertyNames includes the keys of the defaults.
        return (Enumeration<String>) properties.propertyNames();
    }
}
