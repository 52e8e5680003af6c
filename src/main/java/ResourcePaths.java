/**
 * Resource paths of the text files, indexed by MainCanvas.language.
 */
public final class ResourcePaths {
	public static final String[] textFiles = {
		"/text/en.txt",
		"/text/en.txt",
		"/text/en.txt",
		"/text/en.txt",
		"/text/en.txt"
	};
}
