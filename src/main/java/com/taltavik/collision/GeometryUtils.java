/*
 * Static 2D helpers for angles, interpolation, distances, rotation, polygon area and containment,
 * segment intersection, outline ordering, parsing, and screen/world conversion. Many functions
 * read only their arguments and work on Vector3 x and y or on parallel float arrays. The outline
 * routines share one convention: an edge is a float pair of vertex indices, and a visited edge has
 * its first entry set to -99. findEndpoints, findUnvisitedEdge and the two outline walkers all
 * rely on that convention. The screen/world conversions read zoom from GameManager.stateMachine
 * and camera bounds from CameraManager at call time.
 */
package com.taltavik.collision;

import com.badlogic.gdx.Gdx;
import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpriteSheetParser;
import com.taltavik.newgameproject.camera.CameraManager;

public class GeometryUtils {

	/**
	 * Negated atan2 angle in degrees of the vector from p1 to p2; p2 one unit further along +y
	 * gives -90.
	 */
	public static double negAngleBetween(Vector3 p1, Vector3 p2)
	{
		final float deltaX = p2.x - p1.x;
		final float deltaY = p2.y - p1.y;
		return -angleOf(deltaX, deltaY);	
	}
	
	public static float sinDegrees(float d)	{		return (float) Math.sin(Math.toRadians(d));	}
	
	/**
	 * Scales v by (1 - w) through interpolate and snaps magnitudes under 0.30 to zero; v 1 with w
	 * 0.8 gives 0.2, which becomes 0.
	 */
	public static float zeroIfSmall(float v,float w){		float result = interpolate(v, 0,w);		if(Math.abs(result)<0.30f)			result=0;		return result;	}
	
	public static float lerp(float a, float b, float x)
	{
		return (b - a) * x + a;
	}
	
	public static float distance(float x1,float y1,float x2,float y2)
	{
		return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}
	
	/**
	 * With centre 0,0, point 1,0 and 90 degrees this gives about 0, and rotatedPointY gives -1;
	 * rotatePointsAround builds its matrix from these pairs.
	 */
	public static float rotatedPointX(final float cX, final float cY,final float pX, final float pY, final float degrees) 
	{
		return cX + (pX - cX) * cosDegrees(degrees) + (pY - cY) * sinDegrees(degrees);
	}
	
	/**
	 * Same rotation, but the offset from the centre is scaled by sX and sY before the trig terms
	 * apply.
	 */
	public static float rotatedPointXScaled(final float cX, final float cY,final float pX, final float pY, final float degrees, final float sX, final float sY) 
	{
		return cX + (pX - cX) * sX * cosDegrees(degrees) + (pY - cY) * sY * sinDegrees(degrees);
	}

	/**
	 * An empty array throws ArrayIndexOutOfBoundsException because element 0 is read
	 * unconditionally; nearestValue and nearestIndex behave the same.
	 */
	public static float minValue(final float[] points)
	{
		float min = points[0];

		for (int i = 1; i < points.length; i++)
			min = Math.min(min, points[i]);
		return min;
	}

	/**
	 * On equal distances the earliest element wins, since only a strictly smaller distance
	 * replaces the pick.
	 */
	public static float nearestValue(final float[] points, final float p)
	{
		int  pi = 0;
		float minD = Math.abs(p - points[0]);
		float currentDL;

		for (int i = 1; i < points.length; i++)
		{
			currentDL = Math.abs(p - points[i]);	
			if (currentDL < minD)
			{
				pi = i;
				minD = currentDL;
			}
		}
		return points[pi];
	}

	/**
	 * Shoelace area over interleaved records of stride floats, with x at offset 0 and y at offset
	 * 1. p starts at the last record so the first term closes the loop, and p++ reads the previous
	 * y before p moves to q. Floats that do not fill a whole record are ignored.
	 */
	public static float stridedArea(final float[] points, final int stride)
	{
		final int size = points.length / stride;
		float sum = 0;
		for (int p = size * stride - stride, q = 0; q < size * stride; q += stride)
		{
			sum += (points[p++] + points[q]) * (points[p] - points[q + 1]);
			p = q;
		}
		return Math.abs(sum / 2);
	}

