/* Stand-in for the SwingStates library (not served by any registry here): only what StoryBoard calls. */
package fr.lri.swingstates.sm;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A state machine whose states are its State fields, the first declared being the initial one. */
public class JStateMachine {

	private final List<State> states = new ArrayList<State>();
	private final List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
	private State current;

	/** Not Serializable, so that saving a component does not write the machine. */
	final MouseAdapter listener = new MouseAdapter() {
		public void mousePressed(MouseEvent e) { fire(null, e); }
		public void mouseDragged(MouseEvent e) { fire(null, e); }
		public void mouseReleased(MouseEvent e) { fire(null, e); }
	};

	/** The states and transitions are fields of subclasses, set after this constructor: read them on first use. */
	private void init() {
		if (current != null) return;
		try {
			for (Field f : getClass().getDeclaredFields()) {
				if (!State.class.isAssignableFrom(f.getType())) continue;
				f.setAccessible(true);
				State state = (State) f.get(this);
				state.name = f.getName();
				for (Field t : state.getClass().getDeclaredFields()) {
					if (!Transition.class.isAssignableFrom(t.getType())) continue;
					t.setAccessible(true);
					Transition transition = (Transition) t.get(state);
					transition.machine = this;
					state.transitions.add(transition);
				}
				states.add(state);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		current = states.get(0);
	}

	/** The machine gets the mouse presses, drags and releases of the component and of every component inside it now. */
	public void attachTo(Component c) {
		c.addMouseListener(listener);
		c.addMouseMotionListener(listener);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) attachTo(child);
	}

	public void processEvent(String name) { fire(name, null); }

	/** The first transition of the current state that matches and whose guard holds runs its action, then the machine moves. */
	private void fire(String name, MouseEvent e) {
		init();
		for (Transition t : current.transitions) {
			if (t.matches(name, e) && t.guard()) {
				t.action();
				if (t.output != null) {
					for (State s : states) if (s.name.equals(t.output)) current = s;
					for (ChangeListener l : changeListeners) l.stateChanged(new ChangeEvent(this));
				}
				return;
			}
		}
	}

	public State getCurrentState() { init(); return current; }
	public List<State> getStates() { init(); return states; }
	public void addChangeListener(ChangeListener l) { changeListeners.add(l); }
}
