/*
 * Keeps a bitmap's center and scale in view coordinates and draws it there, rebuilding a scaled
 * copy only when the drawn size changes. The first nonzero size centers the bitmap and fits its
 * longer side to half the view's shorter side. In edit mode, a touch on the red, blue or green
 * handle calls onDeleteClick or onTop, or starts scaling. A touch elsewhere on the bitmap calls
 * onEdit when not in edit, then drags; touches off it return false so views below receive them. A
 * bitmap must be set before layout and a listener before touches, since both are used without null
 * checks.
 */
package com.syrovio.echo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker laid over the picture. It fills its parent and draws its bitmap
 * where the user moved it; in edit it shows a border and three handles:
 * delete (top left), duplicate (top right) and scale (bottom right).
 */
public class CutView extends View {

	public interface OperationListener {
		void onDeleteClick();

		void onEdit(CutView cutView);

		void onTop(CutView cutView);
	}

	/**
	 * The mode is chosen on ACTION_DOWN and reset on up or cancel; ACTION_MOVE acts only in DRAG
	 * or SCALE.
	 */
	private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_SCALE = 2;

	/**
	 * scaledBitmap is bitmap resized to the current drawn size; setImageBitmap clears it so that
	 * onDraw rebuilds it.
	 */
	private Bitmap bitmap, scaledBitmap;
	private OperationListener operationListener;
	private boolean inEdit;
	/**
	 * Set by the first nonzero size only, so later size changes keep the user's position and
	 * scale.
	 */
	private boolean placed;
	private float centerX, centerY, scale = 1;
	private int mode = MODE_NONE;
	/**
	 * downDistance and downScale hold the finger's distance from the center and the scale when a
	 * scale gesture began.
	 */
	private float lastX, lastY, downDistance, downScale;
	private final float handleRadius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CutView(Context context) {
		super(context);
		// 12 dp in pixels, for example 36 px at density 3.
		handleRadius = 12 * getResources().getDisplayMetrics().density;
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		scaledBitmap = null;
		invalidate();
	}

	public void setOperationListener(OperationListener operationListener) {
		this.operationListener = operationListener;
	}

	public void setInEdit(boolean inEdit) {
		this.inEdit = inEdit;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!placed && w > 0 && h > 0) {
			placed = true;
			centerX = w / 2f;
			centerY = h / 2f;
			// Example: a 1080x1500 view and a 400x200 bitmap give scale 1080 / 2 / 400 = 1.35, so
			// the bitmap is drawn 540x270 at the center.
			scale = Math.min(w, h) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight());
		}
	}

	private RectF getBitmapRect() {
		float halfW = bitmap.getWidth() * scale / 2;
		float halfH = bitmap.getHeight() * scale / 2;
		return new RectF(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF rect = getBitmapRect();
		// Rounded and kept at least 1, because createScaledBitmap throws on a zero size, which a
		// scale near 0 would give.
		int w = Math.max(1, Math.round(rect.width()));
		int h = Math.max(1, Math.round(rect.height()));
		// Rescales only when the rounded size changes, so a drag, which moves the bitmap without
		// resizing it, reuses the cached copy.
		if (scaledBitmap == null || scaledBitmap.getWidth() != w || scaledBitmap.getHeight() != h) {
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		}
		canvas.drawBitmap(scaledBitmap, rect.left, rect.top, null);
		if (inEdit) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(Color.WHITE);
			canvas.drawRect(rect, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.RED);
			canvas.drawCircle(rect.left, rect.top, handleRadius, paint);
			paint.setColor(Color.BLUE);
			canvas.drawCircle(rect.right, rect.top, handleRadius, paint);
			paint.setColor(Color.GREEN);
			canvas.drawCircle(rect.right, rect.bottom, handleRadius, paint);
		}
	}

	private boolean onHandle(float handleX, float handleY, float x, float y) {
		// Hits are a circle of handleRadius around the corner point, so a handle also responds
		// just outside the bitmap's rectangle.
		return Math.hypot(x - handleX, y - handleY) <= handleRadius;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		RectF rect = getBitmapRect();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Handles are tested before the rectangle and in this order, so where they overlap on
			// a tiny sticker, delete wins over onTop, and onTop over scale.
			if (inEdit && onHandle(rect.left, rect.top, x, y)) {
				operationListener.onDeleteClick();
				return true;
			}
			if (inEdit && onHandle(rect.right, rect.top, x, y)) {
				operationListener.onTop(this);
				return true;
			}
			if (inEdit && onHandle(rect.right, rect.bottom, x, y)) {
				mode = MODE_SCALE;
				downDistance = (float) Math.hypot(x - centerX, y - centerY);
				downScale = scale;
				return true;
			}
			if (!rect.contains(x, y)) {
				// not on this sticker: let the views below have the touch
				return false;
			}
			// A touch on a sticker that is not in edit asks the listener to make it the edited
			// one, and the drag starts at once.
			if (!inEdit) {
				operationListener.onEdit(this);
			}
			mode = MODE_DRAG;
			lastX = x;
			lastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) {
				centerX += x - lastX;
				centerY += y - lastY;
				lastX = x;
				lastY = y;
				invalidate();
			} else if (mode == MODE_SCALE && downDistance > 0) {
				// Scale follows the finger's distance from the center relative to touch-down.
				// Example: grabbed at 100 px with scale 1.35, moved to 150 px, it gives 1.35 * 150
				// / 100 = 2.025.
				scale = downScale * (float) Math.hypot(x - centerX, y - centerY) / downDistance;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel ends the gesture the same way as up, so a later move without a new down does
			// nothing.
			mode = MODE_NONE;
			return true;
		}
		return false;
	}
}