	/**
	 * Each three consecutive indices form a triangle whose x and y come from offsets 0 and 1 of
	 * each vertex record; the unsigned triangle areas are summed.
	 */
	public static float meshArea(final float[] vertices, final int stride, final short[] indices)
	{
		float area = 0;
		for (int f = 0; f < indices.length; f += 3)
		{
			area += polygonArea(
					new float[] 
							{vertices[indices[f] * stride], vertices[indices[f + 1]  * stride], vertices[indices[f + 2]  * stride]},
							new float[] 
									{vertices[indices[f]  * stride + 1], vertices[indices[f + 1]  * stride + 1], vertices[indices[f + 2]  * stride + 1]});
		}
		return area;
	}
	
	/**
	 * Shoelace formula over separate x (p) and y (q) arrays; the absolute value ignores winding,
	 * so a unit square gives 1 in either order.
	 */
	public static float polygonArea(float[] p, float[] q)
	{
		float area = 0;
		int a = p.length;
		for (int i = a - 1, j = 0; j < a; i = j++)
			area += (p[i] + p[j]) * (q[i] - q[j]);
		return Math.abs(area / 2);
	}
	
	/**
	 * Counts edges whose endpoints, offset by position[1], lie strictly on opposite sides of line
	 * y; an edge touching y at a vertex adds nothing.
	 */
	private static int countYCrossings(final Collider temp, final float y)
	{
		Vector3 p, q;
		int crossingCount = 0;
		for (int i = 0; i < temp.vertices.length; i++)
		{
			p = temp.vertices[i];
			q = temp.vertices[(i + 1) % (temp.vertices.length)];
			if ((p.y + temp.position[1] < y && q.y + temp.position[1] > y) || (p.y + temp.position[1] > y && q.y + temp.position[1] < y))
				crossingCount++;
		}
		return crossingCount;
	}
	
	/**
	 * Compares squared distances and keeps the earlier index on ties; an empty array returns 0.
	 */
	public static int nearestPointIndex(final float[][] points, final Vector3 p)
	{
		int pi = 0;
		for (int i = 0; i < points.length; i++)
		{
			if (squaredDistanceBetween(p, new Vector3(points[i][0], points[i][1]))
					< squaredDistanceBetween(p, new Vector3(points[pi][0], points[pi][1])))
				pi = i;
		}
		return pi;
	}

	public static Vector3 midpoint(final Vector3[] p)
	{
		return new Vector3(average(p[0].x, p[1].x), average(p[0].y, p[1].y));
	}
	
	/**
	 * Each entry is split on the literal separator and kept only when it yields exactly two
	 * trimmed pieces; "a = b" keeps a to b, while "a=b=c" and "a" are dropped.
	 */
	public static MapWrapper<String, String> parseKeyValues(final String[] p, final String separator)
	{
		MapWrapper<String, String> map = new MapWrapper<String, String>();

		String[] tempArray;
		for (int i = 0; i < p.length; i++)
		{
			tempArray = splitString(p[i], separator);
			if (tempArray.length == 2)
				map.put(tempArray[0].trim(), tempArray[1].trim());
		}
		return map;
	}
	
	public static MapWrapper<Object, Object> triangulateOutline(final float[][] p, final float[][] edgeIndices)
	{
		final int[] indices = new int[p.length];
		final float[][] vertices = new float[p.length][2];
		final float[][] pairsTemp = new float[edgeIndices.length][2];
		// System.arraycopy copies row references, so the -99 marks written later land in the
		// caller's edgeIndices rows.
		System.arraycopy(edgeIndices, 0, pairsTemp, 0, pairsTemp.length);

		final int[] endpoints = findEndpoints(pairsTemp);

		int startIndex = endpoints[0];
		int startIndex2 = endpoints[1];
		// The walk starts from the open end with the smaller x, and ties go to the second
		// endpoint; with edges {0,1},{1,2} and p[0] left of p[2], the order is 0, 1, 2.
		if (p[endpoints[0]][0] < p[endpoints[1]][0])
			startIndex = endpoints[0];
		else
			startIndex = startIndex2;

		int index = startIndex;
		// Each step records the vertex, takes an unvisited edge touching it, moves to that edge's
		// other end and marks the edge; when none remains the loop stops, and later slots keep
		// zero defaults.
		for (int i = 0; i < p.length; i++)
		{
			vertices[i] = (p[index]);
			indices[i] = index;
			float[] matchingPair = findUnvisitedEdge(pairsTemp, index);

			if (matchingPair == null)
				break;
			else
				if (matchingPair[0] == index)
					index = (int) matchingPair[1];
				else
					index = (int) matchingPair[0];
			matchingPair[0] = -99;

		}

		// "verts" holds the ordered coordinate rows and "indices" the original index of each.
		MapWrapper<Object, Object> result = new MapWrapper<Object, Object>();
		result.put("verts", vertices);
		result.put("indices", indices);
		return result;
	}
	
