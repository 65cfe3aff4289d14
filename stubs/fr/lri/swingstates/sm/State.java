/* Stand-in for the SwingStates library (not served by any registry here): only what StoryBoard calls. */
package fr.lri.swingstates.sm;

import java.util.ArrayList;
import java.util.List;

/** A state of a JStateMachine: its transitions are its Transition fields, tried in the order declared. */
public class State {
	String name;
	final List<Transition> transitions = new ArrayList<Transition>();

	public String getName() { return name; }
}
