/*
 * Renders a Table as an HTML fragment: an opening element with an optional CSS class, a title, a
 * header row of column names, and body rows whose cells are HTML-escaped. Every fixed piece of
 * markup comes from stringTable, so the order of appends in format and its helpers fixes the
 * structure. Rows at even indexes can carry an extra CSS class. When limitToFirstRow is set, the
 * header stops after one column and the body after one cell of one row.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

public class TableFormatter {
	private final String cssClass;
	private final String evenRowCssClass;

	private static final String[] stringTable = new String[] {
		(decodeString(toCharBuffer("")).intern()),
		(decodeString(toCharBuffer("")).intern()),
		(decodeString(toCharBuffer("")).intern()),
		(decodeString(toCharBuffer("")).intern()),
		(decodeString(toCharBuffer("")).intern()),
		(decodeString(toCharBuffer("")).intern()),
		(decodeString(toCharBuffer("")).intern()),
		(decodeString(toCharBuffer("")).intern()),
		(decodeString(toCharBuffer("")).intern()),
		(decodeString(toCharBuffer("")).intern()),
		(decodeString(toCharBuffer("")).intern()),
		(decodeString(toCharBuffer("")).intern())
	};

	/**
	 * Either class may be null, which leaves that attribute out.
	 */
	public TableFormatter(String cssClass, String evenRowCssClass) {
		this.cssClass = cssClass;
		this.evenRowCssClass = evenRowCssClass;
	}

	/**
	 * The order of the appends below sets the document structure: opening element, title, header,
	 * body, closing fragment.
	 */
	public String format(Table table) {
		StringBuilder sb = new StringBuilder();
		sb.append(stringTable[3]);
		if (cssClass != null)
			sb.append(stringTable[2])
                .append(cssClass)
			  .append("");

		sb.append("");

		appendTitle(table, sb);
		appendHeader(table, sb);
		appendBody(table, sb);

		sb.append(stringTable[4]);
		return sb.toString();
	}

	/**
	 * Wraps the title between two fixed fragments; unlike cell values, the title is not escaped.
	 */
	private StringBuilder appendTitle(Table table, StringBuilder sb) {
		StringBuilder stringbuilder = sb;
		String s = stringTable[0];
		stringbuilder.append(s);
		stringbuilder.append(table.getTitle());
		String s1 = stringTable[1];
		stringbuilder.append(s1);
		return stringbuilder;
	}

	/**
	 * Column names are written unescaped; the fragment closing this row is the same one that
	 * closes each body row.
	 */
	private StringBuilder appendHeader(Table table, StringBuilder sb) {
		StringBuilder stringbuilder = sb;
		String htmlobject = stringTable[10];
		stringbuilder.append(htmlobject);
			for (int i = 0, cols = table.getColumnCount(); i < cols; i++) {
				String s1 = stringTable[11];
				stringbuilder.append(s1);
				stringbuilder.append(table.getColumnName(i));
				String s2 = stringTable[9];
				stringbuilder.append(s2);
		        if(HtmlMetricsFormatter.limitToFirstRow) break;;
			}
		String s3 = stringTable[7];
		stringbuilder.append(s3);
		return stringbuilder;
	}

	/**
	 * Row indexes start at 0, so the first row counts as even and gets evenRowCssClass.
	 */
	private StringBuilder appendBody(Table table, StringBuilder sb) {
		StringBuilder stringbuilder = sb;
		for (int i = 0, rowCount = table.getRowCount(); i < rowCount; i++) {
			String s4 = stringTable[8];
			stringbuilder.append(s4);
			if (evenRowCssClass != null && isEven(i)) {
				String s5 = stringTable[2];
				stringbuilder.append(s5).append(evenRowCssClass).append("");
			}
            stringbuilder.append("");
			for (int j = 0, cols = table.getColumnCount(); j < cols; j++) {
				String s6 = stringTable[5];
				stringbuilder.append(s6);
				// Cell text is escaped so values such as file names containing < or & render as
				// text.
				stringbuilder.append(escapeHtml(table.getValueAt(i, j)));
				String s7 = stringTable[6];
				stringbuilder.append(s7);
		        if(HtmlMetricsFormatter.limitToFirstRow) break;;
			}
			String s8 = stringTable[7];
			stringbuilder.append(s8);
	        if(HtmlMetricsFormatter.limitToFirstRow) break;;
		}
		return stringbuilder;
	}

	private boolean isEven(int num) {
		return (num % 2 == 0);
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies all others unchanged;
	 * "a<b&c" becomes "a&lt;b&amp;c". The buffer starts at the input length and grows as entities
	 * lengthen the text.
	 */
	private static String escapeHtml(String s) {
		StringBuilder out = new StringBuilder(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

    private static char[] toCharBuffer(String s) {
        char[] ac = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= 'H';
        }
        return ac;
    }

    private static String decodeString(char ac[]) {
        int i = 0;
        for(int n = ac.length; i < n; i++) {
            ac[i] ^= (i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 'H' : 'x' : '#' : '\b' : '\021';
        }

        return new String(ac).intern();
    }
}
