package com.obteria.util;

import java.io.File;
import java.io.ObjectStreamClass;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * <p>
 * Locates the classpath component (directory or jar) from which a class or
 * resource is loaded. Assumes the classpath component resides on a file system.
 * </p>
 */
public class ClassUtilities {

    /*
     * Prevents construction of this utility class
     */
    private ClassUtilities() {
    }

    /**
     * Returns the URL representing the component in the classpath in which the
     * claass is found
     * 
     * @param aClass
     *            the class in which to search for.
     * @return The URL representing the component of the classpath in which the
     *         jar is found, if at all
     */

    public static final URL getClassPathComponentURL(Class aClass,
            ClassLoader loader) {
        // A null class yields null rather than an exception.
        if (aClass == null)
            return null;
        // For example, java.lang.String becomes java/lang/String.class, the resource name the
        // loader resolves.
        String resourceName = new StringBuffer(aClass.getName().replace('.',
                '/')).append(".class").toString();

        return getClassPathComponentURL(resourceName, loader);

    }

    /**
     * Returns the class directory itself, or the folder containing the jar when the resource comes
     * from a jar.
     */
    public static final File getClassPathComponentRoot(String resourceName) {
        URL aURL = null;
        File aRoot = null;

        try {
            aURL = getClassPathComponentURL(resourceName, null);
            // A resource the system class loader does not find gives null.
            if (aURL == null)
                return null;
            // File(URI) needs a file: URI, and going through the URI decodes escapes such as %20
            // into a usable path.
            aRoot = new File(new URI(aURL.toExternalForm()));
            if (aRoot.isDirectory())
                return aRoot;
            else
                return aRoot.getParentFile();
        } catch (URISyntaxException e) {
            return null;
        }

    }

    public static final File getClassPathComponentRoot(Class aClass) {
        URL aURL = null;
        File aRoot = null;

        try {
            aURL = getClassPathComponentURL(aClass, null);
            if (aURL == null)
                return null;
            aRoot = new File(new URI(aURL.toExternalForm()));
            if (aRoot.isDirectory())
                return aRoot;
            else
                return aRoot.getParentFile();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * Returns the URL of the classpath component (directory or jar) from which
     * the resource is loaded, using the system class loader if loader is null.
     * 
     * @param resourceName
     *            A local path
     * @return The file URL in which the jar or resource actually resides
     */

    public static final URL getClassPathComponentURL(String resourceName,
            ClassLoader loader) {
        URL resource = null;

        if (loader == null)
            resource = ClassLoader.getSystemResource(resourceName);
        else
            resource = loader.getResource(resourceName);

        if (resource == null)
            return null;

        String resourceURLString = resource.toString();

        if (resourceURLString == null)
            return null;

        // Cuts off the resource path and the separator before it. For example,
        // jar:file:/lib/a.jar!/x/Y.class gives jar:file:/lib/a.jar!, and file:/classes/x/Y.class
        // gives file:/classes.
        String temp = resourceURLString.substring(0, resourceURLString
                .indexOf(resourceName) - 1);

        // For a jar entry, drops the jar: prefix and the trailing '!', leaving the jar file's own
        // URL.
        if (temp.startsWith("jar:")) {
            temp = temp.substring("jar:".length(), temp.length() - 1);
        }

        try {
            return new URL(temp);
        } catch (Exception anything) {
            // A parse failure is raised as an Error rather than returned as null.
            throw new Error(new StringBuffer(
                    "This should never happen! (").append(
                    anything.toString()).append(")").toString());
        }
    }

    /**
     * Accepts either a Class or any instance; for an instance, its runtime class is used. Returns
     * the jar file or class directory itself, not its parent.
     */
    public static final File getClassPathComponentFile(Object o) {
        try {
            Class c = (o instanceof Class) ? (Class) o : o.getClass();
            URL aURL = getClassPathComponentURL(c, null);
            if (aURL == null)
                return null;
            return new File(new URI(aURL.toExternalForm()));
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * Prints the serialVersionUID of c as a ready-to-paste field declaration.
     */
    public static void printSerialVersionUID(Class c) {
        long verID = ObjectStreamClass.lookup(c).getSerialVersionUID();
        System.out
                .println(new StringBuffer().append(c).append(
                        "\n==========================").toString());
        System.out
                .println(new StringBuffer(
                        "\tstatic final long serialVersionUID = ").append(
                        verID).append("L;\n").toString());
    }

}
