package coldfusion.tagext.io;

import coldfusion.runtime.ApplicationException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the ColdFusion server's FileUtils (host class, not this project's).
 */
public class FileUtils {

	public static class FileNotFoundException extends ApplicationException {
		public final String path;

		public FileNotFoundException(String path) {
			this.path = path;
		}

		public String getMessage() {
			return "File not found: " + path;
		}
	}

	public static byte[] readBinaryFile(String path) throws IOException {
		return Files.readAllBytes(Paths.get(path));
	}
}
