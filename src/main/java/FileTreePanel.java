/*
 * Shows the folders and files under the folder named by the user.home property as a Swing tree
 * labelled by file names, and exposes that tree and the File selected in it. The private model
 * lists a folder only when the tree first asks about its children. It sorts that listing and keeps
 * it in a map, so every later count, child or index query for the folder reads the same array. A
 * folder is never listed twice.
 */
import java.awt.BorderLayout;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
public class FileTreePanel extends JPanel {
	
	private JTree tree;
	
	public JTree getTree() { return tree; }
	/**
	 * Every node the model hands out is a File, so the cast holds; the result is null when nothing
	 * is selected.
	 */
	public File getFile() { return (File) tree.getLastSelectedPathComponent(); }
	
	public FileTreePanel() {
		setLayout(new BorderLayout());
		tree = new JTree(new FileTreeModel(new File(System.getProperty("user.home")))) {
			@Override
			public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				// Labels each node with its last name element rather than the full path that
				// File.toString would give.
				return ((File) value).getName();
			}
		};
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}
	
	/* The files and folders under a folder, each folder listed when the tree first asks for its contents */
	private static class FileTreeModel implements TreeModel {
		private final File root;
		/**
		 * Keyed by folder with File.equals, and filled by children() on first demand.
		 */
		private final Map<File, File[]> children = new HashMap<File, File[]>();
		
		FileTreeModel(File root) { this.root = root; }
		
		private File[] children(Object parent) {
			File[] files = children.get(parent);
			if (files == null) {
				files = ((File) parent).listFiles();
				// listFiles gives null for a plain file or a folder that cannot be read; the empty
				// array makes such a node report zero children.
				if (files == null) files = new File[0];
				// File sorts by pathname, so children appear in name order and an index keeps
				// meaning the same child.
				Arrays.sort(files);
				children.put((File) parent, files);
			}
			return files;
		}
		
		public Object getRoot() { return root; }
		public Object getChild(Object parent, int index) { return children(parent)[index]; }
		public int getChildCount(Object parent) { return children(parent).length; }
		public boolean isLeaf(Object node) { return !((File) node).isDirectory(); }
		/**
		 * Returns -1 when child is not in parent's cached listing.
		 */
		public int getIndexOfChild(Object parent, Object child) { return Arrays.asList(children(parent)).indexOf(child); }
		public void valueForPathChanged(TreePath path, Object newValue) { }
		public void addTreeModelListener(TreeModelListener l) { }
		public void removeTreeModelListener(TreeModelListener l) { }
	}
}
