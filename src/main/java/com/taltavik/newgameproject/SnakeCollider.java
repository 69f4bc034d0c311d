/*
 * Moves a polygon body along a path as a chain of cross-section segments and keeps a matching
 * collider in the world's collider list. The constructor splits an even outline into mirrored
 * vertex pairs. The first update calls initSegments, which registers the collider and gives each
 * pair its own PathFollower. Every later update pushes each pair by its follower's force and
 * writes rotated copies into the collider. resetObject restores the snapshot, removes the collider
 * and clears the links so the next update sets them up again, and carryPlayer moves the player
 * along with the segments under them.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugErrors;
import com.taltavik.debug.DebugManager;

public class SnakeCollider extends GameObject{
	/**
	 * Each entry holds vertex i and vertex n-1-i of the outline as unrotated offsets from
	 * position; the rotation exists only in the collider's copies.
	 */
	public Vector3[][] vertexPairs;
	public Vector3[] segmentForces;
	public PathFollower []links;
	public float speed;
	public GameObject pathSource;
	public boolean dirty=false;
	public boolean facingRight=true;
	float length;
	Collider bodyCollider;
	Vector3 probe=new Vector3();
	Vector3 scratch=new Vector3();
	public SnakeCollider(String name, float[] position, float[][] vertices,
			MapWrapper<String, String> properties) {
		super();
		typeId=10;
		this.name=name;
		if ((vertices.length%2)!=0) DebugErrors.reportError("SnakeCollider must contain even number of vertices");
		// With 6 vertices this gives 3 pairs: (0,5), (1,4) and (2,3). An odd count is reported,
		// and its middle vertex is left out of every pair.
		vertexPairs=new Vector3[vertices.length/2][2];
		segmentForces=new Vector3[vertices.length/2];
		this.position=new Vector3(position[0],position[1]);
		// pair each vertex with its mirror from the other end of the outline
		for(int i=0;i<vertices.length/2;i++){
			vertexPairs[i]=new Vector3[]{
				new Vector3(vertices[i][0],vertices[i][1]),
				new Vector3(vertices[vertices.length-i-1][0],vertices[vertices.length-i-1][1])
			};
		}
		length=GeometryUtils.distanceBetween(vertexPairs[0][0], vertexPairs[0][1]);
		
		bodyCollider=new Collider(name,position,vertices, 0, 0, 0, 0,properties);
		bodyCollider.parent=this;
		// The snake faces left when the first pair's first vertex lies left of the second pair's
		// first vertex, so this needs at least two pairs.
		if (vertexPairs[0][0].x<vertexPairs[1][0].x) facingRight=false;
		
		originalPosition=new Vector3(this.position);
		originalVertices=new Vector3[vertexPairs.length][2];
		for(int i=0;i<vertexPairs.length;i++){
			originalVertices[i][0]=new Vector3(vertexPairs[i][0]);
			originalVertices[i][1]=new Vector3(vertexPairs[i][1]);
		}
		originalCollider=new Collider(name,position,vertices, 0, 0, 0, 0,properties);
		
	}
	private void updateSegment(int i,float deltaScale){
		Vector3 midPoint=GeometryUtils.midpoint(vertexPairs[i]);
		probe.setXY(midPoint.x+position.x,midPoint.y+position.y);
		// The world midpoint goes in as the probe. If the follower changes the probe, that shift
		// is added to both vertices after the force step below.
		segmentForces[i]=links[i].update(probe,segmentForces[i],2.0f*deltaScale, 0);
		vertexPairs[i][0].x+=segmentForces[i].x*2.0f*deltaScale;
		vertexPairs[i][0].y+=segmentForces[i].y*2.0f*deltaScale;
		vertexPairs[i][1].x+=segmentForces[i].x*2.0f*deltaScale;
		vertexPairs[i][1].y+=segmentForces[i].y*2.0f*deltaScale;
		float angle=computeAngle(segmentForces[i]);
		// Rotated copies around the pair's midpoint from before the move go into the collider at
		// slot i and at its mirror slot, so vertexPairs never build up rotation.
		bodyCollider.vertices[i]=rotatePoint(new Vector3(vertexPairs[i][0]), midPoint, angle);
		bodyCollider.vertices[bodyCollider.vertices.length-i-1]=rotatePoint(new Vector3(vertexPairs[i][1]), midPoint, angle);
		float offsetX=probe.x-(midPoint.x+position.x);
		float offsetY=probe.y-(midPoint.y+position.y);
		if (offsetX!=0||offsetY!=0){
			vertexPairs[i][0].x+=offsetX;
			vertexPairs[i][0].y+=offsetY;
			vertexPairs[i][1].x+=offsetX;
			vertexPairs[i][1].y+=offsetY;
		}
	}
	public float computeAngle(Vector3 force){
		return -GeometryUtils.angleOf(-force.x, force.y);
	}
	/**
	 * Rotates in place and returns the same object. For example, (2,0) around (1,0) by 90 degrees
	 * becomes (1,0) relative to the center, then (0,1), then (1,1).
	 */
	public Vector3 rotatePoint(Vector3 pointToRotate, Vector3 centerPoint, float angleInDegrees) {
        float sin = GeometryUtils.sinDegrees(angleInDegrees);
        float cos = GeometryUtils.cosDegrees(angleInDegrees);
        
        // translate point back to origin:
        pointToRotate.x -= centerPoint.x;
        pointToRotate.y -= centerPoint.y;

        // rotate point
        float xnew = pointToRotate.x * cos - pointToRotate.y * sin;
        float ynew = pointToRotate.x * sin + pointToRotate.y * cos;

        // translate point back:
        pointToRotate.x = xnew + centerPoint.x;
        pointToRotate.y = ynew + centerPoint.y;
        return pointToRotate;
    }
	@Override
	public void update() {
		if (links==null) initSegments();
		for(int i=0;i<links.length;i++){
			// speed is passed as the step scale, so each pair moves by force times 2 times speed
			// on every update.
			updateSegment(i,speed);
		}
		bodyCollider.position[0]=position.x;
		bodyCollider.position[1]=position.y;
		bodyCollider.recalcBounds();
	}
	
	@Override
	public void render(PolygonSpriteBatch playerSpriteBatch, Vector3 viewPortCor) {
		if (DebugManager.enabled){
			if (bodyCollider!=null) bodyCollider.draw(playerSpriteBatch,viewPortCor);
			if (path!=null) path.draw(playerSpriteBatch,viewPortCor);
		}
	}

	public void initSegments(){
		GamePlayView.world.colliders.add(bodyCollider);
		path=pathSource.path;
		if (path==null) DebugErrors.reportError("Path is not found for SnakeCollision");
		links=new PathFollower[vertexPairs.length];
		for(int i=0;i<links.length;i++){
			links[i]=new PathFollower(path);
			Vector3 midPoint=GeometryUtils.midpoint(vertexPairs[i]);
			midPoint.x+=position.x;
			midPoint.y+=position.y;
			segmentForces[i]=GeometryUtils.directionBetween(midPoint, new Vector3(path.points[path.currentIndex][0],path.points[path.currentIndex][1]));
		}
		// Every link except the first gets a per-segment speed of 1 for the whole path; the first
		// keeps the speeds it was built with.
		for(int i=1;i<links.length;i++){
			for(int j=0;j<path.segmentSpeeds.length;j++){
				links[i].segmentSpeeds[j]=1f;
			}
		}
	}
	private Vector3 originalPosition;
	private Vector3[][] originalVertices;
	private Collider originalCollider;
	
	@Override
	public void resetObject() {
		super.resetObject();
		position.x=originalPosition.x;
		position.y=originalPosition.y;
		dirty = false;
		
		for(int i=0; i<vertexPairs.length; i++){
			vertexPairs[i][0].copyFrom(originalVertices[i][0]);
			vertexPairs[i][1].copyFrom(originalVertices[i][1]);
		}
		System.arraycopy (originalCollider.position, 0, bodyCollider.position, 0, originalCollider.position.length);
		System.arraycopy (originalCollider.vertices, 0, bodyCollider.vertices, 0, originalCollider.vertices.length);
		bodyCollider.recalcBounds();
		// The collider leaves the world list here and links becomes null, so the next update runs
		// initSegments again and adds the collider back.
		GamePlayView.world.colliders.remove(bodyCollider);
		links=null;
	}
	public void carryPlayer(){
		if (dirty) return ;
		float pX=GamePlayView.player.position.x-position.x;
		float pY=GamePlayView.player.position.y-position.y;
		for(int i=0;i<vertexPairs.length-1;i++){
			
			// Spans are found by each pair's first-vertex x in either order, using strict
			// comparisons, so a player exactly over a vertex is not carried. Only the first
			// matching span is used.
			if ((pX>vertexPairs[i][0].x && pX<vertexPairs[i+1][0].x) ||
					(pX<vertexPairs[i][0].x && pX>vertexPairs[i+1][0].x)){
				// Averages the two segments' steps, each divided by its link's scale. Forces with
				// x of 1 and 3, speed 0.5 and scale 1 give steps of 1 and 3, so the player moves 2
				// in x.
				float avgX=GeometryUtils.average(segmentForces[i].x*2.0f*speed/links[i].scale, 
						segmentForces[i+1].x*2.0f*speed/links[i+1].scale);
				float avgY=GeometryUtils.average(segmentForces[i].y*2.0f*speed/links[i].scale, 
						segmentForces[i+1].y*2.0f*speed/links[i+1].scale);
				avgX+=GamePlayView.player.position.x;
				avgY+=GamePlayView.player.position.y;
				GamePlayView.player.setPosition3(avgX, avgY);
				return;
			}
		}				
	}
}
