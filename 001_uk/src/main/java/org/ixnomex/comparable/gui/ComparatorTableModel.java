/*
 * A read-only DefaultTableModel that records a class for each column and caches column-name
 * lookups. Columns are either added at once or held back with cache set and appended together by
 * registerCachedIdentifiers. findColumn and getColumnName fill the shared name-to-index map.
 */
package org.ixnomex.comparable.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ComparatorTableModel extends DefaultTableModel {

	private static final long serialVersionUID = -2233406662133237410L;

	/**
	 * Holds one class per addColumn call in call order, held-back columns included, so indexes
	 * line up once the held names are registered.
	 */
	private ArrayList<Class> columnClasses;

	public ComparatorTableModel() {
		super(new String[0], 0);
		this.columnClasses = new ArrayList<Class>();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public Class<?> getColumnClass(int columnIndex) {
		Class columnClass;
		try {
			columnClass = this.columnClasses.get(columnIndex);
		} catch (IndexOutOfBoundsException aioobe) {
			// Indexes past the recorded classes fall back to the superclass's Object class.
			columnClass = super.getColumnClass(columnIndex);  
		}
		return columnClass;
	}

	public void addColumn(Object columnName, Class columnClass) {
		addColumn(columnName, columnClass, false);
	}

	private Vector<Object> identifiers = new Vector<Object>();

	public void addColumn(Object columnName, Class columnClass, boolean cache) {
		this.columnClasses.add(columnClass);
		if (cache) {
			this.identifiers.add(columnName);
		} else {
			super.addColumn(columnName);
		}
	}

	/**
	 * Returns the old column count, which is the index of the first appended column: 3 columns
	 * plus 2 held names give columns 3 and 4, and the call returns 3.
	 */
	public int registerCachedIdentifiers() {
		Vector<Object> columnIdentifiers = new Vector<Object>(this.columnIdentifiers);
		int size = columnIdentifiers.size();
		columnIdentifiers.addAll(identifiers);
		identifiers.clear();
		super.setColumnIdentifiers(columnIdentifiers);
		return size;
	}

	@Override
	public int findColumn(String columnName) {
		Integer index = this.columnNameToIndexMap.get(columnName);
		if (index != null) {
			return index;
		} else {
			int columnIndex = super.findColumn(columnName);
			// Only found names are cached, so a miss that returns -1 is searched again on the next
			// call.
			if (columnIndex != -1) {
				this.columnNameToIndexMap.put(columnName, columnIndex);
			}
			return columnIndex;
		}
	}

	private HashMap<String, Integer> columnNameToIndexMap = new HashMap<String, Integer>();

	@Override
	public String getColumnName(int column) {
		String columnName = super.getColumnName(column);
		if (columnName != null) {
			int first = 0;
			// The scan stops at the first column with the same name, at the latest at column
			// itself, so duplicated names map to their first index.
			while (!columnName.equals(super.getColumnName(first))) {
				first++;
			}
			this.columnNameToIndexMap.put(columnName, first);
		}
		return columnName;
	}
}
