/*
 * Renders RGB video frames as a textured quad filling the view, using OpenGL ES 2.0, with zoom,
 * clamped panning and two 180-degree flips. Frames arrive through pushBuffer from another thread
 * and are copied into the nested Quard's direct buffer under its lock. onDrawFrame runs on the GL
 * thread: it builds the view-projection, applies flips, scale and pan, and hands the matrix to
 * Quard.draw, which uploads the latest frame as a texture and draws it. onSurfaceCreated must run
 * before any frame is accepted. Zoom and pan fields are volatile so that values set from the UI
 * thread are seen by the render thread.
 */
package android.goscam.media;

import android.goscam.dbg.dbg;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRender implements GLSurfaceView.Renderer {

	private Quard mQuard;
	
	private final float[] mMVPMatrix = new float[16];
	private final float[] mProjMatrix = new float[16];
	private final float[] mVMatrix = new float[16];
	private final float[] mRotationMatrix = new float[16];

	private volatile float mAngle = 0f; 
	private volatile float mScale = 1.f; 
	private volatile float mTransX = 0.f;
	private volatile float mTransY = 0.f;
	private volatile float mTransZ = 0.f;

	private float mRatio = 0.75f;
	/**
	 * Pan limits shared by both axes, symmetric around zero and derived by setScale. They are zero
	 * when not zoomed in, which the trans* methods treat as panning disabled.
	 */
	private float mMinTrans = 0.f;
	private float mMaxTrans = 0.f;
	private float mTransStep = 0.f;
	private boolean isMirror = false;
	private boolean isFlip = false;
	
	private int mScreenWidth;
	private int mSreenHeight;
	
	public VideoRender(int screenWidth, int screenHeight) {
		mScreenWidth = screenWidth;
		mSreenHeight = screenHeight;
		dbg.i("视频渲染器: screen=" + mScreenWidth + ", " + mSreenHeight);
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);
		dbg.i("Render: 初始化scale=1.f, quard");
		// Resets zoom and pan limits each time the GL context is recreated.
		setScale(1.f);
		// Quard makes GL calls in its constructor, so it can only be built here, on the GL thread
		// with a current context. Until then pushBuffer drops frames.
		mQuard = new Quard();
	}

	public void onSurfaceChanged(GL10 unused, int width, int height) {
		mQuard.resize(width, height);
		GLES20.glViewport(0, 0, width, height);
		// Near plane 3 matches the camera distance set in onDrawFrame (eye at z=3, quad at z=0),
		// so the unscaled quad spanning -1..1 exactly fills the view. The frustum does not use the
		// surface aspect ratio.
		Matrix.frustumM(mProjMatrix, 0, -1, 1, -1, 1, 3, 7);
	}

    public void setRatio(float ratio) {
    	mRatio = ratio;
    }
    
    public float getRatio() {
    	return mRatio;
    }
    
    public void setScale(float scale) {
    	mScale = scale;
    	// A scale of 1 or less leaves no room to pan, so both limits collapse to zero. mTransStep
    	// keeps its previous value.
    	if (mScale <= 1.f) {
    		mMaxTrans = mMinTrans = 0.f;
    	}
    	else {
    		// Half the overflow beyond unit size is the pan range. For example, scale 2 gives
    		// limits -0.5..0.5 and a step of 0.125, so four steps reach either edge from the
    		// centre.
    		mMaxTrans = (mScale - 1)/2;
    		mMinTrans = 0 - mMaxTrans;
    		mTransStep = mMaxTrans/4;
    	}
    }

    
    public float getScale() {
    	return mScale;
    }
	

    
    
    /**
     * Relative pan. The sum is clamped by setTranslateXY, so a large delta stops at the edge.
     */
    public void postTranslate(float dx, float dy) {
    	setTranslateXY(mTransX + dx, mTransY + dy);
    }
    
    public boolean transLeft() {
		if (mMaxTrans == 0.f)
			return false;
		
		// Refuses a step that would overshoot rather than clamping it. With limit 0.5, step 0.125
		// and x at 0.4, the result 0.525 exceeds 0.5, so false is returned and x stays put.
		if (mTransX + mTransStep > mMaxTrans)
			return false;

		postTranslate(mTransStep, 0.f);
		return true;
    }
	
    /**
     * Moves x one step in the negative direction, with the same refusal rule applied against
     * mMinTrans.
     */
    public boolean transRight() {
		if (mMaxTrans == 0.f)
			return false;
		
		if (mTransX - mTransStep < mMinTrans)
			return false;

		postTranslate(-mTransStep, 0.f);
		return true;
    }

    /**
     * transUp lowers y and transDown raises it, and each refuses a step past its limit.
     */
    public boolean transUp() {
		if (mMaxTrans == 0.f)
			return false;
		
		if (mTransY - mTransStep < mMinTrans)
			return false;

		postTranslate(0.f, -mTransStep);
		return true;
    }
    
    public boolean transDown() {
		if (mMaxTrans == 0.f)
			return false;
		
		if (mTransY + mTransStep > mMaxTrans)
			return false;

		postTranslate(0.f, mTransStep);
		return true;
    }
    
    /**
     * Clamps each axis independently into [mMinTrans, mMaxTrans]. When not zoomed, both limits are
     * 0, so any pan snaps back to centre.
     */
    public void setTranslateXY(float x, float y) {
    	if (x > mMaxTrans) {
    		x = mMaxTrans;
    	} else if (x < mMinTrans) {
    		x = mMinTrans;    		
    	} 
    	
    	if (y > mMaxTrans) {
    		y = mMaxTrans;
    	}
    	else if (y < mMinTrans) {
    		y  = mMinTrans;
    	}
    	dbg.i("render-setTranslateXY: " + "x: " +  mTransX + "=>" + x + ", " + "y: " + mTransY + "=>" + y);
    	mTransX = x;
    	mTransY = y;
    }

    public float getTransX() {
    	return mTransX;
    }

    public float getTransY() {
    	return mTransY;
    }
    
	public void pushBuffer(byte[] buffer, int width, int height) {
		if (mQuard == null) {
			dbg.e("mQuard is not ready yet...");
			return;
		}
		// Copies the frame under Quard's lock, so this blocks while a draw holds that lock.
		mQuard.updateBuffer(buffer, width, height);
	}

    public void toggleMirror() {
    	enableMirrorMode(!isMirror);
    }
    
    public void enableMirrorMode(boolean b) {
    	isMirror = b;
    }
    
    public void toggleFlip() {
    	enableFlipMode(!isFlip);
    }
    
    public void enableFlipMode(boolean b) {
    	isFlip = b;
    }
	
	/**
	 * Order matters: flip and mirror rotate the view-projection, scale applies to the result, and
	 * the translation is multiplied on the right last (the shader transposes the matrix), so pan
	 * offsets are not scaled by zoom.
	 */
	public void onDrawFrame(GL10 unused) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// Places the camera at z=3 looking toward the origin with +Y up, the distance that the
		// near plane in onSurfaceChanged expects.
		Matrix.setLookAtM(mVMatrix, 0, 
				0.f, 0.f, 3.f, 
				0.f, 0.f, -3.f, 
				0f, 1f, 0.0f);
		
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);
		
		if (isFlip) {
			// A 180-degree turn about Y reverses left and right. It is pre-multiplied onto the
			// view-projection.
			Matrix.setRotateM(mRotationMatrix, 0, 180, 0.f, 1.f, 0.f);
			Matrix.multiplyMM(mMVPMatrix, 0, mRotationMatrix, 0, mMVPMatrix, 0);
		}

		if (isMirror) {
			// A 180-degree turn about X reverses up and down.
			Matrix.setRotateM(mRotationMatrix, 0, 180, 1.f, 0.f, 0.f);
			Matrix.multiplyMM(mMVPMatrix, 0, mRotationMatrix, 0, mMVPMatrix, 0);
		}

		Matrix.scaleM(mMVPMatrix, 0, mScale, mScale, 1);

		// Written row-major with the offsets in the last column. Stored column-major, they land in
		// the bottom row, which acts as a translation only because the shader multiplies the
		// position on the left.
		float[] mTransMatrix = {
				1f, 0.f, 0.f, mTransX,
				0.f, 1f, 0.f, mTransY,
				0.f, 0.f, 1f, mTransZ,
				0.f, 0.f, 0.f, 1f
		};
		
		// 叠加位移变换矩阵
		float[] finalMatrix = new float[16];
		Matrix.multiplyMM(finalMatrix, 0, mMVPMatrix, 0, mTransMatrix, 0);
		mQuard.draw(finalMatrix);
	}

	/**
	 * Owns the shader program, quad geometry, one texture and the frame buffer. updateBuffer
	 * writes the frame and draw reads it, both while holding mLock.
	 */
	static class Quard {
	    private int mProgram;
	    private int sH264TextureHandle;
	    private int aPositionHandle;
	    private int aTexCoordHandle;
	    private int mMVPMatrixHandle;
	    private int mTexture;
		protected int mLastWidth = 0;
		protected int mLastHeight = 0;
	    protected int mVideoWidth;
	    protected int mVideoHeight = 1;
	    protected int mSreenWidth;
	    protected int mScreenHeight;
	    protected int mSurfaceWidth;
	    protected int mSurfaceHeight;
	    protected static final int VERTICES_DATA_POS_OFFSET = 0;
	    protected static final int VERTICES_DATA_UV_OFFSET = 3;
	    protected static final int FLOAT_SIZE_BYTES = 4;
	    /**
	     * Each vertex is 3 position floats followed by 2 texture floats, 20 bytes in all.
	     */
	    protected static final int VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
	    protected static final int COORDS_PER_VERTEX = 3;
	    
	    /**
	     * mReading and mWriting are set and cleared only while mLock is held.
	     */
	    private Lock mLock = new ReentrantLock();
		final Condition mWriteCond = mLock.newCondition();
		final Condition mReadCond = mLock.newCondition();
		boolean mReading = false;
		boolean mWriting = false;

		private ByteBuffer mPicBuffer;
		
	    private final String vShaderStr = new StringBuffer()
	            .append("uniform mat4 uMVPMatrix;")
	            .append("attribute vec4 aPosition;")
	            .append("attribute vec2 aTexCoord;")
	            .append("varying vec2 vTexCoord;")
	            .append("void main() {")
	            .append("vTexCoord = aTexCoord;")
	            .append("gl_Position = aPosition * uMVPMatrix;")
	            .append("}")
	            .toString();

	   private final String fShaderStr = new StringBuffer()
	            .append("precision mediump float;")
	            .append("varying vec2 vTexCoord;")
	            .append("uniform sampler2D sH264Texture;")
	            .append("void main(){")
	            .append("gl_FragColor = texture2D( sH264Texture, vTexCoord );")
	            .append("}")
	            .toString();
	    
	    /**
	     * Texture v is 0 at the top vertices, so the first row of the frame buffer appears at the
	     * top of the quad.
	     */
	    private final float[] mVerticesData = {
	            -1.f, 1.f, 0.0f,  0.f, 0.f,
	            -1.f, -1.f, 0.0f,  0.f, 1.f,
	            1.f, -1.f, 0.0f,   1.f, 1.f,
	            1.f, 1.f, 0.0f,   1.f,0.f,
	    };
	    
	    /**
	     * Two triangles sharing vertices 0 and 2 cover the square.
	     */
	    private final short[] mIndicesData = {
	            0, 1, 2, 0, 2, 3
	    };

	    private FloatBuffer mVertices;
	    private ShortBuffer mIndices;
		public Quard() {
			// 数据转换
	        mVertices = ByteBuffer.allocateDirect(mVerticesData.length
	                * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
	        // position(0) rewinds after put so that glVertexAttribPointer reads from the first
	        // float.
	        mVertices.put(mVerticesData).position(0);

	        mIndices = ByteBuffer.allocateDirect(mIndicesData.length
	                * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
	        mIndices.put(mIndicesData).position(0);
	        mProgram = ESShader.loadProgram(vShaderStr, fShaderStr);
	        
	        int[] textures = new int[1];
	        GLES20.glGenTextures(1, textures, 0);
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textures[0]);
	        mTexture = textures[0];

	        // GLES 2.0 requires a non-mipmapped min filter and CLAMP_TO_EDGE for textures whose
	        // sides are not powers of two, such as 640x480.
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
	        
			// Initial capacity is one 640x480 RGB frame, 921600 bytes; updateBuffer grows it for
			// larger frames.
			int len = 640 * 480;
			len *= 3;
	    	try {
	    		mPicBuffer = ByteBuffer.allocateDirect(len);
	    		mPicBuffer.order(ByteOrder.nativeOrder());
	    		((Buffer) mPicBuffer).position(0);
	    	} catch (Exception e) {
	    		dbg.e(e.getMessage());
	    	}
		}
		
	    public void resize(int width, int height) {
			dbg.i("Render resize:" + width + "," + height);
	    	mSurfaceWidth = width;
	    	mSurfaceHeight = height;
	    }

		/**
		 * Waits out any writer and then any reader, then copies the caller's bytes. The buffer is
		 * regrown when it is smaller than max(array length, w*h*3): a 1280x720 frame needs 2764800
		 * bytes, more than the initial 921600. After flip, the buffer spans exactly the copied
		 * bytes from position 0.
		 */
		public boolean updateBuffer(byte[] pic_buffer, int width, int height) {
			mLock.lock();
			try {
				while (mWriting) {
					mWriteCond.await();
				}
				while (mReading) {
					mReadCond.await();
				}
				mWriting = true;
				mVideoWidth = width;
				mVideoHeight = height;
				int min_len = Math.max(pic_buffer.length, mVideoWidth * mVideoHeight * 3);
				((Buffer) mPicBuffer).clear();
				if (mPicBuffer.capacity() < min_len) {
					dbg.e("copy buffer. clear... relocate to: " + min_len);
					mPicBuffer = ByteBuffer.allocateDirect(min_len).order(ByteOrder.nativeOrder());
				}
				((Buffer) mPicBuffer).rewind();
				mPicBuffer.put(pic_buffer);
				((Buffer) mPicBuffer).flip();
				mWriting = false;
				// Wakes one waiter on each condition.
				mWriteCond.signal();
				mReadCond.signal();
				return true;
			} catch (Exception e) {
				dbg.e("write buffer err.................", e);
				return false;
			} finally {
				mLock.unlock();
			}
		}
	    
	    /**
	     * Runs on the GL thread and holds mLock for the whole draw, so updateBuffer cannot replace
	     * the frame in the middle of the upload.
	     */
	    public void draw(float[] mvpMatrix) {
			mLock.lock();
			try {
				while (mWriting) {
					mReadCond.await();
				}
				mReading = true;
		        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
		        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);	
		        GLES20.glUseProgram(mProgram);
		        aPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		        aTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
		        
		        ((Buffer) mVertices).position(VERTICES_DATA_POS_OFFSET);
		        GLES20.glEnableVertexAttribArray(aPositionHandle);
		        GLES20.glVertexAttribPointer(aPositionHandle, 3,
		                GLES20.GL_FLOAT, false,
		                VERTICES_DATA_STRIDE_BYTES, mVertices);
		        
		        ((Buffer) mVertices).position(VERTICES_DATA_UV_OFFSET);
		        GLES20.glEnableVertexAttribArray(aTexCoordHandle);
		        GLES20.glVertexAttribPointer(aTexCoordHandle, 2,
		                GLES20.GL_FLOAT, false,
		                VERTICES_DATA_STRIDE_BYTES, mVertices);
		        
		        sH264TextureHandle = GLES20.glGetUniformLocation(mProgram, "sH264Texture");
		        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		        
		        // GLES 2.0 requires transpose to be false here; the row-vector multiply in the
		        // shader provides the transposed effect.
		        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
		        ((Buffer) mPicBuffer).flip();
		        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
		        // Re-uploads the whole frame on every draw, reading mVideoWidth*mVideoHeight*3
		        // tightly packed RGB bytes.
		        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB,
		        		mVideoWidth, mVideoHeight,
		                0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, mPicBuffer);
		        
				/* Render part. */
		        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
		        // The sampler reads texture unit 0, the unit made active just above.
		        GLES20.glUniform1i(sH264TextureHandle, 0);
		        
		        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
		                GLES20.GL_UNSIGNED_SHORT, mIndices);
		        mReading = false;
				mReadCond.signalAll();
			} catch (Exception e) {
				dbg.e("get drawing buffer err", e);
			} finally {
				mLock.unlock();
			}
	    }
	}
}
