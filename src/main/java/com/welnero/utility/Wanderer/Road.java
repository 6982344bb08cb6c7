/*
 * Holds a route's rows of doubles and its points, both starting empty rather than null, plus text
 * and int attributes.
 */
package com.welnero.utility.Wanderer;

public class Road {
	   public Road(){
		   mRoute = new double[0][];
		   mPoints = new Point[0];
	   }
	   public double[][] mRoute; 
	   public Point[] mPoints;
	   public String mName, mDescription;
	   public int mColor, mWidth;

}
