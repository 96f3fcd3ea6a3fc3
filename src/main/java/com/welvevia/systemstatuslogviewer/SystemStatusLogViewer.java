package com.welvevia.systemstatuslogviewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.RowFilter;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class SystemStatusLogViewer extends JFrame implements KeyEventPostProcessor, FilterPanelObserver
{							
	private static final long serialVersionUID = 1L;
	private static final String APP_TITLE = "SystemStatus Log Viewer - v1.1.0";									
	//Max. limit of log file size
	private final int MAX_FILE_SIZE = 15; //mb				
	 //Custom colours
	private Color customGreen, customRed;
	private Font appFont;
	//Components
	private JTable logOutputTable;
	private JFileChooser logFileChooser;
	private JScrollPane tableScroller;
	
	private TableRowSorter<MyTableModel> sorter;
	private CheckBoxFilterPanel checkPanel;
	private boolean bIsFilePopupDisplayed = false;
	
	public SystemStatusLogViewer()
	{
		super(APP_TITLE);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Set before any component is created so tooltips pick up this font.
		UIManager.put("ToolTip.font", new FontUIResource(Font.SANS_SERIF, Font.BOLD, 16));
		
		appFont = new Font("TimesRoman", Font.BOLD, 16);
		
		//Initialize the more fiddly components of the app
		setupColors();
		setupMenuItems();
		setupLogFileChooser();
		setupLogOutputTable();
		setupAndAddToPanels();
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Sized 40 pixels shorter than the screen for when the frame is not maximized.
		setBounds(0, 0, screenSize.width, screenSize.height - 40);
		setPreferredSize(screenSize);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setExtendedState(MAXIMIZED_BOTH);
		
		// Registered with the focus manager so L is seen whichever component has focus, including
		// inside the chooser.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(this);		
		setVisible(true);
	}

	@Override
	public void update(CheckBoxFilterPanel panel) 
	{
		//Apply the row filter
		sorter.setRowFilter(makeRowFilter());
		// Repacked because the set of visible rows changed, and widths come from visible cells
		// only.
		packColumns(logOutputTable);
	}
	
	@Override
	public boolean postProcessKeyEvent(KeyEvent e) 
	{
		// The first L press opens the modal chooser. showOpenDialog blocks until the dialog
		// closes, so a second L press arrives while the flag is still true and takes the branch
		// below.
		if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_L && !bIsFilePopupDisplayed)
		{
			bIsFilePopupDisplayed = true;
			
			// With the control buttons hidden there is no Open button. Picking a file is handled
			// by the property listener; however the chooser closed (L, double-click or Enter),
			// the flag is cleared here so the next L opens it again.
			logFileChooser.showOpenDialog(this);
			bIsFilePopupDisplayed = false;
			
			return true;
		}
		else if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_L && bIsFilePopupDisplayed)
		{
			bIsFilePopupDisplayed = false;
			// Closes the open chooser; the blocked showOpenDialog call above then returns.
			logFileChooser.cancelSelection();
			return true;
		}		
		return false;
	}
	
	private void setupMenuItems()
	{
		//Create menu bar
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		//Create 'File' menu
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		//Exit menu item
		JMenuItem exit = new JMenuItem("Exit");
		exit.setMnemonic(KeyEvent.VK_X);
		exit.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				System.exit(0);
			}
		});		
		fileMenu.add(exit);
		menuBar.add(fileMenu);
	}
	
	private void setupAndAddToPanels()
	{
		Container c = getContentPane();
		c.setLayout(new GridBagLayout());
		checkPanel = new CheckBoxFilterPanel();	
		checkPanel.addObserver(this);
		
		//Add debug filter panel
		c.add(checkPanel, new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 20, 0), 0, 0));																		
		
		c.add(new JLabel("Press the 'L' key to open / close the log file browser to pick a log file."), new GridBagConstraints(1, 0, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 12, 20, 0), 0, 0));
		
		c.add(tableScroller, new GridBagConstraints(0, 1, 2, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}
	
	/**
	 * Create the custom color scheme
	 */
	private void setupColors()
	{
		customGreen = new Color(34, 139, 34); //Dark green
	    customRed = new Color(225, 0, 0); //Dark red
	}
	
 	
	/**
	 * Creates and sets up the {@link JFileChooser}
	 */
	private void setupLogFileChooser()
	{
		//Create the file chooser instance
		logFileChooser = new JFileChooser();
		//Start in the current working directory
		logFileChooser.setCurrentDirectory(new File("."));
		logFileChooser.setDialogTitle("Select an SystemStatus log file");
		logFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
	    //Disable the "All files" option.
		logFileChooser.setAcceptAllFileFilterUsed(false);		
	    //Hide all the control buttons so we're left with just the list box etc
	    logFileChooser.setControlButtonsAreShown(false);	    
	    //Just one file at a time.
	    logFileChooser.setMultiSelectionEnabled(false);
	    //apply our own file filter
	    LogFileFilter filter = new LogFileFilter();
	    // Only directories and log-like names are listed, since the all-files filter was turned
	    // off above.
	    logFileChooser.setFileFilter(filter);
	    	    
	    //Finally, disable all the non-listbox related components so we're just left with the listbox.
	    disableJFileChooserComponents(logFileChooser, true);
	   
	    logFileChooser.addPropertyChangeListener(new PropertyChangeListener() 
	    {
	        @Override
	        public void propertyChange(PropertyChangeEvent changeEvent) 
	        {
	            if(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(changeEvent.getPropertyName()))
	            {
	            	File selectedFile = (File)changeEvent.getNewValue(); 
	            	if(selectedFile != null)
	            	{
		                // Integer division rounds down. A 16,252,928-byte file gives 15 and is
		                // accepted; 16,777,216 bytes gives 16 and is refused.
		                long fileSize = (selectedFile.length() / (1024*1024)); //get log file size in mb's
		                if(fileSize > MAX_FILE_SIZE)
		                {
		                	JOptionPane.showMessageDialog
		                	(
		                		null, 
		                		"This log file's size is " + fileSize + "mb and over the limit of " + MAX_FILE_SIZE + "mb.\nTry reducing the size of the log file before trying again.", 
		                		"File size warning", 
		                		JOptionPane.WARNING_MESSAGE
		                	);
		                }
		                else //Read the chosen log file
		                {		                	
		                	//Reset our table of data
		                	MyTableModel tableModel = (MyTableModel)logOutputTable.getModel();
		                	// The sorter is told at once, so no row that is gone stays in view when
		                	// the file then can't be read.
		                	tableModel.getDataVector().removeAllElements();
		                	tableModel.fireTableDataChanged();
		                	//Have to update
		                	logOutputTable.repaint();
		                		
		                	//populate the table
		                	readLogFileToTable(selectedFile.getPath());	
		                	setTitle(APP_TITLE + ".\tCurrently viewing: " + selectedFile.getName());
		                }
	            	}
	            }
	        }
	    });
	}
	
	/**
	 * Disables components of the {@link JFileChooser} so we're just left with the {@link JList}
	 * @param parent A {@link Container} class to iterate through searching for components to disable
	 * @param removeFirstToggle A flag denoting whether we have to remove the 'Show all files' {@link JToggleButton}. We have to do this because there are 
	 * two {@link JToggleButton}s, one is 'Show all files' and the other is the folder view in file selection mode. Who do we remove the correct one?
	 */
	public void disableJFileChooserComponents(Container parent, boolean removeFirstToggle)
	{		
		for (Component component : parent.getComponents())
		{
			//We don't want these.
			if(component instanceof JTextField)
		    {
		    	Container componentParent = component.getParent();
		    	componentParent.remove(component);
		    	componentParent.validate();
		    }
		    if(component instanceof JLabel)
		    {
		    	Container componentParent = component.getParent();
		    	componentParent.remove(component);
		    	componentParent.validate();
		    }
		    if (component instanceof JComboBox) 
		    { 
		    	// Only combo boxes holding exactly one item are removed; those with more items
		    	// stay.
		    	if(((JComboBox<?>) component).getItemCount() == 1) 
		    	{ 
		    		Container componentParent = component.getParent();
		    		componentParent.remove(component);
		    		componentParent.validate();
		    	} 
		    } 
		    if (component instanceof JToggleButton)
		    {
		    	if(removeFirstToggle)
		    	{
		    		Container componentParent = component.getParent();
			    	componentParent.remove(component);
			    	componentParent.validate();
			    	removeFirstToggle = false;			    	
		    	}
		    	else
		    	{
		    		((JToggleButton)component).doClick(); //disable the 'Show all files button'
		    	} 
		    }
			
			//Recurse
			if (component instanceof Container) 
			{
				// The flag is passed by value, so clearing it in a nested call does not reach the
				// caller's remaining siblings.
				disableJFileChooserComponents((Container) component, removeFirstToggle);
			}
		}
	}
		
	/**
	 * Initializes and lays out the {@link JTable}.
	 */
	private void setupLogOutputTable()
	{	
		//Create our custom table model		
		MyTableModel model = new MyTableModel();  
		//Create the table
		logOutputTable = new JTable(model);
		sorter = new TableRowSorter<MyTableModel>(model);
		logOutputTable.setRowSorter(sorter);
		
		//Get the columns into a model so we can remove the log level column
		DefaultTableColumnModel tcm = (DefaultTableColumnModel)logOutputTable.getColumnModel(); 
		// Column 6 leaves only the view. The model keeps it, so the row filter and the renderer
		// still read the level through model index 6, while view column indices above it shift
		// down by one.
		TableColumn hiddenCol = tcm.getColumn(6); // The log level column
		//Essentially hides the log level column. We'll use it to filter stuff but we don't want it to be seen
		tcm.removeColumn(hiddenCol);			    
		
		//Show the full description as a tooltip, wrapped every 10 words.
		logOutputTable.addMouseMotionListener(new MouseMotionAdapter() 
		{
		    @Override
		    public void mouseMoved(MouseEvent event) 
		    {
		    	// With no rows there is nothing to describe and the tooltip is left unchanged.
		    	if(logOutputTable.getRowCount() > 0)
		    	{	    		
		    		Point p = event.getPoint();
			        int rowIndex = logOutputTable.rowAtPoint(p); // Get row index
			        int colIndex = logOutputTable.columnAtPoint(p); // Get column index
			      
			        DefaultTableColumnModel colModel = (DefaultTableColumnModel)logOutputTable.getColumnModel();
			        TableColumn tableColumn = colModel.getColumn(colIndex);			       	             
			        // Matched by header text. Renaming the column also disables the 800 width set
			        // in packColumn.
			        if(tableColumn.getHeaderValue().equals("Description"))
			        {
				        Object value = logOutputTable.getValueAt(rowIndex, colIndex); // Get object value
				        String description = String.valueOf(value);
			          		          		       
				        //count the words. If it hits 10 wrap the line
				        StringTokenizer tokenizer = new StringTokenizer(description, " ");
				        //the tooltip to use
				        String text = null;
				        //words counter
				        int wordCount = 0;
				        //Build tooltip proper
				        text = "<html>"; //1st line
				        while(tokenizer.hasMoreTokens())
				        {	
				        	wordCount++;			            	
				           text += tokenizer.nextToken() + " ";
				           // Breaks after every 10th word. A 23-word description gives lines of
				           // 10, 10 and 3 words.
				           if(wordCount == 10)
				           {
				        	   text += "<br>"; //wrap over to the next line
				        	   wordCount = 0;
				           }
				        } 
				        
				        text += "</html>";
			            logOutputTable.setToolTipText(text);
			        }
			        else{ logOutputTable.setToolTipText(null); }
		    	}			    		 
		    }
		});
		
		//Create and configure our renderers
		CustomTableCellRenderer ctcRend = new CustomTableCellRenderer();
		CustomDateTimeTableCellRenderer cdttcRend = new CustomDateTimeTableCellRenderer();
		
		try
		{
			// Chosen by column class, so this depends on what the model reports per column. Long
			// and Object columns share one renderer, and Date columns get the date format.
			logOutputTable.setDefaultRenderer(Class.forName("java.lang.Object"), ctcRend);
			logOutputTable.setDefaultRenderer(Class.forName("java.lang.Long"), ctcRend);
			logOutputTable.setDefaultRenderer(Class.forName("java.util.Date"), cdttcRend);
		}
		//Terminate the app. No use without the table
		catch(ClassNotFoundException e){System.exit(0);}
		
		logOutputTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Turning on auto row-sorter creation installs a new sorter on the table, which has no
		// filter; the field's sorter is put back after each load.
		logOutputTable.setAutoCreateRowSorter(true);
		tableScroller = new JScrollPane(logOutputTable);
	}
		
	private RowFilter<MyTableModel, Integer> makeRowFilter()
	{
		return new RowFilter<MyTableModel, Integer>()
		{
			@Override
			public boolean include(Entry<? extends MyTableModel, ? extends Integer> entry)
			{
				int modelRow = entry.getIdentifier();
				
				MyTableModel model = entry.getModel();				
				// The entry identifier is a model row index, so this reads the model directly. The
				// cast requires the model to hold a String in column 6.
				String logLevelValue = (String)model.getValueAt(modelRow, 6);
				
				//Show this row
				if(checkPanel.getFilterText().contains(logLevelValue) || checkPanel.getFilterText().equals(""))
				{
					return true;
				}
				return false;
			}
		};
	}
	
	/**
	 * Reads in the contents of the specified log file then populates the output {@link JTable}.
	 * @param totalPath The full file path of the log file.
	 */
	private void readLogFileToTable(String totalPath)
	{
		MyTableModel model = (MyTableModel)logOutputTable.getModel();
		LogLineReader reader;		
		
		try 
		{		
			reader = new LogLineReader(totalPath);
			
			//Populate the internal data vector of data.
			model.UpdateData(reader.GetCurrentLogFileData());
			// Lets the sorter and filter recompute the visible rows from the new data.
			model.fireTableDataChanged();
		} 
		catch(FileNotFoundException ex)
		{
			JOptionPane.showMessageDialog(null, "Selected log file not found", "Error", JOptionPane.ERROR_MESSAGE);
		} 
		catch (IOException e) 
		{
			JOptionPane.showMessageDialog(null, "Error reading log file data", "Error", JOptionPane.ERROR_MESSAGE);
		}			
		// Runs even after a read error, sizing columns to whatever rows the model holds.
		packColumns(logOutputTable);
		//Apply the row filter
		sorter.setRowFilter(makeRowFilter());			
		// Puts the filtered sorter back on the table, since the table may have swapped in an
		// automatically created one.
		logOutputTable.setRowSorter(sorter);		
	}
	
	/**
	 * Sets the {@link DefaultTableColumnModel}'s column size to be as wide as its content plus one point.
	 * @param table The {@link JTable} whose columns we're resizing.
	 */
	private void packColumns(JTable table)
	{
	  // Counts view columns, so the hidden level column is never sized.
	  for(int col = 0; col < table.getColumnCount(); col++)
	  {
		  packColumn(table, col);
	  }
	}
	
	/**
	 * Sets the {@link DefaultTableColumnModel} column at index to be as wide as its content plus one point.
	 * Sets the {@link TableColumn}'s preferred width to the maximum of the column header and cell width plus one
	 * point (to leave room for the grid. This then affects the table with a call to the TableColumn's setPreferredWidth method.
	 * @param table The {@link JTable} whose columns we're resizing.
	 * @param index An int value denoting the index of the column we shall work on.
	 */
	private void packColumn(JTable table, int index)
	{
		DefaultTableColumnModel model = (DefaultTableColumnModel) table.getColumnModel();
		TableColumn column = model.getColumn(index);		
		int currentWidth = 0; //The width to apply to the column
	    Component comp = null;
	    	    
	    //If this is the description column, start it off big so we have lots 
	    //of room to play with wrapping the text
	    if(column.getHeaderValue().equals("Description"))
	    {
	    	// The description column gets a fixed width and its cells are never measured.
	    	currentWidth = 800;
	    	column.setPreferredWidth(currentWidth);
	    	return;
	    }
	    
	    //Get the column's header render, null is acceptable
	    TableCellRenderer renderer = column.getHeaderRenderer(); 
	    if(renderer == null)
	    {
	    	renderer = table.getTableHeader().getDefaultRenderer();
	    }
	 
	    //Get the renderer's component
	    comp = renderer.getTableCellRendererComponent
        (
        	table, 
        	column.getHeaderValue(), 
        	false, 
        	false,
            0, 0
        );
	    currentWidth = comp.getPreferredSize().width;	 
	    
	    //Get the preferred size of each component from each cell so we can factor the column width
	    //to its content
	    for(int row = 0; row < table.getRowCount(); row++)
	    {
	    	// Row indices here are view rows, which getValueAt and getCellRenderer both expect.
	    	comp = table.getCellRenderer(row, index).getTableCellRendererComponent
	    	(
	    		table, table.getValueAt(row, index), false, false, row, index
	    	);
	    	currentWidth = Math.max(currentWidth,comp.getPreferredSize().width);
	    }
	    
	    //One point so we have room for the table's grid.
	    currentWidth++;
		//set the column's new width size
		column.setPreferredWidth(currentWidth);
	}
	
	public static void main(String[] args)
	{
		new SystemStatusLogViewer();
	}	
	
	/**
	 * A custom filter for selecting SystemStatus log files
	 */
	public class LogFileFilter extends FileFilter
	{
		@Override
		public boolean accept(File f) 
		{
	        // Allow directories, files with ".log" extension, or files whose name contains "systemstatus"
	        return f.isDirectory() || f.getName().endsWith(".log") || f.getName().contains("systemstatus");
		}

		@Override
		public String getDescription()
		{
			return "SystemStatus Log files";
		}		
	}
	
	/**	A simple table cell renderer to change the appearance of the table rows	 */	
	private class CustomTableCellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent
		(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column
		)
		{
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			JLabel labelComp = (JLabel)comp;
			//add a little horizontal padding
			labelComp.setBorder
			(
				new CompoundBorder
				(
				   new EmptyBorder(new Insets(0, 5, 0, 5)), labelComp.getBorder()
			    )
			);
			
			comp.setBackground(new Color(220, 220, 220));
			
			//Set the row font color		 
		  	int modelRow = table.convertRowIndexToModel( row );	  		
		  	// row is a view index. Converting it keeps colours right when rows are sorted or
		  	// filtered, and 6 is the model index of the hidden level column.
		  	Object obj = table.getModel().getValueAt(modelRow, 6);	//log level column
		  	String level = obj.toString();
		  	
		  	// Level matching ignores case. Any other value falls through to the default colour.
		  	if(level.equalsIgnoreCase("ERROR"))
		  	{
		  		comp.setForeground(customRed);
		  	}
		  	else if(level.equalsIgnoreCase("WARNING"))
		  	{
		  		comp.setForeground(Color.blue);
		  	}
		  	else if(level.equalsIgnoreCase("INFO"))
		  	{
		  		comp.setForeground(Color.black);
		  	}		  
		  	else if(level.equalsIgnoreCase("DEBUG"))
		  	{
		  		comp.setForeground(customGreen);
		  	}
			else
			{
				//Fall back to the default colour
				comp.setForeground(null);
			}
		  	
		  	comp.setFont(appFont);
			return comp;
		}		
	}	
	
	/**	A simple custom cell renderer to make the date & time user-friendly rather than concatenated	 */
	private class CustomDateTimeTableCellRenderer extends CustomTableCellRenderer
	{ 
		@Override
		public void setValue(Object value)
		{
			try 
			{
				if(value != null)
				{
					// format accepts a Date or a Number, a number being read as milliseconds. Any
					// other type throws, and the raw value is shown unchanged.
					value = (new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).format(value);
				}
			} 
			catch (IllegalArgumentException e) {} 
			
			super.setValue(value);				
		}	
	}
}//end class
