/*
 * Checks that a vetoable value model refuses the changes its proposedChange rejects, still follows
 * values set straight on its subject, and reports to its listeners only the changes that took
 * effect.
 */
package com.jgoodies.binding.value;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AbstractVetoableValueModelTest {

    /** Negative numbers are vetoed; listeners hear the changes that went through. */
    @Test
    public void vetoesAndPassesChanges() {
        ValueHolder subject = new ValueHolder(Integer.valueOf(1));
        // Accepts only non-negative values, so -3 is the one change refused below.
        AbstractVetoableValueModel model = new AbstractVetoableValueModel(subject) {
            public boolean proposedChange(Object oldValue, Object newValue) {
                return ((Integer) newValue).intValue() >= 0;
            }
        };
        final List heard = new ArrayList();
        model.addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                heard.add(e.getOldValue() + "->" + e.getNewValue());
            }
        });
        model.setValue(Integer.valueOf(5));
        // Vetoed: no event is fired and the model keeps 5.
        model.setValue(Integer.valueOf(-3));
        // Set on the subject itself, so no veto applies; the model reports it as 5->7 and returns
        // 7.
        subject.setValue(Integer.valueOf(7));
        assertEquals(Integer.valueOf(7), model.getValue());
        assertEquals("[1->5, 5->7]", heard.toString());
    }
}