	/**
	 * Rotates the unit axes once into a 2x2 matrix and applies it to each point's offset from
	 * origin. out needs a preallocated vector for every point; it may be points itself, since each
	 * offset is read before the write.
	 */
	public static void rotatePointsAround(final Vector3 origin, final Vector3[] points, final float angle, final Vector3[] out)
	{
		final float xx = rotatedPointX(0, 0, 1, 0, angle);
		final float xy = rotatedPointY(0, 0, 1, 0, angle);
		final float yx = rotatedPointX(0, 0, 0, 1, angle);
		final float yy = rotatedPointY(0, 0, 0, 1, angle);

		for (int i = 0; i < points.length; i++)
		{
			float ax = points[i].x - origin.x;
			float ay = points[i].y - origin.y;
			out[i].x = (ax * xx) + (ay * yx) + origin.x;
			out[i].y = (ax * xy) + (ay * yy) + origin.y;
		}
	}

	/**
	 * Runs r immediately on the thread whose id equals GameApp.mainThreadId; from any other thread
	 * it is queued with Gdx.app.postRunnable for the application's render thread.
	 */
	public static void runOnMainThread(final Runnable r)
	{
		if (Thread.currentThread().getId() == GameApp.mainThreadId)
			r.run();
		else
			Gdx.app.postRunnable(r);
	}
	
	public static void rotatePointsOrigin(final Vector3[] points, final float angle, final Vector3[] out)
	{
		rotatePointsAround(Vector3.ZERO, points, angle, out);
	}

	/**
	 * Slots past the old length are null.
	 */
	public static Object[] growArray(final Object[] a, final int s)
	{
		Object[] temp =  new Object[a.length + s];
		System.arraycopy(a, 0, temp, 0, a.length);
		return temp;
	}

	
	/**
	 * Even-odd ray cast to the right of (x,y) over the vertices offset by posX,posY. The half-open
	 * y test counts a vertex on the ray once and ensures the two edge y values differ, so the
	 * division never divides by zero.
	 */
	public static boolean pointInPolygon(final float x, final float y, final Vector3[] vertices, final float posX, final float posY)
	{
		int j = vertices.length - 1;
		boolean c = false;
		float posX2, posX3, posY2, posY3;
		for (int i = 0, n = vertices.length; i < n; j = i++)
		{
			posY2 = vertices[i].y + posY;
			posY3 = vertices[j].y + posY;
			posX2 = vertices[i].x + posX;
			posX3 = vertices[j].x + posX;

			if (((posY2 <= y && y < posY3) || (posY3 <= y && y < posY2)) 
					&& (x < (posX3 - posX2) * (y - posY2) / (posY3 - posY2) + posX2))
			{
				if (!c)
					c = true;
				else
					c = false;				
			}
		}
		return c;
	}

	/**
	 * Checks only the bounding box of p and q, which is enough once orientation has shown the
	 * three points are collinear.
	 */
	public static boolean isOnSegment(final Vector3 p, final Vector3 q, final Vector3 r)
	{
		if (r.x <= Math.max(p.x, q.x) && r.x >= Math.min(p.x, q.x) && r.y <= Math.max(p.y, q.y)
				&& r.y >= Math.min(p.y, q.y))
			return true;
		return false;
	}

