// Stand-in for the obfuscated image loader (fq.a(context).a(pathOrUrl).a(imageView)): it hands on to Glide.
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class fq {

	private final Context context;
	private String source;

	private fq(Context context) {
		this.context = context;
	}

	public static fq a(Context context) {
		return new fq(context);
	}

	/** The file path or URL to load. */
	public fq a(String source) {
		this.source = source;
		return this;
	}

	public void a(ImageView view) {
		Glide.with(context).load(source).into(view);
	}
}
