package com.welvevia.systemstatuslogviewer;

/**
 * Implemented by anything that must react when the ticked boxes of a
 * {@link CheckBoxFilterPanel} change.
 */
public interface FilterPanelObserver {

	/**
	 * Called by the panel after its filter text was rebuilt.
	 * @param panel the panel whose filter text changed, read through getFilterText
	 */
	void update(CheckBoxFilterPanel panel);
}
