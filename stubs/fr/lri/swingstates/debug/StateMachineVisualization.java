/* Stand-in for the SwingStates library (not served by any registry here): only what StoryBoard calls. */
package fr.lri.swingstates.debug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import fr.lri.swingstates.sm.JStateMachine;
import fr.lri.swingstates.sm.State;

/** Lists the machine's states, the current one marked, repainted as the machine moves. */
@SuppressWarnings("serial")
public class StateMachineVisualization extends JPanel {
	private final JStateMachine machine;

	public StateMachineVisualization(JStateMachine machine) {
		this.machine = machine;
		setPreferredSize(new Dimension(250, 20 + 20 * machine.getStates().size()));
		machine.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) { repaint(); }
		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int y = 25;
		for (State s : machine.getStates()) {
			boolean current = s == machine.getCurrentState();
			g.setColor(current ? Color.RED : Color.BLACK);
			if (current) g.fillOval(10, y - 10, 10, 10);
			g.drawString(s.getName(), 30, y);
			y += 20;
		}
	}
}
