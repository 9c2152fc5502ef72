/*
 * Moves, scales and turns the touched view. ACTION_DOWN starts a drag in raw screen coordinates. A
 * second finger switches to a pinch that scales and rotates from the view's scale, its rotation
 * and the finger vector at that moment. Any finger lifting ends both until a new press.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import jsn.photoinstamag.Vector2D;

/**
 * Moves the touched view: one finger drags it, two fingers pinch-scale it and turn it.
 */
public class ImageTouchListener implements View.OnTouchListener {

	private float lastX, lastY;
	private boolean dragging;
	private float startSpacing, startScale, startRotation;
	private Vector2D startVector;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getRawX();
				lastY = event.getRawY();
				dragging = true;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				startVector = fingerVector(view, event);
				startSpacing = startVector.length();
				startScale = view.getScaleX();
				startRotation = view.getRotation();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() >= 2 && startVector != null) {
					Vector2D current = fingerVector(view, event);
					float spacing = current.length();
					if (startSpacing > 0) {
						// Set from the start values on each move, not accumulated: fingers that
						// started 100 apart and are now 150 apart, on a view at scale 2, give 2 *
						// 150 / 100 = 3.
						float scale = startScale * spacing / startSpacing;
						view.setScaleX(scale);
						view.setScaleY(scale);
					}
					view.setRotation(startRotation + Vector2D.angleBetween(startVector, current));
				} else if (dragging) {
					view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
					view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
					lastX = event.getRawX();
					lastY = event.getRawY();
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				startVector = null;
				dragging = false;
				break;
		}
		return true;
	}

	/** The vector from the first finger to the second, in the parent's coordinates. */
	private static Vector2D fingerVector(View view, MotionEvent event) {
		float[] points = { event.getX(0), event.getY(0), event.getX(1), event.getY(1) };
		// Mapping through the view's own matrix measures the fingers in the parent, so the scale
		// and rotation being applied do not feed back into the vector.
		view.getMatrix().mapPoints(points);
		Vector2D vector = new Vector2D();
		vector.set(points[2] - points[0], points[3] - points[1]);
		return vector;
	}
}
