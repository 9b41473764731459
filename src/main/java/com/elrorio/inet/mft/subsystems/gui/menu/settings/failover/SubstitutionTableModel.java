/*
 * Shows the owner panel's substitution rules as a two-column table of IP address and substitution.
 * Only ExactSubstitutionRule entries show values; rules of any other type appear as blank cells.
 * Cells stay read-only because isCellEditable is not overridden. Headers come from the owner's
 * bundle, using a key prefix followed by the column index.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.inet.mft.IPRuleSubstitutor;

import javax.swing.table.AbstractTableModel;

public class SubstitutionTableModel extends AbstractTableModel {
    final FailoverRulesPanel owner;
    
/**
 * Index 0 is the prefix for out-of-range error messages; index 1 is the prefix for header keys.
 */
private static final String[] keys = new String[]{
		xorDecode(toXorChars("")), xorDecode(toXorChars(""))
	};

    public SubstitutionTableModel(FailoverRulesPanel owner) {
        
        this.owner = owner;
    }
    @Override
    public String getColumnName(int column) {
        // For example, column 0 looks up the header prefix followed by "0".
        return owner.resources.getString(keys[1]+column);
    }

    public int getRowCount() {
        return owner.rules.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int row, int column) {
        // The row must be a valid index into the owner's rule list, or get throws before the
        // column is checked.
        IPRuleSubstitutor.SubstitutionRule rule = owner.rules.get(row);
        switch (column) {
            case 0:
                return rule instanceof IPRuleSubstitutor.ExactSubstitutionRule ? ((IPRuleSubstitutor.ExactSubstitutionRule) rule).getIp() : "";
            case 1:
                return rule instanceof IPRuleSubstitutor.ExactSubstitutionRule ? ((IPRuleSubstitutor.ExactSubstitutionRule) rule).getSubstitution() : "";
            default:
                // The message is the key prefix followed by the bad column number, for example the
                // prefix followed by "2".
                throw new IndexOutOfBoundsException(keys[0] + column);
        }
    }
/**
 * For a one-character input, masks that character first.
 */
private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4e;
		}
		return chars;
	}

	/**
	 * XORs each character with a mask chosen by index modulo 5 and returns the interned string.
	 */
	private static String xorDecode(char[] chars){
    	for(int i = 0, n = chars.length; i < n; i++){
			switch (i%5) {
			case 0: chars[i] ^= 0x7a;break;
			case 1: chars[i] ^= 0x6c;break;
			case 2: chars[i] ^= 0x0f;break;
			case 3: chars[i] ^= 0x5b;break;
			default: chars[i] ^= 0x4e;break;
			}
		}
    	return new String(chars).intern();
	}
}