	/**
	 * Different codes on both pairs mean each segment's ends straddle the other's line; the four
	 * collinear checks then accept touching or overlapping segments.
	 */
	public static boolean segmentsIntersect(final Vector3 p, final Vector3 q, final Vector3 r, final Vector3 s)
	{
		final int o1 = orientation(p, q, r), o2 = orientation(p, q, s), o3 = orientation(r, s, p), o4 = orientation(r, s, q);

		if (o1 != o2 && o3 != o4) { return true; }

		if (o1 == 0 && isOnSegment(p, q, r)) { return true; }

		if (o2 == 0 && isOnSegment(p, q, s)) { return true; }

		if (o3 == 0 && isOnSegment(r, s, p)) { return true; }

		if (o4 == 0 && isOnSegment(r, s, q)) { return true; }

		return false;
	}
	
	/**
	 * Samples pixelsToCheck + 1 evenly spaced vertical and horizontal lines across the bounding
	 * box and returns false when any line crosses more than four edges; width 100 with
	 * pixelsToCheck 10 tests x at minX, minX+10, and so on up to maxX.
	 */
	public static boolean isPathClear(final Collider outline, final int pixelsToCheck)
	{
		boolean isClear = false;
		float outlineWidth = (float) (outline.maxX - outline.minX),
				outlineHeight = (float) (outline.maxY - outline.minY);
		float xInterval = outlineWidth / pixelsToCheck,
				yInterval = outlineHeight / pixelsToCheck;

		for (int i = 0; i <= pixelsToCheck; i++)
		{
			if ((countXCrossings(outline, outline.minX + (i * xInterval)) > 4)
					|| (countYCrossings(outline, outline.minY + (i * yInterval)) > 4))
				return isClear;
		}
		isClear = true;
		return isClear;
	}

	public static float cosDegrees(float d)	{ return (float) (Math.cos(Math.toRadians(d)));	}

	public static float angleOf(float x, float y)	{	return (float) Math.toDegrees(Math.atan2(y, x));	}
	
	public static float interpolate(float v1, float v2,float alpha)	{		return	(v2 - v1) * alpha + v1;				}
	
	public static float squaredDistance(float c11,float c12,float c21,float c22)	{		return	(c11 - c21) * (c11 - c21) + (c12 - c22) * (c12 - c22);			}
	
	public static float rotatedPointY(final float cX, final float cY, final float pX, final float pY, final float degrees) 
	{ 
		return cY - (pX - cX) * sinDegrees(degrees) + (pY - cY) * cosDegrees(degrees); 
	}
	
	public static float rotatedPointYScaled(final float cX, final float cY,final float pX, final float pY, final float degrees, final float sX, final float sY) 
	{ 
		return cY - (pX - cX) * sX * sinDegrees(degrees) + (pY - cY) * sY * cosDegrees(degrees); 
	}


	/**
	 * Sign of the cross product of pq and qr: 0 means collinear, and 1 and 2 mark the two turn
	 * directions; segmentsIntersect compares only equality of these codes.
	 */
	public static int orientation(final Vector3 p, final Vector3 q, final Vector3 r)
	{
		final float val = (q.y - p.y) * (r.x - q.x) - (r.y - q.y) * (q.x - p.x);

		if (val == 0) { return 0; }

		return (val > 0) ? 1 : 2;
	}
	
	/**
	 * Vertical counterpart of countYCrossings, using x and position[0].
	 */
	private static int countXCrossings(final Collider temp, final float x)
	{
		Vector3 p, q;
		int crossingCount = 0;
		for (int i = 0; i < temp.vertices.length; i++)
		{
			p = temp.vertices[i];
			q = temp.vertices[((i + 1) % (temp.vertices.length))];
			if ((p.x + temp.position[0] < x && q.x + temp.position[0] > x) || (p.x + temp.position[0] > x && q.x + temp.position[0] < x))
				crossingCount++;

		}
		return crossingCount;
	}

	public static int nearestIndex(final float[] points, final float p)
	{
		int pi = 0;
		float minD = Math.abs(p - points[0]), currentDL;

		for (int i = 1; i < points.length; i++)
		{
			currentDL = Math.abs(p - points[i]);
			if (currentDL < minD)
			{
				pi = i;
				minD = currentDL;
			}
		}
		return pi;
	}

