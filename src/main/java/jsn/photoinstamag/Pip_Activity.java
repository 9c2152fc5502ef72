/*
 * Composes a picture-in-picture screen with three layers: a frame overlay in frameView, a front
 * photo in frontView, and a background. The background is a centred square crop of a photo, passed
 * through BitmapEffects.blur with argument 7 and cut to a shape mask. onCreate takes
 * AppGlobals.sourceBitmap as the default image, and setDefaultFrame shows the first frame. Each
 * pip thumbnail calls loadFrame with its number, and the gallery dialog leads through
 * onActivityResult to loadPickedImage. State lives in static bitmaps and in AppGlobals.frontBitmap
 * and backgroundBitmap, and bigBitmap holds the current shape mask, so a frame must be loaded
 * before any background is drawn.
 */
package jsn.photoinstamag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppGlobals;
import unnamed.BitmapEffects;
import unnamed.ImageTouchListener;

public class Pip_Activity extends Activity {
    /**
     * Frame overlay resource ids from AppGlobals, looked up in loadFrame by the pip number itself,
     * so pip 14 reads position 14.
     */
    public static ArrayList<Integer> bigDrawableIds;
    /**
     * Shape mask resource ids, indexed the same way as bigDrawableIds; the decoded entry becomes
     * the mask passed to maskWithFrame.
     */
    public static ArrayList<Integer> shapeDrawableIds;
    /**
     * Last background photo decoded by loadPickedImage; it is mirrored into
     * AppGlobals.backgroundBitmap, which is what loadFrame reads.
     */
    static Bitmap backgroundPhoto;
    /**
     * After setDefaultFrame or loadFrame this holds the shape mask rather than the frame image,
     * because both methods reassign it to shapeBitmap once the frame is shown.
     */
    static Bitmap bigBitmap;
    /**
     * Holds the same reference as AppGlobals.sourceBitmap. It is the fallback for the front view
     * and for the background whenever no photo has been picked.
     */
    static Bitmap defaultImage;
    /**
     * Last front photo decoded by loadPickedImage, also copied into AppGlobals.frontBitmap.
     */
    static Bitmap foregroundPhoto;
    static Bitmap shapeBitmap;
    ImageView backButton;
    ImageView backgroundView;
    SharedPreferences prefs;
    Button nextButton;
    RelativeLayout photoFrameLayout;
    ImageView pip1View;
    ImageView pip10View;
    ImageView pip11View;
    ImageView pip12View;
    ImageView pip13View;
    ImageView pip14View;
    ImageView pip2View;
    ImageView pip3View;
    ImageView pip4View;
    ImageView pip5View;
    ImageView pip6View;
    ImageView pip7View;
    ImageView pip8View;
    ImageView pip9View;
    /**
     * Both picker requests use this same code, so pickTarget alone tells the result handler which
     * layer to replace.
     */
    int pickRequestCode = 1;
    /**
     * 1 means the next pick replaces the front photo, 2 the background; loadPickedImage returns
     * without action for any other value.
     */
    int pickTarget = 1;
    int lastSelectedPip = 0;
    HorizontalScrollView pipScroll;
    ImageView frontView;
    ImageView frameView;
    ImageView galleryButton;
    int screenWidth;
    int screenHeight;
    /**
     * index is the pip number 1 to 14. The preferences store index - 1, so pip 1 stores 0 just as
     * setDefaultFrame does. The resource lists are read at index itself, so each needs at least
     * index + 1 entries. The frame image is shown first, and then bigBitmap is switched to the
     * shape mask that every background render below uses.
     */
    private void loadFrame(int index) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("CONNECT_BIG", index - 1);
        editor.putInt("CONNECT_SHAPE", index - 1);
        editor.commit();
        // Decodes at full resource size, with no sampling, each time a pip is tapped.
        bigBitmap = BitmapFactory.decodeResource(this.getResources(), bigDrawableIds.get(index));
        shapeBitmap = BitmapFactory.decodeResource(this.getResources(), shapeDrawableIds.get(index));
        this.frameView.setImageBitmap(bigBitmap);
        // From here on bigBitmap is the mask; code that expects the frame image in bigBitmap would
        // get the shape instead.
        bigBitmap = shapeBitmap;
        // Front layer keeps a picked photo if one exists, else the default; the background comes
        // from a picked background or, failing that, the default image.
        if(AppGlobals.frontBitmap != null) {
            this.frontView.setImageBitmap(AppGlobals.frontBitmap);
            if(AppGlobals.backgroundBitmap != null) {
                if(AppGlobals.backgroundBitmap.getWidth() >= AppGlobals.backgroundBitmap.getHeight()) {
                    // Landscape or square source: a height-sized square is cut from the horizontal
                    // middle. For 1200x800, x = 600 - 400 = 200, giving the 800x800 block from
                    // columns 200 to 999, which is then blurred and masked.
                    this.backgroundView.setImageBitmap(this.maskWithFrame(BitmapEffects.blur(this.getApplicationContext(), Bitmap.createBitmap(AppGlobals.backgroundBitmap, AppGlobals.backgroundBitmap.getWidth() / 2 - AppGlobals.backgroundBitmap.getHeight() / 2, 0, AppGlobals.backgroundBitmap.getHeight(), AppGlobals.backgroundBitmap.getHeight()), 7), Pip_Activity.bigBitmap));
                }
                else {
                    // Portrait source: a width-sized square is cut from the vertical middle. For
                    // 600x900, y = 450 - 300 = 150, giving the 600x600 block from rows 150 to 749.
                    this.backgroundView.setImageBitmap(this.maskWithFrame(BitmapEffects.blur(this.getApplicationContext(), Bitmap.createBitmap(AppGlobals.backgroundBitmap, 0, AppGlobals.backgroundBitmap.getHeight() / 2 - AppGlobals.backgroundBitmap.getWidth() / 2, AppGlobals.backgroundBitmap.getWidth(), AppGlobals.backgroundBitmap.getWidth()), 7), Pip_Activity.bigBitmap));
                }
            }
            else if(Pip_Activity.defaultImage.getWidth() >= Pip_Activity.defaultImage.getHeight()) {
                this.backgroundView.setImageBitmap(this.maskWithFrame(BitmapEffects.blur(this.getApplicationContext(), Bitmap.createBitmap(Pip_Activity.defaultImage, Pip_Activity.defaultImage.getWidth() / 2 - Pip_Activity.defaultImage.getHeight() / 2, 0, Pip_Activity.defaultImage.getHeight(), Pip_Activity.defaultImage.getHeight()), 7), Pip_Activity.bigBitmap));
            }
            else {
                this.backgroundView.setImageBitmap(this.maskWithFrame(BitmapEffects.blur(this.getApplicationContext(), Bitmap.createBitmap(Pip_Activity.defaultImage, 0, Pip_Activity.defaultImage.getHeight() / 2 - Pip_Activity.defaultImage.getWidth() / 2, Pip_Activity.defaultImage.getWidth(), Pip_Activity.defaultImage.getWidth()), 7), Pip_Activity.bigBitmap));
            }
        }
        else {
            // No front photo picked yet, so the default image fills the front layer.
            this.frontView.setImageBitmap(Pip_Activity.defaultImage);
            if(AppGlobals.backgroundBitmap != null) {
                if(AppGlobals.backgroundBitmap.getWidth() >= AppGlobals.backgroundBitmap.getHeight()) {
                    this.backgroundView.setImageBitmap(this.maskWithFrame(BitmapEffects.blur(this.getApplicationContext(), Bitmap.createBitmap(AppGlobals.backgroundBitmap, AppGlobals.backgroundBitmap.getWidth() / 2 - AppGlobals.backgroundBitmap.getHeight() / 2, 0, AppGlobals.backgroundBitmap.getHeight(), AppGlobals.backgroundBitmap.getHeight()), 7), Pip_Activity.bigBitmap));
                }
                else {
                    this.backgroundView.setImageBitmap(this.maskWithFrame(BitmapEffects.blur(this.getApplicationContext(), Bitmap.createBitmap(AppGlobals.backgroundBitmap, 0, AppGlobals.backgroundBitmap.getHeight() / 2 - AppGlobals.backgroundBitmap.getWidth() / 2, AppGlobals.backgroundBitmap.getWidth(), AppGlobals.backgroundBitmap.getWidth()), 7), Pip_Activity.bigBitmap));
                }
            }
            else if(Pip_Activity.defaultImage.getWidth() >= Pip_Activity.defaultImage.getHeight()) {
                this.backgroundView.setImageBitmap(this.maskWithFrame(BitmapEffects.blur(this.getApplicationContext(), Bitmap.createBitmap(Pip_Activity.defaultImage, Pip_Activity.defaultImage.getWidth() / 2 - Pip_Activity.defaultImage.getHeight() / 2, 0, Pip_Activity.defaultImage.getHeight(), Pip_Activity.defaultImage.getHeight()), 7), Pip_Activity.bigBitmap));
            }
            else {
                this.backgroundView.setImageBitmap(this.maskWithFrame(BitmapEffects.blur(this.getApplicationContext(), Bitmap.createBitmap(Pip_Activity.defaultImage, 0, Pip_Activity.defaultImage.getHeight() / 2 - Pip_Activity.defaultImage.getWidth() / 2, Pip_Activity.defaultImage.getWidth(), Pip_Activity.defaultImage.getWidth()), 7), Pip_Activity.bigBitmap));
            }
        }
        
