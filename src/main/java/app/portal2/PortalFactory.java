/*
 * Creates portal contexts by reflection: newInstanceOf loads a class by name and calls its
 * no-argument constructor, wrapping each of the three reflective failures in PortalException, and
 * createPortal casts the result to PortalContext.
 */
package app.portal2;

import app.portal.PortalContext;
import java.io.PrintStream;

public class PortalFactory {

    public static Object newInstanceOf (String className)throws PortalException {
        try {
            // Uses the public no-argument constructor; e.g. a class without one ends in
            // InstantiationException, wrapped below.
            return Class.forName(className).newInstance();
        }catch (ClassNotFoundException e){
            throw new PortalException(e);
        }catch (InstantiationException e){
            throw new PortalException(e);
        }catch (IllegalAccessException e){
            throw new PortalException(e);
        }
    }

    static public PortalContext createPortal (String className)throws PortalException {
        try {
            return (PortalContext)newInstanceOf(className);
        }catch (PortalException e){
            // The failure is printed here and wrapped once more, so the caller's exception holds
            // the original as the cause of its cause.
            e.printStackTrace();
            throw new PortalException(e);
        }
    }
    
    static public class PortalException extends Exception {
        public Throwable cause;

        public PortalException(Throwable t) {
            cause = t;
        }

        public Throwable getCause() {
            return cause;
        }

        public void printStackTrace()
        {
            printStackTrace(System.err);
        }

        public void printStackTrace(PrintStream ps)
        {
            // Prints this exception's own frames and then the cause's, under the stream's lock so
            // the lines stay together.
            synchronized (ps)
            {
                ps.println(this);
                for (StackTraceElement element : getStackTrace()) {
                    ps.println("\tat " + element);
                }
                
                if (cause != null) {
                    ps.println("Caused by");
                    cause.printStackTrace(ps);
                }
            }
        }

    }
}
