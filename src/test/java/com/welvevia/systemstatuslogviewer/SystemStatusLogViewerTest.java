/*
 * Drives a real SystemStatusLogViewer through its frame, file chooser, check boxes and table,
 * asserting what each user action leaves on screen. Each test gets a fresh viewer from start and
 * has every window disposed by stop. All Swing work goes through edt or act, which other test
 * classes also import; actions that open a modal dialog are posted with invokeLater instead, and
 * the dialog is then polled for by title. Log files are written into a temporary folder, one entry
 * line built by entry.
 */
package com.welvevia.systemstatuslogviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test per job of the viewer, driven through the real frame, its components and its dialogs.
 */
public class SystemStatusLogViewerTest {

	/**
	 * Must equal the chooser dialog's title exactly, since dialog() compares titles with equals.
	 */
	private static final String BROWSER = "Select an SystemStatus log file";
	/**
	 * Twelve words, so the description tooltip must break once, after the tenth.
	 */
	private static final String TWELVE_WORDS = "one two three four five six seven eight nine ten eleven twelve";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SystemStatusLogViewer viewer;
	private JTable table;

	/**
	 * The minute digit is id % 10, so id 42 is raised at 09:02:00 and id 44 at 09:04:00; Watch ID
	 * is always 7 and Date Closed has no value.
	 */
	static String entry(int id, String level, String source, String description) {
		return "17/12/2026 09:0" + (id % 10) + ":00,Alarm raised ID " + id + ",MessageID:" + level
				+ ",admin,Error Type:Hardware,Watch ID:7,Date Raised:17/12/2026 09:0" + (id % 10)
				+ ":00,Date Closed,Source: " + source + ",Summary: Test,Description: " + description
				+ ",Open: Yes,Read By: nobody";
	}

	@Before
	public void start() throws Exception {
		// Built on the event thread; the table is the first JTable found in the frame.
		viewer = edt(SystemStatusLogViewer::new);
		table = find(viewer, JTable.class);
	}

