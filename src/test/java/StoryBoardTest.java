/*
 * Drives the whole StoryBoard application end to end and checks the resulting Swing component
 * tree. Before each test, user.home is pointed at a fresh temporary folder holding three
 * single-colour 20x20 PNGs and a text file. Components are found by walking containers
 * recursively: the board is the scroll view that is not the file tree, and the preview is the
 * first ElementPanel in the frame. Pictures are told apart by their top-left pixel, so order
 * checks compare lists of RGB values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fr.lri.swingstates.debug.StateMachineVisualization;

/* StoryBoard started as its main starts it, worked with the real pointer (java.awt.Robot): needs a display, e.g. Xvfb. */
public class StoryBoardTest {
	private static final int RED = Color.RED.getRGB(), GREEN = Color.GREEN.getRGB(), BLUE = Color.BLUE.getRGB();

	@Rule public TemporaryFolder home = new TemporaryFolder();
	private Robot robot;
	private JFrame frame;
	private File red, green, blue, text;

	@Before
	public void start() throws Exception {
		// Must come before launch, since FileTreePanel reads user.home when it is built.
		System.setProperty("user.home", home.getRoot().getPath());
		red = picture("red.png", Color.RED);
		green = picture("green.png", Color.GREEN);
		blue = picture("blue.png", Color.BLUE);
		text = home.newFile("notes.txt");
		robot = new Robot();
		// With auto wait, each Robot action first waits for the event queue to drain, so
		// assertions see the effect of the previous gesture.
		robot.setAutoWaitForIdle(true);
		robot.setAutoDelay(10);
		launch();
	}

	@After
	public void stop() {
		// Also called mid-test to close the app, so that the next launch starts from nothing.
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	@Test
	public void startShowsMainAndDebuggingWindows() {
		int debugging = 0;
		// Counts showing frames that contain a StateMachineVisualization; two are expected.
		for (Frame f : Frame.getFrames()) if (f.isShowing() && !all(f, StateMachineVisualization.class).isEmpty()) debugging++;
		assertEquals(2, debugging);
		FileTreePanel tree = all(frame, FileTreePanel.class).get(0);
		// Proves the tree was built after user.home was redirected.
		assertEquals(home.getRoot(), tree.getTree().getModel().getRoot());
		assertTrue(tree.isShowing() && preview().isShowing() && board().isShowing());
	}

	@Test
	public void previewShowsSelectedPictureOnly() {
		select(red);
		BufferedImage shown = preview().getImage();
		assertEquals(RED, shown.getRGB(0, 0));
		select(text);
		// Selecting a non-picture must leave the very same image object in the preview.
		assertSame(shown, preview().getImage());
	}

	@Test
	public void dragPreviewAddsElementsAtTheEnd() {
		// No file is selected yet, so dragging the empty preview onto the board must add nothing.
		drag(at(preview(), 100, 100), at(board(), 300, 430));
		assertEquals(0, elements().size());
		add(red);
		add(green);
		assertEquals(Arrays.asList(RED, GREEN), colours());
		// Each added element carries its own note area.
		for (ElementPanel e : elements()) assertEquals(1, all(e, JTextArea.class).size());
		// Drags that end on the preview, whether they start there or on a board element, must
		// leave the board unchanged.
		drag(at(preview(), 100, 100), at(preview(), 100, 20));
		drag(at(board(), 100, 40), at(preview(), 100, 20));
		assertEquals(Arrays.asList(RED, GREEN), colours());
	}

	@Test
	public void dragElementOverUpperOrLowerHalfMovesItBeforeOrAfter() {
		add(red);
		add(green);
		add(blue);
		// y=40 falls in the upper half of the first element, so blue, dragged from the third,
		// lands before red.
		drag(at(board(), 100, 450), at(board(), 100, 40));
		assertEquals(Arrays.asList(BLUE, RED, GREEN), colours());
		// y=350 is taken as the lower half of the second element (red), so blue moves back after
		// it.
		drag(at(board(), 100, 40), at(board(), 100, 350));
		assertEquals(Arrays.asList(RED, BLUE, GREEN), colours());
	}

	@Test
	public void shiftClickShowsRemoveWhichTakesElementOff() {
		add(red);
		add(green);
		ElementPanel first = elements().get(0);
		shiftClick(at(first, 100, 50));
		assertTrue(first.getDeleteButton().isShowing());
		// A second shift-click hides the button again; the third shows it for the real removal.
		shiftClick(at(first, 100, 50));
		assertNull(first.getDeleteButton());
		shiftClick(at(first, 100, 50));
		click(at(first.getDeleteButton(), 80, 25));
		assertEquals(Arrays.asList(GREEN), colours());
	}

	@Test
	public void saveThenOpenRestoresPicturesNotesAndOrder() throws Exception {
		add(red);
		add(green);
		type(elements().get(0), "one");
		type(elements().get(1), "two");
		// Saving into a folder that does not exist must raise a dialog naming it and create
		// nothing.
		choose("Save", new File(home.getRoot(), "missing/board"));
		JOptionPane failed = showing(JOptionPane.class);
		assertTrue(failed.getMessage().toString().contains("missing"));
		click(at(all(failed, JButton.class).get(0), 10, 10));
		assertTrue(!failed.isShowing() && !new File(home.getRoot(), "missing").exists());
		choose("Save", new File(home.getRoot(), "board"));
		// The chosen name gets the .quillmarks extension appended.
		File saved = new File(home.getRoot(), "board.quillmarks");
		assertTrue(saved.isFile());
		assertEquals(Arrays.asList(RED, GREEN), colours());
		// Restarting proves that the pictures and notes come back from the file and not from
		// memory.
		stop();
		launch();
		choose("Open", saved);
		assertEquals(Arrays.asList(RED, GREEN), colours());
		assertEquals(Arrays.asList("one", "two"), notes());
		// Opening the same file again must replace the board, not append to it.
		choose("Open", saved);
		assertEquals(Arrays.asList(RED, GREEN), colours());
		assertEquals(Arrays.asList("one", "two"), notes());
		// Elements read from a file must still respond to dragging.
		drag(at(board(), 100, 40), at(board(), 100, 350));
		assertEquals(Arrays.asList(GREEN, RED), colours());
	}

	private File picture(String name, Color color) throws Exception {
		// TYPE_INT_RGB reads back with full alpha, so getRGB matches Color.getRGB exactly.
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 20, 20);
		File file = new File(home.getRoot(), name);
		ImageIO.write(image, "png", file);
		return file;
	}

