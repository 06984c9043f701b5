/*
 * Parses a page selection string into inclusive page ranges and answers whether a given page
 * number falls within any of them. The constructor parses the string once. After that, accept
 * either returns true for every page when the string was "ALL", or checks each stored range in
 * turn. The string is split on commas, and each piece is a single page ("5"), a range ("2-7"), or
 * an open range ("-3", "10-").
 */
package com.obteria.envoy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PageSelector {
	/**
	 * Holds PageRange objects in parse order. Overlapping or repeated ranges do no harm.
	 */
	List ranges = new ArrayList();
	boolean acceptAll = false;

	public class InvalidPageRangeException extends Exception {
		private static final long serialVersionUID = 3258126938563491121L;

		public InvalidPageRangeException() {
			super();
		}

		public InvalidPageRangeException(String message) {
			super(message);
		}
	}

	private class PageRange {
		int firstPage;
		int lastPage;

		public PageRange(int firstPage, int lastPage) throws InvalidPageRangeException {
			this.firstPage = firstPage;
			this.lastPage = lastPage;
			// A reversed range such as "7-3" is rejected with no message.
			if (lastPage < firstPage) {
				throw new InvalidPageRangeException();
			}
		}

		public boolean accept(int page) {
			if (page >= firstPage && page <= lastPage) {
				return true;
			} else {
				return false;
			}
		}
	}

	public PageSelector(String selectionString) throws InvalidPageRangeException {
		parseSelectionString(selectionString);
	}

	private void parseSelectionString(String selectionString) throws InvalidPageRangeException {
		// "all" in any letter case accepts every page.
		if ("ALL".equalsIgnoreCase(selectionString)) {
			acceptAll = true;
			return;
		}

		// Each piece splits at '-' keeping empty parts, so "-3" and "10-" give two parts
		// wherever they stand. A blank side then means page 1 or no upper bound.
		String[] ranges = new StringBuffer(" ").append(selectionString).append(" ").toString().split(",");

		// Because of the space padding, only the empty pieces between consecutive commas are
		// skipped. For example, "1,,3" skips its middle piece. An empty selection string yields a
		// single piece of spaces, and parsing it fails with a NumberFormatException.
		for (int i = 0; i < ranges.length; i++) {
			if (ranges[i].length() > 0) {
				// The -1 limit keeps trailing empty parts. A piece such as "1-2-3" gives three
				// parts and ends in the exception below.
				String[] rangeContents = ranges[i].split("-", -1);

				if (rangeContents.length == 2) {
					// these are ranges
					int firstPage = 1;
					// Integer.MAX_VALUE stands for a range with no upper bound.
					int lastPage = Integer.MAX_VALUE;

					if (rangeContents[0].trim().length() > 0) {
						firstPage = Integer.parseInt(rangeContents[0].trim());
					}

					if (rangeContents[1].trim().length() > 0) {
						lastPage = Integer.parseInt(rangeContents[1].trim());
					}

					this.ranges.add(new PageRange(firstPage, lastPage));
				} else if (rangeContents.length == 1) {
					// this is a single page
					int firstPage = Integer.parseInt(rangeContents[0].trim());
					this.ranges.add(new PageRange(firstPage, firstPage));
				} else {
					throw new InvalidPageRangeException(new StringBuffer("'").append(selectionString).append("' is not a valid page selection string")
							.toString());
				}
			}
		}
	}

	/**
	 * Returns true as soon as any range contains the page, and false when no range does.
	 */
	public boolean accept(int page) {
		if (acceptAll) {
			return true;
		}

		Iterator iter = ranges.iterator();
		while (iter.hasNext()) {
			PageRange pr = (PageRange) iter.next();
			if (pr.accept(page)) {
				return true;
			}
		}

		return false;
	}
}
