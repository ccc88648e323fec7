/*
 * Batches textured quads into direct buffers and draws them with one glDrawElements call. addJewel
 * writes a quad's four fixed-point vertices and UVs at slot numJewels. render draws that many
 * quads using the Main.image[Main.IMG_JEWEL] texture. endOfFrame resets the count, so the next
 * frame overwrites from slot 0. The index buffer is filled once in init and reused.
 */
package com.veldevo.kiracle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

class JewelMesh {

	private IntBuffer		mVertexBuffer;
	private ShortBuffer		mIndexBuffer;
	private FloatBuffer		mTextureBuffer;

	private int				numJewels;
	static final int		MAX_JEWELS	= 1000;

	int[]					verticesBuf	= new int[12];
	float[]					uvBuf		= new float[8];

	public JewelMesh() {
		init();
	}

	private void init() {
		// 1000 quads × 4 vertices × 3 coordinates × 4 bytes per int.
		ByteBuffer vbb = ByteBuffer.allocateDirect(MAX_JEWELS * 4 * 3 * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asIntBuffer();
		ByteBuffer ib = ByteBuffer.allocateDirect(MAX_JEWELS * 6 * 2);
		ib.order(ByteOrder.nativeOrder());
		mIndexBuffer = ib.asShortBuffer();

		final short indices[] = {
			3, 1, 2, 3, 0, 1
		};

		// Quad q uses vertices 4q to 4q+3, so quad 2 gets indices 11, 9, 10, 11, 8, 9. The largest
		// index is 3999, which fits in a short.
		for (int i = 0; i < MAX_JEWELS * 6; i++) {
			mIndexBuffer.put(i, (short) (indices[i % 6] + (i / 6) * 4));
		}

		mIndexBuffer.position(0);

		ByteBuffer tb = ByteBuffer.allocateDirect(4 * 2 * MAX_JEWELS * 4);
		tb.order(ByteOrder.nativeOrder());
		mTextureBuffer = tb.asFloatBuffer();
	}

	public void addJewel(
		final int dx,
		final int dy,
		final int dw,
		final int dh,
		final int sx,
		final int sy,
		final int sw,
		final int sh)
	{

		final int[] vertices = creatJewelVertices(dx, dy, dw, dh);

		for (int i = 0; i < 12; i++) {
			// Shifting left by 16 turns whole pixels into 16.16 fixed point for GL_FIXED, so 5
			// becomes 327680. Adding more than MAX_JEWELS quads in one frame makes this absolute
			// put throw IndexOutOfBoundsException.
			mVertexBuffer.put(numJewels * 12 + i, vertices[i] << 16);
		}

		mVertexBuffer.position(0);

		final float[] b = createTextureUV(sx + 0, sy + 0, sw, sh);

		for (int i = 0; i < 8; i++) {
			mTextureBuffer.put(numJewels * 8 + i, b[i]);
		}

		mTextureBuffer.position(0);
		mIndexBuffer.position(0);
		numJewels++;
	}

	/**
	 * Negates y so that screen coordinates, which grow downward, map to GL's upward y. Vertex
	 * order is bottom-left, bottom-right, top-right, top-left. The shared verticesBuf is returned
	 * and is overwritten by the next call.
	 */
	private int[] creatJewelVertices(
		final int x,
		final int y,
		final int width,
		final int height)
	{

		verticesBuf[0] = x;
		verticesBuf[1] = -y - height;
		verticesBuf[2] = 0;

		verticesBuf[3] = x + width;
		verticesBuf[4] = -y - height;
		verticesBuf[5] = 0;

		verticesBuf[6] = x + width;
		verticesBuf[7] = -y;
		verticesBuf[8] = 0;

		verticesBuf[9] = x;
		verticesBuf[10] = -y;
		verticesBuf[11] = 0;

		return verticesBuf;
	}

	/**
	 * Normalizes against 1024 on both axes, so sx = 256 gives u = 0.25. The v values follow the
	 * same vertex order as creatJewelVertices.
	 */
	private float[] createTextureUV(
		final int sx,
		final int sy,
		final int sw,
		final int sh)
	{
		uvBuf[0] = sx / 1024.0f;
		uvBuf[1] = (sy + sh) / 1024.0f;

		uvBuf[2] = (sx + sw) / 1024.0f;
		uvBuf[3] = (sy + sh) / 1024.0f;

		uvBuf[4] = (sx + sw) / 1024.0f;
		uvBuf[5] = sy / 1024.0f;

		uvBuf[6] = sx / 1024.0f;
		uvBuf[7] = sy / 1024.0f;

		return uvBuf;
	}

	public void render(final GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// The color array is off only for this draw and is turned back on afterwards for the draws
		// that follow.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, Main.image[Main.IMG_JEWEL].getName());

		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		// Both triangles of each quad wind counter-clockwise, the default front face, so culling
		// back faces keeps them.
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);

		gl.glDrawElements(GL10.GL_TRIANGLES, numJewels * 6, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);

		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}

	public void endOfFrame() {

		numJewels = 0;
	}
}
