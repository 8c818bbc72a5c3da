package org.pritador.awt.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible components of a container top to bottom, each at its preferred height
 * and the container's inner width.
 */
public class VerticalFlowLayout implements LayoutManager {

    private static final int GAP = 5;

    /**
     * Creates the layout.
     */
    public VerticalFlowLayout() {
    }

    /** Nothing to do: components are not named. */
    public void addLayoutComponent(String name, Component comp) {
    }

    /** Nothing to do: components are not named. */
    public void removeLayoutComponent(Component comp) {
    }

    /**
     * @return the widest component and the sum of the heights, with gaps and insets
     */
    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        // Height starts at one gap for the top edge, and each visible component adds its height
        // plus the gap below it. With zero insets, heights 20 and 30 give 5 + 20 + 5 + 30 + 5 =
        // 65.
        Dimension size = new Dimension(0, GAP);
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
                Dimension d = c.getPreferredSize();
                size.width = Math.max(size.width, d.width);
                size.height += d.height + GAP;
            }
        }
        // Width is the widest component plus a gap on each side, so a component 100 wide gives 110
        // before insets.
        size.width += in.left + in.right + 2 * GAP;
        size.height += in.top + in.bottom;
        return size;
    }

    /**
     * @return the preferred size
     */
    public Dimension minimumLayoutSize(Container parent) {
        // Minimum equals preferred, so the layout never reports that it can be drawn smaller.
        return preferredLayoutSize(parent);
    }

    /**
     * Places the visible components one below the other, each as wide as the container allows.
     */
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int y = in.top + GAP;
        // The width left after the insets and a gap on each side; every component gets this width,
        // whatever its preferred width.
        int width = parent.getWidth() - in.left - in.right - 2 * GAP;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
                Dimension d = c.getPreferredSize();
                c.setBounds(in.left + GAP, y, width, d.height);
                y += d.height + GAP;
            }
        }
    }
}
