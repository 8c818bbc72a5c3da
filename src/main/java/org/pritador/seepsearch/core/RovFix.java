package org.pritador.seepsearch.core;

/**
 * One navigation fix of an ROV, as handed out by an IRovNavigationIterator.
 */
public class RovFix {
}
