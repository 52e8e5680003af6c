/**
 * Resource paths of the text files, indexed by MainCanvas.language.
 */
public final class ResourcePaths {
	public static final String[] textFiles = {
		"/text/en.txt",
		"/text/es.txt",
		"/text/fr.txt",
		"/text/de.txt",
		"/text/it.txt"
	};
}
