/*
 * A table model that keeps an ordered list of Report rows and shows them in four columns: name,
 * formatted date, description and a status. The status is either a fixed error label or the
 * completeness percentage. Every change to the list fires a full data change, so the table
 * re-reads all rows. Column headers come from a resource bundle, keyed by the column index.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ReportsTableModel extends AbstractTableModel {

	private final Resources resources = new Resources(labels[3]);
	/**
	 * List order is display order, so a table row index is the list index.
	 */
	private final List<Report> rows = CollectionTools.newList();

	private static final String DATE_FORMAT_PATTERN = decodeString(stringToXorChars(""));

	private static final String[] labels = new String[] {

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")) };

	/**
	 * Returns a new array of exactly the list's size. Changing that array leaves the rows
	 * untouched.
	 */
	public Report[] get() {
		return this.rows.toArray(new Report[this.rows.size()]);
	}

	public void set(Report[] reports) {
		this.rows.clear();
		this.rows.addAll(CollectionTools.list(reports));
		this.fireTableDataChanged();
	}

	/**
	 * An index outside 0..getRowCount()-1 throws IndexOutOfBoundsException from the list.
	 */
	public Report get(int rowIndex) {
		return this.rows.get(rowIndex);
	}

	public void add(Report report) {
		Assert.notNull(report);
		this.rows.add(report);
		this.fireTableDataChanged();
	}

	/**
	 * Replaces the report at an existing index. It cannot append, and a null report is rejected.
	 */
	public void set(Report report, int rowIndex) {
		Assert.notNull(report);
		this.rows.set(rowIndex, report);
		this.fireTableDataChanged();
	}

	public void remove(int rowIdx) {
		this.rows.remove(rowIdx);
		this.fireTableDataChanged();
	}

	public int getColumnCount() {
		return 4;
	}

	public int getRowCount() {
		return this.rows.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		final Report row = this.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return row.getName();
		case 1:
			return new SimpleDateFormat(DATE_FORMAT_PATTERN).format(row.getDate());
		case 2:
			return row.getDescription();
		case 3:
			return this.getStatus(row);
		}
		// Any column outside 0..3 falls through the switch to this exception.
		throw new IndexOutOfBoundsException();
	}

	@Override
	public String getColumnName(int column) {
		// The key is built as prefix, column number and suffix. For column 1 that gives labels[2]
		// + "1" + labels[1].
		return this.resources.getString(labels[2] + column + labels[1]);
	}

	/**
	 * If StringTools.isValidString accepts the report's error message, the status is labels[0].
	 * Otherwise it is the completeness percentage as text, so 75 becomes "75".
	 */
	private String getStatus(Report report) {
		return StringTools.isValidString(report.getErrorMessage()) ? labels[0]
				: String.valueOf(report.getCompletenessPercents());
	}

	/**
	 * A one-character text has its character XORed with 23 before decodeString applies its
	 * position key.
	 */
	private static char[] stringToXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 23;
		}

		return chars;
	}

	private static String decodeString(char[] keys) {
		char[] chars = keys;

		for(int i = 0; i < chars.length; ++i) {
			char key;
			switch(i % 5) {
			case 0:
				key = 82;
				break;
			case 1:
				key = 9;
				break;
			case 2:
				key = 59;
				break;
			case 3:
				key = 75;
				break;
			default:
				key = 23;
			}

			chars[i] = (char)(chars[i] ^ key);
		}

		return (new String(chars)).intern();
	}
}
