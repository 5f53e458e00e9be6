package app.portal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Configures all paths used by the application:
 * <li>loading and reading data and resources</li>
 * <li>information about the instance in the execution environment</li>
 */
public class ApplicationPaths {

    // lf properties file path
    public String lfPropertiesFile;
    // lf params properties file path
    public String lfParamsFile;

    // application name (last part of the instance path)
    public String appName;
    // root directory for configuration files and resources
    public String confDir;
    // root directory of the instance in file system
    public String rootDir;
    // full path to the properties file
    public String propertiesFile;
    // full path to the local criteria file
    public String localCriteriaFile;
    // database directory for authentication
    public String userDbFile;

    // internal directory of this instance
    public String internalDir = "";
    // root directory to installed instance
    public String baseDir = "";
    // icons related to this instance
    public String iconsDir = "";
    // NC directory related to this instance
    public String ncDir = "";
    // NC URL related to this instance
    public String ncUrlDir = "";
    // lf data directory
    public String lfDir = "";
    // pa directory under the internal directory
    public String paDir = "";
    // same as the lf directory
    public String lfUrlDir = "";
    // unused
    public String unusedPath = "";
    // absolute icons directory
    public String iconsUrlDir = "";

    public String getPropertiesFile() {
		return propertiesFile;
	}

	public String getConfDir() {
		return confDir;
	}

	public String getRootDir() {
		return rootDir;
	}

    public String getInternalDir()
    {
        return internalDir;
    }

    /**
     * A missing criteria file gives null instead of an exception, so callers must check the
     * result.
     */
    public InputStream openLocalCriteria() {

        try {
            return new FileInputStream(localCriteriaFile);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        }

        return null;
    }

    public String getLfDir() {
        return lfDir;
    }

    /**
     * Unlike openLocalCriteria, a missing file throws here.
     */
    public InputStream openPropertiesStream() throws FileNotFoundException {
        return new FileInputStream(lfPropertiesFile);
    }

    public InputStream openLfParamsStream() throws FileNotFoundException {
        return new FileInputStream(lfParamsFile);
    }

    public String getBaseDir() {
        return baseDir;
    }

    public String getIconsDir() {
        return iconsDir;
    }

    public String getNcDir() {
        return ncDir;
    }

    public String getPaDir() { return paDir; }

    public String getUserDbFile()
    {
        return userDbFile;
    }

    /**
     * Backslashes become the platform separator, so on Unix "a\b" turns into "a/b".
     */
    public String toAbsolutePath(String pathname) {
        String path = new File(pathname).getAbsolutePath();
        path = path.replace('\\', File.separatorChar);
        return path;
    }

    /**
     * The result always ends with a separator: "/srv/x" gives "/srv/x/".
     */
    public String toAbsoluteDirPath(String pathname) {
        String path = new File(pathname).getAbsolutePath() + File.separator;
        path = path.replace('\\', File.separatorChar);
        return path;
    }

    /**
     * Sets up all paths from the instance directory.
     */
    public void configure(final String prefix, String data, String instance,
			String local) {
		this.appName = new File(instance).getName();

        // For a relative instance, prefix is concatenated directly onto internalDir, baseDir,
        // ncDir, lfDir and iconsUrlDir, so it must end with a separator. Prefix "/opt/", instance
        // "site" and local "fr" give lfDir "/opt/site/lf/fr/". confDir, the properties files and
        // rootDir never get the prefix.
        final String sep = File.separator;

        this.confDir = instance + sep + "conf";
        this.localCriteriaFile = this.confDir + sep + "LocalCriteria.xml";
        this.propertiesFile = this.confDir + sep + data + ".properties";

        // relative instance paths are prefixed
        boolean inst_at_root = new File(instance).isAbsolute();

        // The += below appends to the current value. For an absolute instance, a second call
        // extends the paths from the previous call.
        if (!inst_at_root)
        {
            this.internalDir = prefix;
        }
        this.internalDir += instance + sep + "internal";

        if (!inst_at_root) {
            this.baseDir = prefix;
        }
        this.baseDir += instance;
        this.baseDir = toAbsoluteDirPath(this.baseDir);
        this.iconsDir = this.baseDir + sep + "icons";

        if (!inst_at_root) {
            this.ncDir = prefix;
        }
        this.ncDir += instance + sep + "NC";
        this.ncDir = toAbsoluteDirPath(this.ncDir);

        // make the lf path absolute
        if (!inst_at_root) {
            this.lfDir = prefix;
        }
        this.lfDir += instance + sep + "lf" + sep + local;
        this.lfDir = toAbsoluteDirPath(this.lfDir);

        this.unusedPath = null;
        this.lfUrlDir = this.lfDir;

        // lf properties files
        this.lfPropertiesFile = toAbsolutePath(instance + sep + "lf" + sep + local + ".properties");
        this.lfParamsFile = toAbsolutePath(instance + sep + "lf" + sep + local + "Params.properties");

        if (!inst_at_root) {
            this.iconsUrlDir = prefix;
        }
        this.iconsUrlDir += instance + sep + "icons";
        this.iconsUrlDir = toAbsoluteDirPath(this.iconsUrlDir);

        this.paDir = this.internalDir + sep + "pa";

        this.userDbFile = instance + sep + "WEB-INF" + sep + "UserDB" + sep + this.appName;

        // rootDir keeps the instance exactly as passed, without prefix or absolute conversion.
        this.rootDir = instance;
    }

    /**
     * Sets up all paths and the NC URL.
     */
    public void configureWithNc(final String prefix, String data,
			String instance, String ncServer, String local) {
        configure(prefix, data, instance, local);

        this.ncUrlDir = (ncServer == null) ? null : ncServer + (ncServer.endsWith("/") ? "" : "/") + "NC";
    }
}
