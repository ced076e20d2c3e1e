package coldfusion.print.core;

import coldfusion.runtime.ApplicationException;

/**
 * Base class for cfprint exceptions.
 */
public abstract class CFPrintException extends ApplicationException {

    /**
     * Creates a <code>CFPrintException</code> object.
     */
    public CFPrintException() {
		super();
	}
    
    /**
     * Creates a <code>CFPrintException</code> object.
     * @param th The root cause exception 
     */
    public CFPrintException(Throwable th) {
		super(th);
	}

}
