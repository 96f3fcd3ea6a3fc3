/*
 * Creates the check-box filter panel on the Swing event thread, clicks its boxes through the
 * shared test helpers, and asserts the filter text and tick states after each set of clicks.
 */
package com.welvevia.systemstatuslogviewer;

import static com.welvevia.systemstatuslogviewer.SystemStatusLogViewerTest.act;
import static com.welvevia.systemstatuslogviewer.SystemStatusLogViewerTest.edt;
import static com.welvevia.systemstatuslogviewer.SystemStatusLogViewerTest.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JCheckBox;

import org.junit.Test;

public class CheckBoxFilterPanelTest {

	@Test
	public void filterTextFollowsTheTickedBoxes() throws Exception {
		CheckBoxFilterPanel panel = edt(CheckBoxFilterPanel::new);
		JCheckBox[] boxes = findAll(panel, JCheckBox.class).toArray(new JCheckBox[0]);
		// Boxes are picked by position in the depth-first order findAll returns, so reordering the
		// panel's boxes changes which box each name holds.
		JCheckBox error = boxes[0], info = boxes[2], all = boxes[4];
		assertEquals("", panel.getFilterText());

		act(() -> { error.doClick(); info.doClick(); });
		assertEquals("HIDE_ALL_ROWSERRORINFO", panel.getFilterText());
		assertFalse(all.isSelected());

		act(() -> { error.doClick(); info.doClick(); });
		assertEquals("HIDE_ALL_ROWS", panel.getFilterText());

		act(() -> { error.doClick(); all.doClick(); });
		assertEquals("", panel.getFilterText());
		assertFalse(error.isSelected());
	}
}
