/*
 * Drives the application end to end on the Swing event thread. Each test starts it through
 * RVDiff.main, polls until the frame shows, then clicks menu items and the Run Test button inside
 * invokeAndWait. A click that opens a dialog does not return until the dialog closes, so answer
 * starts a helper thread before the click, and that thread replies to each dialog in turn. Private
 * labels are read by reflection, and the frame is disposed after every test.
 */
package it.af.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Drives the main window as a person does: it is started by RVDiff.main, its menu items and
 * Run Test button are clicked, and the modal dialogs they open are answered from a helper thread.
 */
public class RVDiffTest {

	/**
	 * The polling loops below wait without a bound, so this limit is what ends a test whose window
	 * or label never appears.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);
	private RVDiff frame;

	@Before
	public void start() throws Exception {
		RVDiff.main(new String[0]);
		// main returns nothing, so the frame is found by polling for a showing RVDiff window.
		frame = showing(RVDiff.class);
	}

	@After
	public void close() {
		// A disposed frame is no longer showing, so showing() in the next test cannot return it.
		frame.dispose();
	}

	@Test
	public void startOpensMainWindow() throws Exception {
		assertEquals("RVComparison", frame.getTitle());
		paint(frame);
	}

	@Test
	public void openFileShowsValidity() throws Exception {
		JLabel valid = field("lblValidFile1");
		open("valid.csv");
		assertEquals("valid.csv", text("lblFileName1"));
		assertEquals("Valid", valid.getText());
		assertEquals(Color.GREEN, valid.getForeground());
		open("bad-header.csv");
		assertEquals("invalid", valid.getText());
		assertEquals(Color.RED, valid.getForeground());
		assertTrue(valid.isVisible());
	}

	@Test
	public void runTestShowsRVsAndP() throws Exception {
		JTextArea log = field("textArea");
		// The cast makes a one-element array holding null, so one dialog is answered with OK; a
		// bare null would pass a null array instead.
		runTest((Object) null);
		assertTrue(log.getText().endsWith("Error: Invalid file\n"));
		open("valid.csv");
		// The text is typed into the input box, and the second reply presses OK on the dialog that
		// follows.
		runTest("many", null);
		assertTrue(log.getText().endsWith("Error: Insert a valid number\n"));
		runTest("50");
		// The labels round the values pinned in RVCalculatorTest to three decimals: 0.18674 gives
		// 0.187, 0.01227 gives 0.012 and their difference 0.17447 gives 0.174.
		assertEquals("RV group 1 = 0.187", text("lblR1"));
		assertEquals("RV group 2 = 0.012", text("lblR2"));
		assertEquals("Difference in RV = 0.174", text("lblDiff"));
		awaitDone();
		// lblP is filled only when the run ends, so the value is read after awaitDone.
		double p = Double.parseDouble(text("lblP").substring("p = ".length()));
		assertTrue(p >= 0 && p <= 1);
		assertTrue(log.getText().endsWith("\nDone.\n"));
	}

	@Test
	public void workerReenablesUIOnceOnEventThread() throws Exception {
		// A synchronized list, because enableUI runs on a thread other than the test thread that
		// reads the list.
		final List<Boolean> onEventThread = new Vector<Boolean>();
		RVDiff counting = new RVDiff() {
			public void enableUI() {
				onEventThread.add(SwingUtilities.isEventDispatchThread());
				super.enableUI();
			}
		};
		RVCalculator rvcalc = new RVCalculator();
		rvcalc.createMatrixesWithFile(new File(getClass().getResource("valid.csv").toURI()));
		// The worker is run against a frame that is never shown, so only the enableUI calls are
		// observed.
		new RVWorker(rvcalc, new JProgressBar(), new JTextArea(), new JLabel(), new JLabel(), new JLabel(), 1, counting.btnCalcRvDiff, 0, counting).execute();
		while (onEventThread.isEmpty())
			Thread.sleep(20);
		// An empty task queued behind any pending events, so a second enableUI call already posted
		// to the event thread runs before the check.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// Exactly one call, made on the event dispatch thread.
		assertEquals(Arrays.asList(true), onEventThread);
		counting.dispose();
	}

	@Test
	public void resetClearsFileLabelsAndLog() throws Exception {
		JTextArea log = field("textArea");
		open("valid.csv");
		runTest("1");
		awaitDone();
		click(item("Reset"));
		assertNull(frame.file1);
		for (String label : new String[] {"lblFileName1", "lblR1", "lblR2", "lblDiff", "lblP"})
			assertEquals("", text(label));
		assertFalse(this.<JLabel>field("lblValidFile1").isVisible());
		assertEquals("", log.getText());
		// The log then holds only the new error line, which shows that Reset emptied it.
		runTest((Object) null);
		assertEquals("Error: Invalid file\n", log.getText());
	}

	@Test
	public void aboutClosesAlone() throws Exception {
		click(item("About"));
		RVAbout about = showing(RVAbout.class);
		paint(about);
		// The first button found in the content pane is clicked, and the dialog must be disposed
		// afterwards.
		click(find(about.getContentPane(), JButton.class));
		assertFalse(about.isDisplayable());
		click(item("About"));
		final RVAbout again = showing(RVAbout.class);
		// The window's close event is sent instead of the button, and only the about box may go
		// away.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING));
			}
		});
		assertFalse(again.isDisplayable());
		assertTrue(frame.isDisplayable());
	}

	private void open(String name) throws Exception {
		// The helper thread starts before the click, because the click waits on the event thread
		// while the file chooser is open.
		answer(new File(getClass().getResource(name).toURI()));
		click(item("Open File"));
	}

	private void runTest(Object... replies) throws Exception {
		answer(replies);
		click(frame.btnCalcRvDiff);
	}

	private void awaitDone() throws Exception {
		// Waits until both signs of a finished run hold: the button is enabled again and lblP has
		// text.
		while (!frame.btnCalcRvDiff.isEnabled() || text("lblP").isEmpty())
			Thread.sleep(20);
	}

	private AbstractButton item(String text) {
		// Only the first menu of the menu bar is searched.
		JMenu menu = frame.getJMenuBar().getMenu(0);
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i).getText().equals(text))
				return menu.getItem(i);
		throw new AssertionError("no menu item " + text);
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) throws Exception {
		// getDeclaredField finds only fields declared in RVDiff itself, and setAccessible opens
		// the private ones.
		Field field = RVDiff.class.getDeclaredField(name);
		field.setAccessible(true);
		// The cast is unchecked here, so a wrong T fails with a ClassCastException at the caller.
		return (T) field.get(frame);
	}

	private String text(String label) throws Exception {
		return this.<JLabel>field(label).getText();
	}

	private static void click(final AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** Draws the window off screen, so that a resource it cannot load fails the test. */
	private static void paint(final Window window) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// BufferedImage rejects a zero width or height, so the window must already have a
				// size.
				window.paint(new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			}
		});
	}

	/**
	 * Answers the next dialogs in turn: a File is picked in the file chooser, a String is typed
	 * into the input box and null only presses OK.
	 */
	private static void answer(final Object... replies) {
		new Thread() {
			public void run() {
				try {
					for (final Object reply : replies) {
						// Whichever JDialog shows next receives the current reply.
						final JDialog dialog = showing(JDialog.class);
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								JFileChooser chooser = find(dialog, JFileChooser.class);
								if (chooser != null) {
									chooser.setSelectedFile((File) reply);
									chooser.approveSelection();
									return;
								}
								JOptionPane pane = find(dialog, JOptionPane.class);
								// With a null reply the text field keeps its contents and only the
								// button is pressed.
								if (reply != null)
									find(pane, JTextField.class).setText((String) reply);
								// The first button found depth-first is pressed and taken as OK.
								find(pane, JButton.class).doClick();
							}
						});
						// Waiting until the dialog is gone keeps the next reply from going to the
						// same dialog.
						while (dialog.isShowing())
							Thread.sleep(20);
					}
				} catch (Exception e) {
					// This ends only the helper thread; the test sees the failure through its
					// assertions or the timeout.
					throw new RuntimeException(e);
				}
			}
		}.start();
	}

	private static <T extends Window> T showing(Class<T> type) throws InterruptedException {
		while (true) {
			// Returns the first window of the type that is showing, so hidden or disposed windows
			// are skipped.
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing())
					return type.cast(window);
			Thread.sleep(20);
		}
	}

	/**
	 * Searches depth-first in component order and returns the first match, or null when none
	 * exists.
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