	@After
	public void stop() throws Exception {
		// Removes the viewer from the process-wide focus manager's post-processors and disposes
		// every window, so nothing from this test receives the next test's L presses.
		act(() -> {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(viewer);
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	public void startShowsTheTitledFrameWithFilterPanelAndNineColumns() throws Exception {
		assertTrue(edt(viewer::isShowing));
		assertEquals("SystemStatus Log Viewer - v1.1.0", viewer.getTitle());
		assertNotNull(find(viewer, CheckBoxFilterPanel.class));
		assertEquals(9, (int) edt(table::getColumnCount));
		assertEquals(0, (int) edt(table::getRowCount));
	}

	@Test
	public void lKeyOpensAndClosesTheBrowserAndOpensItAgainAfterAFileIsApproved() throws Exception {
		JFileChooser chooser = openBrowser();
		FileFilter filter = chooser.getFileFilter();
		// The filter accepts .log files, the name systemstatus.txt and folders, and refuses other
		// .txt names.
		assertTrue(filter.accept(tmp.newFile("a.log")));
		assertTrue(filter.accept(tmp.newFile("systemstatus.txt")));
		assertTrue(filter.accept(tmp.newFolder("folder")));
		assertFalse(filter.accept(tmp.newFile("notes.txt")));

		closeWithL(chooser);

		// A double-click or Enter on a file approves the chooser; one L must open it again.
		File log = write("a.log", entry(42, "ERROR", "Server1", "Disk failure"));
		JFileChooser reopened = openBrowser();
		Window browser = SwingUtilities.getWindowAncestor(reopened);
		act(() -> {
			reopened.setSelectedFile(log);
			reopened.approveSelection();
		});
		closed(browser);
		openBrowser();
	}

	@Test
	public void pickingAFileLoadsItsEntriesAndAnotherReplacesThem() throws Exception {
		// Entry 43 loses its Open: field and continues on the next line; the last line closes ID
		// 42 with the date month first, 12/17/2026, the same instant as day-first 17/12/2026
		// 10:30:00.
		File first = write("first.log",
				entry(42, "ERROR", "Server1", "Disk failure"),
				entry(43, "WARNING", "Router", "Latency over the limit,").replace(",Open: Yes,Read By: nobody", ""),
				"and rising,Open: Yes,Read By: nobody",
				"17/12/2026 10:00:00,ID - 42 Date Closed - 12/17/2026 10:30:00");
		load(first);
		assertEquals(2, (int) edt(table::getRowCount));
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("17/12/2026 10:30:00"), model(0, 1));
		assertNull(model(1, 1));
		assertEquals(" Latency over the limit  and rising ", model(1, 5));
		assertTrue(viewer.getTitle().endsWith("Currently viewing: first.log"));

		// A second file must replace the rows, not add to them: one row, with ID 7 as a Long.
		load(write("second.log", entry(7, "INFO", "Desk", "Login")));
		assertEquals(1, (int) edt(table::getRowCount));
		assertEquals(7L, model(0, 2));
	}

	@Test
	public void aFileOf16MegabytesIsRefusedAndTheTableKept() throws Exception {
		File small = write("small.log", entry(42, "ERROR", "Server1", "Disk failure"));
		File big = tmp.newFile("big.log");
		// Sets the length to 16 MiB, 16,777,216 bytes, without writing any line.
		try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
			raf.setLength(16L * 1024 * 1024);
		}
		JFileChooser chooser = openBrowser();
		// The small file is selected and waited for first, which loads it, so there is a table to
		// keep.
		act(() -> chooser.setSelectedFile(small));
		// Posted, not waited for, because the modal size warning would block this event-thread
		// task until dismissed.
		SwingUtilities.invokeLater(() -> chooser.setSelectedFile(big));
		dialog("File size warning");
		assertEquals(1, (int) edt(table::getRowCount));
		assertTrue(viewer.getTitle().endsWith("small.log"));
	}

	@Test
	public void aMissingFileIsReported() throws Exception {
		load(write("a.log", entry(42, "ERROR", "Server1", "Disk failure")));
		JFileChooser chooser = openBrowser();
		// Posted for the same reason: the Error dialog blocks the task that opens it.
		SwingUtilities.invokeLater(() -> chooser.setSelectedFile(new File(tmp.getRoot(), "missing.log")));
		JDialog error = dialog("Error");
		assertEquals("Selected log file not found", find(error, JOptionPane.class).getMessage());
		// The rows of the file shown before are cleared from view too, not left as blank rows.
		assertEquals(0, (int) edt(table::getRowCount));
	}

	@Test
	public void levelBoxesFilterTheRows() throws Exception {
		loadFourLevels();
		// IDs 44 and 43 are ERROR; ticking Info adds ID 42 between them, in file order.
		click("Error");
		assertArrayEquals(new String[] { "ERROR", "ERROR" }, visibleLevels());
		click("Info");
		assertArrayEquals(new String[] { "ERROR", "INFO", "ERROR" }, visibleLevels());
		click("Show all");
		assertEquals(4, visibleLevels().length);
		click("Show all");
		assertEquals(0, visibleLevels().length);
	}

	@Test
	public void rowsTakeTheirLevelsColourAndDatesAreFormatted() throws Exception {
		loadFourLevels();
		// Row 0 is ID 44 (ERROR) and row 2 is ID 45 (WARNING); the date shows minute 04 because
		// entry(44) sets it.
		assertEquals(new Color(225, 0, 0), rendered(0, 0).getForeground());
		assertEquals(Color.blue, rendered(2, 0).getForeground());
		assertEquals("17/12/2026 09:04:00", ((JLabel) rendered(0, 0)).getText());
	}

	@Test
	public void descriptionTooltipBreaksAfterTenWords() throws Exception {
		loadFourLevels();
		// The no-argument getter returns text set on the table, so this move over row 0's
		// Description cell must set it.
		act(() -> {
			Rectangle cell = table.getCellRect(0, table.getColumnModel().getColumnIndex("Description"), false);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
					cell.x + 5, cell.y + 2, 0, false));
		});
		assertEquals("<html>one two three four five six seven eight nine ten <br>eleven twelve </html>",
				edt(table::getToolTipText));
	}

	@Test
	public void headerSortKeepsTheLevelFilter() throws Exception {
		loadFourLevels();
		click("Error");
		click("Info");
		// With Error and Info ticked, IDs 44, 42 and 43 show; sorting column 2 both ways must keep
		// that subset.
		act(() -> table.getRowSorter().toggleSortOrder(2));
		assertArrayEquals(new Object[] { 42L, 43L, 44L }, visibleIds());
		act(() -> table.getRowSorter().toggleSortOrder(2));
		assertArrayEquals(new Object[] { 44L, 43L, 42L }, visibleIds());
	}

	@Test
	public void columnsAreSizedToTheirContent() throws Exception {
		loadFourLevels();
		assertEquals(800, (int) edt(() -> table.getColumn("Description").getPreferredWidth()));
		int source = edt(() -> table.getColumnModel().getColumnIndex("Source"));
		int width = edt(() -> table.getColumnModel().getColumn(source).getPreferredWidth());
		// Every rendered Source cell must fit, the longest being the one of ID 44.
		for (int row = 0; row < 4; row++) {
			assertTrue(width >= rendered(row, source).getPreferredSize().width);
		}
	}

	@Test
	public void fileExitEndsTheProgramWithStatusZero() throws Exception {
		// Runs this class's main in a new JVM on the same class path, because File > Exit ends the
		// whole process.
		Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), getClass().getName()).inheritIO().start();
		assertTrue(child.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, child.exitValue());
	}

	/** The child JVM of the Exit test: starts the program as users do and picks File > Exit. */
	public static void main(String[] args) throws Exception {
		SystemStatusLogViewer.main(args);
		SwingUtilities.invokeAndWait(() -> {
			// Clicks the first item of the first menu on each frame, the position of File > Exit.
			for (Window w : Window.getWindows()) {
				if (w instanceof JFrame) {
					((JFrame) w).getJMenuBar().getMenu(0).getItem(0).doClick();
				}
			}
		});
		// If that click did not end the JVM, exit with status 3 after 10 s, so the parent sees a
		// failure instead of waiting out 60 s.
		Thread.sleep(10000);
		System.exit(3);
	}

	private void loadFourLevels() throws Exception {
		// File order 44, 42, 45, 43 differs from ID order, which the sort test needs.
		load(write("four.log",
				entry(44, "ERROR", "Server1 in the main hall", TWELVE_WORDS),
				entry(42, "INFO", "Desk", "Login"),
				entry(45, "WARNING", "Router", "Latency"),
				entry(43, "ERROR", "Server2", "Fan stopped")));
	}

	private File write(String name, String... lines) throws Exception {
		// Files.write creates or truncates the file and ends each line with the platform
		// separator.
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	/** Opens the browser with L, picks the file and closes the browser with L, as a user does. */
	private void load(File file) throws Exception {
		JFileChooser chooser = openBrowser();
		act(() -> chooser.setSelectedFile(file));
		closeWithL(chooser);
	}

	private JFileChooser openBrowser() throws Exception {
		pressL();
		return find(dialog(BROWSER), JFileChooser.class);
	}

	private void closeWithL(JFileChooser chooser) throws Exception {
		// Taken before L is pressed, while the chooser is still showing.
		Window browser = SwingUtilities.getWindowAncestor(chooser);
		pressL();
		closed(browser);
	}

	// The first L blocks in showOpenDialog, so it is posted rather than waited for.
	private void pressL() {
		SwingUtilities.invokeLater(() -> viewer.postProcessKeyEvent(
				new KeyEvent(viewer, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_L, 'l')));
	}

	private void click(String box) throws Exception {
		// Clicks every box whose label matches.
		for (JCheckBox check : findAll(viewer, JCheckBox.class)) {
			if (check.getText().equals(box)) {
				act(check::doClick);
			}
		}
	}

	private Object model(int row, int column) throws Exception {
		// Model coordinates, so sorting and filtering are ignored.
		return edt(() -> table.getModel().getValueAt(row, column));
	}

	private String[] visibleLevels() throws Exception {
		return edt(() -> {
			String[] levels = new String[table.getRowCount()];
			for (int i = 0; i < levels.length; i++) {
				// View row i is converted to its model row; model column 6 holds the level.
				levels[i] = (String) table.getModel().getValueAt(table.convertRowIndexToModel(i), 6);
			}
			return levels;
		});
	}

	private Object[] visibleIds() throws Exception {
		return edt(() -> {
			Object[] ids = new Object[table.getRowCount()];
			for (int i = 0; i < ids.length; i++) {
				// View coordinates, so the IDs come in sorted order; column 2 is the ID column
				// only while columns keep their order.
				ids[i] = table.getValueAt(i, 2);
			}
			return ids;
		});
	}

	private Component rendered(int row, int column) throws Exception {
		// Gives the cell's colour and text as painted at view cell (row, column).
		return edt(() -> table.prepareRenderer(table.getCellRenderer(row, column), row, column));
	}

	static void act(Runnable action) throws Exception {
		// The Runnable is wrapped so it gets edt's wait and timeout.
		edt(Executors.callable(action));
	}

	/**
	 * Posts and waits at most 10 s instead of using invokeAndWait, so a blocked event thread fails
	 * with a TimeoutException; exceptions from the task arrive wrapped in ExecutionException.
	 * Called on the event thread, it would wait out the timeout.
	 */
	static <T> T edt(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		SwingUtilities.invokeLater(future);
		return future.get(10, TimeUnit.SECONDS);
	}

	private static JDialog dialog(String title) throws Exception {
		// Polls 100 times at 50 ms, about 5 s, for a showing JDialog with exactly this title.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog titled " + title);
	}

	private static void closed(Window dialog) throws Exception {
		// Waits up to about 5 s for the window to hide, then asserts it did.
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			Thread.sleep(50);
		}
		assertFalse(dialog.isShowing());
	}

	static <T> T find(Container parent, Class<T> type) {
		return findAll(parent, type).get(0);
	}

	/**
	 * Depth-first pre-order search; a match that is itself a Container is searched too, and find
	 * returns the first found.
	 */
	static <T> java.util.List<T> findAll(Container parent, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<>();
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(findAll((Container) c, type));
			}
		}
		return found;
	}
}
