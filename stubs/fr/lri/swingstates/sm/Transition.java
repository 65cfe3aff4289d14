/* Stand-in for the SwingStates library (not served by any registry here): only what StoryBoard calls. */
package fr.lri.swingstates.sm;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.SwingUtilities;

/** A transition to the state named by ">> name", or to the same state without one. */
public class Transition {
	final String output;
	JStateMachine machine;
	protected MouseEvent event;
	protected Component component;

	protected Transition(String output) { this.output = output == null ? null : output.replace(">>", "").trim(); }

	public boolean guard() { return true; }
	public void action() { }

	/** Whether the named event or the mouse event triggers this transition. */
	protected boolean matches(String name, MouseEvent e) { return false; }

	/** Whether e is of that kind and button; keeps it for getPoint() and getComponent(). */
	protected boolean isMouse(MouseEvent e, int id, int button) {
		if (e == null || e.getID() != id) return false;
		event = e;
		component = e.getComponent();
		if (id == MouseEvent.MOUSE_DRAGGED) return (e.getModifiersEx() & InputEvent.getMaskForButton(button)) != 0;
		return e.getButton() == button;
	}

	protected boolean isAttached(Component c) { return Arrays.asList(c.getMouseListeners()).contains(machine.listener); }

	public Component getComponent() { return component; }

	/** The pointer's location in the top-level window of the event's component. */
	public Point getPoint() {
		return SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), SwingUtilities.getRoot(event.getComponent()));
	}
}