	/**
	 * Each vertex triple's cross product votes for a turn direction. The square
	 * (0,0),(1,0),(1,1),(0,1) casts four positive votes and returns -1, and the reverse order
	 * returns 1. Fewer than three points, or a tie, returns 0.
	 */
	public static int polygonWinding(float[][] coordinates)
	{
		final int n = coordinates.length;
		if (n < 3) { return 0; }
		// net count of left and right turns
		int turnBalance = 0;
		double direction = 0.0;
		for (int i = 0; i < n; i++)
		{
			final float[] current = coordinates[i];
			final float[] next = coordinates[(i + 1) % n];
			final float[] afterNext = coordinates[(i + 2) % n];
			direction = ((next[0] - current[0]) * (afterNext[1] - next[1])) - ((next[1] - current[1]) * (afterNext[0] - next[0]));
			if (direction < 0)
			{
				turnBalance--;
			}
			else if (direction > 0)
			{
				turnBalance++;
			}
		}
		if (turnBalance > 0) { return -1; }
		if (turnBalance < 0) { return 1; }
		return 0;
	}
	
	public static int[] parseInts(final String[] p)
	{
		int[] result = new int[p.length];

		for (int i = 0; i < result.length; i++)
		{
			result[i] = Integer.parseInt(p[i]);
		}
		return result;
	}

	/**
	 * Same walk as triangulateOutline, returning only the ordered rows, which are the caller's own
	 * p rows rather than copies.
	 */
	public static float[][] orderOutlineVertices(float[][] p, final float[][] edgeIndices)
	{
		float[][] vertices = new float[p.length][2];
		final float[][] pairsTemp = new float[edgeIndices.length][2];
		System.arraycopy(edgeIndices, 0, pairsTemp, 0, pairsTemp.length);
		final int[] endpoints = findEndpoints(pairsTemp);

		int startIndex = endpoints[0];
		int startIndex2 = endpoints[1];
		if (p[endpoints[0]][0] < p[endpoints[1]][0])
			startIndex = endpoints[0];
		else
			startIndex = startIndex2;

		int index = startIndex;
		for (int i = 0; i < p.length; i++)
		{
			vertices[i] = (p[index]);
			float[] matchingPair = findUnvisitedEdge(pairsTemp, index);
			if (matchingPair == null)
				break;
			else
				if (matchingPair[0] == index)
					index = (int) matchingPair[1];
				else
					index = (int) matchingPair[0];
			matchingPair[0] = -99;
		}
		return vertices;
	}

	public static float tanDegrees(float d)	{		return (float) Math.tan(Math.toRadians(d)); 	}

	public static float average(float v1, float v2)	{		return (float) ((v1 + v2) / 2); 	}

	public static float clamp(float v1, float v2,float w)	
	{		
		if (w < v1)
			return v1;
		else
			if (w > v2)
				return v2;
			else
				return w;	
	}

	/**
	 * Maps x linearly from a1..a2 onto b1..b2; mapRange(0, 10, 5, 10, 20) gives 5*10/10 + 10 = 15.
	 * An empty source range is widened slightly so the division has a nonzero divisor.
	 */
	public static float mapRange(float a1, float b1, float x, float a2, float b2)
	{
		float b = b2 - b1;
		if (a2 - a1 == 0)
			a2 = a1 + 0.00000000000010f;
				
		float a = a2 - a1;	
		
		float c=x-a1;
		return (((c*b)/a)+b1); 
	}
	
	public static float distanceBetween(Vector3 p, Vector3 q)
	{
		return distance(p.x, p.y, q.x, q.y);
	}
	
	/**
	 * Coincident points give a magnitude of 0, so both components become NaN; directionBetween
	 * behaves the same.
	 */
	public static Vector3 unitDirection(float x1,float y1,float x2,float y2)
	{
		Vector3 temp = new Vector3();
		temp.x = (x2 - x1);
		temp.y = (y2 - y1);	
		final float mag = (float) Math.sqrt((temp.x * temp.x) + (temp.y * temp.y));
		temp.x /= mag;
		temp.y /= mag;
		return temp;
	}
	
	public static float[] parseFloats(final String[] p)
	{
		float[] result = new float[p.length];
		
		for(int i=0;i<result.length;i++)
		{
			result[i]=Float.parseFloat(p[i]);
		}		
		return result;
	}

	public static float atanDegrees(float d) {		return (float) Math.toDegrees(Math.atan(d));	}
	
