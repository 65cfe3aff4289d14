/*
 * Builds a layered card that shows an image in a 200x200 ImagePanel inside an inner panel on layer
 * 1. The card can be widened with a dark text area beside the image, and a red Remove button can
 * be laid over it on layer 3. When the ghost flag is set, the card paints at 30% opacity, so an
 * element being dragged leaves a faded placeholder. Callers reach the card from a pressed child
 * through two getParent() steps: child, then inner panel, then ElementPanel.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

@SuppressWarnings("serial")
public class ElementPanel extends JLayeredPane implements Serializable {
	
	private ImagePanel image;
	/**
	 * Guards addTextArea, so a second call adds nothing.
	 */
	private boolean noTextField = true;
	private boolean ghost = false;
	private JButton deleteButton;
	private JPanel panel;
	
	public JButton getDeleteButton() { return deleteButton; }
	public void setDeleteButton(JButton db) { deleteButton = db; }
	public JPanel getPanel() { return panel; }
	public void setPanel(JPanel panel) { this.panel = panel; }
	public boolean isGhost() { return ghost; }
	public void setGhost(boolean ghost) { this.ghost = ghost; }
	
	public ElementPanel() {
		panel = new JPanel();
		this.add(panel, Integer.valueOf(1), 0);
		panel.setBounds(0, 0, 200, 200);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		image = new ImagePanel();
		image.setBounds(0, 0, 200, 200);
		image.setPreferredSize(new Dimension(200, 200));
		panel.add(image);
	}
	/**
	 * Same setup as the no-argument constructor, but the ImagePanel starts out with the given
	 * image.
	 */
	public ElementPanel(BufferedImage im) {
		panel = new JPanel();
		this.add(panel, Integer.valueOf(1), 0);
		panel.setBounds(0, 0, 200, 200);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		image = new ImagePanel(im);
		image.setPreferredSize(new Dimension(200, 200));
		image.setBounds(0, 0, 200, 200);
		panel.add(image);
	}
	
	/**
	 * Adds the 370x200 area after the image in the X-axis BoxLayout, so image (200) plus text
	 * (370) fills the 570-pixel width StoryBoard gives an element.
	 */
	public void addTextArea() {
		if (noTextField) {
			JTextArea t = new JTextArea();
			t.setMargin(new Insets(5, 5, 5, 5));
			t.setBackground(Color.DARK_GRAY);
			t.setForeground(Color.white);
			t.setPreferredSize(new Dimension(370, 200));
			t.setBounds(0, 0, 370, 200);
			panel.add(t);
			noTextField = false;
		}
	}
	
	public void changeFileName(File file) {
		image.changeFileName(file);
		image.repaint();
		image.revalidate();
	}
	public ImagePanel getImagePanel() { return image; }
	public BufferedImage getImage() { return image.getImage(); }
	@Override
	public void paint(Graphics g) {
		// Changing the composite on a copy keeps the fade from affecting the caller's Graphics,
		// and the copy is disposed of after painting.
		Graphics2D g2 = (Graphics2D)g.create();
		if (isGhost()) g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
		super.paint(g2);
		g2.dispose();
	}
	
	/**
	 * Every call makes a new button; layer 3 keeps it above the content on layer 1, and bounds at
	 * y 150 with height 50 sit it along the bottom of the 200-pixel card.
	 */
	public void showOptions() {
		deleteButton = new JButton("Remove");
		deleteButton.setForeground(Color.RED);
		this.add(deleteButton, Integer.valueOf(3), 0);
		deleteButton.setPreferredSize(deleteButton.getSize());
		deleteButton.setBounds(20, 150, 160, 50);
		revalidate();
		repaint();
		
	}
	
	/**
	 * Does nothing when no button is shown, so repeated calls change nothing.
	 */
	public void hideOptions() {
		if (deleteButton != null) {
			this.remove(deleteButton);
			deleteButton = null;
			revalidate();
			repaint();
		}
	}

}
