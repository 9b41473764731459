/*
 * A read-only three-column Swing table model over the panel's themes list. The columns are the
 * theme name, its owner, and whatever the panel's listener resolves for that name. Each call reads
 * the live list, so the row count always follows the list's current size.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;

import javax.swing.table.AbstractTableModel;

class ThemeTableModel
  extends AbstractTableModel
{
  private static final String encodedString = decodeString(toCharBuffer(""));
  final WebThemePanel panel;
  
  private ThemeTableModel(WebThemePanel panel)
  {
    this.panel = panel;
  }
  
  public int getRowCount()
  {
    return this.panel.themes.size();
  }
  
  /**
   * This must match the cases in getValueAt, where any other column index throws
   * IndexOutOfBoundsException.
   */
  public int getColumnCount()
  {
    return 3;
  }
  
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    WebTheme theme = this.panel.themes.get(rowIndex);
    switch (columnIndex)
    {
    case 0: 
      return theme.getName();
    case 1: 
      return theme.getOwner();
    case 2: 
      return this.panel.listener.resolveTheme(theme.getName());
    }
    throw new IndexOutOfBoundsException();
  }
  
  public String getColumnName(int column)
  {
    // The header key is a fixed prefix followed by the column number; for example, column 2 uses
    // the prefix plus "2".
    return this.panel.resources.getString(encodedString + column);
  }
  
  /**
   * Delegates to the private constructor, and only the panel is kept.
   */
  ThemeTableModel(WebThemePanel panel, ItemSelectionListener listener)
  {
    this(panel);
  }
  
  private static char[] toCharBuffer(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x78));
    }
    return arrayOfChar;
  }
  
  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decodeString(char[] paramArrayOfChar)
  {
    for (int j = 0; j < paramArrayOfChar.length; j++) {
      paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ new int[] { 110, 62, 11, 115, 120 }[(j % 5)]));
    }
    return new String(paramArrayOfChar).intern();
  }
}
