package coldfusion.tagext;

import java.security.Permission;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Stand-in for the ColdFusion server's GenericTag (host class, not this project's): the
 * base of its tags, which checks the tag's permission under a security manager.
 */
public abstract class GenericTag extends TagSupport {

	protected void onTagStart() {
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			sm.checkPermission(getPermission());
		}
	}

	protected void onTagEnd() {
	}

	/** PrintTag gives cfprint. */
	protected String tagNameFromClass() {
		String name = getClass().getSimpleName();
		return "cf" + name.substring(0, name.length() - "Tag".length()).toLowerCase();
	}

	protected abstract Permission getPermission();
}
