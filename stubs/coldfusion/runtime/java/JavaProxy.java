package coldfusion.runtime.java;

/**
 * Stand-in for the ColdFusion server's JavaProxy (host class, not this project's): the
 * CFML value that holds a Java object.
 */
public class JavaProxy {
	private final Object object;

	public JavaProxy(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
