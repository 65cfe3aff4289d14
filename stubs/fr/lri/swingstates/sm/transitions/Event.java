/* Stand-in for the SwingStates library (not served by any registry here): only what StoryBoard calls. */
package fr.lri.swingstates.sm.transitions;

import java.awt.event.MouseEvent;

import fr.lri.swingstates.sm.Transition;

/** Fired by JStateMachine.processEvent with its name. */
public class Event extends Transition {
	private final String name;

	public Event(String name, String output) { super(output); this.name = name; }

	@Override
	protected boolean matches(String name, MouseEvent e) { return this.name.equals(name); }
}
