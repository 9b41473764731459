/*
 * Callbacks that the cache settings editor invokes for add, select, remove and refresh user
 * actions.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

public abstract interface CacheSettingsController
{
  public abstract void onAdd();
  
  public abstract void onSelect();
  
  public abstract void onRemove();
  
  public abstract void onRefresh();
}
