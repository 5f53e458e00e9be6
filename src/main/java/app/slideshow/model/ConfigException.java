/*
 * Checked exception carrying an integer code and an optional separate cause field. printStackTrace
 * appends that cause after a "Caused by" line.
 */
package app.slideshow.model;

import java.io.PrintStream;

public class ConfigException extends Exception {
   public int code;
   public Throwable cause = null;

   public ConfigException(int code) {
      this.code = code;
   }

   public ConfigException(int code, String message) {
      super(message);
      this.code = code;
   }

   @Override
   public void printStackTrace() {
      this.printStackTrace(System.err);
   }

   @Override
   public void printStackTrace(PrintStream stream) {
      // Locking the stream keeps both traces together when other threads print to it.
      synchronized (stream) {
         super.printStackTrace(stream);
         if (this.cause != null) {
            stream.println("Caused by");
            this.cause.printStackTrace(stream);
         }
      }
   }
}
