package com.elrorio.inet.file;

import com.elrorio.util.regex.JDKMatcherFactory;
import com.elrorio.util.regex.Matcher;

/** A file filter class that uses regular expressions to filter files. */
public class RegexFileFilter implements JFileFilter {

  private final Matcher matcher;

  /** Constructor
   * @param regex the regular expression to use while filtering files. */
  public RegexFileFilter(String regex) {
    try {
      this.matcher = new JDKMatcherFactory().create(regex);
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  public boolean accepts(JFile f) {
    return this.accepts(f.getFilename());
  }

  public synchronized boolean accepts(String fileName) {
    return this.matcher.matches(fileName);
  }
}
