/* Stand-in for the SwingStates library (not served by any registry here): only what StoryBoard calls. */
package fr.lri.swingstates.sm.jtransitions;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import fr.lri.swingstates.sm.Transition;

/** A press of a button on an attached component, with any keys held or with exactly the given modifier. */
public class PressOnComponent extends Transition {
	private static final int SHIFT = 1;
	private static final int KEYS = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK
		| InputEvent.META_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK;
	private final int button;
	private final Integer modifier;

	public PressOnComponent(int button, String output) { super(output); this.button = button; this.modifier = null; }
	public PressOnComponent(int button, int modifier, String output) { super(output); this.button = button; this.modifier = modifier; }

	@Override
	protected boolean matches(String name, MouseEvent e) {
		return isMouse(e, MouseEvent.MOUSE_PRESSED, button)
			&& (modifier == null || (e.getModifiersEx() & KEYS) == (modifier == SHIFT ? InputEvent.SHIFT_DOWN_MASK : 0));
	}
}
