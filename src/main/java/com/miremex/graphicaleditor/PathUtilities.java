/*
 * Debug helpers that print point lists and maps to standard output. Points are printed three per
 * line, and each line starts with the index of its first point, so a list of seven points gives
 * lines beginning with 0:, 3: and 6:.
 */
package com.miremex.graphicaleditor;

import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.geometry3d.Vector3D;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PathUtilities {
	public static void prn(PointList points) {
		StringBuffer buf = new StringBuffer();
		
		// 3D lists are walked with their own iterator so that the z coordinate is printed too; the
		// counter n advances in the loop header alongside the iterator.
		if (points instanceof PointList3D) {
			PointList3D pts = (PointList3D)points;
			int n = 0;
			for (Iterator<Vector3D> it = pts.iterator(); it.hasNext(); n++) {
				Vector3D p = it.next();
				if (n % 3 == 0) buf.append(n + ": ");
				buf.append(String.format("(%f,  %f,  %f)\t\t", p.getX(), p.getY(), p.getZ()));
				if (n % 3 == 2) buf.append("\n");
			}
		} else {
			// One point is reused as the target of every getPoint call rather than being allocated
			// for each index.
			PrecisionPoint p = new PrecisionPoint();
			for (int i = 0; i < points.size(); i++) {
				
				points.getPoint(p, i);
	
				if (i % 3 == 0) buf.append(i + ": ");
				buf.append("(" + p.x + ", " + p.y + "); ");
				if (i % 3 == 2) buf.append("\n");
			}
		}
		
		System.out.println(buf);
	}
	
	
	public static void printMap(Map<?, ?> hashmap) {
		for (Map.Entry<?, ?> entry : hashmap.entrySet()) {
			System.out.println("Key: " + entry.getKey() + ", Value: " + entry.getValue());
		}
	}

}
