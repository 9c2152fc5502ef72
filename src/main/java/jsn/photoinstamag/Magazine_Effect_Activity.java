/*
 * Builds a magazine-style picture from stacked image views and lets the user apply one of 28 pixel
 * effects to the foreground layer, the background layer or both. The foreground view shows the
 * shared front or source photo. The frame view shows a template image. The background is a copy of
 * the photo, center-cropped when landscape, passed through BitmapEffects.blur and cut to the
 * template's shape by applyMask. Mode buttons rebuild layers, capture view snapshots and set
 * selectionMode; effect tiles set effectName and start EffectTask, which processes the snapshots
 * off the main thread and puts the results back into the views. Saving renders the whole frame to
 * a PNG on external storage, asks the media scanner to index it and opens the share screen.
 */
package jsn.photoinstamag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.BitmapEffects;
import unnamed.AppGlobals;
import unnamed.EffectProcessor;
import unnamed.ImageTouchListener;

/**
 * Most state is kept in package-private fields so the inner listener classes and EffectTask can
 * read and replace it directly; the layer views, their snapshots and the effect results are the
 * bitmaps they hand to each other.
 */
public class Magazine_Effect_Activity extends Activity implements InterstitialAdListener {
    /**
     * frontView holds the foreground image, backgroundView the masked background and frameView the
     * template overlay image; backImage only closes the activity.
     */
    ImageView frontView, backgroundView, frameView,backImage;
    /**
     * The first four buttons act as one group: resetTextColors paints them green and each mode
     * listener then turns its own button white. saveButton is outside that group.
     */
    Button resetButton, bothButton, backgroundButton, foregroundButton,saveButton;
    /**
     * saveAndShare renders this layout as a whole, so whatever it shows on screen is what ends up
     * in the saved file.
     */
    RelativeLayout mainFrame;

    /**
     * originalBitmap is the source photo. After any template load, maskBitmap refers to the same
     * bitmap as shapeBitmap and serves as the alpha mask for applyMask. backgroundSnapshot and
     * frontSnapshot are view renders that every effect starts from, effectBackground and
     * effectFront hold the latest effect results, and thumbnail is the last bitmap captureView
     * made.
     */
    Bitmap originalBitmap, shapeBitmap, maskBitmap,resetBitmap,foregroundBitmap,backgroundSnapshot,frontSnapshot,effectBackground,effectFront,thumbnail;
    /**
     * Recreated on every captureView call and left drawing into the most recent snapshot.
     */
    Canvas snapshotCanvas;



    /**
     * One preview tile per effect; onCreate fills slots 0 to 27 in the order that
     * applyEffectPreviews writes to them, so index i must name the same effect in both places.
     */
    ImageView[] effectViews = new ImageView[28];
    /**
     * A single processor instance serves both the preview tiles on the main thread and EffectTask
     * on its worker thread.
     */
    EffectProcessor effectProcessor = new EffectProcessor();


    /**
     * Written by buttonClicked on the main thread just before a task starts, and read by that
     * task's applyEffect on the worker thread, which matches it against the same literal names.
     */
    String effectName;
    /**
     * Template position read from the CONNECT_MAGAZINE preference in onCreate, default 0;
     * loadMagazineTemplate looks up entry index + 1 in both resource lists.
     */
    int magazineIndex=0;
    int shapeIndex=0;
    // 0 = both layers, 1 = background only, 2 = foreground only, 3 = after reset
    int selectionMode = 0;

    private InterstitialAd interstitialAd;
    /**
     * Default shared preferences, read once in onCreate for the template choice.
     */
    SharedPreferences preferences;

    /**
     * In onPreExecute, each EffectTask stores a new dialog in this field, and when the task
     * finishes showResult dismisses whatever dialog the field holds at that moment.
     */
    ProgressDialog progressDialog;


    /**
     * Renders an ImageView into a new ARGB_8888 bitmap the size of the view, so the result
     * includes the view's own scaling and any empty area around the image, not the bitmap it was
     * given. Before the first layout pass the measured height is 0, so the view is first measured
     * with no constraints and laid out at that size; otherwise its current size and bounds are
     * used. A zero width or height makes Bitmap.createBitmap throw. The new bitmap is also kept in
     * thumbnail.
     */
    private Bitmap captureView(ImageView view){

        if (view.getMeasuredHeight() <= 0) {
            // UNSPECIFIED lets the view choose its own size instead of one imposed by a parent,
            // because no parent has measured it yet.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            thumbnail = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            snapshotCanvas = new Canvas(thumbnail);
            // Giving the view bounds at the origin lets draw() paint the full measured area onto
            // the canvas; a view that has never been laid out would otherwise draw with zero size.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(snapshotCanvas);
            return thumbnail;
        } else {
            thumbnail = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            snapshotCanvas = new Canvas(thumbnail);
            // Re-applies the view's existing bounds, so drawing here does not move it on screen.
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(snapshotCanvas);
            return thumbnail;
        }


    }

