/*
 * Runs real shell commands through CommandLineExecutor, with handlers that collect standard output
 * and standard error line by line. It checks the exit code, that each stream reached its own
 * handler, and that all 50000 lines of a long output arrived by the time execute returned.
 */
package com.obteria.util;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class CommandLineExecutorTest extends TestCase {

    /**
     * handle and has both work on the list under the object's lock, so a reader never sees the
     * list half-updated.
     */
    static class Lines extends CommandLineExecutor.LineResponseHandler {
        List lines = new ArrayList();

        public synchronized void handle(String line) {
            lines.add(line);
        }

        synchronized boolean has(String prefix) {
            for (int i = 0; i < lines.size(); i++) {
                if (((String) lines.get(i)).startsWith(prefix))
                    return true;
            }
            return false;
        }
    }

    /**
     * Every line has reached the handlers when execute returns.
     */
    public void testExecute() throws Exception {
        Lines out = new Lines();
        Lines err = new Lines();
        // ls lists / but cannot find the second folder; with GNU ls that gives exit code 2, and
        // the error line begins with "ls:".
        int exit = new CommandLineExecutor(out, err).execute("ls -d / /no-such-folder");
        assertEquals(2, exit);
        assertTrue(out.has("/"));
        assertTrue(err.has("ls:"));
        out = new Lines();
        // Passing null as the error handler is accepted here; every one of seq's 50000 lines must
        // already be collected when execute returns.
        assertEquals(0, new CommandLineExecutor(out, null).execute("seq 50000"));
        assertEquals(50000, out.lines.size());
    }
}
