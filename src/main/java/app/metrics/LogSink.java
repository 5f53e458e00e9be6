/*
 * Provides a pluggable sink for string data and a process-wide current sink held in a static
 * field, plus two ready-made sinks: one that discards everything and one that forwards to the
 * logging.Logger singleton. setInstance stores the sink first and then calls its attach with the
 * given executor, and install simply delegates to it. The class also carries two file-name filters
 * for HTML and SVG names.
 */
package app.metrics;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Base of log sinks, with one shared instance.
 *
 */
public abstract class LogSink {

  public LogSink(boolean enabled) {
    super();
    this.enabled = enabled;
  }

  /**
   * Constructed with enabled false, and both of its methods do nothing.
   */
  public static final class NullLogSink extends LogSink {

    public NullLogSink() {
      super(false);
    }

    @Override
    public void attach(app.server.TaskExecutor executor) {
    }

    @Override
    public void write(String data) {
    }
  }

  /** Writes to the process logger. */
  public static final class DefaultSink extends LogSink {

    public DefaultSink() {
      super(true);
    }

    @Override
    public void attach(app.server.TaskExecutor executor) {
    }

    @Override
    public void write(String data) {
      // Checked first, so write drops the data without error while no Logger instance exists.
      if (logging.Logger.getInstance() != null) {
        logging.Logger.getInstance().log(data, 1);
      }
    }
  }

  /**
   * May be null, in which case setInstance skips attach.
   */
  public static LogSink instance;

  public static LogSink getInstance() {
    return instance;
  }

  public static void setInstance(LogSink instance, app.server.TaskExecutor executor) {
    LogSink.instance = instance;
    if (instance != null) {
      instance.attach(executor);
    }
  }

  public static void install(LogSink instance, app.server.TaskExecutor executor) {
    setInstance(instance, executor);
  }

  /**
   * The match is case-sensitive, so "page.html" and "a.htm" pass but "page.HTML" does not.
   */
  public static final FilenameFilter htmlFilter = new FilenameFilter() {
    public boolean accept(File dir, String name) {
      return (name.endsWith(".htm") || name.endsWith(".html"));
    }
  };

  public static final FilenameFilter svgFilter = new FilenameFilter() {
    public boolean accept(File dir, String name) {
      return name.endsWith(".svg");
    }
  };


  /**
   * Set only by the constructor here, but public, so callers can change it after construction.
   */
  public boolean enabled;

  public final boolean isEnabled() {
    return enabled;
  }

  public abstract void attach(app.server.TaskExecutor executor);

  public abstract void write(String data);
}
