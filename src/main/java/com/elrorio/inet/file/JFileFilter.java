package com.elrorio.inet.file;

/**
 * Chooses files by name.
 */
public interface JFileFilter {

  /**
   * One overload tests a JFile and the other tests a bare name.
   */
  boolean accepts(JFile file);

  boolean accepts(String fileName);
}
