package org.pritador.test;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Moves one point by a random step at a steady pace, handing each new position to its
 * listeners. The same seed gives the same walk.
 */
public class RandomWalk implements Runnable {

    /**
     * The pause between steps, in milliseconds.
     */
    private static final long PACE = 100;

    private Random random;
    private ArrayList listeners = new ArrayList();
    private Point point = new Point(0, 0);

    /**
     * A walk with a seed of its own.
     */
    public RandomWalk() {
        random = new Random();
    }

    /**
     * @param seed the seed of the walk
     */
    public RandomWalk(long seed) {
        random = new Random(seed);
    }

    /**
     * @param listener is handed each new position
     */
    public void addPointListener(IPointListener listener) {
        listeners.add(listener);
    }

    /**
     * Starts the walk in a thread of its own.
     */
    public void start() {
        Thread t = new Thread(this, "RandomWalk");
        // A daemon thread, so an endless walk does not keep the JVM alive once the other threads
        // end.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Takes a step every tenth of a second; a RemoteException from a listener is printed.
     */
    public void run() {
        while (true) {
            // Each coordinate moves by a normal step with mean 0 and standard deviation 1.
            point.setLocation(point.getX() + random.nextGaussian(), point.getY() + random.nextGaussian());
            // Every listener gets this same Point object, which the next step moves in place.
            for (int i = 0; i < listeners.size(); i++) {
                try {
                    ((IPointListener) listeners.get(i)).update(point);
                } catch (RemoteException e) {
                    // A failing listener stops neither the walk nor the listeners after it.
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(PACE);
            } catch (InterruptedException e) {
                // Interrupting the thread is the only way the walk ends.
                return;
            }
        }
    }
}