    /**
     * Rebuilds all three layers for the template at index. The foreground gets the current front
     * image, the frame view the template's photo image, and the background a cropped,
     * BitmapEffects.blur-processed copy masked by the template's shape image. It leaves maskBitmap
     * pointing at the shape bitmap, which the mode-button listeners reuse later. It does not
     * capture snapshots, so effects see the new template only after onResume or a mode button
     * captures the views.
     */
    private void loadMagazineTemplate(int index) {


        // AppGlobals.frontBitmap, when set, takes priority over the source photo; onCreate and
        // every mode listener repeat the same choice, so they all show the same foreground.
        if (AppGlobals.frontBitmap == null) {
            frontView.setImageBitmap(originalBitmap);
        } else {
            frontView.setImageBitmap(AppGlobals.frontBitmap);
        }
        // A fresh touch listener is attached on every rebuild, replacing the previous one.
        frontView.setOnTouchListener(new ImageTouchListener());

        // Both lookups use index + 1, e.g. magazineIndex 0 reads entry 1 of photoResIds and entry
        // 1 of shapeResIds, so the frame and the mask always come from the same position.
        maskBitmap= BitmapFactory.decodeResource(getResources(),Magazine_Activity.photoResIds.get(index+1));
        shapeBitmap = BitmapFactory.decodeResource(getResources(),Magazine_Activity.shapeResIds.get(index+1));
        // The frame view shows the template's photo image; after the next line only the view still
        // refers to that decoded bitmap.
        frameView.setImageBitmap(maskBitmap);


        // From here on maskBitmap is the shape image, which sets both the size and the alpha of
        // every masked background, not the image shown in frameView.
        maskBitmap=shapeBitmap;



        // When no separate background picture is set, the background is built from the source
        // photo.
        if (AppGlobals.backgroundBitmap == null) {
            // Landscape or square sources are center-cropped to a height by height square before
            // processing, e.g. 1200x800 gives x = 600 - 400 = 200 and keeps columns 200 to 999,
            // while a square source gives x = 0 and keeps everything. Portrait sources are passed
            // whole, and applyMask then scales them to the shape's size without keeping their
            // aspect ratio.
            if (originalBitmap.getWidth() >= originalBitmap.getHeight()) {
                backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(),Bitmap.createBitmap(originalBitmap, originalBitmap.getWidth() / 2 - originalBitmap.getHeight() / 2, 0, originalBitmap.getHeight(), originalBitmap.getHeight()),7), maskBitmap));
            } else {
                backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(),originalBitmap,7), maskBitmap));
            }
        } else {
            // Same crop rule, applied to AppGlobals.backgroundBitmap when it is set.
            if (AppGlobals.backgroundBitmap.getWidth() >= AppGlobals.backgroundBitmap.getHeight()) {
                backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(),Bitmap.createBitmap(AppGlobals.backgroundBitmap, AppGlobals.backgroundBitmap.getWidth() / 2 - AppGlobals.backgroundBitmap.getHeight() / 2, 0, AppGlobals.backgroundBitmap.getHeight(), AppGlobals.backgroundBitmap.getHeight()),7), maskBitmap));
            }else {
                backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(),AppGlobals.backgroundBitmap,7), maskBitmap));
            }
        }




    }


    /**
     * Deletes the app's cache directory, the directory itself included, and swallows every
     * exception, so a failed or partial delete only leaves files behind. Context.getCacheDir
     * creates the directory again the next time it is requested.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir!= null && dir.isDirectory()) {
                deleteRecursively(dir);
            }
        } catch (Exception e) {}
    }

    /**
     * Deletes depth-first, removing children before their parent, because File.delete fails on a
     * non-empty directory. The first child that cannot be deleted stops the walk and returns
     * false; siblings after it and the parent stay in place. A plain file skips the loop and
     * returns File.delete's result directly.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir!= null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteRecursively(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
    /**
     * Returns the four mode buttons to the same green, so each mode listener can then mark only
     * its own button white.
     */
    private void resetTextColors() {
        resetButton.setTextColor(getResources().getColor(android.R.color.holo_green_light));
        bothButton.setTextColor(getResources().getColor(android.R.color.holo_green_light));
        backgroundButton.setTextColor(getResources().getColor(android.R.color.holo_green_light));
        foregroundButton.setTextColor(getResources().getColor(android.R.color.holo_green_light));
    }



    /**
     * Cuts foregroundBitmap to the shape. The image is first scaled to exactly the shape's width
     * and height, ignoring aspect ratio, and drawn onto a transparent canvas. The shape is then
     * drawn over it with DST_IN, which keeps the image pixels multiplied by the shape's alpha.
     * Where the shape is fully transparent the result is transparent, where it is opaque the image
     * shows unchanged, and half-transparent edges give half-transparent output. The parameters
     * shadow the fields of the same names, so the activity's foregroundBitmap and shapeBitmap
     * fields are left untouched.
     */
    public Bitmap applyMask(Bitmap foregroundBitmap, Bitmap shapeBitmap) {

        // Scaling first makes both bitmaps the same size, so the mask's pixel (x, y) lines up with
        // the image's pixel (x, y); e.g. an 800x800 crop and a 500x700 shape give a 500x700
        // result.
        foregroundBitmap = Bitmap.createScaledBitmap(foregroundBitmap, shapeBitmap.getWidth(), shapeBitmap.getHeight(), true);
        Bitmap resultBitmap = Bitmap.createBitmap(shapeBitmap.getWidth(), shapeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With DST_IN, each result pixel is the destination already on the canvas, here the image,
        // multiplied by the alpha of the source, here the shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(foregroundBitmap, 0, 0, null);
        // The draw order matters: drawing the shape first would apply DST_IN to an empty canvas,
        // and the image drawn after it would then appear unmasked.
        canvas.drawBitmap(shapeBitmap, 0, 0, paint);
        paint.setXfermode(null);


        return resultBitmap;
    }

    /**
     * Renders mainFrame through its drawing cache and writes it as a PNG into
     * AppGlobals.folderName under the external storage root. It then asks the media scanner to
     * index the file, records it in AppGlobals.savedPath, savedUri and sharePath, and opens
     * Share_activity. The three saved fields are cleared first, so after a failed write savedUri
     * stays null while savedPath already names the file. An OutOfMemoryError anywhere in the
     * method shows a toast instead of ending the app.
     */
    protected void saveAndShare() {

        try {
            AppGlobals.savedUri = null;
            AppGlobals.savedPath = null;
            AppGlobals.savedBitmap = null;

            // The drawing cache must stay enabled until compress has finished, because turning it
            // off destroys the cache that savedBitmap was taken from.
            mainFrame.setDrawingCacheEnabled(true);
            // The cache holds the whole frame as drawn on screen, with background, foreground and
            // frame overlay, at the frame's on-screen size.
            AppGlobals.savedBitmap = mainFrame.getDrawingCache();
            File file;


            String PATH = Environment.getExternalStorageDirectory().toString();


            File dir = new File(PATH + "/" + AppGlobals.folderName);

            // If the folder cannot be created, createNewFile or the stream below throws and the
            // save ends through the catch with its toast.
            dir.mkdirs();


            // A millisecond timestamp makes each file name distinct, so two saves collide only
            // within the same millisecond, which is the case the delete below handles.
            file = new File(dir, "Magazine " + System.currentTimeMillis() + ".png");

            String path = file.getPath();
            AppGlobals.savedPath=path;
            if (file.exists()) {

                file.delete();

            }
            // A write failure shows a toast and ends the save, so nothing is scanned or shared.
            try {
                // Inside this try, createNewFile reports a missing or unwritable folder as an
                // IOException.
                if (!file.exists())
                {
                    file.createNewFile();
                }

                // try-with-resources closes the stream even when compress fails or throws.
                try (FileOutputStream ostream = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality argument does not change the output.
                    if (!AppGlobals.savedBitmap.compress(Bitmap.CompressFormat.PNG, 10, ostream)) throw new IOException("not written");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The cache is released on failure just as on success, so the frame does not keep
                // holding it.
                mainFrame.setDrawingCacheEnabled(false);
                Toast.makeText(getApplicationContext(), "Image Not Saved", Toast.LENGTH_SHORT).show();
                return;
            }

            mainFrame.setDrawingCacheEnabled(false);

            // The scan broadcast asks the system media scanner to index the new file, so other
            // apps can find it; it uses the file: Uri built just below.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            AppGlobals.savedUri = Uri.fromFile(file);

            intent.setData(AppGlobals.savedUri);

            sendBroadcast(intent);
            // sharePath is set before the share screen starts, so it is already in place when that
            // activity is created.
            AppGlobals.sharePath=path;
            startActivity(new Intent(this, Share_activity.class));

        } catch (OutOfMemoryError e) {
            Toast.makeText(getApplicationContext(), "Out Of Memory", Toast.LENGTH_SHORT).show();
        }

    }

   /**
    * Fills every preview tile by running its effect on the shared 100x100 thumbnail.
    * AppGlobals.previewBitmap must already be set (see onCreate), otherwise the first call fails
    * and the caller's catch skips the remaining tiles. The numeric arguments match the ones
    * applyEffect uses for the same effect name, except boost 1, which previews at 60 while the
    * full effect uses 100.
    */
   public void applyEffectPreviews(){
       // Every tile is computed on the main thread during onCreate, each on the 100x100 preview,
       // so each call handles 10,000 pixels and all 28 together handle 280,000.
       effectViews[0].setImageBitmap(effectProcessor.applyBlack(AppGlobals.previewBitmap));
       effectViews[1].setImageBitmap(effectProcessor.applyBoost(AppGlobals.previewBitmap, 1, 60.0F));
       effectViews[2].setImageBitmap(effectProcessor.applyBoost(AppGlobals.previewBitmap, 2, 30.0F));
       effectViews[3].setImageBitmap(effectProcessor.applyBoost(AppGlobals.previewBitmap, 3, 67.0F));
       effectViews[4].setImageBitmap(effectProcessor.applyBrightness(AppGlobals.previewBitmap, 80));
       // Slot 5 is the effect_color_blue tile, so slots 5 to 7 run blue, green and red, the
       // reverse of the order that buttonClicked tests the ids in.
       effectViews[5].setImageBitmap(effectProcessor.applyColorFilter(AppGlobals.previewBitmap, 0.0, 0.0, 255.0));
       effectViews[6].setImageBitmap(effectProcessor.applyColorFilter(AppGlobals.previewBitmap, 0.0, 255.0, 0.0));
       effectViews[7].setImageBitmap(effectProcessor.applyColorFilter(AppGlobals.previewBitmap, 255.0, 0.0, 0.0));
       effectViews[8].setImageBitmap(effectProcessor.applyColorDepth(AppGlobals.previewBitmap, 32));
       effectViews[9].setImageBitmap(effectProcessor.applyColorDepth(AppGlobals.previewBitmap, 64));
       effectViews[10].setImageBitmap(effectProcessor.applyContrast(AppGlobals.previewBitmap, 70.0));
       effectViews[11].setImageBitmap(effectProcessor.applyFlea(AppGlobals.previewBitmap));
       effectViews[12].setImageBitmap(effectProcessor.applyGamma(AppGlobals.previewBitmap, 1.8, 1.8, 1.8));
       effectViews[13].setImageBitmap(effectProcessor.applyGaussianBlur(AppGlobals.previewBitmap));
       effectViews[14].setImageBitmap(effectProcessor.applyGrayscale(AppGlobals.previewBitmap));
       effectViews[15].setImageBitmap(effectProcessor.applyHue(AppGlobals.previewBitmap, 2));
       effectViews[16].setImageBitmap(effectProcessor.applyInvert(AppGlobals.previewBitmap));
       effectViews[17].setImageBitmap(effectProcessor.applyMeanRemoval(AppGlobals.previewBitmap));
       effectViews[18].setImageBitmap(effectProcessor.applyRoundCorner(AppGlobals.previewBitmap, 45.0F));
       effectViews[19].setImageBitmap(effectProcessor.applySepia(AppGlobals.previewBitmap, 10, 1.5, 0.6, 0.12));
       effectViews[20].setImageBitmap(effectProcessor.applySepia(AppGlobals.previewBitmap, 10, 1.2, 0.87, 2.1));
       effectViews[21].setImageBitmap(effectProcessor.applySepia(AppGlobals.previewBitmap, 10, 0.88, 2.45, 1.43));

       effectViews[22].setImageBitmap(effectProcessor.applyShading(AppGlobals.previewBitmap, Color.CYAN));
       effectViews[23].setImageBitmap(effectProcessor.applyShading(AppGlobals.previewBitmap, Color.GREEN));
       effectViews[24].setImageBitmap(effectProcessor.applyShading(AppGlobals.previewBitmap, Color.YELLOW));
       effectViews[25].setImageBitmap(effectProcessor.applySmooth(AppGlobals.previewBitmap, 100.0));
       effectViews[26].setImageBitmap(effectProcessor.applyTint(AppGlobals.previewBitmap, 100));
       effectViews[27].setImageBitmap(effectProcessor.applyWatermark(AppGlobals.previewBitmap, "", 200, 200, Color.GREEN, 80, 24, false));
   }

    /**
     * Click handler for the 28 effect tiles, matched by view id. Each branch stores the effect's
     * name in effectName and starts a new EffectTask. The task chooses its work from effectName
     * and selectionMode and applies it to the layer snapshots. An id that matches no branch does
     * nothing. effectName is a single shared field, so it has to be set before execute for the
     * worker to see the right value.
     */
    public void buttonClicked(View v) {

        if (v.getId() == R.id.effect_black) {
            effectName = "effect_black";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});

        }else if (v.getId() == R.id.effect_boost_1) {
            effectName = "effect_boost_1";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_boost_2) {
            effectName = "effect_boost_2";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_boost_3) {
            effectName = "effect_boost_3";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_brightness) {
            effectName = "effect_brightness";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_color_red) {
            effectName = "effect_color_red";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_color_green) {
            effectName = "effect_color_green";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_color_blue) {
            effectName = "effect_color_blue";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_color_depth_64) {
            effectName = "effect_color_depth_64";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_color_depth_32) {
            effectName = "effect_color_depth_32";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_contrast) {
            effectName = "effect_contrast";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_flea) {
            effectName = "effect_flea";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_gaussian_blue) {
            // The string effect_gaussian_blue, like the effect_sheding names below, must be
            // spelled exactly as in applyEffect, or the task runs and changes nothing.
            effectName = "effect_gaussian_blue";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_gamma) {
            effectName = "effect_gamma";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_grayscale) {
            effectName = "effect_grayscale";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_hue) {
            effectName = "effect_hue";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_invert) {
            effectName = "effect_invert";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_mean_remove) {
            effectName = "effect_mean_remove";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_round_corner) {
            effectName = "effect_round_corner";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_sepia) {
            effectName = "effect_sepia";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_sepia_green) {
            effectName = "effect_sepia_green";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_sepia_blue) {
            effectName = "effect_sepia_blue";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_smooth) {
            effectName = "effect_smooth";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_sheding_cyan) {
            effectName = "effect_sheding_cyan";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_sheding_yellow) {
            effectName = "effect_sheding_yellow";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_sheding_green) {
            effectName = "effect_sheding_green";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_tint) {
            effectName = "effect_tint";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }else if (v.getId() == R.id.effect_watermark) {
            // An id added to the layout needs a branch here and a matching name in applyEffect, or
            // its tile does nothing or only flashes the progress dialog.
            effectName = "effect_watermark";
            new EffectTask().execute(new Bitmap[]{AppGlobals.previewBitmap});
        }

    }


    /**
     * Runs one effect off the main thread. onPreExecute shows a cancelable progress dialog,
     * doInBackground calls applyEffect, and onPostExecute hands the result to showResult on the
     * main thread, which updates the views and dismisses the dialog. The class is raw-typed, so
     * parameters and result travel as Object and are cast back to Bitmap.
     */
    class EffectTask extends AsyncTask{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Magazine_Effect_Activity.this);
            progressDialog.setMessage("Loading Image ....");
            progressDialog.show();
            // Cancelling the dialog only hides it; the task keeps running, and showResult still
            // updates the views when it ends.
            progressDialog.setCancelable(true);
        }

        /**
         * Picks the effect by effectName and applies it according to selectionMode: mode 0
         * processes both snapshots, 1 only the background and 2 only the foreground, while mode 3
         * or an unknown name processes nothing. Each run starts from backgroundSnapshot or
         * frontSnapshot, not from the previous result, so two taps in a row show only the second
         * effect, e.g. grayscale then invert gives the inverted snapshot, not an inverted
         * grayscale. Results stack only after onResume or a mode button captures the views again.
         */
        protected Bitmap applyEffect(Bitmap... args) {

            try {

                // The three mode checks are separate ifs, but selectionMode holds one value, so at
                // most one of them runs. Each copies the snapshot reference into the result field
                // before the effect call, so if that call throws, the field still holds the
                // unprocessed snapshot and showResult puts that back on screen.
                if (effectName == "effect_black"){
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyBlack(effectBackground);
                        effectFront=effectProcessor.applyBlack(effectFront);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyBlack(effectBackground);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyBlack(effectFront);
                    }
                }

                else if (effectName == "effect_boost_1") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyBoost(effectBackground, 1, 100.0F);
                        effectFront=effectProcessor.applyBoost(effectFront, 1, 100.0F);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyBoost(effectBackground, 1, 100.0F);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyBoost(effectFront, 1, 100.0F);
                    }
                }
                else if (effectName == "effect_boost_2") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyBoost(effectBackground, 2, 30.0F);
                        effectFront=effectProcessor.applyBoost(effectFront, 2, 30.0F);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyBoost(effectBackground, 2, 30.0F);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyBoost(effectFront, 2, 30.0F);
                    }
                }
                else if (effectName == "effect_boost_3") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyBoost(effectBackground, 3, 67.0F);
                        effectFront=effectProcessor.applyBoost(effectFront, 3, 67.0F);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyBoost(effectBackground, 3, 67.0F);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyBoost(effectFront, 3, 67.0F);
                    }
                }
                else if (effectName == "effect_brightness") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyBrightness(effectBackground, 80);
                        effectFront=effectProcessor.applyBrightness(effectFront, 80);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyBrightness(effectBackground, 80);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyBrightness(effectFront, 80);
                    }
                }
                else if (effectName == "effect_color_red") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyColorFilter(effectBackground, 255.0, 0.0, 0.0);
                        effectFront=effectProcessor.applyColorFilter(effectFront, 255.0, 0.0, 0.0);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyColorFilter(effectBackground, 255.0, 0.0, 0.0);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyColorFilter(effectFront, 255.0, 0.0, 0.0);
                    }
                }
                else if (effectName == "effect_color_green") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyColorFilter(effectBackground, 0.0, 255.0, 0.0);
                        effectFront=effectProcessor.applyColorFilter(effectFront, 0.0, 255.0, 0.0);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyColorFilter(effectBackground, 0.0, 255.0, 0.0);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyColorFilter(effectFront, 0.0, 255.0, 0.0);
                    }
                }
                else if (effectName == "effect_color_blue") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyColorFilter(effectBackground, 0.0, 0.0, 255.0);
                        effectFront=effectProcessor.applyColorFilter(effectFront, 0.0, 0.0, 255.0);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyColorFilter(effectBackground, 0.0, 0.0, 255.0);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyColorFilter(effectFront, 0.0, 0.0, 255.0);
                    }
                }
                else if (effectName == "effect_color_depth_64") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyColorDepth(effectBackground, 64);
                        effectFront=effectProcessor.applyColorDepth(effectFront, 64);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyColorDepth(effectBackground, 64);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyColorDepth(effectFront, 64);
                    }
                }
                else if (effectName == "effect_color_depth_32") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyColorDepth(effectBackground, 32);
                        effectFront=effectProcessor.applyColorDepth(effectFront, 32);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyColorDepth(effectBackground, 32);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyColorDepth(effectFront, 32);
                    }
                }
                else if (effectName == "effect_contrast") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyContrast(effectBackground, 70.0);
                        effectFront=effectProcessor.applyContrast(effectFront, 70.0);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyContrast(effectBackground, 70.0);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyContrast(effectFront, 70.0);
                    }
                }
                else if (effectName == "effect_flea") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyFlea(effectBackground);
                        effectFront=effectProcessor.applyFlea(effectFront);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyFlea(effectBackground);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyFlea(effectFront);
                    }
                }
                else if (effectName == "effect_gaussian_blue") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyGaussianBlur(effectBackground);
                        effectFront=effectProcessor.applyGaussianBlur(effectFront);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyGaussianBlur(effectBackground);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyGaussianBlur(effectFront);
                    }
                }
                else if (effectName == "effect_gamma") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyGamma(effectBackground, 1.8, 1.8, 1.8);
                        effectFront=effectProcessor.applyGamma(effectFront, 1.8, 1.8, 1.8);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyGamma(effectBackground, 1.8, 1.8, 1.8);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyGamma(effectFront, 1.8, 1.8, 1.8);
                    }
                }
                else if (effectName == "effect_hue") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyHue(effectBackground,2);
                        effectFront=effectProcessor.applyHue(effectFront, 2);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyHue(effectBackground, 2);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyHue(effectFront, 2);
                    }
                }
                else if (effectName == "effect_invert") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyInvert(effectBackground);
                        effectFront=effectProcessor.applyInvert(effectFront);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyInvert(effectBackground);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyInvert(effectFront);
                    }
                }
                else if (effectName == "effect_mean_remove") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyMeanRemoval(effectBackground);
                        effectFront=effectProcessor.applyMeanRemoval(effectFront);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyMeanRemoval(effectBackground);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyMeanRemoval(effectFront);
                    }
                }
                else if (effectName == "effect_round_corner") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyRoundCorner(effectBackground, 45.0F);
                        effectFront=effectProcessor.applyRoundCorner(effectFront, 45.0F);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyRoundCorner(effectBackground, 45.0F);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyRoundCorner(effectFront, 45.0F);
                    }
                }
                else if (effectName == "effect_sepia") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applySepia(effectBackground, 10, 1.5, 0.6, 0.12);
                        effectFront=effectProcessor.applySepia(effectFront, 10, 1.5, 0.6, 0.12);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applySepia(effectBackground, 10, 1.5, 0.6, 0.12);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applySepia(effectFront, 10, 1.5, 0.6, 0.12);
                    }
                }
                else if (effectName == "effect_sepia_green") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applySepia(effectBackground, 10, 0.88, 2.45, 1.43);
                        effectFront=effectProcessor.applySepia(effectFront, 10, 0.88, 2.45, 1.43);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applySepia(effectBackground, 10, 0.88, 2.45, 1.43);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applySepia(effectFront, 10, 0.88, 2.45, 1.43);
                    }
                }
                else if (effectName == "effect_grayscale") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyGrayscale(effectBackground);
                        effectFront=effectProcessor.applyGrayscale(effectFront);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyGrayscale(effectBackground);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyGrayscale(effectFront);
                    }
                }
                else if (effectName == "effect_smooth") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applySmooth(effectBackground, 100.0);
                        effectFront=effectProcessor.applySmooth(effectFront, 100.0);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applySmooth(effectBackground, 100.0);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applySmooth(effectFront, 100.0);
                    }
                }
                else if (effectName == "effect_sepia_blue") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applySepia(effectBackground, 10, 1.2, 0.87, 2.1);
                        effectFront=effectProcessor.applySepia(effectFront, 10, 1.2, 0.87, 2.1);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applySepia(effectBackground, 10, 1.2, 0.87, 2.1);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applySepia(effectFront, 10, 1.2, 0.87, 2.1);
                    }
                }
                else if (effectName == "effect_sheding_cyan") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyShading(effectBackground,Color.CYAN);
                        effectFront=effectProcessor.applyShading(effectFront,Color.CYAN);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyShading(effectBackground,Color.CYAN);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyShading(effectFront,Color.CYAN);
                    }
                }
                else if (effectName == "effect_sheding_yellow") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyShading(effectBackground,Color.YELLOW);
                        effectFront=effectProcessor.applyShading(effectFront,Color.YELLOW);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyShading(effectBackground,Color.YELLOW);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyShading(effectFront,Color.YELLOW);
                    }
                }
                else if (effectName == "effect_sheding_green") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyShading(effectBackground,Color.GREEN);
                        effectFront=effectProcessor.applyShading(effectFront, Color.GREEN);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyShading(effectBackground,Color.GREEN);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyShading(effectFront,Color.GREEN);
                    }
                }
                else if (effectName == "effect_tint") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyTint(effectBackground, 100);
                        effectFront=effectProcessor.applyTint(effectFront, 100);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyTint(effectBackground, 100);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyTint(effectFront, 100);
                    }
                }
                else if (effectName == "effect_watermark") {
                    if (selectionMode==0){
                        effectBackground = backgroundSnapshot;
                        effectFront = frontSnapshot;
                        effectBackground=effectProcessor.applyWatermark(effectBackground, "", 200, 200, Color.GREEN, 80, 24, false);
                        effectFront=effectProcessor.applyWatermark(effectFront, "", 200, 200, Color.GREEN, 80, 24, false);
                    }
                    if (selectionMode==1){
                        effectBackground = backgroundSnapshot;
                        effectBackground=effectProcessor.applyWatermark(effectBackground, "", 200, 200, Color.GREEN, 80, 24, false);
                    }
                    if (selectionMode==2){
                        effectFront = frontSnapshot;
                        effectFront=effectProcessor.applyWatermark(effectFront, "", 200, 200, Color.GREEN, 80, 24, false);
                    }
                }
            }
            catch (Exception e) {
                // Any Exception from an effect call is printed and swallowed, so the task still
                // reaches showResult with whatever the result fields hold at that point.
                e.printStackTrace();
            }
            return  AppGlobals.previewBitmap;
        }

        /**
         * Runs on the main thread after applyEffect and reads selectionMode again at that moment
         * to decide which views to update; mode 3 updates neither. The dialog is dismissed last,
         * so it stays up until the new images are in place.
         */
        protected void showResult(Bitmap image) {
            if (selectionMode==0) {
                backgroundView.setImageBitmap(effectBackground);
                frontView.setImageBitmap(effectFront);
            }
            if (selectionMode==1) {
                backgroundView.setImageBitmap(effectBackground);
            }
            if (selectionMode==2) {
                frontView.setImageBitmap(effectFront);
            }
            progressDialog.dismiss();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast to Bitmap[] works because buttonClicked passes a Bitmap[] as the whole
            // varargs array, so the array's runtime type is Bitmap[].
            return applyEffect((Bitmap[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the main thread, which is why showResult may change the views.
            showResult((Bitmap)o);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazine_effect_activity);
        // AppGlobals helpers load the ads and the banner before any image work starts.
        AppGlobals.loadAds(this, AppGlobals.adsId);
        AppGlobals.loadBanner(this, (RelativeLayout) findViewById(R.id.adViewContainer_Banner), AppGlobals.bannerId);

        try {
            // Any exception while reading the shared bitmaps and preferences is swallowed, leaving
            // those fields at their defaults.
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            foregroundBitmap = AppGlobals.backgroundBitmap;
            resetBitmap=AppGlobals.frontBitmap;
            magazineIndex = preferences.getInt("CONNECT_MAGAZINE", 0);
            shapeIndex=preferences.getInt("CONNECT_MAGAZINE_SHAPE", 0);
            // originalBitmap must be non-null whenever AppGlobals.backgroundBitmap is null,
            // because the background code below reads its size outside any try.
            originalBitmap=AppGlobals.sourceBitmap;



        } catch (Exception e) {
        }
        frontView=(ImageView)findViewById(R.id.imgView_mag_front);
        backgroundView=(ImageView)findViewById(R.id.imgView_mag_background);
        frameView=(ImageView)findViewById(R.id.imgView_mag_frame);

        resetButton=(Button)findViewById(R.id.imgView_reset);
        backImage=(ImageView)findViewById(R.id.imgView_back);
        mainFrame=(RelativeLayout)findViewById(R.id.rel_mainFrame);


        bothButton=(Button)findViewById(R.id.imgView_both);
        backgroundButton=(Button)findViewById(R.id.imgView_background);
        foregroundButton=(Button)findViewById(R.id.imgView_foreground);
        saveButton=(Button)findViewById(R.id.imgView_save);


        backImage.setOnClickListener(new BackClickListener());
        resetButton.setOnClickListener(new ResetClickListener());

        // This slot order decides which preview lands on which tile; buttonClicked matches tiles
        // by id, so its order does not matter.
        effectViews[0] = (ImageView)findViewById(R.id.effect_black);
        effectViews[1] = (ImageView)findViewById(R.id.effect_boost_1);
        effectViews[2] = (ImageView)findViewById(R.id.effect_boost_2);
        effectViews[3] = (ImageView)findViewById(R.id.effect_boost_3);
        effectViews[4] = (ImageView)findViewById(R.id.effect_brightness);
        effectViews[5] = (ImageView)findViewById(R.id.effect_color_blue);
        effectViews[6] = (ImageView)findViewById(R.id.effect_color_green);
        effectViews[7] = (ImageView)findViewById(R.id.effect_color_red);
        effectViews[8] = (ImageView)findViewById(R.id.effect_color_depth_32);
        effectViews[9] = (ImageView)findViewById(R.id.effect_color_depth_64);
        effectViews[10] = (ImageView)findViewById(R.id.effect_contrast);
        effectViews[11] = (ImageView)findViewById(R.id.effect_flea);
        effectViews[12] = (ImageView)findViewById(R.id.effect_gamma);
        effectViews[13] = (ImageView)findViewById(R.id.effect_gaussian_blue);
        effectViews[14] = (ImageView)findViewById(R.id.effect_grayscale);
        effectViews[15] = (ImageView)findViewById(R.id.effect_hue);
        effectViews[16] = (ImageView)findViewById(R.id.effect_invert);
        effectViews[17] = (ImageView)findViewById(R.id.effect_mean_remove);
        effectViews[18] = (ImageView)findViewById(R.id.effect_round_corner);
        effectViews[19] = (ImageView)findViewById(R.id.effect_sepia);
        effectViews[20] = (ImageView)findViewById(R.id.effect_sepia_blue);
        effectViews[21] = (ImageView)findViewById(R.id.effect_sepia_green);
        effectViews[22] = (ImageView)findViewById(R.id.effect_sheding_cyan);
        effectViews[23] = (ImageView)findViewById(R.id.effect_sheding_green);
        effectViews[24] = (ImageView)findViewById(R.id.effect_sheding_yellow);
        effectViews[25] = (ImageView)findViewById(R.id.effect_smooth);
        effectViews[26] = (ImageView)findViewById(R.id.effect_tint);
        effectViews[27] = (ImageView)findViewById(R.id.effect_watermark);

        try {
            // previewBitmap is a 100x100 copy of whichever image the foreground shows, scaled
            // without filtering, and feeds only the tiles. A non-square source is squashed, e.g.
            // 1200x800 shrinks by 12 horizontally and by 8 vertically.
            if (AppGlobals.frontBitmap == null) {
                frontView.setImageBitmap(originalBitmap);
                AppGlobals.previewBitmap = Bitmap.createScaledBitmap(originalBitmap, 100, 100, false);
            } else {
                frontView.setImageBitmap(AppGlobals.frontBitmap);
                AppGlobals.previewBitmap = Bitmap.createScaledBitmap(AppGlobals.frontBitmap, 100, 100, false);
            }
        } catch (Exception e) {

        }
        try {
            applyEffectPreviews();
        }catch (Exception e){

        }
        // Saves first and only then offers the ad, so the share screen has already been started
        // when the ad appears; exceptions from either step are swallowed.
        saveButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                try {
                    saveAndShare();
                    // The ad is shown only if AppGlobals.adController reports it as loaded, so a
                    // slow or failed ad load does not hold up saving.
                    if (AppGlobals.adController.isLoaded()) {
                        AppGlobals.adController.show();
                    }
                } catch (Exception e) {

                }

            }



        });
        // The default images magazine1 and magazine_shape1 build a first composition here;
        // loadMagazineTemplate at the end rebuilds frame, mask and background for the template
        // stored in preferences.
        frontView.setOnTouchListener(new ImageTouchListener());
        maskBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.magazine1);
        shapeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.magazine_shape1);

        frameView.setImageBitmap(maskBitmap);
        // As in loadMagazineTemplate, the shape image becomes the mask while frameView keeps the
        // first image.
        maskBitmap = shapeBitmap;
        if (AppGlobals.backgroundBitmap == null) {
            if (originalBitmap.getWidth() >= originalBitmap.getHeight()) {
                backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(), Bitmap.createBitmap(originalBitmap, originalBitmap.getWidth() / 2 - originalBitmap.getHeight() / 2, 0, originalBitmap.getHeight(), originalBitmap.getHeight()), 7), maskBitmap));
            } else {
                backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(), originalBitmap, 7), maskBitmap));
            }
        } else {
            if (AppGlobals.backgroundBitmap.getWidth() >= AppGlobals.backgroundBitmap.getHeight()) {
                backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(), Bitmap.createBitmap(AppGlobals.backgroundBitmap, AppGlobals.backgroundBitmap.getWidth() / 2 - AppGlobals.backgroundBitmap.getHeight() / 2, 0, AppGlobals.backgroundBitmap.getHeight(), AppGlobals.backgroundBitmap.getHeight()),7), maskBitmap));
            }else {
                backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(), AppGlobals.backgroundBitmap, 7), maskBitmap));
            }
        }
        // Runs after the defaults so the stored template choice wins, and leaves maskBitmap set to
        // that template's shape for the mode buttons.
        loadMagazineTemplate(magazineIndex);

        // The mode buttons are wired last, once maskBitmap holds the shape that their background
        // rebuilds depend on.
        bothButton.setOnClickListener(new BothClickListener());
        backgroundButton.setOnClickListener(new BackgroundClickListener());
        foregroundButton.setOnClickListener(new ForegroundClickListener());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Each time this activity is destroyed, the whole app cache directory is emptied, so
            // files stored there do not outlive the editor.
            clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {


        // Snapshots are captured before super.onResume. On the first resume no layout pass has run
        // yet, so captureView measures the views itself. selectionMode starts at 0, so the first
        // effect after opening goes to both layers. On a later resume the views already show any
        // applied effect, so that result becomes the new starting point.
        backgroundSnapshot=captureView(backgroundView);
        frontSnapshot=captureView(frontView);


        super.onResume();
    }

    /**
     * Restores both layers to their unprocessed images, captures fresh snapshots and sets mode 3,
     * in which effect taps show the dialog but change no view until another mode button is
     * pressed.
     */
    class ResetClickListener implements OnClickListener{



        @Override
        public void onClick(View v) {

            resetTextColors();
            resetButton.setTextColor(getResources().getColor(android.R.color.white));
            if (AppGlobals.frontBitmap==null){
                frontView.setImageBitmap(originalBitmap);
            }else{
                frontView.setImageBitmap(AppGlobals.frontBitmap);
            }
            frontView.setOnTouchListener(new ImageTouchListener());

            if (AppGlobals.backgroundBitmap==null){
                if (originalBitmap.getWidth() >= originalBitmap.getHeight()) {
                    // In this and the other mode listeners, the center-cropped landscape case
                    // passes 5 to BitmapEffects.blur and the portrait case passes 7; onCreate and
                    // loadMagazineTemplate pass 7 in both cases.
                    backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(), Bitmap.createBitmap(originalBitmap, originalBitmap.getWidth() / 2 - originalBitmap.getHeight() / 2, 0, originalBitmap.getHeight(), originalBitmap.getHeight()),5), maskBitmap));
                } else {
                    backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(), originalBitmap,7), maskBitmap));
                }
            }else {
                if (AppGlobals.backgroundBitmap.getWidth() >= AppGlobals.backgroundBitmap.getHeight()) {
                    backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(), Bitmap.createBitmap(AppGlobals.backgroundBitmap, AppGlobals.backgroundBitmap.getWidth() / 2 - AppGlobals.backgroundBitmap.getHeight() / 2, 0, AppGlobals.backgroundBitmap.getHeight(), AppGlobals.backgroundBitmap.getHeight()),5), maskBitmap));
                }else {
                    backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(), AppGlobals.backgroundBitmap,7), maskBitmap));
                }
            }

            // The snapshots must be captured again after the rebuild, or the next effect would
            // start from the images shown before the reset.
            backgroundSnapshot=captureView(backgroundView);
            frontSnapshot=captureView(frontView);
            selectionMode=3;
        }
    }

    /**
     * Restores only the foreground image and its snapshot, leaving the background as it is,
     * including any effect already applied to it; mode 2 then sends effects to the foreground
     * alone.
     */
    class ForegroundClickListener implements OnClickListener{


        @Override
        public void onClick(View v) {
            resetTextColors();
            foregroundButton.setTextColor(getResources().getColor(android.R.color.white));
            if (AppGlobals.frontBitmap==null){
                frontView.setImageBitmap(originalBitmap);
            }else{
                frontView.setImageBitmap(AppGlobals.frontBitmap);
            }

            frontView.setOnTouchListener(new ImageTouchListener());
            frontSnapshot=captureView(frontView);
            selectionMode=2;

        }
    }

    /**
     * Rebuilds only the masked background from the current maskBitmap and captures its snapshot,
     * leaving the foreground and any effect on it unchanged; mode 1 then sends effects to the
     * background alone.
     */
    class BackgroundClickListener implements OnClickListener{


        @Override
        public void onClick(View v) {
            resetTextColors();
            backgroundButton.setTextColor(getResources().getColor(android.R.color.white));
            if (AppGlobals.backgroundBitmap==null){
                if (originalBitmap.getWidth() >= originalBitmap.getHeight()) {
                    backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(), Bitmap.createBitmap(originalBitmap, originalBitmap.getWidth() / 2 - originalBitmap.getHeight() / 2, 0, originalBitmap.getHeight(), originalBitmap.getHeight()), 5), maskBitmap));
                } else {
                    backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(), originalBitmap,7), maskBitmap));
                }
            }else {
                if (AppGlobals.backgroundBitmap.getWidth() >= AppGlobals.backgroundBitmap.getHeight()) {
                    backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(), Bitmap.createBitmap(AppGlobals.backgroundBitmap, AppGlobals.backgroundBitmap.getWidth() / 2 - AppGlobals.backgroundBitmap.getHeight() / 2, 0, AppGlobals.backgroundBitmap.getHeight(), AppGlobals.backgroundBitmap.getHeight()), 5), maskBitmap));
                }else {
                    backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(), AppGlobals.backgroundBitmap, 7), maskBitmap));
                }
            }
            backgroundSnapshot=captureView(backgroundView);
            selectionMode=1;



        }
    }

    /**
     * Performs the same full rebuild and capture as reset but sets mode 0, so later effects go to
     * both layers.
     */
    class BothClickListener implements OnClickListener{


        @Override
        public void onClick(View v) {
            resetTextColors();
            bothButton.setTextColor(getResources().getColor(android.R.color.white));
            if (AppGlobals.frontBitmap==null){
                frontView.setImageBitmap(originalBitmap);
            }else{
                frontView.setImageBitmap(AppGlobals.frontBitmap);
            }

            frontView.setOnTouchListener(new ImageTouchListener());
            if (AppGlobals.backgroundBitmap==null){
                if (originalBitmap.getWidth() >= originalBitmap.getHeight()) {
                    backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(), Bitmap.createBitmap(originalBitmap, originalBitmap.getWidth() / 2 - originalBitmap.getHeight() / 2, 0, originalBitmap.getHeight(), originalBitmap.getHeight()), 5), maskBitmap));
                } else {
                    backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(), originalBitmap, 7), maskBitmap));
                }
            }else {
                if (AppGlobals.backgroundBitmap.getWidth() >= AppGlobals.backgroundBitmap.getHeight()) {
                    backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(), Bitmap.createBitmap(AppGlobals.backgroundBitmap, AppGlobals.backgroundBitmap.getWidth() / 2 - AppGlobals.backgroundBitmap.getHeight() / 2, 0, AppGlobals.backgroundBitmap.getHeight(), AppGlobals.backgroundBitmap.getHeight()), 5), maskBitmap));
                }else {
                    backgroundView.setImageBitmap(applyMask(BitmapEffects.blur(getApplicationContext(), AppGlobals.backgroundBitmap, 7), maskBitmap));
                }
            }
            backgroundSnapshot=captureView(backgroundView);
            frontSnapshot=captureView(frontView);
            selectionMode=0;

        }
    }

    class BackClickListener implements OnClickListener{


        @Override
        public void onClick(View v) {

            // Closes the editor without saving.
            finish();
        }
    }

    /**
     * Ad errors are ignored; nothing on this screen waits for an ad before continuing.
     */
    @Override
    public void onError(Ad ad, AdError adError) {

    }

    /**
     * Shows the interstitial as soon as it finishes loading, but only through the interstitialAd
     * field. Ads loaded through AppGlobals are shown from the save handler instead.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }
}
