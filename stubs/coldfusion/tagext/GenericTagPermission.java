package coldfusion.tagext;

import java.security.BasicPermission;

/**
 * Stand-in for the ColdFusion server's GenericTagPermission (host class, not this project's):
 * the permission to run a tag.
 */
public class GenericTagPermission extends BasicPermission {

	public GenericTagPermission(String tagName) {
		super(tagName);
	}
}
