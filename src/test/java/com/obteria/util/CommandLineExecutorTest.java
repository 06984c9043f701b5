package com.obteria.util;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class CommandLineExecutorTest extends TestCase {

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
     * The handlers may still be reading when execute returns, so the test waits for them.
     */
    public void testExecute() throws Exception {
        Lines out = new Lines();
        Lines err = new Lines();
        int exit = new CommandLineExecutor(out, err).execute("ls -d / /no-such-folder");
        assertEquals(2, exit);
        for (int i = 0; i < 100 && !(out.has("/") && err.has("ls:")); i++) {
            Thread.sleep(50);
        }
        assertTrue(out.has("/"));
        assertTrue(err.has("ls:"));
    }
}
