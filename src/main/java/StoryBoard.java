/*
 * Builds a storyboard editor: a file tree and a preview element on the west, and a scrollable
 * column of ElementPanels on the east that mirrors elementPanelArray. Two SwingStates machines
 * share toMove, orig and newElement. The element machine reacts to presses on element children
 * (starting a drag or showing Remove) and reorders the list while dragging over other elements.
 * The main machine moves the floating copy and handles the drop. After each change updateEast
 * rebuilds the column from the list, so list order is display order; Save and Open write and read
 * that list as serialized objects.
 */
import fr.lri.swingstates.debug.StateMachineVisualization;
import fr.lri.swingstates.sm.JStateMachine;
import fr.lri.swingstates.sm.State;
import fr.lri.swingstates.sm.Transition;
import fr.lri.swingstates.sm.jtransitions.DragOnComponent;
import fr.lri.swingstates.sm.jtransitions.PressOnComponent;
import fr.lri.swingstates.sm.transitions.Drag;
import fr.lri.swingstates.sm.transitions.Event;
import fr.lri.swingstates.sm.transitions.Release;
import org.jdesktop.swingx.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public class StoryBoard {
	
	/* The classes that a saved board holds; Open reads no other */
	private static final String BOARD_CLASSES = "ElementPanel;ImagePanel;java.lang.*;java.util.*;java.text.*;java.beans.*;java.awt.**;javax.swing.**;!*";
	
	private JFrame			frame;
	private ElementPanel	elementPanel;
	private JPanel			westSouthPanel;
	private JPanel			eastPanel;
	private JPanel			westPanel;
	/**
	 * The frame's layered pane; the floating drag copy goes on layer 2, above mainPanel.
	 */
	private JLayeredPane		panel;
	private FileTreePanel	fileTree;
	/**
	 * Copy that follows the pointer during a drag; it is never part of elementPanelArray.
	 */
	private ElementPanel	toMove;
	/**
	 * Listed element the current drag represents; it stays ghosted in the column until the drop.
	 */
	private ElementPanel	orig;
	/**
	 * True when the drag began on the west preview, meaning orig was created by this press and is
	 * removed again if dropped back on the west side.
	 */
	private boolean			newElement;
	private JScrollPane		spane;
	
	/**
	 * Holds the east column's order and is the object Save writes.
	 */
	private ArrayList<ElementPanel> elementPanelArray = new ArrayList<ElementPanel>();

	/**
	 * Pressed components are an ImagePanel or JTextArea inside an element's inner panel, which is
	 * why getParent().getParent() yields the ElementPanel.
	 */
	private JStateMachine elementStateMachine = new JStateMachine() {
		public State idle = new State () {
			Transition shiftClickElement = new PressOnComponent(1, 1, ">> options") {
				@Override
				public boolean guard() {
					// Only elements already in the list can show options, so the west preview
					// never gets a Remove button.
					if(elementPanelArray.lastIndexOf(getComponent().getParent().getParent()) != -1) return true;
					return false;
				}
				@Override
				public void action() {
						((ElementPanel) getComponent().getParent().getParent()).showOptions();
						((ElementPanel) getComponent().getParent().getParent()).getDeleteButton().addActionListener(new ActionListener() {
							// The button was added directly to the ElementPanel, so its parent is
							// the element to drop from the list; updateEast(true) also clears any
							// ghosting, and backToIdle leaves the options state.
							public void actionPerformed(ActionEvent e) {
								elementPanelArray.remove(elementPanelArray.lastIndexOf(((JButton)e.getSource()).getParent()));
								((ElementPanel) ((JButton)e.getSource()).getParent()).hideOptions();
								updateEast(true);
								eastPanel.repaint();
								eastPanel.revalidate();
								elementStateMachine.processEvent("backToIdle");
							}
						});
				}
			};
			Transition clickImage = new PressOnComponent(1, ">> pressed") {
				@Override
				public boolean guard() {
					if( (getComponent().getClass().getName() == "ImagePanel" && ((ImagePanel)getComponent()).getImage() != null) ||
						(getComponent().getClass().getName() == "JTextArea" && ((ElementPanel)((JTextArea)getComponent()).getParent()).getImage() != null) ) return true;
					return false;
				}
				@Override
				public void action() {
					// A pressed component whose grandparent is not listed belongs to the west
					// preview, so a new element is made from the preview's image and appended.
					// Both machines are attached so it can be pressed and dragged later.
					newElement = elementPanelArray.lastIndexOf(getComponent().getParent().getParent()) == -1;
					if(newElement) {
						orig = new ElementPanel(elementPanel.getImage());
						elementPanelArray.add(orig);
						orig.addTextArea();
						orig.setBounds((int) this.getPoint().getX(), (int) this.getPoint().getY(), 570, 200);
						orig.setPreferredSize(new Dimension(570, 200));
						orig.getPanel().setBounds(0, 0, 570, 200);
						elementStateMachine.attachTo(orig);
						mainStateMachine.attachTo(orig);
						updateEast(false);
					}
					else orig = ((ElementPanel) getComponent().getParent().getParent());
					// In either case a separate copy floats on layer 2 while orig stays in the
					// column at 30% opacity.
					toMove = new ElementPanel(orig.getImage());
					orig.setGhost(true);
					elementStateMachine.attachTo(toMove);
					mainStateMachine.attachTo(toMove);
					toMove.addTextArea();
					// 570 by 200 matches the element's image plus text area width.
					toMove.setBounds((int) this.getPoint().getX(), (int) this.getPoint().getY(), 570, 200);
					toMove.setPreferredSize(new Dimension(570, 200));
					toMove.getPanel().setBounds(0, 0, 570, 200);
					panel.add(toMove, Integer.valueOf(2), 0);
					panel.repaint();
				}
			};
		};
		public State options = new State () {
			Transition shiftClickElement = new PressOnComponent(1, 1, ">> idle") {
				@Override
				public void action() {
					((ElementPanel) getComponent().getParent().getParent()).hideOptions();

				}
			};
			Transition backToIdle = new Event("backToIdle", ">> idle") { };
		};
		public State pressed = new State () {
			Transition onRightSide = new DragOnComponent(1) {
				@Override
				public boolean guard() {
					// Reorders only over a listed element that is not ghosted, which excludes orig
					// itself and the floating copy.
					if( (getComponent().getParent().getParent() != null) &&
						(elementPanelArray.lastIndexOf(getComponent().getParent().getParent()) != -1) &&
						!((ElementPanel) getComponent().getParent().getParent()).isGhost() ) return true;
					return false;
				}
				@Override
				public void action() {
					// Elements are 200 high, so y 100 splits a target into top and bottom halves.
					// Example, list [A,B,C], orig C (lio 2) over A's top half: remove C, giving
					// [A,B]; A is at 0; insert there, giving [C,A,B]. Over A's bottom half: insert
					// at 1, giving [A,C,B]. The lio checks skip the move when orig already sits
					// right above or below the target; at exactly 100 the top-half branch is tried
					// first.
					int lio = elementPanelArray.lastIndexOf(orig);
					boolean upd = false;
					if(getComponent().getMousePosition().getY() <= 100 && lio != elementPanelArray.lastIndexOf(getComponent().getParent().getParent()) - 1) {
						elementPanelArray.remove(lio);
						int lic = elementPanelArray.lastIndexOf(getComponent().getParent().getParent());
						elementPanelArray.add(lic, orig);
						upd = true;
					}
					else if(getComponent().getMousePosition().getY() >= 100 && getComponent().getMousePosition().getY() <= 200 && lio != elementPanelArray.lastIndexOf(getComponent().getParent().getParent()) + 1) {
						elementPanelArray.remove(lio);
						int lic = elementPanelArray.lastIndexOf(getComponent().getParent().getParent());
						elementPanelArray.add(lic + 1, orig);
						upd = true;
					}
					// Rebuilds without de-ghosting, so orig stays faded until the drop.
					if(upd) updateEast(false); 
				}
			};
			Transition backToIdle = new Event("backToIdle", ">> idle") { };
		};
	};
	
	/**
	 * Attached to the layered pane and to every element, so a drag over any of them reaches it.
	 */
	private JStateMachine mainStateMachine = new JStateMachine() {
		public State idle = new State() {
			Transition startDragging = new Drag(1, ">> draggingOutsideStoryBoard") {
				@Override
				public boolean guard() {
					// A drag moves the copy only after a press has taken the element machine out
					// of idle.
					return !elementStateMachine.getCurrentState().getName().equals("idle");
				}
				@Override
				public void action() {
					toMove.setLocation((int)this.getPoint().getX(), (int)this.getPoint().getY());
				}
			};
		};
		public State draggingOutsideStoryBoard = new State() {
			Transition dragger = new Drag(1) {
				@Override
				public void action() {	
					// Auto-scrolls by 50 pixels: down while the pointer is below y 500 and the
					// view top is under content height (200 per element) minus viewport height
					// plus 50; up while the pointer is above y 100 and the view top is above 0.
					// With 5 elements and a 560-pixel viewport the limit is 490, so scrolling
					// stops once the view top reaches 500.
					if((int)this.getPoint().getY() > 500 && (int)spane.getViewport().getViewPosition().getY() < elementPanelArray.size()*200-spane.getViewport().getSize().height+50) spane.getViewport().setViewPosition(new Point(0, (int)spane.getViewport().getViewPosition().getY() + 50));
					if((int)this.getPoint().getY() < 100 && (int)spane.getViewport().getViewPosition().getY() > 0) spane.getViewport().setViewPosition(new Point(0, (int)spane.getViewport().getViewPosition().getY() - 50));
					toMove.setLocation((int)this.getPoint().getX(), (int)this.getPoint().getY());
				}
			};
			Transition drop = new Release(1, ">> idle") {
				@Override
				public void action() {
					// The copy is always removed and the element machine reset from pressed before
					// deciding what the drop means.
					panel.remove(toMove);
					elementStateMachine.processEvent("backToIdle");
					// Dropped over the west side: discard the dragged copy, and the element if it was new
					if(this.getPoint().getX() < 210 && this.getPoint().getY() > 20) {
						toMove = null;
						if(newElement) elementPanelArray.remove(orig);
					}
					// De-ghosting returns orig to full opacity at whatever position the reordering
					// left it.
					updateEast(true);
					eastPanel.repaint();
					eastPanel.revalidate();
					panel.repaint();
				}
			};
		};
	};
	
	/**
	 * Lays out an 800x600 main panel with the west tools on the left and the scrolled east column
	 * in the centre, then wires the machines, the file tree, the debug windows and the menu.
	 */
	public StoryBoard() {
		frame = new JFrame();
		frame.setPreferredSize(new Dimension(800, 680));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		panel = new JLayeredPane();
		Container cPane = frame.getContentPane();
		cPane.add(panel);
		
		JPanel mainPanel = new JPanel();
		panel.add(mainPanel);
		mainPanel.setBounds(0, 0, 800, 600);
		mainPanel.setLayout(new BorderLayout());
		
		westPanel = new JPanel();
		eastPanel = new JPanel();
		// Stacks elements top to bottom in the order they are added, which updateEast keeps equal
		// to the list order.
		eastPanel.setLayout(new VerticalLayout());
		spane = new JScrollPane(eastPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
											ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		mainPanel.add(westPanel, BorderLayout.BEFORE_LINE_BEGINS);
		mainPanel.add(spane, BorderLayout.CENTER);
		westPanel.setBackground(new Color(231, 34, 123));
		eastPanel.setBackground(Color.BLACK);
		
		JPanel westNorthPanel = new JPanel();
		westSouthPanel = new JPanel();
		westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.Y_AXIS));

		westPanel.add(westNorthPanel);
		westPanel.add(westSouthPanel);
		
		westNorthPanel.setPreferredSize(new Dimension(200, 350));
		
		fileTree = new FileTreePanel();
		fileTree.setPreferredSize(new Dimension(200, 350));
		westNorthPanel.add(fileTree);
		
		elementPanel = new ElementPanel();
		elementPanel.setPreferredSize(new Dimension(200, 200));
		westSouthPanel.add(elementPanel);
		
		// The preview gets only the element machine, so pressing it starts a new element; drags
		// are caught by the main machine on the layered pane.
		elementStateMachine.attachTo(elementPanel);
		mainStateMachine.attachTo(panel);
		
		fileTree.getTree().addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent arg0) {
				File file = fileTree.getFile();
				String fileString = file.toString();
				Integer fileStringLength = fileString.length();
				// Only regular files whose last three characters are jpg or png, in any case, load
				// into the preview; other selections leave it unchanged.
				if( file.isFile() && fileStringLength > 3 && 
						(fileString.substring(fileStringLength-3, fileStringLength).toLowerCase().equals("jpg") ||
						 fileString.substring(fileStringLength-3, fileStringLength).toLowerCase().equals("png")) ) {
						elementPanel.changeFileName(file);
				elementPanel.repaint();
				elementPanel.revalidate();
				}
			}
		});
		
		
		
		/* ---------------------------------------------------------
		 * 
		 * Debugging
		 * 
		 * ---------------------------------------------------------
		 */
		
		JFrame mainMachineFrame = new JFrame();
		// Extra windows that show each machine's states and transitions as they change.
		mainMachineFrame.getContentPane().add(new StateMachineVisualization(mainStateMachine));
		mainMachineFrame.pack();
		mainMachineFrame.setVisible(true);
		
		JFrame elementMachineFrame = new JFrame();
		elementMachineFrame.setLocation(0, 280);
		elementMachineFrame.getContentPane().add(new StateMachineVisualization(elementStateMachine));
		elementMachineFrame.pack();
		elementMachineFrame.setVisible(true);

		/* ---------------------------------------------------------
		 * 
		 * Create MENU
		 * 
		 * ---------------------------------------------------------
		 */
				
		System.setProperty("apple.laf.useScreenMenuBar","true");
		JMenuBar menubar = new JMenuBar();
		JMenu file = new JMenu("File");
		file.setMnemonic(KeyEvent.VK_F);
		JMenuItem eMenuItemOpen = new JMenuItem("Open");
		JMenuItem eMenuItemSave = new JMenuItem("Save");
		JMenuItem eMenuItemExit = new JMenuItem("Exit");
		eMenuItemExit.setMnemonic(KeyEvent.VK_C);
		eMenuItemExit.setToolTipText("Exit application");
		file.add(eMenuItemOpen);
		file.add(eMenuItemSave);
		file.add(eMenuItemExit);
		menubar.add(file);
		final FileNameExtensionFilter filter = new FileNameExtensionFilter("Quillmarks files", "pab", "quillmarks");
		eMenuItemSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				JFileChooser chooser = createFileChooser(filter);
				if(chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
					// With the accept-all filter turned off, this filter is the chooser's only
					// one.
					if(chooser.getFileFilter() == filter) {
						String ap = chooser.getSelectedFile().getAbsolutePath();
						// A name without either extension gets .quillmarks appended.
						if(!(ap.endsWith(".pab") || ap.endsWith(".quillmarks"))) ap += ".quillmarks";
						try {
							// Every element is prepared before writing, and the finally block
							// reverts them all even when the write throws.
							for(int i = 0; i < elementPanelArray.size(); i++)
								elementPanelArray.get(i).getImagePanel().prepareForSave();
							
							try (ObjectOutputStream ostrm = new ObjectOutputStream(new FileOutputStream(ap))) {
								ostrm.writeObject(elementPanelArray);
							} finally {
								for(int i = 0; i < elementPanelArray.size(); i++)
									elementPanelArray.get(i).getImagePanel().revertFromSave();
							}
							
						} catch (IOException e) {
							JOptionPane.showMessageDialog(frame, e.getMessage(), "Save failed", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		});
		eMenuItemExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Ends the process with exit status 1.
				System.exit(1);
			}
		});
		eMenuItemOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = createFileChooser(filter);
				if(chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
					if(chooser.getFileFilter() == filter) {
						try (ObjectInputStream istrm = new ObjectInputStream(new FileInputStream(chooser.getSelectedFile().getAbsolutePath()))) {
							// The filter is set before readObject, so every class in the stream is
							// checked against BOARD_CLASSES; a rejected class makes the read throw
							// an IOException, reported in the dialog.
							istrm.setObjectInputFilter(ObjectInputFilter.Config.createFilter(BOARD_CLASSES));
							// Replaces the whole list, then reverts each loaded element, attaches
							// both machines so it can be pressed and dragged like a new one, and
							// adds it to the cleared column in saved order.
							elementPanelArray = (ArrayList<ElementPanel>) istrm.readObject();
							eastPanel.removeAll();
							for(int i = 0; i < elementPanelArray.size(); i++) {
								elementPanelArray.get(i).getImagePanel().revertFromSave();
								elementStateMachine.attachTo(elementPanelArray.get(i));
								mainStateMachine.attachTo(elementPanelArray.get(i));
								eastPanel.add(elementPanelArray.get(i));
							}
							eastPanel.repaint();
							eastPanel.revalidate();
						} catch (IOException | ClassNotFoundException e1) {
							JOptionPane.showMessageDialog(frame, e1.getMessage(), "Open failed", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		});
		frame.setJMenuBar(menubar);
	}
	
	/**
	 * Removes and re-adds every element so the column matches the list; with deGhost true every
	 * element also returns to full opacity.
	 */
	private void updateEast(boolean deGhost) {
		eastPanel.removeAll();
		for(int i = 0; i < elementPanelArray.size(); i++) {
			eastPanel.add(elementPanelArray.get(i));
			if(deGhost) elementPanelArray.get(i).setGhost(false);
		}
		eastPanel.repaint();
		eastPanel.revalidate();
	}
	
	/**
	 * Makes a new single-selection chooser each time, offering only the board filter.
	 */
	private JFileChooser createFileChooser(FileNameExtensionFilter filter) {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(filter);
		return chooser;
	}
	
	public static void main(final String args[]) {
		StoryBoard window = new StoryBoard();
		window.frame.setLocation(450, 80);
		window.frame.pack();
		window.frame.setVisible(true);
	}
}
