package com.welvevia.systemstatuslogviewer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds the string information for a single row of the table in SystemStatusLogViewer
 */
public class LogFileRow {
	
	//Define column names
	private String PCDateCreated = "";
	private String Message = "";
	private Long ID = 0l;
	private String MessageLvl = "";
	private String User = "";
	private String ErrorType = "";
	private Long WatchID = 0l;
	private Date DateRaised = null;
	private Date DateClosed = null;
	private String Source = "";
	private String Summary = "";
	private String Description = "";
	private String Open	= "";
	private String ReadBy = "";

	public LogFileRow() {
	}
	
	/**
	 * Copy constructor
	 * @param RHS the row to copy
	 */
	public LogFileRow(LogFileRow RHS) {
		// Only references are copied, so both rows share the same mutable Date objects.
		PCDateCreated = RHS.PCDateCreated;
		Message = RHS.Message;
		ID = RHS.ID;
		MessageLvl = RHS.MessageLvl;
		User = RHS.User;
		ErrorType = RHS.ErrorType;
		WatchID = RHS.WatchID;
		DateRaised = RHS.DateRaised;
		DateClosed = RHS.DateClosed;
		Source = RHS.Source;
		Summary = RHS.Summary;
		Description = RHS.Description;
		Open = RHS.Open;
		ReadBy = RHS.ReadBy;
	}
	
	/**
	 * Assigns the value read from the log file to the field for the given column
	 * @param Value
	 * @param Index
	 */
	public void AssignRowValue(String Value, int Index) {
	    
		switch(Index) {
	    case 0 :
	    	PCDateCreated = Value;
	    	break;
	    case 1 :
	    	Message = Value;
	        // If there is no "Date Closed", the ID is everything from three characters past "ID".
	        // For "ID 42" that is "42". Long.valueOf throws NumberFormatException if that text is
	        // not a plain number.
	        int IDIndex = Value.indexOf("ID");
	        int DateClosedIndex = Value.indexOf("Date Closed");

	        // Not closed, the ID is the rest of the message after the "ID" tag
	        if (DateClosedIndex == -1) {
	            if (IDIndex != -1) {
	                // The string following the ID is the ID itself
	                String MessageIDString = Message.substring(IDIndex + 3);
	                
	                if (!MessageIDString.equals("null")) {
	                    ID = Long.valueOf(MessageIDString);
	                } else {
	                    ID = 0L;
	                }
	            } else {
	                // Just set the ID to be 0
	                ID = 0L;
	            }
	        }

	        // The closed form takes the ID from five characters past "ID" up to one character
	        // before "Date Closed". The date comes from fourteen characters past that tag through
	        // the deprecated Date(String) parser, which throws IllegalArgumentException on text it
	        // cannot read.
	        if (DateClosedIndex != -1) {
	            // We have closed the message, and we need to parse the ID first
	            ID = Long.valueOf(Message.substring(IDIndex + 5, DateClosedIndex - 1));
	            // Set the closed date for the message
	            DateClosed = new Date(Message.substring(DateClosedIndex + 14));
	        }
	    	break;
	    case 2 :
	    	MessageLvl = Value;
	    	break;
	    case 3 :
	    	User = Value;
	    	break;
	    case 4 :
	    	ErrorType = Value;
	    	break;
	    case 5 :
	    	// The literal text "null" maps to an ID of 0.
	    	if(!Value.equals("null"))
	    		WatchID = Long.valueOf(Value);
	    	else
	    		WatchID = 0l;
	    	break;
	    case 6 :
	    	DateRaised = getDateFromString(Value);
	    	break;
	    case 7 :
	    	DateClosed = getDateFromString(Value);
	    	break;
	    case 8 :
	    	Source = Value;
	    	break;
	    case 9 :
	    	Summary = Value;
	    	break;
	    case 10 :
	    	Description = Value;
	    	break;
	    case 11 :
	    	Open = Value;
	    	break;
	    case 12 :
	    	ReadBy = Value;
	    	break;
	    }
	    
	}
	
	/**
	 * Returns the value shown in the given table column
	 * @param Column
	 * @return
	 */
	 public Object getValueAt(int Column) {
		//Set to empty string by default, just in case the Column value is invalid
		Object ReturnValue = "";
	
	    // Display columns are ordered differently from file columns and must match MyTableModel's
	    // columnNames. Message, User, Open and ReadBy are never shown.
	    switch(Column) {
	    case 0 :
	    	ReturnValue = DateRaised;
	    	break;
	    case 1 :
	    	ReturnValue = DateClosed;
	    	break;
	    case 2 :
	    	ReturnValue = ID;
	    	break;
	    case 3 :
	    	ReturnValue = Source;
	    	break;
	    case 4 :
	    	ReturnValue = Summary;
	    	break;
	    case 5 :
	    	ReturnValue = Description;
	    	break;
	    case 6 :
	    	ReturnValue = MessageLvl;
	    	break;
	    case 7 :
	    	ReturnValue = PCDateCreated;
	    	break;
	    case 8 :
	    	ReturnValue = ErrorType;
	    	break;
	    case 9 :
	    	ReturnValue = WatchID;
	    	break;
	    }
	    
	    return ReturnValue;
	 }
	 
	 public Long getLogMessageID() {
		 return ID; 
	 }
	 
	 public Date getDateClosed() {
		 return DateClosed; 
	 }	
	 
	 public void setDateClosed(Date closedDate) {
		 DateClosed = closedDate; 
	 }		 

	 /**
	  * This overloads rather than overrides Object.equals, so collection lookups such as
	  * Vector.contains still compare by identity.
	  */
	 public boolean equals(LogFileRow rhs) {
		 LogFileRow lhs = this;
		 
		 if (rhs.PCDateCreated.equals(lhs.PCDateCreated) &&
			 rhs.Message.equals(lhs.Message) && 
			 rhs.ID.equals(lhs.ID) && 
			 rhs.MessageLvl.equals(lhs.MessageLvl) &&
			 rhs.User.equals(lhs.User) &&
			 rhs.ErrorType.equals(lhs.ErrorType) &&			 
			 rhs.WatchID.equals(lhs.WatchID) &&	
			 rhs.DateRaised.equals(lhs.DateRaised) &&
			 rhs.DateClosed.equals(lhs.DateClosed) &&
			 rhs.Source.equals(lhs.Source) &&
			 rhs.Summary.equals(lhs.Summary) &&		
			 rhs.Description.equals(lhs.Description) && 
			 rhs.Open.equals(lhs.Open) && 
			 rhs.ReadBy.equals(lhs.ReadBy)){
		 return true;
		 }
		 
		 return false;
	 }
	 
	//Parses a "dd/MM/yyyy HH:mm:ss" date, returns null if empty or invalid
	private Date getDateFromString(String value) {
		Date newDate = null;
		
		if(!value.equals("") && value != null && value != "") {
			// A local formatter is never shared between calls. It is lenient by default, so
			// "32/01/2020 00:00:00" rolls over to 1 February.
			DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");				
			
			try {
				newDate = dateFormatter.parse(value); 
			} catch (ParseException pE) {
				pE.printStackTrace();
			}
		}	
			
		return newDate;
	}
}
