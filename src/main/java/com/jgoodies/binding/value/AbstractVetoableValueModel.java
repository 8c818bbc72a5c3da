package com.jgoodies.binding.value;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * An abstract implementation of a vetoable <code>ValueModel</code>. Delegates
 * all calls to its subject. To implement the vetoable behavior, subclasses
 * override the method <code>proposedChange</code>.
 *
 * @see com.jgoodies.binding.value.ValueModel
 *
 */
public abstract class AbstractVetoableValueModel extends AbstractValueModel {

    private final ValueModel subject;


    /**
     * Constructs an AbstractVetoableValueModel on the given subject model.
     *
     * @param newSubject
     *            the model that holds the value to be vetoed
     */
    protected AbstractVetoableValueModel(ValueModel newSubject) {
        subject = newSubject;
        // The handler is registered once here and never removed, so every subject change,
        // including ones made directly on the subject, is re-fired by this model.
        subject.addValueChangeListener(new SubjectValueChangeHandler());
    }


    /**
     * Updates the value of the holdee unless the change is not accepted. In
     * contrast to other value models the change of the holdee value is not
     * reported to the registered listeners here. This is done by the
     * handler that listens to the subject's value changes.
     */
    public final void setValue(Object newValue) {
        Object oldValue = getValue();
        // Identity check only: an equal but distinct value still goes through the veto and reaches
        // the subject.
        if (oldValue == newValue)
            return;

        // A rejected change leaves the subject untouched and fires no event; listeners only hear
        // about accepted changes through the subject handler.
        if (proposedChange(oldValue, newValue))
            subject.setValue(newValue);
    }


    /**
     * Returns the subject's holdee value.
     */
    public final Object getValue() {
        return subject.getValue();
    }


    /**
     * Whether or not the proposed change is accepted for the value. Returns
     * <code>true</code> to accept or <code>false</code> to reject the change.
     *
     * @param oldValue
     *            the value before the change
     * @param newValue
     *            the proposed value to become the new value
     * @return <code>true</code> to update the value, <code>false</code> to
     *         leave the subject's value unchanged
     */
    public abstract boolean proposedChange(Object oldValue, Object newValue);


    /**
     * Listens to modifications of the subject's holdee value and reports the
     * changes to this registered PropertyChangeListeners.
     */
    private class SubjectValueChangeHandler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent e) {
            // The final true argument passes the subject's old and new values on as they are, so
            // listeners see exactly the subject's change.
            fireValueChange(e.getOldValue(), e.getNewValue(), true);
        }
    }

}
