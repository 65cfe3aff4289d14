/*
 * Shows one image stretched to fill the panel, loaded from a file by changeFileName. The image
 * field is transient, so a save must call prepareForSave before writing the panel, which carries
 * the picture as PNG bytes. revertFromSave must then be called after writing or reading.
 */
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ImagePanel extends JPanel implements Serializable {
	
	private transient BufferedImage image;
	private byte[] savedImage;
	
	public ImagePanel() { }
	public ImagePanel(BufferedImage image) { this.image = image; }
	
	public BufferedImage getImage() { return image; }
	
	public void changeFileName(File file) {
		try {
			image = ImageIO.read(file);
		} catch (IOException e) {
			// ImageIO.read also returns null, without throwing, for a file no reader understands,
			// so an unreadable or non-image file leaves the panel blank.
			image = null;
		}
		repaint();
	}
	
	/* A BufferedImage is not Serializable: keep the picture as PNG bytes while the panel is written */
	public void prepareForSave() throws IOException {
		// Cleared first so that a panel with no picture does not carry bytes from an earlier save.
		savedImage = null;
		if (image == null) return;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		savedImage = bytes.toByteArray();
	}
	
	/* After a save the picture is still there; only a panel that was read back decodes its bytes */
	public void revertFromSave() throws IOException {
		if (image == null && savedImage != null) image = ImageIO.read(new ByteArrayInputStream(savedImage));
		savedImage = null;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Scaled to the panel's current width and height, so the picture's proportions are not
		// kept.
		if (image != null) g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
	}
}
