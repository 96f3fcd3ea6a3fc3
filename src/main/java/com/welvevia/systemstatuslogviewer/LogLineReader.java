package com.welvevia.systemstatuslogviewer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * 
 * This class is used to convert the raw csv log file data into Java-friendly
 * data. This way, it is much easier to filter the data.
 */
public class LogLineReader {
    //Data of the opened and closed log file is kept here
    private Vector<LogFileRow> currentLogFile;
    
    private Vector<LogFileRow> currentLogFileOfClosures;
        
    //The fixed number of columns in each row
    final private int NUM_COLS = 13;

    //Tag preceding the value in each column, null where the value is taken as it is
    String dataMarkers[] = { null,
                             null,
                             "MessageID:",
                             null,
                             "Error Type:",
                             "Watch ID:",
                             "Date Raised:",
                             "Date Closed",
                             "Source:",
                             "Summary:",
                             "Description:",
                             null,
                             null, };
    
    /**
     * Take the raw csv log file content and convert it to a Java-friendly 
     * format. This is so that filtering and sorting the data is much easier
     * @param logFileName is the csv file name that we want to convert to Java-friendly data
     * @throws FileNotFoundException
     * @throws IOException
     */
    public LogLineReader(String logFileName) 
    		throws FileNotFoundException, IOException {
    	currentLogFile = new Vector<LogFileRow>();
    	currentLogFileOfClosures = new Vector<LogFileRow>();
    	
    	// Open the file
		FileReader fStream;
        fStream = new FileReader(logFileName); 
        
        BufferedReader inFile;
        inFile = new BufferedReader(fStream);
        
        String fullRowDataText = null;
        LogFileRow row = new LogFileRow();
 	
    	try {
        	while ((fullRowDataText = inFile.readLine()) != null) {	
    		
        		// This may consume further lines from inFile, so one row can be built from several
        		// physical lines.
        		fullRowDataText = DetectAndHandleSpecialCases(fullRowDataText, inFile);
    		
                int tableColumn = 0;
                // StringTokenizer skips empty tokens. With ",," no empty column is produced, and later
                // values move into earlier columns.
                StringTokenizer rowDataTextTokens = new StringTokenizer(fullRowDataText, ",");
            
                // Tokens past the thirteenth are ignored.
                while (rowDataTextTokens.hasMoreTokens() && (tableColumn < NUM_COLS)) {
                	String dataEntry = rowDataTextTokens.nextToken();
                	if (dataMarkers[tableColumn] != null) {
                		dataEntry = modifyCurrentValue(dataEntry, tableColumn);
                	}
                                
                    //Now we insert this value into the data model for the current table column
                    row.AssignRowValue(dataEntry, tableColumn);                                
                    tableColumn++;
                }
            
                // Rows with three or more columns are log entries. Rows with fewer are treated as
                // closures, including an empty line, which gives a closure with ID 0.
                if (tableColumn > 2) {
                	currentLogFile.add(row);
                }
                else{
                	currentLogFileOfClosures.add(row);
                }

                row = new LogFileRow();            

        	}
    	} finally {
        	//close the file and the reader
        	fStream.close();
        	inFile.close();
    	}
		
		// This must run after the whole file is read, so a closure can match an open entry on any
		// line.
		BindCloseIDToOpenEntries();
    }
	
    /**
     * Get the log file data read by the constructor
     * @return a vector of LogFileRow objects, these are the rows of the table
     */
    public Vector<LogFileRow> GetCurrentLogFileData() {
            return currentLogFile;
    }

    /**
     * Return the part of the string after the data marker of the given column,
     * or an empty string if the marker cannot be found
     * @param rowData - the string which may contain the marker
     * @param dataMarkerIndex - index of the marker in dataMarkers
     * @return The modified string
     */
    private String modifyCurrentValue(String rowData, int dataMarkerIndex) {
            String modifiedData = "";

            //Find the index of the tagString value within the rowData String
            int tagStartIndex = rowData.indexOf(dataMarkers[dataMarkerIndex]);
            
            //We have found the tag, so we can return the string after this tag
            if (tagStartIndex != -1) {
                    // Text after the marker keeps any leading space, so "Source: Desk" gives "
                    // Desk". A missing marker gives "".
                    modifiedData = rowData.substring(tagStartIndex + dataMarkers[dataMarkerIndex].length());
            }
            //This tag was not found, return empty string
            else {
                    modifiedData = "";
            }

            return modifiedData;
    }
    
    /**
     * Copies the closed date of each closure entry to its matching open entry
     */
    private void BindCloseIDToOpenEntries() {
    	LogFileRow closedRow;
    	    	
    	for(int i = 0; i < currentLogFileOfClosures.size(); ++i) {
    		//The element closedRow represents the closed alarm
    		closedRow = new LogFileRow(currentLogFileOfClosures.elementAt(i));
    		
    		Long clearLogMessageID = closedRow.getLogMessageID();
    		Date dateClosed = closedRow.getDateClosed();
    		
    		//Search the current log file to see if this clear 
    		//entry has a corresponding open entry
    		//If we find a corresponding open entry, modify it. Otherwise, the closure is ignored
    		LogFileRow openEntryRow = getOpenLogFileRow(clearLogMessageID);
    		
    		// A closure with no open entry, or with more than one, changes nothing.
    		if(openEntryRow != null) {
    			openEntryRow.setDateClosed(dateClosed);
    		}            		
    	}
    	
    }
    
