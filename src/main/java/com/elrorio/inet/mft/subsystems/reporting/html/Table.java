/*
 * Holds a title, column headers and rows of cell objects for TableFormatter, converting array
 * input into lists. Cells are turned into text only when read.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.List;

public class Table {
	private final String title;
	private final List<String> columnNames;
	private final List<List<Object>> data;

	/**
	 * Converts each row array to a list; with limitToFirstRow set, only the first row is kept.
	 */
	private static List<List<Object>> asList(Object[][] data) {
		List<List<Object>> result = CollectionTools.newList();
		for(Object[] row : data) {
			result.add(CollectionTools.<Object>list(row));
			if(HtmlMetricsFormatter.limitToFirstRow) break;;
		}
		return result;
	}

	/**
	 * Assert.notNull checks each of the three arguments.
	 */
	public Table(String title, List<String> columnNames, List<List<Object>> data) {
		Assert.notNull(data);
		this.data = data;
		Assert.notNull(columnNames);
		this.columnNames = columnNames;
		Assert.notNull(title);
		this.title = title;
	}

	public Table(String title, String[] columnNames, Object[][] data) {
		this(title, CollectionTools.<String>list(columnNames), asList(data));
	}

	public String getTitle() { return title; }

	public int getColumnCount() {
		return columnNames.size();
	}

	public String getColumnName(int col) {
		return columnNames.get(col);
	}

	public int getRowCount() {
		return data.size();
	}

	/**
	 * A column index at or past the header count reads as an empty value even if the row holds
	 * more cells; a null cell fails on toString.
	 */
	public String getValueAt(int row, int col) {
		List<Object> values = data.get(row);
		return col < getColumnCount() ? values.get(col).toString() : "";
	}
}
