package com.welvevia.systemstatuslogviewer;

import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The table model is based on the abstract table model. We load up our own data
 * and columns, then the JTable class uses this class as the model, when calling
 * JTable.getModel()
 */
class MyTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * This array and columnClasses must keep the length and order of LogFileRow.getValueAt's columns.
	 */
	private String[] columnNames = { "Date Raised", "Date Closed", "ID", "Source", "Summary", "Description",
									 "Message Level", "PC Date & Time", "Error Type", "WatchID" };								 								 

	private Class[] columnClasses = { Date.class, Date.class, Long.class, String.class, String.class, String.class, 
								   String.class, Date.class, String.class, Long.class };

	//This vector will hold all data currently representable by this table model
	//i.e. all data that will be represented by the JTable object that is set to
	//use this table model, given the current filters from the filter panel.
	private Vector<LogFileRow> data = null;
	
	/**
	 * Default constructor
	 */
	public MyTableModel() {
		data = new Vector<LogFileRow>();		
	}
	
	/**
	 * Replaces the table data with a copy of the given rows
	 * @param newData
	 */
	public void UpdateData(Vector<LogFileRow> newData) {
		// Only the vector is copied. Rows are shared with newData, so setDateClosed on a row shows
		// in both. No table event is fired here.
		data = new Vector<LogFileRow>(newData);
	}
	
	/**
	 * 
	 * @return the rows currently held by the model
	 */
	public Vector<LogFileRow> getDataVector() {		
		// This returns the live vector, not a copy.
		return data;
	}
	
	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return data.size();
	}

	//Override the getColumnName method, to return the column names
	//they are never updated so no setColumnName is needed
	public String getColumnName(int col) {
		return columnNames[col];
	}

	//Override method, returns the value of the table coordinate given
	//as parameters
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object ValueToReturn = "";
		
		// Column or row indices past the end give "" instead of throwing.
		if((rowIndex < data.size()) && (columnIndex < columnNames.length))
			ValueToReturn = data.elementAt(rowIndex).getValueAt(columnIndex);
			
		return ValueToReturn;
	}
	
	//Returns the class of the values in the given column
	public Class<?> getColumnClass(int c) {
		Class<?> columnType = null;

		// Columns outside the range report Object.class.
		columnType = (c >= 0 && c < getColumnCount()) ? columnClasses[c] : Object.class;

		return columnType;
	}
}
