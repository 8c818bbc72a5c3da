/*
 * Draws a moving trail of recent 2D points with VisAD. A fixed-size array holds the trail with the
 * newest point first, and two FlatFields built from it are displayed: the whole trail as small red
 * points and the newest point alone as a larger green one. Each update shifts the trail, stores
 * the new point, and pushes fresh samples to both fields. Slots not yet filled are drawn at the
 * origin. main connects a RandomWalk to an instance as its point listener.
 */
package org.pritador.test;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;

import javax.swing.JFrame;

import visad.ConstantMap;
import visad.DataReferenceImpl;
import visad.Display;
import visad.DisplayImpl;
import visad.FlatField;
import visad.FunctionType;
import visad.GraphicsModeControl;
import visad.Integer1DSet;
import visad.RangeControl;
import visad.RealTupleType;
import visad.RealType;
import visad.ScalarMap;
import visad.Set;
import visad.VisADException;
import visad.java2d.DisplayImplJ2D;

public class PointVis2 implements IPointListener {

    // Types: index, x, y
	private RealType index;
	private RealType posX;
	private RealType posY;

	private RealTupleType xyTuple;

	// index -> (x, y)
	private FunctionType indexFunc;

	private FunctionType xyFunc;

	private Set indexSet;
    private Set indexSet0;
    private Set xySet;

    private FlatField lineFf;
	private FlatField pointsFf;
    private FlatField pointFf;

    private DataReferenceImpl lineRef;
	private DataReferenceImpl pointsRef;
    private DataReferenceImpl pointRef;

    private DisplayImpl display;

	private ScalarMap xMap;
	private ScalarMap yMap;

	private ScalarMap xRangeMap;

    private Point[] points;

    /**
     * Constructor with default trail length of 5
     */
    public PointVis2() throws VisADException, RemoteException {
        this(5);
    }
	/**
	 * Constructor
	 */
	public PointVis2(int trailLength) throws VisADException, RemoteException {

        // Slots stay null until that many updates have arrived. trailLength must be at least 1,
        // because getXY0 always reads points[0].
        points = new Point[trailLength];

		posX = new RealType("X");
		posY = new RealType("Y");
        index = new RealType("index");
        xyTuple = new RealTupleType(posX, posY);

        // The same index -> (X, Y) type serves both fields, so the trail and the newest point
        // share the X and Y axis maps.
        indexFunc = new FunctionType(index, xyTuple);

        // The samples are the integers 0 to trailLength-1, one for each slot of the trail.
        indexSet = new Integer1DSet(index, trailLength);
        pointsFf = new FlatField(indexFunc, indexSet);
        // Before any update every slot is null, so all samples start at (0, 0).
        pointsFf.setSamples(getXY());

        // A one-sample set, so this field holds only the newest point.
        indexSet0 = new Integer1DSet(index, 1);
        pointFf = new FlatField(indexFunc, indexSet0);
        pointFf.setSamples(getXY0());

		display = new DisplayImplJ2D("display1");
		GraphicsModeControl dispGMC = display.getGraphicsModeControl();
		dispGMC.setScaleEnable(true);

		xMap = new ScalarMap(posX, Display.XAxis);
		yMap = new ScalarMap(posY, Display.YAxis);
        // Mapping X to SelectRange as well, with the range set below, means points whose X lies
        // outside -20..20 are not drawn.
        xRangeMap = new ScalarMap(posX, Display.SelectRange);

        display.addMap(xMap);
        display.addMap(yMap);
        display.addMap(xRangeMap);

        // Test -- set the range for the x and y axis
        xMap.setRange(-20, 20);
        yMap.setRange(-20, 20);

        RangeControl xRangeControl = (RangeControl) xRangeMap.getControl();
        float[] xRange = {-20.0f, 20.0f};
        xRangeControl.setRange(xRange);


        pointsRef = new DataReferenceImpl("pointsRef");
        pointRef = new DataReferenceImpl("pointRef");
        pointsRef.setData(pointsFf);
        pointRef.setData(pointFf);

        // Color for the points
		ConstantMap[] pointsCMap =
                { new ConstantMap(1.0, Display.Red),
			 	new ConstantMap(0.0, Display.Green),
				 new ConstantMap(0.0, Display.Blue),
				 new ConstantMap(2.0, Display.PointSize)};

        // Color for the most recent point
		ConstantMap[] pointCMap =
                { new ConstantMap(0.0, Display.Red),
			 						new ConstantMap(0.8f, Display.Green),
			 						new ConstantMap(0.0, Display.Blue),
				 new ConstantMap(5.0, Display.PointSize)};

        display.addReference(pointRef, pointCMap);
        display.addReference(pointsRef, pointsCMap);


        // create a JFrame (i.e., window) for the display
		JFrame frame = new JFrame("VisAD " + this);
		frame.getContentPane().add(display.getComponent());

        frame.setSize(300, 300);
		frame.setVisible(true);
		// Closing the window ends the JVM with status 0.
		frame.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent event) {
					System.exit(0);
				}
			}
		);

	}

	/**
	 * Called whenever we get a new point. Shift all of the points in the display
     * down a slot.
	 * @param point
	 */
	public void update(Point point) throws RemoteException {

    // Copying from the end toward the front moves each slot before it is overwritten, and the
    // oldest point drops off. Example with 5 slots: [p3, p2, p1, null, null] becomes [p4, p3, p2,
    // p1, null] once p4 is added.
    for (int i=points.length-1; i>0; i--) {
      points[i] = points[i - 1];
    }

    // A null point fails here with a NullPointerException.
    points[0] = (Point) point.clone();
		try {
            // Both fields are refreshed on every update. A VisADException is only printed, so the
            // display can keep showing the previous samples.
            pointsFf.setSamples(getXY());
            pointFf.setSamples(getXY0());
    	}
		catch (VisADException e) {
			e.printStackTrace();
		}

	}

    /**
     * Get the X/Y arrays for all of the points
     */
    private float[][] getXY() {
        // Row 0 holds the X values and row 1 the Y values, in the same order as the (X, Y) range
        // tuple.
        float[][] tmp = new float[2][points.length];

        for (int i=0; i<points.length; i++) {
            if (points[i] != null) {
                tmp[0][i] = (float) points[i].getX();
                tmp[1][i] = (float) points[i].getY();
            }
            else {
                // Empty slots become (0, 0), so the unfilled part of the trail is drawn at the
                // origin.
                tmp[0][i] = 0f;
                tmp[1][i] = 0f;
            }
        }
        return tmp;
    }

    // Same as get XY but only include the 1st point
    private float[][] getXY0() {
        // Before the first update this returns the single sample (0, 0).
        float[][] tmp = new float[2][1];
        if (points[0] != null) {
            tmp[0][0] = (float) points[0].getX();
            tmp[1][0] = (float) points[0].getY();
        }
        else {
            tmp[0][0] = 0f;
            tmp[1][0] = 0f;
        }
        return tmp;
    }

    public static void main(String[] args) {
    try {
      RandomWalk rw = null;
      if (args.length == 0) {
        rw = new RandomWalk();
      }
      else {
        // If an argument is given, it is parsed as a long; non-numeric text throws and ends up in
        // the catch below.
        rw = new RandomWalk(Long.parseLong(args[0]));
      }
      PointVis2 pv = new PointVis2();
      rw.addPointListener(pv);
      // The listener is registered before the walk is started.
      rw.start();
    }
    catch (Exception e) {
      e.printStackTrace();
      // Any failure during setup ends the JVM with status -1.
      System.exit(-1);
    }

    }
}
