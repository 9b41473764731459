package com.elrorio.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

/**
 * Provides access to configuration information held in properties files.
 * <p/>
 * The DataProperties API provides convenience methods for retrieving and setting
 * properties of various primitive types, and also alters the way in which missing
 * properties are handled. The default java properties API's method of querying non-existent
 * properties returns null. DataProperties adds get(propertyName, defaultValue) methods.
 * Additionally, a number of methods have been added for dealing with mandatory properties,
 * these are accessed using a get[type] method that only requires the property name, such as
 * getDate(propertyName).
 */
public class DataProperties extends Properties {
    public static DataProperties load(String filename) throws IOException {
        FileInputStream fileInputStream = null;
        DataProperties value = new DataProperties();

        try {
            fileInputStream = new FileInputStream(filename);
            value.load(fileInputStream);
        } finally {
            IOTools.close(fileInputStream);
        }
        return value;
    }

    /**
     * Default constructor.
     */
    public DataProperties() {
    }

    /**
     * Constructor.
     *
     * @param properties the defaults for the properties
     */
    public DataProperties(Properties properties) {
        super(properties);
    }

    /**
     * Gets a boolean property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the value of this property
     */
    public boolean getProperty(String property, boolean defaultValue) {
        String retVal = getProperty(property);

        return retVal != null
                ? Boolean.valueOf(retVal).booleanValue()
                : defaultValue;
    }

    /**
     * Sets a boolean property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     */
    public void setProperty(String property, boolean value) {
        setProperty(property, Boolean.toString(value));
    }

