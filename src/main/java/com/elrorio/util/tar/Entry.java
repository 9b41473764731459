/*
 * Read-only metadata common to tar archive entries, each of which a visitor of type V can visit.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Visitable;

public interface Entry<V extends Visitable.VisitorBase> extends Visitable<V> {
  public String getPath();

  public int getMode();

  public int getUserId();

  public String getUserName();

  public int getGroupId();

  public String getGroupName();

  public long getModificationTime();
}
