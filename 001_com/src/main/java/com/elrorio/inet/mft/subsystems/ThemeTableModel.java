package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;

import javax.swing.table.AbstractTableModel;

class ThemeTableModel
  extends AbstractTableModel
{
  private static final String encodedString = decodeString(toCharBuffer(""));
  final WebThemePanel panel;
  
  private ThemeTableModel(WebThemePanel paramWebThemePanel)
  {
    this.panel = paramWebThemePanel;
  }
  
  public int getRowCount()
  {
    return this.panel.themes.size();
  }
  
  public int getColumnCount()
  {
    return 3;
  }
  
  public Object getValueAt(int paramInt1, int paramInt2)
  {
    WebTheme localWebTheme = (WebTheme)this.panel.themes.get(paramInt1);
    switch (paramInt2)
    {
    case 0: 
      return localWebTheme.getName();
    case 1: 
      return localWebTheme.getOwner();
    case 2: 
      return this.panel.listener.resolveTheme(localWebTheme.getName());
    }
    throw new IndexOutOfBoundsException();
  }
  
  public String getColumnName(int paramInt)
  {
    return this.panel.resources.getString(encodedString + paramInt);
  }
  
  ThemeTableModel(WebThemePanel paramWebThemePanel, ItemSelectionListener paramItemSelectionListener)
  {
    this(paramWebThemePanel);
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
