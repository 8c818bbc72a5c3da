/*
 * Has no members; its private constructor stops any outside instantiation.
 */
package org.pritador.oasis;

public class Pco2
{
    private Pco2() {}
}
