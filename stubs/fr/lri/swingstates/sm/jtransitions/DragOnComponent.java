/* Stand-in for the SwingStates library (not served by any registry here): only what StoryBoard calls. */
package fr.lri.swingstates.sm.jtransitions;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import fr.lri.swingstates.sm.Transition;

/** A drag while the pointer is over an attached component, which is then the deepest attached one under it. */
public class DragOnComponent extends Transition {
	private final int button;

	public DragOnComponent(int button) { super(null); this.button = button; }

	@Override
	protected boolean matches(String name, MouseEvent e) {
		if (!isMouse(e, MouseEvent.MOUSE_DRAGGED, button)) return false;
		Point p = getPoint();
		component = SwingUtilities.getDeepestComponentAt(SwingUtilities.getRoot(e.getComponent()), p.x, p.y);
		while (component != null && !isAttached(component)) component = component.getParent();
		return component != null;
	}
}
