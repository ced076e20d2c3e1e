package coldfusion.runtime;

import java.util.ArrayList;

/**
 * Stand-in for the ColdFusion server's Array (host class, not this project's): a list.
 */
public class Array extends ArrayList {

	public Array(int dimension) {
		super();
	}

	public Array(int dimension, int capacity) {
		super(capacity);
	}
}
