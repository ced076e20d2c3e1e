package coldfusion.util;

import java.io.File;

import javax.servlet.jsp.PageContext;

/**
 * Stand-in for the ColdFusion server's Utils (host class, not this project's). This host
 * has no templates, so a relative path is taken from the working directory.
 */
public class Utils {

	public static String getFileFullPath(String path, PageContext pageContext, boolean checkFile) {
		return new File(path).getAbsolutePath();
	}
}
