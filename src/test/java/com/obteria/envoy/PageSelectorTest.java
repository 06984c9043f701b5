/*
 * Checks PageSelector by writing out which of the pages 1 to 12 it accepts as a twelve-character
 * string, then comparing that string with an expected pattern. Malformed selections must throw
 * InvalidPageRangeException when the selector is built.
 */
package com.obteria.envoy;

import junit.framework.TestCase;

public class PageSelectorTest extends TestCase {

    /**
     * Character i of the string is x if page i is accepted and _ otherwise. For example, "2-3,5"
     * gives _xx_x_______.
     */
    private void assertPages(String selection, String accepted) throws Exception {
        PageSelector selector = new PageSelector(selection);
        StringBuffer pages = new StringBuffer();
        for (int page = 1; page <= 12; page++) {
            pages.append(selector.accept(page) ? "x" : "_");
        }
        assertEquals(selection, accepted, pages.toString());
    }

    public void testSelections() throws Exception {
        assertPages("ALL", "xxxxxxxxxxxx");
        assertPages("-3", "xxx_________");
        assertPages("10-", "_________xxx");
        assertPages("2-3,5", "_xx_x_______");
        // This combines an open start, an empty item between two commas, a single page and an open
        // end.
        assertPages("-2,,7,10-", "xx____x__xxx");
    }

    public void testRejected() {
        // One is a reversed range and the other has two dashes; both must be refused in the
        // constructor.
        String[] invalid = { "5-2", "1-2-3" };
        for (int i = 0; i < invalid.length; i++) {
            try {
                new PageSelector(invalid[i]);
                fail(invalid[i]);
            } catch (PageSelector.InvalidPageRangeException e) {
            }
        }
    }
}
