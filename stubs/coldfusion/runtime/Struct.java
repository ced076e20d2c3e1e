package coldfusion.runtime;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Stand-in for the ColdFusion server's Struct (host class, not this project's):
 * a map whose keys are case-insensitive.
 */
public class Struct extends TreeMap<String, Object> {

	public Struct() {
		super(String.CASE_INSENSITIVE_ORDER);
	}

	public Enumeration keys() {
		return Collections.enumeration(keySet());
	}

	public Iterator valuesIterator() {
		return values().iterator();
	}
}
