/*
 * Contract for building a servlet holder from a path, a servlet class name and a servlet name.
 */
package app.server;

public interface ConnectionFactory {

    ServletRegistry.ServletHolder createDescriptor(String path, String servletClass, String servletName);
}