	/**
	 * An edge matches when either end equals n, but a row whose first entry is -99 is skipped; the
	 * returned row is the caller's, so writing to it marks the edge.
	 */
	public static float[] findUnvisitedEdge(final float[][] edge, final int n)
	{
		for (int i = 0; i < edge.length; i++)
		{
			if ((edge[i][0] == n) || (edge[i][1] == n))
			{
				if (edge[i][0] != -99)
					return edge[i];
			}
		}
		return null;
	}

	// finds the first two vertex indices that occur in exactly one edge
	public static int[] findEndpoints(final float[][] e)
	{
		int[] result = new int[2];
		int value, j = 0;
		// Candidates run from 0 up to e.length, counting per index stops at the second hit, and
		// unfilled result slots stay 0; edges {0,1},{1,2} give [0, 2].
		for (int i = 0; i < 999999999; i++)
		{
			value = 0;
			for (int k = 0; k < e.length; k++)
			{
				if ((e[k][0] == i) || (e[k][1] == i))
					if ((value += 1) > 1) break;
			}
			if (value == 1)
			{
				result[j++] = i;
				if (j == 2) break;
			}
			if (i >= e.length) break;
		}
		return result;
	}
	
	
	/**
	 * Folds the difference into 0..180: 350 and 10 give 340, which becomes 20.
	 */
	public static float angleDifference(float a1,float a2)
	{
		float phi = Math.abs(a2 - a1) % 360;    
	    return phi > 180 ? 360 - phi : phi;
	}
	
	/**
	 * Moves toward end by step without passing it: from 0 toward 5 with step 2 it gives 2, and
	 * from 4 it gives 5.
	 */
	public static float moveTowards(float start,float end,float step)
	{
		float result=start;
		int dir;
		if(end<start)
			dir=-1;
		else
			dir=1;
		
		if(start!=end)
		{
			float answer=start+dir*step;
			if(dir==1 && answer>=end)
				result=end;
			else if(dir==-1 && answer<=end)
				result=end;			
			else
				result=answer;
		}		
		
		return result;		
	}
	
	/**
	 * Splits on literal text, not a regular expression, and keeps empty pieces; "a,,b" on ","
	 * gives "a", "", "b", and a source without the separator gives one element.
	 */
	public static String[] splitString(String source, final String split)
	{
		ItemList<String> items = new ItemList<String>();
		String temp;
		int index;
		while (true)
		{
			index = source.indexOf(split);
			if (index == -1)
			{
				items.add(source);
				break;
			}
			else
			{
				temp = source.substring(0, index);
				items.add(temp);
				source = source.substring(index + split.length());
			}
		}
		String[] result = new String[items.size()];
		for (int i = 0; i < items.size(); i++)
			result[i] = items.get(i);
		return result;
	}
	
	public static float squaredDistanceBetween(Vector3 p, Vector3 q)
	{
		return squaredDistance(p.x, p.y, q.x, q.y);
	}

	/**
	 * 720 becomes 0 and -30 becomes 330; -360 reaches 360 before the final check turns it into 0.
	 */
	public static float normalizeAngle(float angle)
	{
		float NewAngle = 0;
		if (angle >= 360)
		{
			NewAngle = (int) (angle / 360) * 360;
			angle -= NewAngle;			
		}
		if (angle < 0)
		{
			NewAngle = (int) ((-angle / 360) + 1) * 360;
			angle += NewAngle;
			if (angle == 360)
				angle = 0;
		}		
		return angle;
	}
	
	public static Vector3 directionBetween(Vector3 p, Vector3 q)
	{
		Vector3 d = new Vector3();
		d.x = (q.x - p.x);
		d.y = (q.y - p.y);	
		final float mag = (float) Math.sqrt((d.x * d.x) + (d.y * d.y));
		d.x /= mag;
		d.y /= mag;
		return d;
	}
	
	public static float[][] parseVectors(final String[] p)
	{
		float[][] result = new float[p.length][];

		for (int i = 0; i < result.length; i++)
		{
			result[i] = parseFloatArray(p[i]);
		}
		return result;
	}
	
