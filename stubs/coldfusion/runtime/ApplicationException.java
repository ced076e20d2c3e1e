package coldfusion.runtime;

/**
 * Stand-in for the ColdFusion server's ApplicationException (host class, not this project's):
 * the unchecked base of the errors a tag raises.
 */
public class ApplicationException extends RuntimeException {

	public ApplicationException() {
		super();
	}

	public ApplicationException(Throwable th) {
		super(th);
	}
}