    private LogFileRow getOpenLogFileRow(Long clearLogMessageID) {
        LogFileRow openEntryRow = new LogFileRow();
        LogFileRow compareToRow = new LogFileRow();
    	int numFound = 0;
    	
    	for(int j = 0; j < currentLogFile.size(); ++j) {
    		//The element openEntryRow represents the potential open alarm (which may have already been closed)
    		compareToRow = currentLogFile.elementAt(j);
    		
    		// Only rows not yet closed are candidates, so closures are applied in file order. If
    		// two open rows share ID 5, a closure for 5 is dropped.
    		if(compareToRow.getLogMessageID().equals(clearLogMessageID) 
    				&& (compareToRow.getDateClosed() == null)) {
    			openEntryRow = compareToRow;	//get the reference to this open entry
    			++numFound;
    			
    			//If we get to this point, current element IS a corresponding open entry.
    			//With more than one open entry it is impossible to determine which
    			//one the closure corresponds to.
    			if(numFound > 1)
    				break;
    		}    		
    	}
    	
		//At this point, we can process the information
		if(numFound == 1) {
			return openEntryRow;
		}
		else
			return null;
    }
    
    //removing any unaccounted comma characters in any of the problem fields
    private String DetectAndHandleSpecialCases(String fullRowDataText, BufferedReader inFile) {
    	//we will work on a copy, incase we need to reset.
    	String rowDataText = new String(fullRowDataText);
    	String newMessageText = "";
    	int DescriptionIndex = rowDataText.indexOf("Description:");
    	int OpenIndex = rowDataText.indexOf("Open:");
    	int SummaryIndex = rowDataText.indexOf("Summary:");
    	
    	// A Description with no "Open:" on this line is taken to continue on later lines. Those
    	// lines are joined with spaces until one holds "Open:". Commas inside the description
    	// become spaces, and one comma is put before "Open:". For example, "Description: a, b"
    	// followed by "c Open: yes" gives "Description: a  b c ,Open: yes".
    	if((DescriptionIndex != -1) && (OpenIndex == -1)) {
	    	//Assuming there is no "open" tag on the log message row
	    	//Keeping reading in lines from the file until we find the "open" tag
	    	try	{
	    		String temp;
		    	
	    		do {
	    			//End of file without an "open" tag, leave the row unchanged
	    			if ((temp = inFile.readLine()) == null) {
	    				// The lines read past this point are not read again, so they are left out
	    				// of the log.
	    				return fullRowDataText;
	    			}
	    			rowDataText += " " + temp;
	    		} while (temp.indexOf("Open:") == -1);
			
				int newStartIndex = rowDataText.indexOf("Description:");
				int newOpenIndex = rowDataText.indexOf("Open:");
					
				String descriptionText = rowDataText.substring(newStartIndex, newOpenIndex);
				
				//1. Remove any other comma from the descriptionText String
				newMessageText = descriptionText.replace(',', ' ');			    			
				
				//2. Replace the description, ending it with the delimiter
				fullRowDataText = replace(rowDataText, descriptionText, newMessageText + ",");		    			
				return fullRowDataText;
			} catch (IOException ioE)	{
				// On a read error the user sees a dialog and the first line is kept unchanged.
				JOptionPane.showMessageDialog(null, 
						"Error reading log file data", "Error", 
						JOptionPane.ERROR_MESSAGE);
				return fullRowDataText;
			}
    	}
    	else if((DescriptionIndex == -1) && (SummaryIndex != -1) && (OpenIndex == -1)) {
	    	//Assuming there is no "open" tag on the log message row
	    	//Keeping reading in lines from the file until we find the "open" tag
	    	try	{
	    		// This is the same merge, for a line that has Summary but whose Description tag
	    		// comes on a later line.
	    		String temp;
		    	
	    		do {
	    			//End of file without an "open" tag, leave the row unchanged
	    			if ((temp = inFile.readLine()) == null) {
	    				return fullRowDataText;
	    			}
	    			rowDataText += " " + temp;
	    		} while (temp.indexOf("Open:") == -1);
				
				int newStartIndex = rowDataText.indexOf("Description:");
				int newOpenIndex = rowDataText.indexOf("Open:");
					
				String descriptionText = rowDataText.substring(newStartIndex, newOpenIndex);
				
				//1. Remove any other comma from the descriptionText String
				newMessageText = descriptionText.replace(',', ' ');			    			
				
				//2. Replace the description, ending it with the delimiter
				fullRowDataText = replace(rowDataText, descriptionText, newMessageText + ",");		    			
				return fullRowDataText;
			} catch (IOException ioE)	{
				JOptionPane.showMessageDialog(null, 
						"Error reading log file data", "Error", 
						JOptionPane.ERROR_MESSAGE);
				return fullRowDataText;
			}
    	}
    	
    	return fullRowDataText;		
    }
	
	    //special method for string manipulation, needed to replace occurrences of a 
	    //string that contained regex symbols
	    private String replace(String source, String pattern, String replace){
	        // Matching is literal and goes left to right without overlap. The pattern must be
	        // non-empty: an empty one matches at j every time, so j never advances and the loop
	        // never ends.
	        int j = 0;
	        int i;
	        StringBuffer result = new StringBuffer();
	        while((i = source.indexOf(pattern, j)) >= 0){
	            result.append(source.substring(j, i));
	            result.append(replace);
	            j = i + pattern.length();
	        }
	        result.append(source.substring(j));
	        return result.toString();
	    }	
}
