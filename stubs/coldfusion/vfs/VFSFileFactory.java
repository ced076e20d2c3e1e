package coldfusion.vfs;

import java.io.File;

/**
 * Stand-in for the ColdFusion server's VFSFileFactory (host class, not this project's).
 * This host has no virtual file systems: every path is a file of the machine.
 */
public class VFSFileFactory {

	public static File getFileObject(String path) {
		return new File(path);
	}

	public static boolean checkIfVFile(String path) {
		return false;
	}
}
