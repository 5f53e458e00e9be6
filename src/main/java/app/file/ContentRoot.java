package app.file;

public class ContentRoot extends PrefixedFileRoot {

	public ContentRoot(String path, boolean cache, int prefixLength, int identifier) {
		super(path, cache,  prefixLength);
		currentDir = "content://cam"+identifier;
	}

}
