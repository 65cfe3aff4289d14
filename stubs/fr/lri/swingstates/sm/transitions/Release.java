/* Stand-in for the SwingStates library (not served by any registry here): only what StoryBoard calls. */
package fr.lri.swingstates.sm.transitions;

import java.awt.event.MouseEvent;

import fr.lri.swingstates.sm.Transition;

/** A release of a button anywhere among the attached components. */
public class Release extends Transition {
	private final int button;

	public Release(int button, String output) { super(output); this.button = button; }

	@Override
	protected boolean matches(String name, MouseEvent e) { return isMouse(e, MouseEvent.MOUSE_RELEASED, button); }
}
