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

/**
 * <p>Description: A simple metaphore of a moving target in 2D</p>
 */


public class PointVis implements IPointListener {

    // Types: index, x, y
	private RealType index;
	private RealType posX;
	private RealType posY;

	private RealTupleType xyTuple;

	// index -> (x, y)
	private FunctionType indexFunc;

	// x -> y
	private FunctionType xyFunc;

	private Set indexSet;
    private Set xySet;

    private FlatField lineFf;
	private FlatField pointsFf;

    private DataReferenceImpl lineRef;
	private DataReferenceImpl pointsRef;

    private DisplayImpl display;

	private ScalarMap xMap;
	private ScalarMap yMap;

	private ScalarMap xRangeMap;

    private Point[] points;

    /**
     * Constructor with default trail length of 5
     */
    public PointVis() throws VisADException, RemoteException {
        this(5);
    }
	/**
	 * Constructor
	 */
	public PointVis(int trailLength) throws VisADException, RemoteException {
        // Slot 0 holds the newest point; empty slots are drawn at the origin until the trail
        // fills.
        points = new Point[trailLength];

		posX = new RealType("X");
		posY = new RealType("Y");
        index = new RealType("index");
        xyTuple = new RealTupleType(posX, posY);

        indexFunc = new FunctionType(index, xyTuple);
        
        indexSet = new Integer1DSet(index, trailLength);
        // The field is sampled at indices 0 to trailLength-1, so the samples from getXY must have
        // exactly trailLength columns.
        pointsFf = new FlatField(indexFunc, indexSet);
        pointsFf.setSamples(getXY());

        xyFunc = new FunctionType(posX, posY);
        
		display = new DisplayImplJ2D("display1");
		GraphicsModeControl dispGMC = display.getGraphicsModeControl();
		dispGMC.setScaleEnable(true);

		xMap = new ScalarMap(posX, Display.XAxis);
		yMap = new ScalarMap(posY, Display.YAxis);
        // SelectRange on X hides samples outside -20 to 20 instead of only scaling the axis.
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
        pointsRef.setData(pointsFf);

        // Make the points red
		ConstantMap[] pointsCMap =
                { new ConstantMap(1.0, Display.Red),
			 	new ConstantMap(0.0, Display.Green),
				 new ConstantMap(0.0, Display.Blue),
				 new ConstantMap(4.5, Display.PointSize)};


        display.addReference(pointsRef, pointsCMap);


        // create a JFrame (i.e., window) for the display
		JFrame frame = new JFrame("VisAD " + this);
		frame.getContentPane().add(display.getComponent());

        frame.setSize(300, 300);
		frame.setVisible(true);
		// The listener is added after the frame is visible, so a close request made before this
		// line would not exit.
		frame.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent event) {
					System.exit(0);
				}
			}
		);

	}

	/**
	 * Update the PointVis with a new Point. The point is pushed down the trail
     * and drawn
	 * @param point
	 */
	public void update(Point point) throws RemoteException {
    // Shift all of the points down one element
    for (int i=points.length-1; i>0; i--) {
      points[i] = points[i - 1];
    }

    // Add the new Point to the start of the array
    points[0] = (Point) point.clone();
		try {
            // The samples are replaced as a whole, and the display redraws from the new arrays.
            pointsFf.setSamples(getXY());
    	}
		catch (VisADException e) {
			e.printStackTrace();
		}

	}

    /**
     * Build the X/Y sample arrays from the points; empty slots are 0
     */
    private float[][] getXY() {
        float[][] tmp = new float[2][points.length];

        for (int i=0; i<points.length; i++) {
            if (points[i] != null) {
                tmp[0][i] = (float) points[i].getX();
                tmp[1][i] = (float) points[i].getY();
            }
            else {
                tmp[0][i] = 0f;
                tmp[1][i] = 0f;
            }
        }
        return tmp;
    }

    private float[][] getXY0() {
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
        // An optional first argument is parsed as a long seed; a non-numeric value ends the
        // program with status -1.
        rw = new RandomWalk(Long.parseLong(args[0]));
      }
      PointVis pv = new PointVis();
      rw.addPointListener(pv);
      rw.start();
    }
    catch (Exception e) {
      e.printStackTrace();
      System.exit(-1);
    }

    }
}
