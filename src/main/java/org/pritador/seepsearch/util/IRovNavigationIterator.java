/*
 * Iterator over navigation data that also offers a typed way to get the next RovFix.
 */
package org.pritador.seepsearch.util;

import java.util.Iterator;

import org.pritador.seepsearch.core.RovFix;

public interface IRovNavigationIterator extends Iterator {
	RovFix getNextRovFix();
}
