/*
 * Builds a titled row of five level check boxes and keeps a filter string that reflects which
 * boxes are ticked. One shared item handler rebuilds that string on every tick or untick and keeps
 * "Show all" and the four level boxes mutually exclusive. It then passes the panel to each
 * registered observer through update. The string starts empty, matching "Show all" being ticked at
 * construction.
 */
package com.welvevia.systemstatuslogviewer;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * A check box filter panel will be used to filter log messages and
 * only allow the user to see the messages they want to see
 * e.g. info messages.
 */
public class CheckBoxFilterPanel extends JPanel {

	private static final long serialVersionUID = 1L;	

	private JCheckBox errorCheck = null;
	private JCheckBox warningCheck = null;
	private JCheckBox infoCheck = null;
	private JCheckBox debugCheck = null;
	private JCheckBox allCheck = null;
	
	/**
	 * Empty means no level filter. Otherwise it holds "HIDE_ALL_ROWS" followed by the names of the
	 * ticked levels, always in the order error, warning, info, debug.
	 */
	private String checkboxFilterText = "";
	
    /**
     * Observers are called in the order they were added. An observer added twice is updated twice.
     */
    private List<FilterPanelObserver> observers = new ArrayList<FilterPanelObserver>();
	
    public CheckBoxFilterPanel(){    	
    	setupColorsAndCheckBoxes();
    	setupPanel();    	    	
    }

    public void addObserver(FilterPanelObserver obs) {
        observers.add(obs);
    }

    /**
     * Passes this panel itself, so observers can read the current value through getFilterText.
     */
    public void notifyObservers() {
        for (FilterPanelObserver obs : observers) {
            obs.update(this);
        }
    }
    
    private void setupPanel() {
    	// One row with five cells, filled left to right in the order the boxes are added below.
    	setLayout(new GridLayout(1,5));
    	add(errorCheck);
    	add(warningCheck);
    	add(infoCheck);
    	add(debugCheck);
    	add(allCheck);
    	
    	setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
    			"Filter log entries", TitledBorder.DEFAULT_JUSTIFICATION, 
    			TitledBorder.DEFAULT_POSITION));
    }
	
	/**
	 * Must run before setupPanel, which adds these fields to the panel and would otherwise add
	 * nulls.
	 */
	private void setupColorsAndCheckBoxes() {
		final Color DARK_GREEN = new Color(34, 139, 34);
		final Color DARK_RED = new Color(225, 0, 0);
		
		errorCheck = new JCheckBox("Error", false);
		warningCheck = new JCheckBox("Warning", false);
		infoCheck = new JCheckBox("Info", false);
		debugCheck = new JCheckBox("Debug", false);
		allCheck = new JCheckBox("Show all", true);
		
		// A single instance is shared by all five boxes, which lets the handler detach and
		// reattach itself from every box using this.
		CheckBoxItemHandler checkBoxItemHandler = new CheckBoxItemHandler();
		
		// error
		errorCheck.addItemListener(checkBoxItemHandler);
		errorCheck.setForeground(DARK_RED);
		errorCheck.setToolTipText("Show error log entries only");
		
		// warning
		warningCheck.addItemListener(checkBoxItemHandler);
		warningCheck.setForeground(Color.blue);
		warningCheck.setToolTipText("Show warning log entries only");
		
		// info
		infoCheck.addItemListener(checkBoxItemHandler);
		infoCheck.setForeground(Color.black);
		infoCheck.setToolTipText("Show information log entries only");
		
		// debug
		debugCheck.addItemListener(checkBoxItemHandler);
		debugCheck.setForeground(DARK_GREEN);
		debugCheck.setToolTipText("Show debug log entries only");
		
		// all
		allCheck.addItemListener(checkBoxItemHandler);
		allCheck.setToolTipText("Show all log entries");
	}
	
	public String getFilterText() {
		return checkboxFilterText;
	}
	
	/**
	 * Rebuilds the filter text from the selected check boxes and notifies the observers.
	 */
	private class CheckBoxItemHandler implements ItemListener {    		
    	
    	/**
    	 * Example: ticking Error and then Info gives "HIDE_ALL_ROWSERRORINFO". Unticking every
    	 * level box, or unticking Show all alone, leaves just "HIDE_ALL_ROWS".
    	 */
    	public void itemStateChanged(ItemEvent itemEvent) {
    		// the below is to allow unselected checkboxes
    		checkboxFilterText = "HIDE_ALL_ROWS"; 
    		
    		// when selecting or deselecting check boxes we must temporarily remove the item handler, 
    		// otherwise we get an infinite loop "select JCheckBox1 - then select JCheckBox2 - 
    		// then select JCheckBox1 again etc.
    		allCheck.removeItemListener(this);
    		errorCheck.removeItemListener(this);
    		warningCheck.removeItemListener(this);
    		infoCheck.removeItemListener(this);
    		debugCheck.removeItemListener(this);
    		
    		// Only ticking Show all clears the filter. Unticking it falls through to the else
    		// branch, which rebuilds the text from the level boxes.
    		if ((itemEvent.getSource() == allCheck) && 
    				(itemEvent.getStateChange() == ItemEvent.SELECTED)){
    			checkboxFilterText = "";
    			errorCheck.setSelected(false);
    			warningCheck.setSelected(false);
    			infoCheck.setSelected(false);
    			debugCheck.setSelected(false);   			
    		} 
    		else {
	    		if (errorCheck.isSelected()) {
	    			checkboxFilterText += "ERROR";
	    			// Runs while the listeners are detached, so unticking Show all here raises no
	    			// second event.
	    			allCheck.setSelected(false);
	    		}
	    		if (warningCheck.isSelected()) {
	    			checkboxFilterText += "WARNING";
	    			allCheck.setSelected(false);
	    		}
	    		if (infoCheck.isSelected()) {
	    			checkboxFilterText += "INFO";
	    			allCheck.setSelected(false);
	    		}
	    		if (debugCheck.isSelected()) {
	    			checkboxFilterText += "DEBUG";
	    			allCheck.setSelected(false);    			
	    		}
    		}
    		
    		// re-enable item listener
    		allCheck.addItemListener(this);
    		errorCheck.addItemListener(this);
    		warningCheck.addItemListener(this);
    		infoCheck.addItemListener(this);
    		debugCheck.addItemListener(this);
    		
    		// Runs after the listeners are reattached, so each change produces exactly one
    		// notification.
    		notifyObservers();
    	}
    	
    }

}
