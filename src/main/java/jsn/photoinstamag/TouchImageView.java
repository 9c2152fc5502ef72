package jsn.photoinstamag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The magazine editor's front photo; ImageTouchListener moves it.
 */
public class TouchImageView extends ImageView {

	/**
	 * Layouts inflate views through the (Context, AttributeSet) constructor, so this one is
	 * needed.
	 */
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