	/**
	 * Brackets and parentheses are removed before splitting on commas, so "(1, 2.5)" and "[1,2.5]"
	 * both give {1, 2.5}; other text makes Float.parseFloat throw NumberFormatException.
	 */
	public static float[] parseFloatArray(String LString)
	{
		LString = LString.replace("(", "");
		LString = LString.replace(")", "");
		LString = LString.replace("[", "");
		LString = LString.replace("]", "");
		final String[] p = splitString(LString, ",");
		float[] result = new float[p.length];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = Float.parseFloat(p[i].trim());
		}
		return result;
	}
	
	/**
	 * Added rows are null, and existing rows are shared, not copied.
	 */
	public static int[][] growIntRows(final int[][] a, final int s) {final int[][] temp =  new int[a.length + s][];System.arraycopy(a, 0, temp, 0, a.length);return temp;	}
	
	public static SpriteSheetParser[][] growTileRows(final SpriteSheetParser[][] a, final int s) {final SpriteSheetParser[][] temp =  new SpriteSheetParser[a.length + s][];System.arraycopy(a, 0, temp, 0, a.length);return temp;	}

	/**
	 * Builds a 0–360 angle from atan of |y/x| and the quadrant of p2 - p1, then mirrors it with
	 * 360 minus; (1,1) gives 45, then 315, (0,1) gives 90, then 270, and coincident points give 0.
	 */
	public static double angleDegrees(Vector3 p1, Vector3 p2)
	{
		final Vector3 dist = new Vector3(p2.x - p1.x, p2.y - p1.y);
		int ls = 1;
		if (dist.x < 0 && dist.y >= 0)
			ls = 2;
		else
			if (dist.x < 0 && dist.y < 0)
				ls = 3;
			else
				if (dist.x >= 0 && dist.y < 0)
					ls = 4;
		float angle;
		
		final float len = dist.x * dist.x + dist.y * dist.y;
		if (len == 0)
		{
			angle = 0;
		}
		else
		{
			final float mag = 1 / (float) Math.sqrt(len);
			dist.x *= mag;
			dist.y *= mag;
			if (dist.x == 0 || Float.isNaN(mag))
				angle = 90;
			else
				angle = (float) Math.toDegrees((float) Math.atan(Math.abs(dist.y / dist.x)));

			if (ls == 2)
				angle = 180 - angle;
			else
				if (ls == 3)
					angle = 180 + angle;
				else
					if (ls == 4)
						angle = 360 - angle;

			angle = 360 - angle;
		}
		return angle;
	}
	
	/**
	 * Inverse of worldToScreenX: removes half of GameManager.screenWidth, divides by zoom, then adds
	 * the camera centre x. Keep the two in step.
	 */
	public static float screenToWorldX(float rawXA)
	{
		float rawX1 = 0;
		rawX1 = rawXA - GameManager.screenWidth / 2;
		rawX1 /= GameManager.stateMachine.zoom;
		return (float) (rawX1 + (CameraManager.getLeft() + CameraManager.getWidth() / 2.0f));
	}

	/**
	 * Inverse of worldToScreenY, using GameManager.screenHeight and the camera centre y.
	 */
	public static float screenToWorldY(float rawYA)
	{

		float rawY1 = 0;
		rawY1 = rawYA - GameManager.screenHeight / 2;
		rawY1 /= GameManager.stateMachine.zoom;
		return (float) (rawY1 + (CameraManager.getBottom() + CameraManager.getHeight() / 2.0f));
	}
	
	/**
	 * Offset from the camera centre times zoom, plus half the screen width; with width 800, zoom 2
	 * and centre x 100, world 200 maps to 600, and screenToWorldX(600) returns 200.
	 */
	public static float worldToScreenX(float rawXA)
	{
		return ((rawXA - (CameraManager.getLeft() + CameraManager.getWidth() / 2.0f)) 
				* GameManager.stateMachine.zoom) + (GameManager.screenWidth / 2);
	}

	public static float worldToScreenY(float rawYA)
	{
		return ((rawYA - (CameraManager.getBottom() + CameraManager.getHeight() / 2.0f))
				* GameManager.stateMachine.zoom) + (GameManager.screenHeight / 2);
	}
	
	/**
	 * Zero counts as positive and gives 1.
	 */
	public static int signOf(float v) 	{ 	if (v < 0)					return -1;else				return 1;	}
}
