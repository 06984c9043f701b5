package com.obteria.util;

import java.io.File;

import junit.framework.TestCase;

public class ClassUtilitiesTest extends TestCase {

    /**
     * A class of this project comes from the classes folder, JUnit's from its jar.
     */
    public void testClassPathComponent() throws Throwable {
        File classes = new File("target/classes").getAbsoluteFile();
        assertEquals(classes, ClassUtilities.getClassPathComponentFile(ClassUtilities.class));
        assertEquals(classes, ClassUtilities.getClassPathComponentRoot("com/obteria/util/StopWatch.class"));
        File jar = ClassUtilities.getClassPathComponentFile(TestCase.class);
        assertTrue(jar.getName().endsWith(".jar"));
        assertEquals(jar.getParentFile(), ClassUtilities.getClassPathComponentRoot(TestCase.class));
        // A class that the system class loader has no resource for, such as a lambda's, has none.
        Runnable lambda = () -> {
        };
        assertNull(ClassUtilities.getClassPathComponentRoot(lambda.getClass()));
        assertNull(ClassUtilities.getClassPathComponentFile(lambda));

        String printed = new PrintedOutput() {
            protected void run() {
                ClassUtilities.printSerialVersionUID(LockableFile.class);
            }
        }.get();
        assertTrue(printed.indexOf("static final long serialVersionUID = 3257569499086401846L;") != -1);
    }
}