	private void launch() {
		StoryBoard.main(new String[0]);
		// Gives main's windows time to appear. The main frame is then taken to be the showing
		// frame that has a menu bar.
		robot.delay(500);
		for (Frame f : Frame.getFrames()) if (f.isShowing() && ((JFrame) f).getJMenuBar() != null) frame = (JFrame) f;
	}

	/**
	 * Depth first, including nested descendants but not c itself.
	 */
	private static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	private ElementPanel preview() { return all(frame, ElementPanel.class).get(0); }

	private JPanel board() {
		// Returns null if every viewport holds a JTree.
		for (JViewport v : all(frame, JViewport.class)) if (!(v.getView() instanceof JTree)) return (JPanel) v.getView();
		return null;
	}

	private List<ElementPanel> elements() { return all(board(), ElementPanel.class); }

	private List<Integer> colours() {
		List<Integer> colours = new ArrayList<Integer>();
		for (ElementPanel e : elements()) colours.add(e.getImage().getRGB(0, 0));
		return colours;
	}

	private List<String> notes() {
		List<String> notes = new ArrayList<String>();
		for (ElementPanel e : elements()) notes.add(all(e, JTextArea.class).get(0).getText());
		return notes;
	}

	/**
	 * Robot works in screen coordinates, so component-relative points are converted first.
	 */
	private Point at(Component c, int x, int y) {
		Point p = new Point(x, y);
		SwingUtilities.convertPointToScreen(p, c);
		return p;
	}

	private void click(Point p) {
		robot.mouseMove(p.x, p.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	private void shiftClick(Point p) {
		robot.keyPress(KeyEvent.VK_SHIFT);
		click(p);
		robot.keyRelease(KeyEvent.VK_SHIFT);
	}

	private void drag(Point from, Point to) {
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Twenty steps produce a stream of MOUSE_DRAGGED events rather than one jump. Integer
		// division sets each step: from y=100 to y=430, step 1 is at 100+330*1/20=116.
		for (int i = 1; i <= 20; i++) robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	private void select(File file) {
		FileTreePanel tree = all(frame, FileTreePanel.class).get(0);
		// Only rows currently visible are searched; if the file is not among them, the assertion
		// below fails.
		for (int row = 0; row < tree.getTree().getRowCount(); row++)
			if (file.equals(tree.getTree().getPathForRow(row).getLastPathComponent())) {
				Rectangle r = tree.getTree().getRowBounds(row);
				// Clicks 10 pixels into the row at its vertical middle, on the label.
				click(at(tree.getTree(), r.x + 10, r.y + r.height / 2));
			}
		assertEquals(file, tree.getFile());
	}

	/* Selects the picture in the tree and drags the preview onto the board */
	private void add(File picture) {
		select(picture);
		drag(at(preview(), 100, 100), at(board(), 300, 430));
	}

	private void type(ElementPanel element, String letters) {
		click(at(all(element, JTextArea.class).get(0), 50, 50));
		for (char c : letters.toCharArray()) {
			// No shift is pressed, so only characters typed without it, such as the lowercase
			// letters used here, come out right.
			robot.keyPress(KeyEvent.getExtendedKeyCodeForChar(c));
			robot.keyRelease(KeyEvent.getExtendedKeyCodeForChar(c));
		}
	}

	/* Waits for a window that shows a component of the type */
	private <T> T showing(Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Polls up to 50 times at 100 ms. If nothing appears within about five seconds, get(0)
		// throws IndexOutOfBoundsException.
		for (int tries = 0; found.isEmpty() && tries < 50; tries++) {
			robot.delay(100);
			for (Window w : Window.getWindows()) if (w.isShowing()) found.addAll(all(w, type));
		}
		return found.get(0);
	}

	/* Clicks the File menu's item, then sets the file in the chooser's dialog and approves it */
	private void choose(String item, final File file) throws Exception {
		JMenu menu = frame.getJMenuBar().getMenu(0);
		click(at(menu, 10, 10));
		// Clicks every item in the first menu whose text matches exactly.
		for (int i = 0; i < menu.getItemCount(); i++) if (menu.getItem(i).getText().equals(item)) click(at(menu.getItem(i), 10, 5));
		final JFileChooser chooser = showing(JFileChooser.class);
		// The chooser is a Swing component, so it is driven on the event dispatch thread;
		// approveSelection closes the dialog as if Save or Open were pressed.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		// Lets the save or open that follows approval finish before the caller checks results.
		robot.waitForIdle();
	}
}
