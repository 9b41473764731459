/*
 * Creates a ValueEditor for a property type paired with a value type.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

public interface EditorFactory
{

    public abstract ValueEditor createEditor(Class propertyType, Class valueType);
}
