package org.pritador.test;

/**
 * A template: creating an application runs customize1(), then customize2().
 */
public abstract class ApplicationFramework {

    /**
     * Runs the template.
     */
    public ApplicationFramework() {
        // This runs inside the superclass constructor, before the subclass's field initializers,
        // so overrides still see those fields at their defaults.
        customize1();
        customize2();
    }

    abstract void customize1();

    abstract void customize2();
}
