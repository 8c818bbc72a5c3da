/*
 * Entry point that only constructs an instance and does nothing more.
 */
package org.pritador.oasis;

public class JaiPngToGif {

    public static void main(String[] args) {
		new JaiPngToGif();
	}
}
