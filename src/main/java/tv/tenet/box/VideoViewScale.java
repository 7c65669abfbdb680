/*
 * Resizes a VideoView inside a FrameLayout to match a chosen display mode. The caller stores a
 * base size with setDimensions and a mode with setStateSize, then calls changeSize. changeSize
 * picks width and height factors for that mode, scales the base size by them, and writes the
 * result, centred, into the view's layout parameters.
 */
package tv.tenet.box;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

@SuppressLint("NewApi")
public class VideoViewScale extends VideoView {

	/**
	 * Display modes that changeSize maps to width and height factors.
	 */
	public enum StateSize {
		ASPECT_4_3, ASPECT_16_9, FILL, LETTERBOX, PANSCAN
	}

	/**
	 * FILL is the default, so changeSize leaves the base size unscaled until another mode is set.
	 */
	private StateSize stateSize = StateSize.FILL;
	private int mForceHeight = 0;
	private int mForceWidth = 0;
	public float multiX = 1;
	public float multiY = 1;
	private float multiW = 1;
	private float multiH = 1;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	public VideoViewScale(Context context) {
		super(context);
	}

	public VideoViewScale(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoViewScale(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public VideoViewScale(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Stores the base size that changeSize scales. Call it before changeSize, because both fields
	 * start at zero.
	 */
	public void setDimensions(int w, int h) {
		this.mForceHeight = h;
		this.mForceWidth = w;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	public void changeSize() {
		FragmentView.realSize = FragmentView.getRealScreenSize(getContext());
		FragmentView.refreshMulti();
		invalidate();
		int width = mForceWidth;
		int height = mForceHeight;
		// With a height of zero, the float division gives infinity or NaN rather than throwing.
		float aspect = width*1f/height;


		switch (getStateSize()) {
		case FILL:
			multiW=1f;
			multiH=1f;
			break;
		// Example: 1920x1080 gives an aspect of about 1.778, so multiW is 1.333333/1.778, about
		// 0.75, and the view becomes 1440x1080.
		case ASPECT_4_3:
			if (aspect >= 1.333333f)
			{
				multiW = 1.333333f/aspect;
				multiH=1f;
			}
			else
			if (aspect >= 1f)
			{
				multiW = 1f;
				multiH = aspect/1.333333f;
			}
			else
			{
				multiW = 1f;
				multiH = aspect/1.333333f;
			}

			break;
		case ASPECT_16_9:
			if (aspect >=1.77777f)
			{
				multiW = 1.77777f/aspect;
				multiH=1f;
			}
			else
			{
				multiW = 1f;
				multiH = aspect/1.77777f;
			}
			break;
		case LETTERBOX:
			if (aspect >=1.77777f){
				multiW = 1f;
				multiH=1f;
			}
			else
			{
				multiW = 1f;
				multiH = aspect/1.333333f;
			}
			break;
		case PANSCAN:
			if (aspect >=1.77777f){
				multiW = 1f;
				multiH=1f;
			}
			else
			{
				multiW = aspect/1.333333f;
				multiH = 1f;
			}
			break;
		}

		// The cast requires the parent to supply FrameLayout.LayoutParams. The fields are edited
		// on the existing object, not on a new one.
		FrameLayout.LayoutParams flParam = (FrameLayout.LayoutParams)super.getLayoutParams();
		flParam.width = (int)(width * multiW);
		flParam.height = (int)(height * multiH);
		flParam.gravity = Gravity.CENTER;
		invalidate();
		System.out.println("msg.obj: multiW:" + multiW + " MultiH:" + multiH + " width:" + width + " height:" + height + " aspect:" + aspect);
	}

	public StateSize getStateSize() {
		return stateSize;
	}

	public void setStateSize(StateSize stateSize) {
		this.stateSize = stateSize;
	}

}