    /**
     * Gets a byte property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the value of this property
     */
    public byte getProperty(String property, byte defaultValue) {
        String retVal = getProperty(property);

        try {
            return Byte.parseByte(retVal);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sets a byte property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     */
    public void setProperty(String property, byte value) {
        setProperty(property, Byte.toString(value));
    }

    /**
     * Gets a short property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the value of this property
     */
    public short getProperty(String property, short defaultValue) {
        String retVal = getProperty(property);

        try {
            return Short.parseShort(retVal);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sets a short property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     */
    public void setProperty(String property, short value) {
        setProperty(property, Short.toString(value));
    }

    /**
     * Gets a int property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the value of this property
     */
    public int getProperty(String property, int defaultValue) {
        String retVal = getProperty(property);

        try {
            return Integer.parseInt(retVal);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sets a int property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     */
    public void setProperty(String property, int value) {
        setProperty(property, Integer.toString(value));
    }

    /**
     * Gets a long property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the value of this property
     */
    public long getProperty(String property, long defaultValue) {
        String retVal = getProperty(property);

        try {
            return Long.parseLong(retVal);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sets a long property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     */
    public void setProperty(String property, long value) {
        setProperty(property, Long.toString(value));
    }

    /**
     * Gets a float property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the value of this property
     */
    public float getProperty(String property, float defaultValue) {
        String retVal = getProperty(property);

        try {
            return Float.parseFloat(retVal);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sets a float property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     */
    public void setProperty(String property, float value) {
        setProperty(property, Float.toString(value));
    }

    /**
     * Gets a double property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the value of this property
     */
    public double getProperty(String property, double defaultValue) {
        String retVal = getProperty(property);
        try {
            return Double.parseDouble(retVal);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sets a double property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     */
    public void setProperty(String property, double value) {
        setProperty(property, Double.toString(value));
    }

    /**
     * Gets a Date property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the value of this property
     */
    public Date getProperty(String property, Date defaultValue) {
        String retVal = getProperty(property);
        try {
            return new Date(Long.parseLong(retVal));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sets a Date property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     */
    public void setProperty(String property, Date value) {
        setProperty(property, Long.toString(value.getTime()));
    }

    /**
     * Gets a boolean property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the default value if the property is <code>null</code>
     *         or the value of the property
     */
    public boolean getBoolean(String property, boolean defaultValue) {
        String retVal = getProperty(property);

        return retVal != null
                ? Boolean.valueOf(retVal).booleanValue()
                : defaultValue;
    }

    /**
     * Gets a boolean property.
     *
     * @param property the name of the property
     * @return the value of the property
     */
    public boolean getBoolean(String property) {
        boolean retVal;

        try {
            retVal = Boolean.valueOf(getProperty(property)).booleanValue();
        } catch (Exception e) {
            throw new MissingPropertyException(property);
        }
        return retVal;
    }

    /**
     * Sets a boolean property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     */
    public void setBoolean(String property, boolean value) {
        setProperty(property, Boolean.toString(value));
    }

    /**
     * Gets a byte property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the default value if the property is <code>null</code>
     *         or the value of the property
     */
    public byte getByte(String property, byte defaultValue) {
        String retVal = getProperty(property);

        return retVal != null
                ? Byte.parseByte(retVal)
                : defaultValue;
    }

    /**
     * Gets a byte property.
     *
     * @param property the name of the property
     * @return the value of the property
     */
    public byte getByte(String property) {
        byte retVal;

        try {
            retVal = Byte.parseByte(getProperty(property));
        } catch (Exception e) {
            throw new MissingPropertyException(property);
        }

        return retVal;
    }

    /**
     * Sets a byte property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     * @see java.lang.Byte#parseByte(String)
     */
    public void setByte(String property, byte value) {
        setProperty(property, Byte.toString(value));
    }

    /**
     * Gets a short property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the default value if the property is <code>null</code>
     *         or the value of the property
     */
    public short getShort(String property, short defaultValue) {
        String retVal = getProperty(property);

        return retVal != null
                ? Short.parseShort(retVal)
                : defaultValue;
    }

    /**
     * Gets a short property.
     *
     * @param property the name of the property
     * @return the value of the property
     */
    public short getShort(String property) {
        short retVal;

        try {
            retVal = Short.parseShort(getProperty(property));
        } catch (Exception e) {
            throw new MissingPropertyException(property);
        }

        return retVal;
    }

    /**
     * Sets a short property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     * @see java.lang.Short#parseShort(String)
     */
    public void setShort(String property, short value) {
        setProperty(property, Short.toString(value));
    }

    /**
     * Gets an integer property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the default value if the property is <code>null</code>
     *         or the value of the property
     */
    public int getInteger(String property, int defaultValue) {
        String retVal = getProperty(property);

        return retVal != null
                ? Integer.parseInt(retVal)
                : defaultValue;
    }

    /**
     * Gets an integer property.
     *
     * @param property the name of the property
     * @return the value of the property
     */
    public int getInteger(String property) {
        int retVal;

        try {
            retVal = Integer.parseInt(getProperty(property));
        } catch (Exception e) {
            throw new MissingPropertyException(property);
        }

        return retVal;
    }

    /**
     * Sets an integer property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     * @see java.lang.Integer#parseInt(String)
     */
    public void setInteger(String property, int value) {
        setProperty(property, Integer.toString(value));
    }

    /**
     * Gets a long property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the default value if the property is <code>null</code>
     *         or the value of the property
     */
    public long getLong(String property, long defaultValue) {
        String retVal = getProperty(property);

        return retVal != null
                ? Long.parseLong(retVal)
                : defaultValue;
    }

    /**
     * Gets a long property.
     *
     * @param property the name of the property
     * @return the value of the property
     */
    public long getLong(String property) {
        long retVal;

        try {
            retVal = Long.parseLong(getProperty(property));
        } catch (Exception e) {
            throw new MissingPropertyException(property);
        }

        return retVal;
    }

    /**
     * Sets a long property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     * @see java.lang.Long#parseLong(String)
     */
    public void setLong(String property, long value) {
        setProperty(property, Long.toString(value));
    }

    /**
     * Gets a float property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the default value if the property is <code>null</code>
     *         or the value of the property
     */
    public float getFloat(String property, float defaultValue) {
        String retVal = getProperty(property);

        return retVal != null
                ? Float.parseFloat(retVal)
                : defaultValue;
    }

    /**
     * Gets a float property.
     *
     * @param property the name of the property
     * @return the value of the property
     */
    public float getFloat(String property) {
        float retVal;

        try {
            retVal = Float.parseFloat(getProperty(property));
        } catch (Exception e) {
            throw new MissingPropertyException(property);
        }
        return retVal;
    }

    /**
     * Sets a float property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     * @see java.lang.Float#parseFloat(String)
     */
    public void setFloat(String property, float value) {
        setProperty(property, Float.toString(value));
    }

    /**
     * Gets a double property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the default value if the property is <code>null</code>
     *         or the value of the property
     */
    public double getDouble(String property, double defaultValue) {
        String retVal = getProperty(property);

        return retVal != null
                ? Double.parseDouble(retVal)
                : defaultValue;
    }

    /**
     * Gets a double property.
     *
     * @param property the name of the property
     * @return the value of the property
     */
    public double getDouble(String property) {
        double retVal;

        try {
            retVal = Double.parseDouble(getProperty(property));
        } catch (Exception e) {
            throw new MissingPropertyException(property);
        }

        return retVal;
    }

    /**
     * Sets a double property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     * @see java.lang.Double#parseDouble(String)
     */
    public void setDouble(String property, double value) {
        setProperty(property, Double.toString(value));
    }

    /**
     * Gets a String property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the default value if the property is not present
     *         or the value of the property in String form
     */
    public String getString(String property, String defaultValue) {
        return containsKey(property) ? getProperty(property) : defaultValue;
    }

    /**
     * Gets a String property.
     *
     * @param property the name of the property
     * @return the value of the property in String form
     */
    public String getString(String property) {
        if (containsKey(property)) {
            return getProperty(property);
        } else {
            throw new MissingPropertyException(property);
        }
    }

    /**
     * Sets a string property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     */
    public void setString(String property, String value) {
        setProperty(property, value);
    }

    /**
     * Gets a Date property.
     *
     * @param property     the name of the property
     * @param defaultValue the default value for this property
     * @return the default value if the property is <code>null</code>
     *         or the value of the property in Date form
     */
    public Date getDate(String property, Date defaultValue) {
        String retVal = getProperty(property);

        return retVal != null
                ? new Date(Long.parseLong(retVal))
                : defaultValue;
    }

    /**
     * Gets a Date property.
     *
     * @param property the name of the property
     * @return the value of the property in Date form
     */
    public Date getDate(String property) {
        Date retVal;
        try {
            retVal = new Date(Long.parseLong(getProperty(property)));
        } catch (Exception e) {
            throw new MissingPropertyException(property);
        }

        return retVal;
    }

    /**
     * Sets a date property.
     *
     * @param property the name of the property
     * @param value    the value of the property
     */
    public void setDate(String property, Date value) {
        setLong(property, value.getTime());
    }

    /**
     * Indicates a property was not provided within a {@link DataProperties DataProperties}
     * instance.
     */
    public static class MissingPropertyException extends RuntimeException {
        /** The name of the missing property. */
        private final String key;

        /**
         * Constructor.
         *
         * @param key the name of the missing property
         */
        public MissingPropertyException(String key) {
            this.key = key;
        }

        /**
         * Gets the name of the missing property.
         *
         * @return the name of the missing property
         */
        public String getKey() {
            return key;
        }
    }
}
