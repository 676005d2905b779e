/*
 * Holds one line segment as two 3D points (z always 0) in a float array, and mirrors them into a
 * native-order direct FloatBuffer that draw passes to OpenGL ES as a vertex array. The set methods
 * allocate a fresh buffer and then fill it through updateBounds, while updateBounds alone refills
 * the current buffer. A width above zero is applied with glLineWidth before drawing; otherwise the
 * GL keeps whatever line width it already had.
 */
package com.garmetra.core.graph;

import com.garmetra.core.geom.Vector2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Line {

	/**
	 * Six floats: start x, y, z, then end x, y, z, addressed by the index constants at the bottom.
	 */
	private float[] vertices = new float[2 * 3];
	private FloatBuffer vertexBuffer;
	/**
	 * -1 means no width was given, so draw leaves the GL line width unchanged.
	 */
	private float width = -1f;

	public Line() {
		// Four bytes per float gives 24 bytes; native byte order lets OpenGL read the floats
		// directly.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
	}
	
	public Line(float iniX, float iniY, float endX, float endY) {
		this.set(iniX, iniY, endX, endY);
	}
	
	public Line(Vector2 ini, Vector2 end) {
		this.set(ini, end);
	}
	
	public Line(Vector2 ini, Vector2 end, float width) {
		this(ini, end);
		this.width = width;
	}
	
	public Line(float iniX, float iniY, float endX, float endY, float width) {
		this(iniX, iniY, endX, endY);
		this.width = width;
	}
	
	public Line(float width) {
		this();
		this.width = width;
	}
	
	public void set(Vector2 ini, Vector2 end) {
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();

		this.updateBounds(ini, end);
	}
	
	public void updateBounds(Vector2 ini, Vector2 end) {
		// A null point skips the update, so right after set the freshly allocated buffer stays all
		// zeros.
		if( vertices == null || ini == null || end == null) {
			return;
		}
		
		vertices[Line.INI_X] = ini.x;
		vertices[Line.INI_Y] = ini.y;
		vertices[Line.INI_Z] = 0f;
		
		vertices[Line.END_X] = end.x;
		vertices[Line.END_Y] = end.y;
		vertices[Line.END_Z] = 0f;
		
		// clear resets the position to 0 so put writes all six floats from the start; position(0)
		// then rewinds so GL reads from the first float.
		vertexBuffer.clear();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
	}
	
	public void set(float iniX, float iniY, float endX, float endY) {
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		
		this.updateBounds(iniX, iniY, endX, endY);
	}
	
	public void updateBounds(float iniX, float iniY, float endX, float endY) {
		if( vertices == null ) {
			return;
		}
		
		vertices[Line.INI_X] = iniX;
		vertices[Line.INI_Y] = iniY;
		vertices[Line.INI_Z] = 0.0f;
		
		vertices[Line.END_X] = endX;
		vertices[Line.END_Y] = endY;
		vertices[Line.END_Z] = 0.0f;
		
		vertexBuffer.clear();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
	}

	public void setWidth(float width) {
		this.width = width;
	}
	
	public void draw(GL10 gl) {
	    //Enable the vertex array:
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    
	    //Set the vertex pointer to our vertex buffer.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
	    
	    if(this.width > 0) {
	    	gl.glLineWidth(this.width);
	    }
	    // 6 / 3 = 2 vertices, drawn as a single GL_LINES segment.
	    gl.glDrawArrays(GL10.GL_LINES, 0, vertices.length/3);
	    	    
	    //Disable the vertex array:
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
	
	@Override
	public String toString() {
		String string = "";
		int length = vertices.length;
		for(int i = 0; i < length; i++) {
			string += vertices[i];
			if(i < length - 1) {
				string += ", ";
			}
		}
		return "[" + string + "]";
	}
	
	public void setValues(float iniX, float iniY, float endX, float endY, float width) {
		this.set(iniX, iniY, endX, endY);
		this.width = width;
	}
	
	/**
	 * These setters write only the array; the buffer used by draw keeps the old values until the
	 * next set or updateBounds call.
	 */
	public void setIniX(float iniX) { vertices[Line.INI_X] = iniX; }
	public float getIniX() { return vertices[Line.INI_X]; }
	
	public void setIniY(float iniY) { vertices[Line.INI_Y] = iniY; }
	public float getIniY() { return vertices[Line.INI_Y]; }
	
	public void setEndX(float endX) { vertices[Line.END_X] = endX; }
	public float getEndX() { return vertices[Line.END_X]; }
	
	public void setEndY(float endY) { vertices[Line.END_Y] = endY; }
	public float getEndY() { return vertices[Line.END_Y]; }
	
	private final static int INI_X = 0;
	private final static int INI_Y = 1;
	private final static int INI_Z = 2;
	
	private final static int END_X = 3;
	private final static int END_Y = 4;
	private final static int END_Z = 5;
}
