/*
 * Maps a resource name to an ImageSpec holding pixel size, path and the resolver for that path.
 */
package resource;

/**
 * Looks up the size and location of a resource by name.
 */
public interface ResourceIndex extends StreamOpener
{
	class ImageSpec
	{
		public int width;
		public int height;
		public String path;
		public PathResolver resolver;

		public ImageSpec(String width, String height, String path, PathResolver resolver)
		{
			this.resolver = resolver;
			this.path = path;
			try
			{
				this.width = Integer.parseInt(width);
				this.height = Integer.parseInt(height);
			}
			catch (NumberFormatException e)
			{
				// Falls back for decimal text and truncates toward zero, so "12.7" gives 12; text
				// neither parse accepts still throws NumberFormatException.
				this.width = (int) Float.parseFloat(width);
				this.height = (int) Float.parseFloat(height);
			}
		}

		public String resolve(boolean as)
		{
			return resolver.resolve(path, as);
		}

		public int getHeight()
		{
			return height;
		}

		public int getWidth()
		{
			return width;
		}
	}

	ImageSpec getSpec(String name);
}
