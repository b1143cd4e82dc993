/*
 * Callback base; action receives each parsed message for its registered command.
 */
package att.jiffy.msgsvc;

import java.util.Hashtable;

public abstract
class EventHandler {

	private EventManager em;

	public EventHandler (
		EventManager em
		) {

		this.em = em;
	}

	public abstract void action (Hashtable req);
}