        // The background is rebuilt with effect 7 here, as a freshly picked background is.
        if(AppGlobals.backgroundBitmap != null) {
            if(AppGlobals.backgroundBitmap.getWidth() >= AppGlobals.backgroundBitmap.getHeight()) {
                this.backgroundView.setImageBitmap(this.maskWithFrame(BitmapEffects.blur(this.getApplicationContext(), Bitmap.createBitmap(AppGlobals.backgroundBitmap, AppGlobals.backgroundBitmap.getWidth() / 2 - AppGlobals.backgroundBitmap.getHeight() / 2, 0, AppGlobals.backgroundBitmap.getHeight(), AppGlobals.backgroundBitmap.getHeight()), 7), Pip_Activity.bigBitmap));
            }
            else {
                this.backgroundView.setImageBitmap(this.maskWithFrame(BitmapEffects.blur(this.getApplicationContext(), Bitmap.createBitmap(AppGlobals.backgroundBitmap, 0, AppGlobals.backgroundBitmap.getHeight() / 2 - AppGlobals.backgroundBitmap.getWidth() / 2, AppGlobals.backgroundBitmap.getWidth(), AppGlobals.backgroundBitmap.getWidth()), 7), Pip_Activity.bigBitmap));
            }

            // The front layer is set again here with the same choice the block above made, so its
            // final content is unchanged.
            if(AppGlobals.frontBitmap != null) {
                this.frontView.setImageBitmap(AppGlobals.frontBitmap);
            }
            else {
                this.frontView.setImageBitmap(Pip_Activity.defaultImage);
            }
        }
        else {
            if(AppGlobals.frontBitmap != null) {
                this.frontView.setImageBitmap(AppGlobals.frontBitmap);
            }
            else {
                this.frontView.setImageBitmap(Pip_Activity.defaultImage);
            }

            // With no picked background, the default image is used. defaultImage must be non-null
            // here, since it comes from AppGlobals.sourceBitmap in onCreate.
            if(Pip_Activity.defaultImage.getWidth() >= Pip_Activity.defaultImage.getHeight()) {
                this.backgroundView.setImageBitmap(this.maskWithFrame(BitmapEffects.blur(this.getApplicationContext(), Bitmap.createBitmap(Pip_Activity.defaultImage, Pip_Activity.defaultImage.getWidth() / 2 - Pip_Activity.defaultImage.getHeight() / 2, 0, Pip_Activity.defaultImage.getHeight(), Pip_Activity.defaultImage.getHeight()), 7), Pip_Activity.bigBitmap));
            }
            else {
                this.backgroundView.setImageBitmap(this.maskWithFrame(BitmapEffects.blur(this.getApplicationContext(), Bitmap.createBitmap(Pip_Activity.defaultImage, 0, Pip_Activity.defaultImage.getHeight() / 2 - Pip_Activity.defaultImage.getWidth() / 2, Pip_Activity.defaultImage.getWidth(), Pip_Activity.defaultImage.getWidth()), 7), Pip_Activity.bigBitmap));
            }
        }
    }
    /**
     * Because deleteRecursive ends by deleting its own argument, the cache directory itself is
     * removed too, not just its contents. Every exception is swallowed, so a failure leaves
     * whatever could not be deleted without any signal to the caller.
     */
    public static void clearCache(Context context) {
        try {
            File cacheDir = context.getCacheDir();
            if(cacheDir != null && cacheDir.isDirectory()) {
                Pip_Activity.deleteRecursive(cacheDir);
            }
        }
        catch(Exception ignored) {
        }
    }

    /**
     * Runs only for a successful pick. The chosen image's file path is read from the MediaStore
     * DATA column, its bounds are measured, and it is decoded at a power-of-two sample size. The
     * result replaces the front or background layer according to pickTarget.
     */
    private void loadPickedImage(Intent data) {
        int sampleSize = 1;
        if(this.pickTarget == 1) {
            Uri uri = data.getData();
            String[] projection = new String[]{MediaStore.Images.Media.DATA};
            // managedQuery ties the cursor to this activity's lifecycle; the first row's DATA
            // column gives a file path that decodeFile can read.
            Cursor cursor = this.managedQuery(uri, projection, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(columnIndex);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Halve the sample size while both sides stay at least 200px
            while(true) {
                // Doubles while both halved sides stay at least 200. For 3000x2000: at 1 the
                // halves are 1500 and 1000, so the size becomes 2; at 2 they are 750 and 500, so
                // 4; at 4 they are 375 and 250, so 8; at 8 the width half is 187, so the loop
                // stops at 8, decoding to about 375x250.
                if(options.outWidth / sampleSize / 2 < 200) {
                    break;
                }
                else if(options.outHeight / sampleSize / 2 >= 200) {
                    sampleSize *= 2;
                    continue;
                }

                break;
            }

            // The second decode must clear inJustDecodeBounds, or it would again return no bitmap.
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            Pip_Activity.foregroundPhoto = BitmapFactory.decodeFile(path, options);
            // On a failed decode nothing is changed: the view, the statics and AppGlobals keep
            // their previous images.
            if(Pip_Activity.foregroundPhoto == null) return;
            // Mirroring into AppGlobals lets later loadFrame calls and other activities reuse the
            // picked photo.
            AppGlobals.frontBitmap = Pip_Activity.foregroundPhoto;
            this.frontView.setImageBitmap(Pip_Activity.foregroundPhoto);
            // A new touch listener is attached to the front view after each new front photo.
            this.frontView.setOnTouchListener(new ImageTouchListener());
        }
        else {
            // Any target other than 1 or 2 leaves both layers untouched.
            if(this.pickTarget != 2) {
                return;
            }

            Uri uri = data.getData();
            String[] projection = new String[]{MediaStore.Images.Media.DATA};
            Cursor cursor = this.managedQuery(uri, projection, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(columnIndex);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Same sampling rule as for the front photo; a 1000x1000 image stops at 2, since at 2
            // the halves are 250, and at 4 they would be 125.
            while(true) {
                if(options.outWidth / sampleSize / 2 < 200) {
                    break;
                }
                else if(options.outHeight / sampleSize / 2 >= 200) {
                    sampleSize *= 2;
                    continue;
                }

                break;
            }

            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            Pip_Activity.backgroundPhoto = BitmapFactory.decodeFile(path, options);
            if(Pip_Activity.backgroundPhoto == null) return;
            // Stored before rendering, so later loadFrame calls can rebuild the background from
            // this photo under a new mask.
            AppGlobals.backgroundBitmap = Pip_Activity.backgroundPhoto;
            // The same centred square crop and effect 7 as in loadFrame.
            if(Pip_Activity.backgroundPhoto.getWidth() >= Pip_Activity.backgroundPhoto.getHeight()) {
                // Masked with the current bigBitmap, so the background takes the shape of the most
                // recently loaded frame.
                this.backgroundView.setImageBitmap(this.maskWithFrame(BitmapEffects.blur(this.getApplicationContext(), Bitmap.createBitmap(Pip_Activity.backgroundPhoto, Pip_Activity.backgroundPhoto.getWidth() / 2 - Pip_Activity.backgroundPhoto.getHeight() / 2, 0, Pip_Activity.backgroundPhoto.getHeight(), Pip_Activity.backgroundPhoto.getHeight()), 7), Pip_Activity.bigBitmap));
            }
            else {
                this.backgroundView.setImageBitmap(this.maskWithFrame(BitmapEffects.blur(this.getApplicationContext(), Bitmap.createBitmap(Pip_Activity.backgroundPhoto, 0, Pip_Activity.backgroundPhoto.getHeight() / 2 - Pip_Activity.backgroundPhoto.getWidth() / 2, Pip_Activity.backgroundPhoto.getWidth(), Pip_Activity.backgroundPhoto.getWidth()), 7), Pip_Activity.bigBitmap));
            }
        }
    }
    /**
     * Deletes children depth-first and stops at the first child that cannot be deleted, returning
     * false and leaving the rest. A plain file is deleted directly. The return value is the result
     * of deleting the argument itself.
     */
    public static boolean deleteRecursive(File dir) {
        if(dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for(String child : children) {
                if(!Pip_Activity.deleteRecursive(new File(dir, child))) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated pip_activity layout,
     * and before any field here is used.
     */
    private void bindViews() {
        this.frontView = (ImageView)this.findViewById(R.id.imgView_frontImage);
        this.backgroundView = (ImageView)this.findViewById(R.id.imgView_backgroundImage);
        this.frameView = (ImageView)this.findViewById(R.id.imgView_frame);
        this.galleryButton = (ImageView)this.findViewById(R.id.imgView_gallery);
        this.nextButton = (Button)this.findViewById(R.id.imgView_Next);
        this.backButton = (ImageView)this.findViewById(R.id.imgView_back);
        this.photoFrameLayout = (RelativeLayout)this.findViewById(R.id.rel_photoframe);
        this.pipScroll = (HorizontalScrollView)this.findViewById(R.id.hs_scrollPip);
        this.pip1View = (ImageView)this.findViewById(R.id.imgView_pip1);
        this.pip2View = (ImageView)this.findViewById(R.id.imgView_pip2);
        this.pip3View = (ImageView)this.findViewById(R.id.imgView_pip3);
        this.pip4View = (ImageView)this.findViewById(R.id.imgView_pip4);
        this.pip5View = (ImageView)this.findViewById(R.id.imgView_pip5);
        this.pip6View = (ImageView)this.findViewById(R.id.imgView_pip6);
        this.pip7View = (ImageView)this.findViewById(R.id.imgView_pip7);
        this.pip8View = (ImageView)this.findViewById(R.id.imgView_pip8);
        this.pip9View = (ImageView)this.findViewById(R.id.imgView_pip9);
        this.pip10View = (ImageView)this.findViewById(R.id.imgView_pip10);
        this.pip11View = (ImageView)this.findViewById(R.id.imgView_pip11);
        this.pip12View = (ImageView)this.findViewById(R.id.imgView_pip12);
        this.pip13View = (ImageView)this.findViewById(R.id.imgView_pip13);
        this.pip14View = (ImageView)this.findViewById(R.id.imgView_pip14);
    }

    /**
     * Shows the first frame (big1) with the shape1 mask and writes 0 to both preference keys, the
     * same values loadFrame(1) stores. No pip thumbnail is highlighted, and the background is
     * built only from defaultImage. The front view is left as the caller set it.
     */
    private void setDefaultFrame() {
        Pip_Activity.bigBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.big1);
        Pip_Activity.shapeBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.shape1);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("CONNECT_BIG", 0);
        editor.putInt("CONNECT_SHAPE", 0);
        editor.commit();
        this.frameView.setImageBitmap(Pip_Activity.bigBitmap);
        // Same swap as in loadFrame: the frame image is already on screen, and bigBitmap now
        // carries the mask for maskWithFrame.
        Pip_Activity.bigBitmap = Pip_Activity.shapeBitmap;
        if(Pip_Activity.defaultImage.getWidth() >= Pip_Activity.defaultImage.getHeight()) {
            this.backgroundView.setImageBitmap(this.maskWithFrame(BitmapEffects.blur(this.getApplicationContext(), Bitmap.createBitmap(Pip_Activity.defaultImage, Pip_Activity.defaultImage.getWidth() / 2 - Pip_Activity.defaultImage.getHeight() / 2, 0, Pip_Activity.defaultImage.getHeight(), Pip_Activity.defaultImage.getHeight()), 7), Pip_Activity.bigBitmap));
        }
        else {
            this.backgroundView.setImageBitmap(this.maskWithFrame(BitmapEffects.blur(this.getApplicationContext(), Bitmap.createBitmap(Pip_Activity.defaultImage, 0, Pip_Activity.defaultImage.getHeight() / 2 - Pip_Activity.defaultImage.getWidth() / 2, Pip_Activity.defaultImage.getWidth(), Pip_Activity.defaultImage.getWidth()), 7), Pip_Activity.bigBitmap));
        }
    }

    /**
     * The item labels double as keys: DialogItemClickListener compares the tapped label text
     * against these exact strings, so renaming one here needs the same change there.
     */
    private void showPickerDialog() {
        CharSequence[] items = new CharSequence[]{"Replace foreground image", "Replace background image", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Image!");
        builder.setItems(items, new DialogItemClickListener(items));
        builder.show();
    }

    // Scales the photo to the mask size and keeps it only where the mask is opaque
    public Bitmap maskWithFrame(Bitmap photo, Bitmap mask) {
        // The photo is stretched to the mask's exact size, so a square crop drawn under a 600x900
        // mask becomes 600x900, changing its proportions; the true flag turns on filtering while
        // scaling.
        photo = Bitmap.createScaledBitmap(photo, mask.getWidth(), mask.getHeight(), true);
        // ARGB_8888 keeps an alpha channel, which the mask needs in order to make the areas
        // outside the shape transparent.
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The photo is drawn first with no paint, so it becomes the destination that the mask acts
        // on.
        canvas.drawBitmap(photo, 0f, 0f, null);
        // DST_IN keeps the destination photo only where the mask has alpha, multiplying the
        // photo's alpha by the mask's; fully transparent mask pixels leave transparent pixels.
        canvas.drawBitmap(mask, 0f, 0f, paint);
        paint.setXfermode(null);
        return result;
    }

    /**
     * Sets all 14 thumbnails to the same neutral background. Every pip handler calls this before
     * colouring its own view, so after a tap exactly one thumbnail is highlighted.
     */
    public void resetPipHighlights() {
        this.pip1View.setBackgroundColor(Color.parseColor("#3d3d3d"));
        this.pip2View.setBackgroundColor(Color.parseColor("#3d3d3d"));
        this.pip3View.setBackgroundColor(Color.parseColor("#3d3d3d"));
        this.pip4View.setBackgroundColor(Color.parseColor("#3d3d3d"));
        this.pip5View.setBackgroundColor(Color.parseColor("#3d3d3d"));
        this.pip6View.setBackgroundColor(Color.parseColor("#3d3d3d"));
        this.pip7View.setBackgroundColor(Color.parseColor("#3d3d3d"));
        this.pip8View.setBackgroundColor(Color.parseColor("#3d3d3d"));
        this.pip9View.setBackgroundColor(Color.parseColor("#3d3d3d"));
        this.pip10View.setBackgroundColor(Color.parseColor("#3d3d3d"));
        this.pip11View.setBackgroundColor(Color.parseColor("#3d3d3d"));
        this.pip12View.setBackgroundColor(Color.parseColor("#3d3d3d"));
        this.pip13View.setBackgroundColor(Color.parseColor("#3d3d3d"));
        this.pip14View.setBackgroundColor(Color.parseColor("#3d3d3d"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a different code and leaves both images as they were.
        if(resultCode == RESULT_OK && requestCode == this.pickRequestCode) {
            this.loadPickedImage(data);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity; Splash is then started and the shared
        // bitmaps are dropped, including bigBitmap and shapeBitmap, which BackClickListener leaves
        // set.
        super.onBackPressed();
        Intent intent = new Intent(this, Splash.class);
        // An existing Splash instance is brought forward with the activities above it cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        Pip_Activity.bigBitmap = null;
        Pip_Activity.shapeBitmap = null;
        Pip_Activity.defaultImage = null;
        Pip_Activity.backgroundPhoto = null;
        Pip_Activity.foregroundPhoto = null;
        // AppGlobals.sourceBitmap is not cleared here, only the picked front and background.
        AppGlobals.backgroundBitmap = null;
        AppGlobals.frontBitmap = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout is set before bindViews, prefs and defaultImage are ready
        // before setDefaultFrame, and the views are bound before any listener or image is
        // attached.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pip_activity);
        // The banner is loaded into the container from the layout just set, using the shared
        // banner id.
        AppGlobals.loadBanner(this, (RelativeLayout)this.findViewById(R.id.adViewContainer_Banner), AppGlobals.bannerId);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both id lists are fetched once per creation and read by every later loadFrame call.
        Pip_Activity.bigDrawableIds = AppGlobals.getBigResIds();
        Pip_Activity.shapeDrawableIds = AppGlobals.getPipShapeResIds();
        // The source image must already be set in AppGlobals before this activity starts.
        // setDefaultFrame dereferences it right after.
        Pip_Activity.defaultImage = AppGlobals.sourceBitmap;
        DisplayMetrics metrics = new DisplayMetrics();
        // The display size is read once at creation time into screenWidth and screenHeight.
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;
        this.bindViews();
        this.backButton.setOnClickListener(new BackClickListener());
        this.nextButton.setOnClickListener(new NextClickListener());
        // The front layer starts as the source image, with the same touch listener a picked front
        // photo later gets.
        this.frontView.setImageBitmap(Pip_Activity.defaultImage);
        this.frontView.setOnTouchListener(new ImageTouchListener());
        // Runs after bindViews and after prefs is set, since it writes preferences and updates
        // frameView and backgroundView.
        this.setDefaultFrame();
        this.galleryButton.setOnClickListener(new GalleryClickListener());
        // Pips 1 to 5 use named listener classes and pips 6 to 14 use anonymous ones; each resets
        // the highlights, colours its own view and loads its own frame number.
        this.pip1View.setOnClickListener(new Pip1ClickListener());
        this.pip2View.setOnClickListener(new Pip2ClickListener());
        this.pip3View.setOnClickListener(new Pip3ClickListener());
        this.pip4View.setOnClickListener(new Pip4ClickListener());
        this.pip5View.setOnClickListener(new Pip5ClickListener());
        this.pip6View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pip_Activity.this.resetPipHighlights();
                Pip_Activity.this.pip6View.setBackgroundColor(Color.parseColor("#0aaedd"));
                Pip_Activity.this.loadFrame(6);
            }
        });
        this.pip7View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pip_Activity.this.resetPipHighlights();
                Pip_Activity.this.pip7View.setBackgroundColor(Color.parseColor("#0aaedd"));
                Pip_Activity.this.loadFrame(7);
            }
        });
        this.pip8View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pip_Activity.this.resetPipHighlights();
                Pip_Activity.this.pip8View.setBackgroundColor(Color.parseColor("#0aaedd"));
                Pip_Activity.this.loadFrame(8);
            }
        });
        this.pip9View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pip_Activity.this.resetPipHighlights();
                Pip_Activity.this.pip9View.setBackgroundColor(Color.parseColor("#0aaedd"));
                Pip_Activity.this.loadFrame(9);
            }
        });
        this.pip10View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pip_Activity.this.resetPipHighlights();
                Pip_Activity.this.pip10View.setBackgroundColor(Color.parseColor("#0aaedd"));
                Pip_Activity.this.loadFrame(10);
            }
        });
        this.pip11View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pip_Activity.this.resetPipHighlights();
                Pip_Activity.this.pip11View.setBackgroundColor(Color.parseColor("#0aaedd"));
                Pip_Activity.this.loadFrame(11);
            }
        });
        this.pip12View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pip_Activity.this.resetPipHighlights();
                Pip_Activity.this.pip12View.setBackgroundColor(Color.parseColor("#0aaedd"));
                Pip_Activity.this.loadFrame(12);
            }
        });
        this.pip13View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pip_Activity.this.resetPipHighlights();
                Pip_Activity.this.pip13View.setBackgroundColor(Color.parseColor("#0aaedd"));
                Pip_Activity.this.loadFrame(13);
            }
        });
        this.pip14View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pip_Activity.this.resetPipHighlights();
                Pip_Activity.this.pip14View.setBackgroundColor(Color.parseColor("#0aaedd"));
                Pip_Activity.this.loadFrame(14);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if(AppGlobals.adView != null) {
            AppGlobals.adView.destroy();
        }
        super.onDestroy();
        try {
            Pip_Activity.clearCache(this);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Maps a tapped dialog row to an action by comparing the row's label text, not by its
     * position.
     */
    class DialogItemClickListener implements DialogInterface.OnClickListener {
        final CharSequence[] items;

        DialogItemClickListener(CharSequence[] items) {
            this.items = items;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(this.items[which].equals("Replace foreground image")) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                Pip_Activity.this.startActivityForResult(Intent.createChooser(intent, "Select File"), Pip_Activity.this.pickRequestCode);
                // pickTarget is set right after the picker starts; the result arrives later
                // through onActivityResult, so the value is in place by the time loadPickedImage
                // reads it.
                Pip_Activity.this.pickTarget = 1;
            }
            else if(this.items[which].equals("Replace background image")) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                Pip_Activity.this.startActivityForResult(Intent.createChooser(intent, "Select File"), Pip_Activity.this.pickRequestCode);
                Pip_Activity.this.pickTarget = 2;
            }

            // Cancel only dismisses; the two replace labels never match this text, so at most one
            // branch acts per tap.
            if(this.items[which].equals("Cancel")) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Returns to Splash like onBackPressed, but does not finish this activity and leaves bigBitmap
     * and shapeBitmap set.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Pip_Activity.this, Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Pip_Activity.this.startActivity(intent);
            Pip_Activity.defaultImage = null;
            Pip_Activity.backgroundPhoto = null;
            Pip_Activity.foregroundPhoto = null;
            AppGlobals.backgroundBitmap = null;
            AppGlobals.frontBitmap = null;
        }
    }

    class GalleryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Pip_Activity.this.showPickerDialog();
        }
    }

    /**
     * Opens the effect screen with CLEAR_TOP without finishing this one, so the static bitmaps and
     * AppGlobals images stay set.
     */
    class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Pip_Activity.this.nextButton.setTextColor(Color.parseColor("#0aaedd"));
            Intent intent = new Intent(Pip_Activity.this, Pip__Effect_Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Pip_Activity.this.startActivity(intent);
        }
    }

    class Pip5ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Pip_Activity.this.resetPipHighlights();
            Pip_Activity.this.pip5View.setBackgroundColor(Color.parseColor("#0aaedd"));
            Pip_Activity.this.loadFrame(5);
        }
    }

    class Pip4ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Pip_Activity.this.resetPipHighlights();
            Pip_Activity.this.pip4View.setBackgroundColor(Color.parseColor("#0aaedd"));
            Pip_Activity.this.loadFrame(4);
        }
    }

    class Pip3ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Pip_Activity.this.resetPipHighlights();
            Pip_Activity.this.pip3View.setBackgroundColor(Color.parseColor("#0aaedd"));
            Pip_Activity.this.loadFrame(3);
        }
    }

    class Pip2ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Pip_Activity.this.resetPipHighlights();
            Pip_Activity.this.pip2View.setBackgroundColor(Color.parseColor("#0aaedd"));
            Pip_Activity.this.loadFrame(2);
        }
    }

    /**
     * Pip 1 is highlighted with "#266194", while every other pip uses "#0aaedd".
     */
    class Pip1ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Pip_Activity.this.resetPipHighlights();
            Pip_Activity.this.pip1View.setBackgroundColor(Color.parseColor("#266194"));
            Pip_Activity.this.loadFrame(1);
        }
    }

}
