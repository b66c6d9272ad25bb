package android.uudom.view;

import android.content.Context;
import android.goscam.view.ViewsUtils;
import android.goscam.gestures.GestureDetectorCompat;
import android.goscam.gestures.OnGestureListener;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.uudom.media.VideoViewExt;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import util.DisplayUtils;

/**
 * VideoView extension class, adding click, long click and zoom in/out support
 */
public class VideoViewImpl extends VideoViewExt
		implements OnGestureListener,
				GestureDetector.OnDoubleTapListener,
				ViewTreeObserver.OnGlobalLayoutListener {

	private static final boolean DEBUG = false;

	public static final int COLOR_SPACE_COUNT = 3;
	public static final int TEX_TYPE = GLES20.GL_UNSIGNED_BYTE;
	public static final int TEX_INNER_FMT = GLES20.GL_RGB;
	public static final int TEX_OUTTER_FMT = GLES20.GL_RGB;
	public static final Bitmap.Config IMG_CFG_SAVED = Bitmap.Config.ARGB_4444;

	/**
	 * Directions passed to the OnTranslationRequestListener.
	 */
	public static final int TRANS_UP = 0;
	public static final int TRANS_DOWN = 1;
	public static final int TRANS_LEFT = 2;
	public static final int TRANS_RIGHT = 3;

	int screenWidth;
	int screenHeight;

	private int mIvTop, mIvRight, mIvBottom, mIvLeft;
	int ZOOM_DURATION = DEFAULT_ZOOM_DURATION;
	static final int EDGE_NONE = -1;
	static final int EDGE_LEFT = 0;
	static final int EDGE_RIGHT = 1;
	static final int EDGE_BOTH = 2;
	private OnPhotoTapListener mPhotoTapListener;
	/**
	 * # Scale levels.
	 */
	public static final float DEFAULT_MAX_SCALE = 6.0f;
	public static final float DEFAULT_MID_SCALE = 3.0f;
	public static final float DEFAULT_MIN_SCALE = 1.0f;
	private float mMinScale = DEFAULT_MIN_SCALE;
	private float mMidScale = DEFAULT_MID_SCALE;
	private float mMaxScale = DEFAULT_MAX_SCALE;
	public static final int DEFAULT_ZOOM_DURATION = 200;

	private android.goscam.gestures.GestureDetector mScaleDragDetector;
	private GestureDetector mGestureDetector;

	volatile float mCurrentScale = DEFAULT_MIN_SCALE;
	private boolean mZoomEnabled;
	private boolean mAllowParentInterceptOnEdge = true;

	static final Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
	private FlingRunnable mCurrentFlingRunnable;

	private final float TOUCH_SCALE_FACTOR = 9 / 16f;
	private int mScrollEdge = EDGE_BOTH;

	/**
	 * Bounds of this view in its own coordinates (those of touch events), updated on layout.
	 */
	final RectF mDisplayRect = new RectF();
	OnTranslationRequestListener mOnTranslationRequestListener;
	private OnViewTapListener mViewTapListener;
	View.OnClickListener mOnClickListener;
	View.OnLongClickListener mLongClickListener;

	public VideoViewImpl(Context context) {
		super(context);
		initVideoSurface(context, null);
	}

	public VideoViewImpl(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initVideoSurface(context, attributeSet);
	}

	private void cancelFling() {
		if (mCurrentFlingRunnable != null) {
			mCurrentFlingRunnable.cancelFling();
			mCurrentFlingRunnable = null;
		}
	}

	/**
	 * The levels must be strictly increasing. Equal values are rejected, so each of the double-tap
	 * steps min, mid and max is a distinct scale.
	 */
	private static void checkZoomLevels(float minZoom, float midZoom, float maxZoom) {
		if (minZoom >= midZoom) {
			throw new IllegalArgumentException("MinZoom has to be less than MidZoom");
		} else if (midZoom >= maxZoom) {
			throw new IllegalArgumentException("MidZoom has to be less than MaxZoom");
		}
	}

	final int getRealHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	final int getRealWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private float getValue(Matrix matrix, int whichValue) {
		return 1;
	}

	private void initVideoSurface(Context context, AttributeSet attributeSet) {
		Point screenSize = ViewsUtils.getRealSize(context);
		screenWidth = screenSize.x;
		screenHeight = screenSize.y;
		ViewTreeObserver observer = getViewTreeObserver();
		if (observer != null)
			observer.addOnGlobalLayoutListener(this);

		mScaleDragDetector = GestureDetectorCompat.newInstance(getContext(), this);

		mGestureDetector = new GestureDetector(getContext(), mSimpleGestureLtn);
		mGestureDetector.setOnDoubleTapListener(this);

		setZoomable(true);
	}

	/**
	 * Returns true if this view is set to allow zooming.
	 * 
	 * @return true if this view allows zooming.
	 */
	public boolean canZoom() {
		return mZoomEnabled;
	}

	/**
	 * Gets the Maximum Scale the Photo can be scaled to.
	 * 
	 * @return The Maximum Scale the Photo can be scaled to.
	 */
	@Deprecated
	public float getMaxScale() {
		return getMaximumScale();
	}

	/**
	 * Returns the maximum scale value the image can be scaled to.
	 */
	public float getMaximumScale() {
		return mMaxScale;
	}

	/**
	 * Returns the medium scale value the image can be scaled to.
	 */
	public float getMediumScale() {
		return mMidScale;
	}

	/**
	 * Gets the Mid Scale the Photo can be scaled to.
	 * 
	 * @return The Mid Scale the Photo can be scaled to.
	 */
	@Deprecated
	public float getMidScale() {
		return getMediumScale();
	}

	/**
	 * Gets the Minimum Scale the Photo can be scaled to.
	 * 
	 * @return The Minimum Scale the Photo can be scaled to.
	 */
	@Deprecated
	public float getMinScale() {
		return getMinimumScale();
	}

	/**
	 * Returns the minimum scale value the image can be scaled to.
	 */
	public float getMinimumScale() {
		return mMinScale;
	}

	/**
	 * Returns the current OnPhotoTapListener
	 * 
	 * @return OnPhotoTapListener currently registered
	 */
	public OnPhotoTapListener getOnPhotoTapListener() {
		return mPhotoTapListener;
	}

	/**
	 * Returns the current OnViewTapListener
	 * 
	 * @return OnViewTapListener currently registered
	 */
	public OnViewTapListener getOnViewTapListener() {
		return mViewTapListener;
	}

	/**
	 * Return the current scale of the Photo
	 * 
	 * @return current scale
	 */
	public float getScale() {
		return mCurrentScale;
	}

	/**
	 * Double tap cycles min, then mid, then max, then back to min, always zooming around the
	 * centre of the display bounds. The tap position is read but not used.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		try {
			float scale = mCurrentScale;
			ev.getX();
			ev.getY();

			// Clear any offset before zooming so the animation does not start from a shifted
			// position.
			setTranslateXY(0, 0);
			if (scale < getMediumScale()) {
				setScale(getMediumScale(), mDisplayRect.centerX(), mDisplayRect.centerY(), true);
			} else if (scale >= getMediumScale() && scale < getMaximumScale()) {
				setScale(getMaximumScale(), mDisplayRect.centerX(), mDisplayRect.centerY(), true);
			} else {
				setScale(getMinimumScale(), mDisplayRect.centerX(), mDisplayRect.centerY(), true);
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			// Ignored, the double tap is still reported as handled
		}

		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	/**
	 * Only decides whether the parent may steal the gesture. The drag itself does not move the
	 * content here.
	 */
	@Override
	public void onDrag(MotionEvent ev, float dx, float dy) {
		if (mScaleDragDetector.isScaling()) {
			return; // Do not drag if we are already scaling
		}
		ViewParent vp = getParent();
		// Holding the touch keeps the parent from intercepting. Release is allowed at an edge only
		// when the drag points away from it, at 1 px or more.
		if (!mAllowParentInterceptOnEdge || mScaleDragDetector.isScaling()) {
			if (vp != null) {
				vp.requestDisallowInterceptTouchEvent(true);
			}

		} else if (mScrollEdge == EDGE_BOTH
				|| mScrollEdge == EDGE_LEFT && dx >= 1f
				|| mScrollEdge == EDGE_RIGHT && dx <= -1f) {
			if (vp != null) {
				vp.requestDisallowInterceptTouchEvent(false);
			}
		}
	}

	@Override
	public void onFling(MotionEvent e1, float e1x, float e1y, float velocityX, float velocityY) {
	}

	/**
	 * Bounds are in the view's own coordinates, the size from getLeft() to getRight() and getTop()
	 * to getBottom(), so their centre is the view's centre wherever the parent places it. They are
	 * refreshed on every layout pass, but only while zoom is enabled.
	 */
	@Override
	public void onGlobalLayout() {
		if (!mZoomEnabled) {
			return;
		}
		final int top = getTop();
		final int right = getRight();
		final int bottom = getBottom();
		final int left = getLeft();
		mDisplayRect.set(0, 0, right - left, bottom - top);
		// Remember the new bounds when they have changed
		if (top != mIvTop || bottom != mIvBottom || left != mIvLeft || right != mIvRight) {
			mIvTop = top;
			mIvRight = right;
			mIvBottom = bottom;
			mIvLeft = left;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewTreeObserver observer = getViewTreeObserver();
		observer.removeGlobalOnLayoutListener(this);
		observer.addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Growth is blocked once at max scale, but scaleFactor below 1 is always applied, so zooming
	 * out is possible from the limit. There is no lower clamp here; onTouchEvent restores min
	 * scale on release.
	 */
	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		if ((mCurrentScale < mMaxScale || scaleFactor < 1f)) {
			mCurrentScale *= scaleFactor;
			if (mCurrentScale >= mMaxScale) {
				mCurrentScale = mMaxScale;
			}

			setInnerScale(mCurrentScale);
			// Offset is the focus distance from the centre as a fraction of the size, negated. For
			// example, width 1000 with focusX 750 gives -0.25.
			setTranslateXY(-((focusX - getRealWidth() / 2) / getRealWidth()),
					-((focusY - getRealHeight() / 2) / getRealHeight()));
		}
	}

	/**
	 * Photo taps are reported as fractions of the bounds. Bounds width 400 and x 200 give 0.5.
	 * Returning true stops the view-tap listener from also firing.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (mPhotoTapListener != null) {
			RectF displayRect = mDisplayRect;
			if (null != displayRect) {
				final float x = e.getX(), y = e.getY();
				// Check to see if the user tapped on the photo
				if (displayRect.contains(x, y)) {
					float xResult = (x - displayRect.left) / displayRect.width();
					float yResult = (y - displayRect.top) / displayRect.height();
					mPhotoTapListener.onPhotoTap(this, xResult, yResult);
					return true;
				}
			}
		}
		if (null != mViewTapListener) {
			mViewTapListener.onViewTap(this, e.getX(), e.getY());
		}
		return false;
	}

	/**
	 * With zoom disabled, no event is consumed, so taps, flings and clicks from this class all
	 * stop.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mZoomEnabled) {
			return false;
		}

		boolean handled = false;

		ViewParent vp = getParent();
		switch ((event.getAction())) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// On release below min scale, animate back to min around the bounds centre. The event
			// still goes to both detectors so gestures can finish.
			if (mCurrentScale < mMinScale) {
				// 开启一个动画
				final float startValue = mCurrentScale;
				final float endValue = mMinScale;
				final float centerX = mDisplayRect.centerX();
				final float centerY = mDisplayRect.centerY();
				final long startTime = System.currentTimeMillis();
				Runnable r = new Runnable() {
					private float interpolate() {
						float t = Math.min(1, (System.currentTimeMillis() - startTime) * 1f / ZOOM_DURATION);
						return sInterpolator.getInterpolation(t);
					}

					@Override
					public void run() {
						float t = interpolate();
						float value = startValue + (endValue - startValue) * t;
						mCurrentScale = value;
						setInnerScale(value);
						float offX = (centerX - getRealWidth() / 2) / getRealWidth();
						float offY = (centerY - getRealHeight() / 2) / getRealHeight();
						setTranslateXY(-offX, -offY);
						if (t < 1f) {
							GestureDetectorCompat.postOnAnimation(VideoViewImpl.this, this);
						}

					}
				};
				post(r);
				handled = true;
			}

			if (mScaleDragDetector != null) {
				handled |= mScaleDragDetector.onTouchEvent(event);
			}

			if (mGestureDetector != null) {
				handled |= mGestureDetector.onTouchEvent(event);
			}
			break;

		// Block the parent before anything else, and stop a running fling, so a new touch takes
		// control at once.
		case MotionEvent.ACTION_DOWN:
			// First, disable the Parent from intercepting the touch
			// event
			if (vp != null) {
				vp.requestDisallowInterceptTouchEvent(true);
			}

			// If we're flinging, and the user presses down, cancel
			// fling
			cancelFling();
			// Plain assignment here resets handled. Later detectors are OR-ed in so one consuming
			// the event is enough.
			if (mScaleDragDetector != null) {
				handled = mScaleDragDetector.onTouchEvent(event);
			}

			if (mGestureDetector != null) {
				handled |= mGestureDetector.onTouchEvent(event);
			}
			break;

		default:
			if (mScaleDragDetector != null) {
				handled = mScaleDragDetector.onTouchEvent(event);
			}

			if (mGestureDetector != null) {
				handled |= mGestureDetector.onTouchEvent(event);
			}
			break;
		}

		return handled;
	}

	/**
	 * Whether to allow the view's parent to intercept the touch event when
	 * dragging towards the horizontal edge.
	 */
	public void setAllowParentInterceptOnEdge(boolean allowParentIntercept) {
		mAllowParentInterceptOnEdge = allowParentIntercept;
	}

	/**
	 * Sets the Maximum Scale the Photo can be scaled to.
	 * 
	 * @param maxScale
	 *            - Maximum Scale Level
	 */
	@Deprecated
	public void setMaxScale(float maxScale) {
		setMaximumScale(maxScale);
	}

	/**
	 * Sets the maximum scale an image can be zoomed to.
	 * 
	 * @param maximumScale
	 *            The maximum scale level. Must be greater than mediumScale.
	 */
	public void setMaximumScale(float maximumScale) {
		checkZoomLevels(mMinScale, mMidScale, maximumScale);
		mMaxScale = maximumScale;
	}

	/**
	 * Sets the medium scale an image can be zoom to.
	 * 
	 * @param mediumScale
	 *            The medium level. Must be greater than minimumScale and less
	 *            than maximumScale.
	 */
	public void setMediumScale(float mediumScale) {
		checkZoomLevels(mMinScale, mediumScale, mMaxScale);
		mMidScale = mediumScale;
	}

	/**
	 * Sets the Medium Scale the Photo can be scaled to.
	 * 
	 * @param mediumScale
	 *            - medium Scale Level
	 */
	@Deprecated
	public void setMidScale(float mediumScale) {
		setMediumScale(mediumScale);
	}

	/**
	 * Allows you to enable/disable the zoom functionality on this view.
	 * 
	 * @param zoomable
	 *            Whether the zoom functionality is enabled.
	 */
	public void setZoomable(boolean zoomable) {
		mZoomEnabled = zoomable;
	}

	/**
	 * Sets the Minimum Scale the Photo can be scaled to.
	 * 
	 * @param minScale
	 *            - Minimum Scale Level
	 */
	@Deprecated
	public void setMinScale(float minScale) {
		setMinimumScale(minScale);
	}

	/**
	 * Sets the minimum scale an image can be zoomed to.
	 * 
	 * @param minimumScale
	 *            The minimum scale level. Must be less than mediumScale.
	 */
	public void setMinimumScale(float minimumScale) {
		checkZoomLevels(minimumScale, mMidScale, mMaxScale);
		mMinScale = minimumScale;
	}

	/**
	 * A null listener is ignored and the previous one is kept. The listener is called from
	 * onSingleTapUp rather than the platform click path.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		if (!isClickable()) {
			setClickable(true);
		}
		if (null != l) {
			mOnClickListener = l;
		}
	}

	/**
	 * Set the double-tap listener for this view. If null, the
	 * default listener will be used.
	 * 
	 * @param newOnDoubleTapListener
	 *            - listener to use for double-tap
	 */
	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener newOnDoubleTapListener) {
		if (null != newOnDoubleTapListener) {
			mGestureDetector.setOnDoubleTapListener(newOnDoubleTapListener);
		} else {
			mGestureDetector.setOnDoubleTapListener(this);
		}
	}

	/**
	 * Register a callback to be invoked when the area displayed by this view
	 * is tapped with a single tap.
	 * 
	 * @param mPhotoTapListener
	 *            - Listener to be registered.
	 */
	public void setOnPhotoTapListener(OnPhotoTapListener mPhotoTapListener) {
		this.mPhotoTapListener = mPhotoTapListener;
	}

	public void setOnTranslationRequestListener(OnTranslationRequestListener l) {
		this.mOnTranslationRequestListener = l;
	}

	/**
	 * Register a callback to be invoked when this view is tapped with a
	 * single tap.
	 * 
	 * @param mViewTapListener
	 *            - Listener to be registered.
	 */
	public void setOnViewTapListener(OnViewTapListener mViewTapListener) {
		this.mViewTapListener = mViewTapListener;
	}

	/**
	 * Changes the current scale to the specific value.
	 * 
	 * @param scale
	 *            - Value to scale to
	 */
	public void setScale(float scale) {
		setScale(scale, false);
	}

	/**
	 * Changes the current scale to the specific value.
	 * 
	 * @param scale
	 *            - Value to scale to
	 * @param animate
	 *            - Whether to animate the scale
	 */
	public void setScale(float scale, float focalX, float focalY, boolean animate) {
		if (scale < mMinScale) {
			return;
		}
		if (scale > mMaxScale) {
			return;
		}
		if (animate) {
			// 开启一个动画
			final float startValue = mCurrentScale;
			final float endValue = scale;
			final float centerX = focalX;
			final float centerY = focalY;
			final long startTime = System.currentTimeMillis();
			Runnable r = new Runnable() {
				private float interpolate() {
					// Progress is the elapsed time over ZOOM_DURATION, capped at 1. For example,
					// 100 ms of 200 gives 0.5 before easing.
					float t = Math.min(1, (System.currentTimeMillis() - startTime) * 1f / ZOOM_DURATION);
					return sInterpolator.getInterpolation(t);
				}

				@Override
				public void run() {
					float t = interpolate();
					float value = startValue + (endValue - startValue) * t;
					mCurrentScale = value;
					setInnerScale(value);
					float offX = (centerX - getRealWidth() / 2) / getRealWidth();
					float offY = (centerY - getRealHeight() / 2) / getRealHeight();
					setTranslateXY(-offX, -offY);
					// Repost each frame until progress reaches 1, so the last frame lands exactly
					// on the target scale.
					if (t < 1f) {
						GestureDetectorCompat.postOnAnimation(VideoViewImpl.this, this);
					}

				}
			};
			post(r);
		} else {
			mCurrentScale = scale;
			setInnerScale(scale);
		}
	}

	/**
	 * Set the zoom level of the Photo.
	 * 
	 * @param scale
	 *            - Scale to set
	 * @param animate
	 *            - Whether to animate the scale
	 */
	public void setScale(float scale, boolean animate) {
		// The focal point is the view's centre, in its own coordinates.
		setScale(scale, getWidth() / 2f, getHeight() / 2f, animate);
	}

	private final GestureDetector.SimpleOnGestureListener mSimpleGestureLtn = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if(null == e2) return true;
			if(null == e1) return true;
			float deltaX = e2.getX() - e1.getX();
			float deltaY = e2.getY() - e1.getY();

			// 如果x轴方向移动的绝对值小于Y方向移动的绝对值，则为上下移
			// 这里90角度范围按水平45度到垂直45度计算，屏幕是有宽高比的
			float mFlingDistanceValue = Math.min(screenHeight, screenWidth) / 4;
			// Equal horizontal and vertical travel counts as horizontal.
			if (Math.abs(deltaX) >= Math.abs(deltaY)) {
				// 左右移动
				if (deltaX > mFlingDistanceValue || deltaX < -mFlingDistanceValue) {
					if (deltaX > 0) {
						// The listener is told only when transRight() returns false.
						if (!transRight() && null != mOnTranslationRequestListener) {
							mOnTranslationRequestListener.onTranslationRequest(TRANS_RIGHT);
						}
					} else if (deltaX <=0) {
						if(!transLeft() && null != mOnTranslationRequestListener){
							mOnTranslationRequestListener.onTranslationRequest(TRANS_LEFT);
						}
					}
				}
			} else {
				// 上下移动
				if (deltaY > mFlingDistanceValue || deltaY < -mFlingDistanceValue) {
					if (deltaY > 0) {
						if (!transDown() && null != mOnTranslationRequestListener) {
							mOnTranslationRequestListener.onTranslationRequest(TRANS_DOWN);
						}
					} else if (deltaY <= 0) {
						if(!transUp() && null != mOnTranslationRequestListener){
							mOnTranslationRequestListener.onTranslationRequest(TRANS_UP);
						}

					}
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (null != mLongClickListener) {
				mLongClickListener.onLongClick(VideoViewImpl.this);
			}
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			DisplayUtils.log("onSingleTapConfirmed");
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			DisplayUtils.log("onSingleTapUp");
			// The click listener fires on every tap-up, including the first tap of a double tap.
			if (null != mOnClickListener) {
				mOnClickListener.onClick(VideoViewImpl.this);
			}
			return true;
		}
	};

	/**
	 * Interface definition for callback to be invoked when the displayed area is
	 * tapped with a single tap.
	 */
	public interface OnPhotoTapListener {

		/**
		 * A callback to receive where the user taps on the displayed area. You will only
		 * receive a callback if the tap lies within the display bounds.
		 * 
		 * @param view - View the user tapped.
		 * @param x - where the user tapped from the left of the display bounds, as a fraction of their width.
		 * @param y - where the user tapped from the top of the display bounds, as a fraction of their height.
		 */
		public void onPhotoTap(View view, float x, float y);
	}

	/**
	 * Interface definition for callback to be invoked when the view is
	 * tapped with a single tap.
	 */
	public interface OnViewTapListener {

		/**
		 * A callback to receive where the user taps on the view. It is not
		 * called when the tap was already handled by the OnPhotoTapListener.
		 * 
		 * @param view - View the user tapped.
		 * @param x - where the user tapped from the left of the view.
		 * @param y - where the user tapped from the top of the view.
		 */
		public void onViewTap(View view, float x, float y);

	}

}
