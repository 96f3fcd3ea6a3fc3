package com.welvevia.systemstatuslogviewer;

import static com.welvevia.systemstatuslogviewer.SystemStatusLogViewerTest.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogLineReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Vector<LogFileRow> read(String... lines) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), Arrays.asList(lines));
		return new LogLineReader(file.getPath()).GetCurrentLogFileData();
	}

	@Test
	public void aClosureForAnIdWithTwoOpenEntriesChangesNeither() throws Exception {
		Vector<LogFileRow> rows = read(entry(42, "ERROR", "A", "First"), entry(42, "INFO", "B", "Second"),
				"17/12/2026 10:00:00,ID - 42 Date Closed - 12/17/2026 10:30:00");
		assertNull(rows.get(0).getDateClosed());
		assertNull(rows.get(1).getDateClosed());
	}

	@Test
	public void watchIdNullGivesZero() throws Exception {
		assertEquals(0L, read(entry(42, "ERROR", "A", "B").replace("Watch ID:7", "Watch ID:null")).get(0).getValueAt(9));
	}

	@Test
	public void descriptionsRunOnUpToOpen() throws Exception {
		// A Summary line whose Description starts on the next line is joined to it.
		String[] entry = entry(42, "ERROR", "A", "Disk, failed").split(",Description:");
		LogFileRow joined = read(entry[0] + ",", "Description:" + entry[1]).get(0);
		assertEquals(" Test", joined.getValueAt(4));
		assertEquals(" Disk  failed ", joined.getValueAt(5));

		// A description that never reaches Open: before the end of the file keeps its first line.
		Vector<LogFileRow> cut = read(entry(43, "INFO", "A", "cut short").replace(",Open: Yes,Read By: nobody", ""),
				"more text");
		assertEquals(1, cut.size());
		assertEquals(" cut short", cut.get(0).getValueAt(5));

		// A Summary line that holds Open: but no Description is an entry of its own.
		assertEquals(2, read(entry(44, "ERROR", "A", "x").replace(",Description: x", ""), entry(45, "INFO", "B", "y")).size());
	}
}
