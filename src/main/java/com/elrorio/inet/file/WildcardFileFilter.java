package com.elrorio.inet.file;

/**
 * Chooses files whose names match a wildcard pattern: {@code *} stands for any run of characters,
 * {@code ?} for one character. An empty pattern chooses every file.
 */
public class WildcardFileFilter implements JFileFilter {

  private final String pattern;

  public WildcardFileFilter(String pattern) {
    this.pattern = pattern;
  }

  public boolean accepts(JFile file) {
    return accepts(file.getFilename());
  }

  public boolean accepts(String fileName) {
    return pattern.length() == 0 || matches(fileName, 0, 0);
  }

  private boolean matches(String name, int n, int p) {
    while (p < pattern.length()) {
      char c = pattern.charAt(p);
      if (c == '*') {
        // The star is tried against runs of every length, from empty up to the rest of the name,
        // backtracking on failure. Example: "a*c" matches "abbc" when the star takes "bb".
        for (int i = n; i <= name.length(); i++) {
          if (matches(name, i, p + 1)) {
            return true;
          }
        }
        return false;
      }
      if (n >= name.length() || (c != '?' && c != name.charAt(n))) {
        return false;
      }
      n++;
      p++;
    }
    // The whole name must be used up, so pattern "a" does not match "ab".
    return n == name.length();
  }
}
