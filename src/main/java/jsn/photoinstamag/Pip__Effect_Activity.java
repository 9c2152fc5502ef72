/*
 * Builds an editing screen that shows a blurred, shape-masked square crop of a background photo
 * under a frame overlay, with a front photo in a separate view, and lets any of twenty-eight
 * effects be applied to the background, the front or both. onCreate wires the views, builds both
 * layers and renders them into snapshot bitmaps through captureView. The layer buttons rebuild the
 * layers, retake the snapshots and set mode. An effect click stores a key in effectName and starts
 * ImageEffectTask, which filters the snapshots off the UI thread into effectBitmap and
 * thumbnailBitmap and then puts them into the views. Input images and saved results are passed
 * through AppGlobals fields, and saveImage writes the whole frame layout to external storage
 * before opening the share screen.
 */
package jsn.photoinstamag;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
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
 * Keeps all editing state in instance fields that the UI thread and ImageEffectTask both read and
 * write; the interstitial listener callbacks it implements sit at the end of the class.
 */
public class Pip__Effect_Activity extends Activity implements InterstitialAdListener{
	/**
	 * Layer and save buttons; each layer listener draws its own button white and the other three
	 * light green.
	 */
	Button resetButton, bothButton, foregroundButton, backgroundButton, saveButton;
	/**
	 * frontImage shows the front photo, backgroundImage the blurred masked crop and frameImage the
	 * frame drawable; backImage acts as a back control whose listener only finishes the activity.
	 */
	ImageView frontImage,backImage, backgroundImage, frameImage;
	/**
	 * 0 applies effects to both layers, 1 only to the background and 2 only to the front; reset
	 * sets 3, which matches no branch in ImageEffectTask, so effects change nothing until another
	 * layer button is pressed.
	 */
	int mode;
	/**
	 * Container whose drawing cache saveImage writes out, so everything drawn inside it ends up in
	 * the saved file.
	 */
	RelativeLayout photoFrameLayout;
	/**
	 * Default shared preferences, read once in onCreate for the stored frame and shape indexes.
	 */
	SharedPreferences prefs;
	/**
	 * One slot per effect thumbnail; the index order is fixed in onCreate and mirrored by
	 * showEffectThumbnails.
	 */
	ImageView [] effectViews = new ImageView[28];
	/**
	 * effectBitmap and thumbnailBitmap hold the latest background and front effect results;
	 * baseBitmap is the source photo; shapeBitmap and maskBitmap both end up on the current shape;
	 * backgroundSnapshot and frontSnapshot are the rendered layers each effect starts from;
	 * measuredBitmap is the last capture.
	 */
	Bitmap thumbnailBitmap, effectBitmap, 
	baseBitmap , shapeBitmap, maskBitmap, backgroundSnapshot, frontSnapshot, originalBitmap,savedFrontBitmap, measuredBitmap;
	/**
	 * Display size in pixels, read in onCreate.
	 */
	int screenHeight;
	int screenWidth;
	/**
	 * Overwritten by every captureView call with a canvas over the new capture.
	 */
	Canvas canvas;
	/**
	 * The same instance serves the UI-thread thumbnails and the background effect task.
	 */
	EffectProcessor effectProcessor = new EffectProcessor();
	/**
	 * Stored frame index from preferences, passed to applyFrame at the end of onCreate.
	 */
	int bigIndex = 0;
	/**
	 * Written on the UI thread just before a task starts and read by that task on its worker
	 * thread.
	 */
	String effectName;
	/**
	 * Created by each task's onPreExecute and dismissed by its showResult.
	 */
	ProgressDialog progressDialog;

	private InterstitialAd interstitialAd;
	
	/**
	 * Stored shape choice read from preferences in onCreate under its own key.
	 */
	int shapeIndex = 0;
	
	/**
	 * Renders an ImageView into a new ARGB_8888 bitmap of the view's size and returns it, also
	 * leaving it in measuredBitmap and its canvas in canvas. A view with no measured height yet,
	 * as during onCreate before the first layout pass, is first measured with UNSPECIFIED specs
	 * and laid out at the origin so it has a size to draw; otherwise the current width, height and
	 * bounds are reused.
	 */
	private Bitmap captureView(ImageView v) {
		// Zero height means the view has not been through measurement, and Bitmap.createBitmap
		// throws for a zero size, so the view is measured first.
		if(v.getMeasuredHeight() <= 0) {
			v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			measuredBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(measuredBitmap);
			// Gives the view bounds that match its measured size so draw renders the whole image
			// into the bitmap.
			v.layout(0,0, v.getMeasuredWidth(), v.getMeasuredHeight());
			v.draw(canvas);
			return measuredBitmap;
		}
		else {
			measuredBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(measuredBitmap);
			// Re-applies the current bounds unchanged before drawing; the bitmap's origin maps to
			// the view's own top-left corner.
			v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			v.draw(canvas);
			return measuredBitmap;
		}
	}

	/**
	 * Switches to frame index, restores the front layer and rebuilds the background from scratch
	 * with the newly selected shape; onCreate calls it with the stored bigIndex after its first
	 * snapshots are taken.
	 */
	private void applyFrame(int index)
	{
		// drawable lists are offset by one from the stored index
		index++;
		// A front image set in AppGlobals wins over the source photo; every layer listener repeats
		// the same choice.
		if(AppGlobals.frontBitmap==null)
		{
			frontImage.setImageBitmap(baseBitmap);
		}
		else
		{
			frontImage.setImageBitmap(AppGlobals.frontBitmap);
		}
	   	frontImage.setOnTouchListener(new ImageTouchListener());
	   	
		// Both drawable lists are read at the same incremented index, so frame and shape stay
		// paired; a stored bigIndex of 0 loads element 1 of each list.
		maskBitmap=BitmapFactory.decodeResource(getResources(),Pip_Activity.bigDrawableIds.get((index)));
		shapeBitmap=BitmapFactory.decodeResource(getResources(),Pip_Activity.shapeDrawableIds.get((index)));
		// The frame is shown before maskBitmap is repointed at the shape, so frameImage keeps the
		// frame drawable while every later maskWithShape call, including those in the listeners,
		// masks with the shape.
		frameImage.setImageBitmap(maskBitmap);
		maskBitmap=shapeBitmap;
		
       
        // The background layer comes from AppGlobals.backgroundBitmap when set and otherwise from
        // the source photo, cropped to its centered square.
        if(AppGlobals.backgroundBitmap==null)
        {
        	// For a 1200x800 image the left edge is 1200/2 - 800/2 = 200, giving an 800x800 square
        	// from x 200 to x 999; a square image starts at x 0.
        	if(baseBitmap.getWidth()>=baseBitmap.getHeight())
        	{
        		Bitmap temp=Bitmap.createBitmap(baseBitmap,(((baseBitmap.getWidth()/2)-baseBitmap.getHeight()/2)),0,baseBitmap.getHeight(),baseBitmap.getHeight());
        		// The crop is blurred with strength argument 7 and then cut to the shape; the
        		// reset, both and background buttons rebuild it with 5 instead.
        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(), temp, 7),maskBitmap));	
        	}
        	else
        	{
        		// For a 600x900 image the top edge is 900/2 - 600/2 = 150, giving a 600x600 square
        		// from y 150 to y 749.
        		Bitmap temp=Bitmap.createBitmap(baseBitmap,0,(((baseBitmap.getHeight()/2)-baseBitmap.getWidth()/2)),baseBitmap.getWidth(),baseBitmap.getWidth());
        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(), temp, 7),maskBitmap));
        	}
        }
        else
        {
        	// Same centering as above, applied to the separately chosen background photo.
        	if(AppGlobals.backgroundBitmap.getWidth()>=AppGlobals.backgroundBitmap.getHeight())
        	{
        		Bitmap temp=Bitmap.createBitmap(AppGlobals.backgroundBitmap,(((AppGlobals.backgroundBitmap.getWidth()/2)-AppGlobals.backgroundBitmap.getHeight()/2)),0,AppGlobals.backgroundBitmap.getHeight(),AppGlobals.backgroundBitmap.getHeight());
        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(), temp, 7),maskBitmap));
        	}
        	else
        	{
        		Bitmap temp=Bitmap.createBitmap(AppGlobals.backgroundBitmap,0,(((AppGlobals.backgroundBitmap.getHeight()/2)-AppGlobals.backgroundBitmap.getWidth()/2)),AppGlobals.backgroundBitmap.getWidth(),AppGlobals.backgroundBitmap.getWidth());
        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(), temp, 7),maskBitmap));
        	}
        }
	}

	/**
	 * Returns a new bitmap the size of alpha, holding bmp stretched to that size and kept only
	 * where alpha is opaque. Its width and height come from the mask, so the background layer
	 * always takes the shape's dimensions whatever the crop size.
	 */
	public Bitmap maskWithShape(Bitmap bmp, Bitmap alpha) {
		// Scaling to the mask's exact size lines each image pixel up with the matching mask pixel;
		// true turns on filtering while scaling.
		Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, alpha.getWidth(),
				alpha.getHeight(), true);

		// A fresh ARGB_8888 bitmap starts fully transparent and has an alpha channel, which is
		// what lets the area outside the shape stay see-through.
		Bitmap maskedBitmap = Bitmap.createBitmap(alpha.getWidth(),
				alpha.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(maskedBitmap);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_IN));

		// The image is drawn first as the destination; drawing the mask with DST_IN then keeps the
		// destination colour scaled by the mask's alpha, so a mask pixel of alpha 0 leaves a
		// transparent pixel, 255 keeps the image pixel unchanged and 128 roughly halves its
		// opacity.
		c.drawBitmap(scaledBmp, 0, 0, null);
		c.drawBitmap(alpha, 0, 0, paint);

		paint.setXfermode(null);

		return maskedBitmap;
	}
	
	
    /** Called when the activity is first created. */
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView inflates the layout, so every findViewById below depends on it running
        // first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_effect_activity);
		
        AppGlobals.loadAds(this, AppGlobals.adsId);
		
		// Add the ad view to your activity layout
		AppGlobals.loadBanner(this, (RelativeLayout) findViewById(R.id.adViewContainer_Banner),AppGlobals.bannerId);
		
		
    	// Any exception in this block is swallowed, leaving the fields not yet assigned at their
    	// defaults; a null baseBitmap is then caught and logged by the first background build
    	// below.
    	try
        {
    		prefs=PreferenceManager.getDefaultSharedPreferences(this);
    		
    		// Keep the global bitmap references as they stood on entry; originalBitmap is read
    		// again when a portrait background is cropped below.
    		originalBitmap = AppGlobals.backgroundBitmap;
    		savedFrontBitmap = AppGlobals.frontBitmap;
    		
    		BitmapFactory.Options o=new BitmapFactory.Options();
    		BitmapFactory.Options o2=new BitmapFactory.Options();
    		
    		o.inSampleSize=1;
    		o2.inSampleSize=8;
    		
    		//Gets the screen resolution
    		DisplayMetrics displayMetrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    		screenHeight = displayMetrics.heightPixels;
    		screenWidth = displayMetrics.widthPixels;
    		// Both stored choices default to 0 when never saved; bigIndex selects the frame
    		// applied at the end of onCreate.
    		bigIndex = prefs.getInt("CONNECT_BIG", 0);
			shapeIndex = prefs.getInt("CONNECT_SHAPE", 0);
			// The source photo every layer falls back to when AppGlobals has no separate front or
			// background image.
			baseBitmap = AppGlobals.sourceBitmap;
        }
        catch(Exception e){}
    	
        
       //Initialize the imageviews and relativelayouts
        frontImage = (ImageView)findViewById(R.id.imgView_frontImage);
        backgroundImage = (ImageView)findViewById(R.id.imgView_backgroundImage);
        frameImage = (ImageView)findViewById(R.id.imgView_frame);
        resetButton = (Button)findViewById(R.id.imgView_reset);
        photoFrameLayout = (RelativeLayout)findViewById(R.id.rel_photoframe);
        //setting up the various background and front photo selectors
        bothButton = (Button)findViewById(R.id.imgView_both);
        backgroundButton = (Button)findViewById(R.id.imgView_background);
        foregroundButton = (Button)findViewById(R.id.imgView_foreground );
        
        backImage=(ImageView)findViewById(R.id.imgView_back);
        saveButton=(Button)findViewById(R.id.imgView_save);
        
        backImage.setOnClickListener(new BackClickListener());
        resetButton.setOnClickListener(new ResetClickListener());
       
        // The preview used for every thumbnail is a 100x100 copy of whichever image the front
        // layer shows, scaled without filtering, so a non-square photo is squashed into a square.
        if(AppGlobals.frontBitmap==null)
        {
        	frontImage.setImageBitmap(baseBitmap);
        	AppGlobals.previewBitmap=Bitmap.createScaledBitmap(baseBitmap, 100, 100, false);
        }
        else
        {
        	frontImage.setImageBitmap(AppGlobals.frontBitmap);
        	AppGlobals.previewBitmap=Bitmap.createScaledBitmap(AppGlobals.frontBitmap, 100, 100, false);
        }
       
       // A new ImageTouchListener is attached each time the front image is set, here, in
       // applyFrame and in the layer listeners.
       frontImage.setOnTouchListener(new ImageTouchListener());
       
   	  // Initial frame and shape, used by the first background builds below until applyFrame swaps
   	  // in the stored choice.
   	  maskBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.big1);
      shapeBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.shape1);
      frameImage.setImageBitmap(maskBitmap);
      maskBitmap=shapeBitmap;
      
      // Saving runs first and the interstitial is shown afterwards; any exception from either is
      // dropped without a message.
      saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
					saveImage();
					// AppGlobals.adController is shown only when its isLoaded check passes, so a
					// save never waits for an ad.
					if(AppGlobals.adController.isLoaded())
     			   {
     				   AppGlobals.adController.show();
     			   }
				}catch(Exception e){}
			}
		});
      
      // Slot order matches the order showEffectThumbnails fills, so the view at index i gets
      // thumbnail i; the same ids are the ones buttonClicked tests.
      effectViews[0] = (ImageView) findViewById(R.id.effect_black);
      effectViews[1] = (ImageView) findViewById(R.id.effect_boost_1);
      effectViews[2] = (ImageView) findViewById(R.id.effect_boost_2);
      effectViews[3] = (ImageView) findViewById(R.id.effect_boost_3);
      effectViews[4] = (ImageView) findViewById(R.id.effect_brightness);
      effectViews[5] = (ImageView) findViewById(R.id.effect_color_blue);
      effectViews[6] = (ImageView) findViewById(R.id.effect_color_green);
      effectViews[7] = (ImageView) findViewById(R.id.effect_color_red);
      effectViews[8] = (ImageView) findViewById(R.id.effect_color_depth_32);
      effectViews[9] = (ImageView) findViewById(R.id.effect_color_depth_64);
      effectViews[10] = (ImageView) findViewById(R.id.effect_contrast);
      effectViews[11] = (ImageView) findViewById(R.id.effect_flea);
      effectViews[12] = (ImageView) findViewById(R.id.effect_gamma);
      effectViews[13] = (ImageView) findViewById(R.id.effect_gaussian_blue);
      effectViews[14] = (ImageView) findViewById(R.id.effect_grayscale);
      effectViews[15] = (ImageView) findViewById(R.id.effect_hue);
      effectViews[16] = (ImageView) findViewById(R.id.effect_invert);
      effectViews[17] = (ImageView) findViewById(R.id.effect_mean_remove);
      effectViews[18] = (ImageView) findViewById(R.id.effect_round_corner);
      effectViews[19] = (ImageView) findViewById(R.id.effect_sepia);
      effectViews[20] = (ImageView) findViewById(R.id.effect_sepia_blue);
      effectViews[21] = (ImageView) findViewById(R.id.effect_sepia_green);
      effectViews[22] = (ImageView) findViewById(R.id.effect_sheding_cyan);
      effectViews[23] = (ImageView) findViewById(R.id.effect_sheding_green);
      effectViews[24] = (ImageView) findViewById(R.id.effect_sheding_yellow);
      effectViews[25] = (ImageView) findViewById(R.id.effect_smooth);
      effectViews[26] = (ImageView) findViewById(R.id.effect_tint);
      effectViews[27] = (ImageView) findViewById(R.id.effect_watermark);
      
      
      try
      {
    	  // Thumbnails are rendered synchronously on the UI thread; an exception part way through
    	  // leaves the later slots without images.
    	  showEffectThumbnails();
      }
      catch(Exception e){}
       
    	   // First background build; a NullPointerException, such as one from a null source photo,
    	   // is logged and leaves backgroundImage empty.
    	   if(AppGlobals.backgroundBitmap==null)
    	   {
    		   try{
    			   if(baseBitmap.getWidth()>=baseBitmap.getHeight())
    	        	{
    	        		Bitmap temp=Bitmap.createBitmap(baseBitmap,(((baseBitmap.getWidth()/2)-baseBitmap.getHeight()/2)),0,baseBitmap.getHeight(),baseBitmap.getHeight());
    	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(), temp, 7),maskBitmap));	
    	        	}
    	        	else
    	        	{
    	        		Bitmap temp=Bitmap.createBitmap(baseBitmap,0,(((baseBitmap.getHeight()/2)-baseBitmap.getWidth()/2)),baseBitmap.getWidth(),baseBitmap.getWidth());
    	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(), temp, 7),maskBitmap));
    	        	}
    		   }catch(NullPointerException e)
    		   {
    			   e.printStackTrace();
    			   Log.e("","Null Pointer");
    		   }
    	   }
    	   else{
    		   if(AppGlobals.backgroundBitmap.getWidth()>=AppGlobals.backgroundBitmap.getHeight())
   	        	{
    			  
   	        		try{			  
    				  Bitmap temp=Bitmap.createBitmap(AppGlobals.backgroundBitmap,(((AppGlobals.backgroundBitmap.getWidth()/2)-AppGlobals.backgroundBitmap.getHeight()/2)),0,AppGlobals.backgroundBitmap.getHeight(),AppGlobals.backgroundBitmap.getHeight());
   	        		  backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(), temp, 7),maskBitmap));	
    			   }catch(NullPointerException e){
    			   e.printStackTrace();
    			   Log.e("","Null Pointer");
           		   }
   	        	}
    		   else
   	        	{
    			   try{
    				  Bitmap temp=Bitmap.createBitmap(AppGlobals.backgroundBitmap,0,(((AppGlobals.backgroundBitmap.getHeight()/2)-AppGlobals.backgroundBitmap.getWidth()/2)),originalBitmap.getWidth(),AppGlobals.backgroundBitmap.getWidth());
    			    backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(), temp, 7),maskBitmap));
    			   }catch(NullPointerException e){
    			   e.printStackTrace();
    			   Log.e("","Null Pointer");
           		   }
   	        	}
    	   }
    		
   		// mode still holds its default 0 here, so this block runs on every creation, setting both
   		// layers again and taking the first snapshots; since the views have not been laid out yet,
   		// captureView takes its measuring branch.
   		if(mode==0)
           	{
           		if(AppGlobals.frontBitmap==null)
           		{
           			frontImage.setImageBitmap(baseBitmap);
           		}
           		else
           		{
           			frontImage.setImageBitmap(AppGlobals.frontBitmap);
           		}
           	       frontImage.setOnTouchListener(new ImageTouchListener());
           	       
           	       if(AppGlobals.backgroundBitmap==null)
           	        {
           	        	if(baseBitmap.getWidth()>=baseBitmap.getHeight())
           	        	{
           	        		Bitmap temp=Bitmap.createBitmap(baseBitmap,(((baseBitmap.getWidth()/2)-baseBitmap.getHeight()/2)),0,baseBitmap.getHeight(),baseBitmap.getHeight());
           	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(), temp, 7),maskBitmap));	
           	        	}
           	        	else
           	        	{
           	        		Bitmap temp=Bitmap.createBitmap(baseBitmap,0,(((baseBitmap.getHeight()/2)-baseBitmap.getWidth()/2)),baseBitmap.getWidth(),baseBitmap.getWidth());
           	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(), temp, 7),maskBitmap));
           	        	}
           	        }
           	        else
           	        {
           	        	if(AppGlobals.backgroundBitmap.getWidth()>=AppGlobals.backgroundBitmap.getHeight())
           	        	{
           	        			Bitmap temp=Bitmap.createBitmap(AppGlobals.backgroundBitmap,(((AppGlobals.backgroundBitmap.getWidth()/2)-AppGlobals.backgroundBitmap.getHeight()/2)),0,AppGlobals.backgroundBitmap.getHeight(),AppGlobals.backgroundBitmap.getHeight());
           	        			backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(), temp, 7),maskBitmap));
           	        	}
           	        	else
           	        	{
           	        		Bitmap temp=Bitmap.createBitmap(AppGlobals.backgroundBitmap,0,(((AppGlobals.backgroundBitmap.getHeight()/2)-AppGlobals.backgroundBitmap.getWidth()/2)),AppGlobals.backgroundBitmap.getWidth(),AppGlobals.backgroundBitmap.getWidth());
           	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(), temp, 7),maskBitmap));
           	        	}
           	        }
           	        // These snapshots are the inputs for ImageEffectTask and are taken with the
           	        // initial shape; onResume retakes them after applyFrame has changed it.
           	        backgroundSnapshot = captureView(backgroundImage);
           	        frontSnapshot = captureView(frontImage);
           	        mode=0;
           	}
        // Rebuilds frame, shape and background for the stored index; it runs after the snapshots
        // above, so those stay on the initial shape until onResume recaptures.
        applyFrame(bigIndex);
       
       // Layer buttons are wired last, once both layers and the snapshots exist.
       bothButton.setOnClickListener(new BothClickListener());
       backgroundButton.setOnClickListener(new BackgroundClickListener());
       foregroundButton.setOnClickListener(new ForegroundClickListener());
       
    }
    
    
    /**
     * Fills each effect slot with its effect applied to the 100x100 preview, using exactly the
     * arguments ImageEffectTask uses for the full layers, so each thumbnail previews its button's
     * result. Runs on the UI thread and needs previewBitmap to have been set in onCreate.
     */
    public void showEffectThumbnails()
    {
    	effectViews[0].setImageBitmap(effectProcessor.applyBlack(AppGlobals.previewBitmap));
    	effectViews[1].setImageBitmap(effectProcessor.applyBoost(AppGlobals.previewBitmap, 1, 40));
    	effectViews[2].setImageBitmap(effectProcessor.applyBoost(AppGlobals.previewBitmap, 2, 30));
    	effectViews[3].setImageBitmap(effectProcessor.applyBoost(AppGlobals.previewBitmap, 3, 67));
    	effectViews[4].setImageBitmap(effectProcessor.applyBrightness(AppGlobals.previewBitmap, 80));
    	effectViews[5].setImageBitmap(effectProcessor.applyColorFilter(AppGlobals.previewBitmap, 0, 0, 255.0));
    	effectViews[6].setImageBitmap(effectProcessor.applyColorFilter(AppGlobals.previewBitmap, 0, 255.0, 0));
    	effectViews[7].setImageBitmap(effectProcessor.applyColorFilter(AppGlobals.previewBitmap, 255.0, 0, 0));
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
    	effectViews[19].setImageBitmap(effectProcessor.applySepia(AppGlobals.previewBitmap, 10, 1.5, 0.6, .12));
    	effectViews[20].setImageBitmap(effectProcessor.applySepia(AppGlobals.previewBitmap, 10, 1.2, .87, 2.1));
    	effectViews[21].setImageBitmap(effectProcessor.applySepia(AppGlobals.previewBitmap, 10, .88, 2.45, 1.43));

    	// Slots 22 to 24 use the same shading call with different colour constants; the task's
    	// cyan, green and yellow branches pass the same ones.
    	effectViews[22].setImageBitmap(effectProcessor.applyShading(AppGlobals.previewBitmap, Color.CYAN));
    	effectViews[23].setImageBitmap(effectProcessor.applyShading(AppGlobals.previewBitmap, Color.GREEN));
    	effectViews[24].setImageBitmap(effectProcessor.applyShading(AppGlobals.previewBitmap, Color.YELLOW));
    	effectViews[25].setImageBitmap(effectProcessor.applySmooth(AppGlobals.previewBitmap,100.0));
    	effectViews[26].setImageBitmap(effectProcessor.applyTint(AppGlobals.previewBitmap, 100));
    	effectViews[27].setImageBitmap(effectProcessor.applyWatermark(AppGlobals.previewBitmap, "", 200 , 200, Color.GREEN, 80, 24, false));
    	
    	
    }
    
    /**
     * Retakes both snapshots whenever the activity comes to the foreground, including right after
     * onCreate, so they reflect the frame applyFrame chose. They capture what the views currently
     * show, so after returning from another screen an applied effect becomes the base the next
     * effect starts from.
     */
    protected void onResume(){
        backgroundSnapshot = captureView(backgroundImage);
        frontSnapshot = captureView(frontImage);
 	   super.onResume();
    }
    protected void onPause(){
    	super.onPause();
    }
    

        /**
         * Highlights reset, restores the front photo, rebuilds the background with blur 5, retakes
         * both snapshots and sets mode 3. No effect branch matches 3, so later effect clicks only
         * show and dismiss the progress dialog until another layer button is chosen.
         */
        class ResetClickListener implements View.OnClickListener{
     	   public void onClick(View v) 
     	   {
     		   resetButton.setTextColor(getResources().getColor(android.R.color.white));
     	       bothButton.setTextColor(getResources().getColor(android.R.color.holo_green_light));
     	       backgroundButton.setTextColor(getResources().getColor(android.R.color.holo_green_light));
     	       foregroundButton.setTextColor(getResources().getColor(android.R.color.holo_green_light));
     	       
     	       if(AppGlobals.frontBitmap==null)
     	       {
     	    	   frontImage.setImageBitmap(baseBitmap);
     	       }
     	       else
     	       {
     	    	   frontImage.setImageBitmap(AppGlobals.frontBitmap);
     	       }
     		   frontImage.setOnTouchListener(new ImageTouchListener());
     		   // Same centered-square crop as applyFrame, written inline and blurred with 5; for
     		   // an 800x1200 photo the square is 800x800 starting at y 1200/2 - 800/2 = 200.
     		   if(AppGlobals.backgroundBitmap==null)
     	        {
     	        	if(baseBitmap.getWidth()>=baseBitmap.getHeight())
     	        	{
     	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(),Bitmap.createBitmap(baseBitmap,(((baseBitmap.getWidth()/2)-baseBitmap.getHeight()/2)),0,baseBitmap.getHeight(),baseBitmap.getHeight()), 5), maskBitmap));	
     	        	}
     	        	else
     	        	{
     	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(),Bitmap.createBitmap(baseBitmap, 0,(((baseBitmap.getHeight()/2)-baseBitmap.getWidth()/2)),baseBitmap.getWidth(),baseBitmap.getWidth()),5),maskBitmap));
     	        	}
     	        }
     	        else
     	        {
     	        	if(AppGlobals.backgroundBitmap.getWidth()>=AppGlobals.backgroundBitmap.getHeight())
     	        	{	
     	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(),Bitmap.createBitmap(AppGlobals.backgroundBitmap,(((AppGlobals.backgroundBitmap.getWidth()/2)-AppGlobals.backgroundBitmap.getHeight()/2)),0,AppGlobals.backgroundBitmap.getHeight(),AppGlobals.backgroundBitmap.getHeight()), 5),maskBitmap));
     	        	}
     	        	else
     	        	{
     	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(),Bitmap.createBitmap(AppGlobals.backgroundBitmap, 0,(((AppGlobals.backgroundBitmap.getHeight()/2)-AppGlobals.backgroundBitmap.getWidth()/2)),AppGlobals.backgroundBitmap.getWidth(),AppGlobals.backgroundBitmap.getWidth()),5),maskBitmap));
     	        	}
     	        } 
     		   	// Both snapshots are retaken so later effects start from the freshly rebuilt,
     		   	// unfiltered layers.
     		   	backgroundSnapshot = captureView(backgroundImage);
     	        frontSnapshot = captureView(frontImage);
     	        mode = 3;
     	   }
        }
        
        /**
         * Closes the screen without saving.
         */
        class BackClickListener implements View.OnClickListener{
     	   public void onClick(View v) 
     	   {
     		   finish();
     	   }
        }
        /**
         * Same rebuild as reset, differing only in highlighting both and setting mode 0, so the
         * next effect filters both snapshots.
         */
        class BothClickListener implements View.OnClickListener{
   	   public void onClick(View v) 
   	       {
     	       resetButton.setTextColor(getResources().getColor(android.R.color.holo_green_light));
     	       bothButton.setTextColor(getResources().getColor(android.R.color.white));
     	       backgroundButton.setTextColor(getResources().getColor(android.R.color.holo_green_light));
     	       foregroundButton.setTextColor(getResources().getColor(android.R.color.holo_green_light));
     	       
     	       if(AppGlobals.frontBitmap==null)
     	       {
     	    	   frontImage.setImageBitmap(baseBitmap);
     	       }
     	       else
     	       {
     	    	   frontImage.setImageBitmap(AppGlobals.frontBitmap);
     	       }
     		   frontImage.setOnTouchListener(new ImageTouchListener());
     		 if(AppGlobals.backgroundBitmap==null)
     	        {
     	        	if(baseBitmap.getWidth()>=baseBitmap.getHeight())
     	        	{
     	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(),Bitmap.createBitmap(baseBitmap,(((baseBitmap.getWidth()/2)-baseBitmap.getHeight()/2)),0,baseBitmap.getHeight(),baseBitmap.getHeight()), 5), maskBitmap));	
     	        	}
     	        	else
     	        	{
     	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(),Bitmap.createBitmap(baseBitmap, 0,(((baseBitmap.getHeight()/2)-baseBitmap.getWidth()/2)),baseBitmap.getWidth(),baseBitmap.getWidth()),5),maskBitmap));
     	        	}
     	        }
     	        else
     	        {
     	        	if(AppGlobals.backgroundBitmap.getWidth()>=AppGlobals.backgroundBitmap.getHeight())
     	        	{	
     	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(),Bitmap.createBitmap(AppGlobals.backgroundBitmap,(((AppGlobals.backgroundBitmap.getWidth()/2)-AppGlobals.backgroundBitmap.getHeight()/2)),0,AppGlobals.backgroundBitmap.getHeight(),AppGlobals.backgroundBitmap.getHeight()), 5),maskBitmap));
     	        	}
     	        	else
     	        	{
     	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(),Bitmap.createBitmap(AppGlobals.backgroundBitmap, 0,(((AppGlobals.backgroundBitmap.getHeight()/2)-AppGlobals.backgroundBitmap.getWidth()/2)),AppGlobals.backgroundBitmap.getWidth(),AppGlobals.backgroundBitmap.getWidth()),5),maskBitmap));
     	        	}
     	        } 
     	        backgroundSnapshot = captureView(backgroundImage);
     	        frontSnapshot = captureView(frontImage);
     	        mode = 0;
   	        
   	       }
      }
        
       /**
        * Restores only the front photo and retakes only its snapshot, then sets mode 2; the
        * background keeps any effect already on it, and backgroundSnapshot is left as it was.
        */
       class ForegroundClickListener implements View.OnClickListener{
     	   public void onClick(View v) 
     	   {
     		   resetButton.setTextColor(getResources().getColor(android.R.color.holo_green_light));
     	       bothButton.setTextColor(getResources().getColor(android.R.color.holo_green_light));
     	       backgroundButton.setTextColor(getResources().getColor(android.R.color.holo_green_light));
     	       foregroundButton.setTextColor(getResources().getColor(android.R.color.white));
     	       
     	       if(AppGlobals.frontBitmap==null)
     	       {
     	    	   frontImage.setImageBitmap(baseBitmap);
     	       }
     	       else
     	       {
     	    	   frontImage.setImageBitmap(AppGlobals.frontBitmap);
     	       }
     	       
     	       frontImage.setOnTouchListener(new ImageTouchListener());
     	       frontSnapshot = captureView(frontImage);
     	       mode = 2;
     	   }
        }
       
        /**
         * Rebuilds only the background with blur 5 and retakes its snapshot, then sets mode 1; the
         * front image and frontSnapshot are untouched.
         */
        class BackgroundClickListener implements View.OnClickListener{
    	   public void onClick(View v) 
    	   {
    	       
    	       resetButton.setTextColor(getResources().getColor(android.R.color.holo_green_light));
     	       bothButton.setTextColor(getResources().getColor(android.R.color.holo_green_light));
     	       backgroundButton.setTextColor(getResources().getColor(android.R.color.white));
     	       foregroundButton.setTextColor(getResources().getColor(android.R.color.holo_green_light));
     	       
     	       if(AppGlobals.backgroundBitmap==null)
     	        {
     	        	if(baseBitmap.getWidth()>=baseBitmap.getHeight())
     	        	{
     	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(),Bitmap.createBitmap(baseBitmap,(((baseBitmap.getWidth()/2)-baseBitmap.getHeight()/2)),0,baseBitmap.getHeight(),baseBitmap.getHeight()), 5), maskBitmap));	
     	        	}
     	        	else
     	        	{
     	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(),Bitmap.createBitmap(baseBitmap, 0,(((baseBitmap.getHeight()/2)-baseBitmap.getWidth()/2)),baseBitmap.getWidth(),baseBitmap.getWidth()),5),maskBitmap));
     	        	}
     	        }
     	        else
     	        {
     	        	if(AppGlobals.backgroundBitmap.getWidth()>=AppGlobals.backgroundBitmap.getHeight())
     	        	{	
     	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(),Bitmap.createBitmap(AppGlobals.backgroundBitmap,(((AppGlobals.backgroundBitmap.getWidth()/2)-AppGlobals.backgroundBitmap.getHeight()/2)),0,AppGlobals.backgroundBitmap.getHeight(),AppGlobals.backgroundBitmap.getHeight()), 5),maskBitmap));
     	        	}
     	        	else
     	        	{
     	        		backgroundImage.setImageBitmap(maskWithShape(BitmapEffects.blur(getApplicationContext(),Bitmap.createBitmap(AppGlobals.backgroundBitmap, 0,(((AppGlobals.backgroundBitmap.getHeight()/2)-AppGlobals.backgroundBitmap.getWidth()/2)),AppGlobals.backgroundBitmap.getWidth(),AppGlobals.backgroundBitmap.getWidth()),5),maskBitmap));
     	        	}
     	        }
    	      
    	       backgroundSnapshot = captureView(backgroundImage);
    	       mode = 1;
    	   }
       }
    
     /**
      * Runs one effect, chosen by effectName, on the layers chosen by mode: onPreExecute shows a
      * progress dialog on the UI thread, doInBackground filters the snapshot fields, and
      * onPostExecute puts the results into the image views. Inputs and outputs travel through the
      * activity's fields.
      */
     class ImageEffectTask extends AsyncTask<Bitmap, Void, Bitmap>{
		
		/**
		 * Private, yet buttonClicked can still call it because both sit in the same top-level
		 * class.
		 */
		private ImageEffectTask()
		{
			
		}
		
		/**
		 * Runs on the worker thread. Each branch starts from the snapshot rather than from the
		 * previous result, so clicking sepia and then invert shows the inverted snapshot, not
		 * inverted sepia. Mode 0 writes both effectBitmap and thumbnailBitmap, mode 1 only
		 * effectBitmap, mode 2 only thumbnailBitmap, and any other mode writes neither.
		 */
		protected Bitmap applyEffect(Bitmap... params) {
			try
       		{
				// The == comparisons match because buttonClicked assigns these same string
				// literals, and equal literals are one interned instance in Java; a key built at
				// runtime would match no branch.
				if(effectName == "effect_black")
				{
	       			if(mode == 0)
	       			{
	       				// The snapshot reference is taken first and then replaced by the processed
	       				// result, so effectBitmap ends up holding the bitmap the effect returned.
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyBlack(effectBitmap);	
	       				thumbnailBitmap = effectProcessor.applyBlack(thumbnailBitmap);	
	       			}
		       			// The mode checks are separate ifs rather than else-ifs, but mode holds
		       			// one value, so at most one of them runs.
		       			if(mode == 1)
		       			{
		       				// Mode 1 touches only effectBitmap; thumbnailBitmap keeps whatever an
		       				// earlier run left and is not shown.
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyBlack(effectBitmap);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				// Mode 2 filters only the front snapshot.
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyBlack(thumbnailBitmap);	
		       				
		       			}
				}
				else if(effectName == "effect_boost_1")
				{
					// Arguments 1 and 40 are the same as thumbnail slot 1, so the full-size result
					// matches its preview.
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyBoost(effectBitmap, 1, 40);	
	       				thumbnailBitmap = effectProcessor.applyBoost(thumbnailBitmap, 1, 40);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyBoost(effectBitmap, 1, 40);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyBoost(thumbnailBitmap, 1, 40);
		       			}
				}
				else if(effectName == "effect_boost_2")
				{
					// Same pattern with 2 and 30, matching slot 2.
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyBoost(effectBitmap, 2, 30);	
	       				thumbnailBitmap = effectProcessor.applyBoost(thumbnailBitmap, 2, 30);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyBoost(effectBitmap, 2, 30);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyBoost(thumbnailBitmap, 2, 30);
		       			}
				}
				else if(effectName == "effect_boost_3")
				{
					// Same pattern with 3 and 67, matching slot 3.
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyBoost(effectBitmap, 3, 67);	
	       				thumbnailBitmap = effectProcessor.applyBoost(thumbnailBitmap, 3, 67);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyBoost(effectBitmap, 3, 67);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyBoost(thumbnailBitmap, 3, 67);
		       			}
				}
				else if(effectName == "effect_brightness")
				{
					// Brightness argument 80, as in slot 4.
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyBrightness(effectBitmap, 80);	
	       				thumbnailBitmap = effectProcessor.applyBrightness(thumbnailBitmap, 80);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyBrightness(effectBitmap, 80);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyBrightness(thumbnailBitmap, 80);
		       			}
				}
				else if(effectName == "effect_color_red")
				{
					// Red puts 255.0 in the first colour argument, as slot 7 does; the green and
					// blue branches below move it to the second and third.
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyColorFilter(effectBitmap, 255.0, 0, 0);	
	       				thumbnailBitmap = effectProcessor.applyColorFilter(thumbnailBitmap, 255.0, 0, 0);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyColorFilter(effectBitmap, 255.0, 0, 0);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyColorFilter(thumbnailBitmap, 255.0, 0, 0);
		       			}
				}
				else if(effectName == "effect_color_green")
				{
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyColorFilter(effectBitmap, 0, 255.0, 0);	
	       				thumbnailBitmap = effectProcessor.applyColorFilter(thumbnailBitmap, 0, 255.0, 0);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyColorFilter(effectBitmap, 0, 255.0, 0);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyColorFilter(thumbnailBitmap, 0, 255.0, 0);
		       			}
				}
				else if(effectName == "effect_color_blue")
				{
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyColorFilter(effectBitmap, 0, 0, 255.0);	
	       				thumbnailBitmap = effectProcessor.applyColorFilter(thumbnailBitmap, 0, 0, 255.0);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyColorFilter(effectBitmap, 0, 0, 255.0);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyColorFilter(thumbnailBitmap, 0, 0, 255.0);
		       			}
				}
				else if(effectName == "effect_color_depth_64")
				{
					// Depth 64 is tested before 32 here while the thumbnails list 32 first; the
					// order of the chain does not matter because every key is distinct.
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyColorDepth(effectBitmap, 64);	
	       				thumbnailBitmap = effectProcessor.applyColorDepth(thumbnailBitmap, 64);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyColorDepth(effectBitmap, 64);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyColorDepth(thumbnailBitmap, 64);
		       			}
				}
				else if(effectName == "effect_color_depth_32")
				{
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyColorDepth(effectBitmap, 32);	
	       				thumbnailBitmap = effectProcessor.applyColorDepth(thumbnailBitmap, 32);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyColorDepth(effectBitmap, 32);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyColorDepth(thumbnailBitmap, 32);
		       			}
				}
				else if(effectName == "effect_contrast")
				{
					// Contrast argument 70.0, as in slot 10.
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyContrast(effectBitmap, 70.0);	
	       				thumbnailBitmap = effectProcessor.applyContrast(thumbnailBitmap, 70.0);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyContrast(effectBitmap, 70.0);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyContrast(thumbnailBitmap, 70.0);
		       			}
				}
				else if(effectName == "effect_flea")
				{
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyFlea(effectBitmap);	
	       				thumbnailBitmap = effectProcessor.applyFlea(thumbnailBitmap);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyFlea(effectBitmap);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyFlea(thumbnailBitmap);
		       			}
				}
				else if(effectName == "effect_gaussian_blue")
				{
					// The key effect_gaussian_blue maps to applyGaussianBlur, the same call slot
					// 13 uses.
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyGaussianBlur(effectBitmap);	
	       				thumbnailBitmap = effectProcessor.applyGaussianBlur(thumbnailBitmap);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyGaussianBlur(effectBitmap);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyGaussianBlur(thumbnailBitmap);
		       			}
				}
				else if(effectName == "effect_gamma")
				{
					// Gamma with 1.8 for all three arguments, as in slot 12.
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyGamma(effectBitmap, 1.8, 1.8, 1.8);	
	       				thumbnailBitmap = effectProcessor.applyGamma(thumbnailBitmap, 1.8, 1.8, 1.8);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyGamma(effectBitmap, 1.8, 1.8, 1.8);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyGamma(thumbnailBitmap, 1.8, 1.8, 1.8);
		       			}
				}
				else if(effectName == "effect_hue")
				{
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyHue(effectBitmap, 2);	
	       				thumbnailBitmap = effectProcessor.applyHue(thumbnailBitmap, 2);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyHue(effectBitmap, 2);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyHue(thumbnailBitmap, 2);
		       			}
				}
				else if(effectName == "effect_invert")
				{
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyInvert(effectBitmap);	
	       				thumbnailBitmap = effectProcessor.applyInvert(thumbnailBitmap);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyInvert(effectBitmap);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyInvert(thumbnailBitmap);
		       			}
				}
				else if(effectName == "effect_mean_remove")
				{
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyMeanRemoval(effectBitmap);	
	       				thumbnailBitmap = effectProcessor.applyMeanRemoval(thumbnailBitmap);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyMeanRemoval(effectBitmap);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyMeanRemoval(thumbnailBitmap);
		       			}
				}
				else if(effectName == "effect_round_corner")
				{
					// Round-corner argument 45.0F, as in slot 18.
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyRoundCorner(effectBitmap, 45.0F);	
	       				thumbnailBitmap = effectProcessor.applyRoundCorner(thumbnailBitmap, 45.0F);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyRoundCorner(effectBitmap, 45.0F);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyRoundCorner(thumbnailBitmap, 45.0F);
		       			}
				}
				else if(effectName == "effect_sepia")
				{
					// The sepia variants share the first argument 10 and differ in the three
					// values after it, each matching its thumbnail in slot 19, 21 or 20.
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applySepia(effectBitmap, 10, 1.5, 0.6, .12);	
	       				thumbnailBitmap = effectProcessor.applySepia(thumbnailBitmap, 10, 1.5, 0.6, .12);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applySepia(effectBitmap, 10, 1.5, 0.6, .12);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applySepia(thumbnailBitmap, 10,1.5, 0.6, .12);
		       			}
				}
				else if(effectName == "effect_sepia_green")
				{
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applySepia(effectBitmap, 10, .88, 2.45, 1.43);	
	       				thumbnailBitmap = effectProcessor.applySepia(thumbnailBitmap, 10, .88, 2.45, 1.43);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applySepia(effectBitmap, 10, .88, 2.45, 1.43);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applySepia(thumbnailBitmap, 10, .88, 2.45, 1.43);
		       			}
				}
				else if(effectName == "effect_grayscale")
				{
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyGrayscale(effectBitmap);	
	       				thumbnailBitmap = effectProcessor.applyGrayscale(thumbnailBitmap);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyGrayscale(effectBitmap);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyGrayscale(thumbnailBitmap);
		       			}
				}
				else if(effectName == "effect_smooth")
				{
					// Smooth argument 100.0, as in slot 25.
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applySmooth(effectBitmap, 100.0);	
	       				thumbnailBitmap = effectProcessor.applySmooth(thumbnailBitmap, 100.0);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applySmooth(effectBitmap, 100.0);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applySmooth(thumbnailBitmap, 100.0);
		       			}
				}
				else if(effectName == "effect_sepia_blue")
				{
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applySepia(effectBitmap, 10, 1.2, .87, 2.1);	
	       				thumbnailBitmap = effectProcessor.applySepia(thumbnailBitmap, 10, 1.2, .87, 2.1);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applySepia(effectBitmap, 10, 1.2, .87, 2.1);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applySepia(thumbnailBitmap, 10, 1.2, .87, 2.1);
		       			}
				}
				else if(effectName == "effect_sheding_cyan")
				{
					// Cyan shading, the same call as slot 22.
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyShading(effectBitmap, Color.CYAN);	
	       				thumbnailBitmap = effectProcessor.applyShading(thumbnailBitmap, Color.CYAN);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyShading(effectBitmap, Color.CYAN);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyShading(thumbnailBitmap, Color.CYAN);
		       			}
				}
				else if(effectName == "effect_sheding_yellow")
				{
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyShading(effectBitmap, Color.YELLOW);	
	       				thumbnailBitmap = effectProcessor.applyShading(thumbnailBitmap, Color.YELLOW);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyShading(effectBitmap, Color.YELLOW);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyShading(thumbnailBitmap, Color.YELLOW);
		       			}
				}
				else if(effectName == "effect_sheding_green")
				{
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyShading(effectBitmap, Color.GREEN);	
	       				thumbnailBitmap = effectProcessor.applyShading(thumbnailBitmap, Color.GREEN);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyShading(effectBitmap, Color.GREEN);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyShading(thumbnailBitmap, Color.GREEN);
		       			}
				}
				else if(effectName == "effect_tint")
				{
					// Tint argument 100, as in slot 26.
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyTint(effectBitmap, 100);	
	       				thumbnailBitmap = effectProcessor.applyTint(thumbnailBitmap, 100);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyTint(effectBitmap, 100);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyTint(thumbnailBitmap, 100);
		       			}
				}
				else if(effectName == "effect_watermark")
				{
					// Same call and arguments as slot 27.
					if(mode == 0)
	       			{
	       				effectBitmap = backgroundSnapshot;     				
    	       			thumbnailBitmap = frontSnapshot;
	       				
	       				effectBitmap = effectProcessor.applyWatermark(effectBitmap, "", 200 , 200, Color.GREEN, 80, 24, false);	
	       				thumbnailBitmap = effectProcessor.applyWatermark(thumbnailBitmap, "", 200 , 200, Color.GREEN, 80, 24, false);	
	       			}
		       			if(mode == 1)
		       			{
		       				effectBitmap = backgroundSnapshot;   
		       				effectBitmap = effectProcessor.applyWatermark(effectBitmap, "", 200 , 200, Color.GREEN, 80, 24, false);
		       				
		       			}
		       			if(mode == 2)
		       			{
		       				thumbnailBitmap = frontSnapshot;
		       				thumbnailBitmap = effectProcessor.applyWatermark(thumbnailBitmap, "", 200 , 200, Color.GREEN, 80, 24, false);
		       			}
				}
       		
       		}
       		catch(Exception e)
       		{
       			// A failing effect is only logged; any result field not yet reassigned keeps its
       			// earlier value, and showResult still runs and dismisses the dialog.
       			e.printStackTrace();
       		}
			// showResult reads effectBitmap and thumbnailBitmap directly, so the value returned
			// here is only handed on to onPostExecute.
			return AppGlobals.previewBitmap;
			}
		
		/**
		 * Runs on the UI thread after doInBackground, so it sees the fields written there. The
		 * dialog is dismissed in every mode.
		 */
		protected void showResult(Bitmap result)
		{
			// mode is read again here on the UI thread to decide which views receive which result
			// field.
			if(mode == 0)
				{
					backgroundImage.setImageBitmap(effectBitmap);
					frontImage.setImageBitmap(thumbnailBitmap);
				}
				if(mode == 1)
				{
					backgroundImage.setImageBitmap(effectBitmap);
				}
				if(mode == 2)
				{
					frontImage.setImageBitmap(thumbnailBitmap);
				}
				progressDialog.dismiss();
		}
		
		/**
		 * Delegates to applyEffect, which therefore runs on the AsyncTask worker thread.
		 */
		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			return applyEffect(params);
		}
		
		/**
		 * Runs on the UI thread, where setting ImageView bitmaps is allowed.
		 */
		protected void onPostExecute(Bitmap result){
			showResult(result);
		}
		
		  @Override
			protected void onPreExecute(){
				super.onPreExecute();
				// Created on the UI thread before the work starts and kept in the activity field
				// so showResult can dismiss it.
				progressDialog = new ProgressDialog(Pip__Effect_Activity.this);
				progressDialog.setMessage("Loading Image ....");
				progressDialog.show();
				// Cancelable lets the user dismiss the dialog with back; the task itself is not
				// cancelled and still delivers its result.
				progressDialog.setCancelable(true);
			}
		 
		
		
	}
     /**
      * Public with a single View argument, the form an XML onClick handler takes; maps the clicked
      * effect view's id to the key applyEffect tests and starts a fresh ImageEffectTask, since an
      * AsyncTask instance can run only once. An id with no match does nothing.
      */
     public void buttonClicked(View v){
        	
    	if (v.getId() == R.id.effect_black){
    		effectName = "effect_black";
    		// The preview passed in is not what gets filtered; the task works from the snapshot
    		// fields.
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_boost_1){
    		effectName = "effect_boost_1";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_boost_2){
    		effectName = "effect_boost_2";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_boost_3){
    		effectName = "effect_boost_3";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_brightness){
    		effectName = "effect_brightness";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_color_red){
    		effectName = "effect_color_red";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_color_green){
    		effectName = "effect_color_green";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_color_blue){
    		effectName = "effect_color_blue";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_color_depth_64){
    		effectName = "effect_color_depth_64";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_color_depth_32){
    		effectName = "effect_color_depth_32";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_contrast){
    		effectName = "effect_contrast";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_flea){
    		effectName = "effect_flea";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_gaussian_blue){
    		effectName = "effect_gaussian_blue";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_gamma){
    		effectName = "effect_gamma";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_grayscale){
    		effectName = "effect_grayscale";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_hue){
    		effectName = "effect_hue";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_invert){
    		effectName = "effect_invert";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_mean_remove){
    		effectName = "effect_mean_remove";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_round_corner){
    		effectName = "effect_round_corner";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_sepia){
    		effectName = "effect_sepia";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_sepia_green){
    		effectName = "effect_sepia_green";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_sepia_blue){
    		effectName = "effect_sepia_blue";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_smooth){
    		effectName = "effect_smooth";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_sheding_cyan){
    		effectName = "effect_sheding_cyan";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_sheding_yellow){
    		effectName = "effect_sheding_yellow";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_sheding_green){
    		effectName = "effect_sheding_green";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_tint){
    		effectName = "effect_tint";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	else if(v.getId() == R.id.effect_watermark){
    		effectName = "effect_watermark";
    		new ImageEffectTask().execute(AppGlobals.previewBitmap);
    	}
    	
    	
    }

     
     /**
      * Publishes its results through AppGlobals: savedUri, savedPath and savedBitmap are cleared
      * first and set as the save progresses, and sharePath is set only after a successful write,
      * just before Share_activity starts. An OutOfMemoryError anywhere shows a toast; other
      * exceptions outside the inner try reach the caller.
      */
     protected void saveImage()
     {
     	try
     	{
			// Writes the photo frame layout's drawing cache to external storage.

			AppGlobals.savedUri = null;    			

			// Clearing first means a save that stops early never leaves a previous file's URI or
			// bitmap behind.
			AppGlobals.savedPath=null;

			AppGlobals.savedBitmap=null;
			
			// Enabling the drawing cache lets getDrawingCache return the layout rendered as a
			// bitmap; it is switched off again on both the failure and the success path.
			photoFrameLayout.setDrawingCacheEnabled(true);
		    AppGlobals.savedBitmap=photoFrameLayout.getDrawingCache();
			
			String root = Environment.getExternalStorageDirectory().toString();
			File myDir = new File(root +"/"+ AppGlobals.folderName);
			myDir.mkdirs();
			// The millisecond timestamp gives each save its own name, so the delete below only
			// matters when two saves land in the same millisecond.
			String mImageName="InstaMag "+ System.currentTimeMillis() +".png";
			File file = new File (myDir, mImageName);
			// savedPath is recorded before writing, so it stays set even if the write fails.
			AppGlobals.savedPath=file.getPath();
			
			if (file.exists ()) file.delete (); 
    		try {
    			
    			if(!file.exists())
    			{
    				file.createNewFile();
    			}
    			
    			// try-with-resources closes the stream whether compress succeeds, fails or throws;
    			// PNG is lossless, so the quality value 10 does not change the output.
    			try (FileOutputStream out=new FileOutputStream(file)) {
    				// A failed write shows a toast and ends the save, so nothing is scanned or shared.
    				if (!AppGlobals.savedBitmap.compress(Bitmap.CompressFormat.PNG, 10, out)) throw new IOException("not written");
    			}
    			
    		} catch (Exception e) {
    		   // Catches failures from createNewFile and the stream as well as the thrown compress
    		   // failure; the cache is switched off before returning.
    		   e.printStackTrace();
    		   photoFrameLayout.setDrawingCacheEnabled(false);
    		   Toast.makeText(getApplicationContext(), "Image Not Saved", Toast.LENGTH_SHORT).show();
    		   return;
    		}
    		
    		 photoFrameLayout.setDrawingCacheEnabled(false);
    		//NOTIFYING THE GALLERY THAT THE FILE HAS BEEN CREATED
    		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    	    // The same file URI is kept in AppGlobals.savedUri and sent as the scan broadcast's
    	    // data.
    	    AppGlobals.savedUri = Uri.fromFile(file);
    	    intent.setData(AppGlobals.savedUri);
    	    sendBroadcast(intent);
    		
    		// Share_activity starts only after the file exists and sharePath points at it.
    		AppGlobals.sharePath=file.getPath();
			startActivity(new Intent(Pip__Effect_Activity.this,Share_activity.class));
    		
     	}
     	catch(OutOfMemoryError e)
     	{
     		// Building the drawing cache or encoding a large layout can exhaust memory; this catch
     		// turns that into a toast instead of a crash.
     		Toast.makeText(getApplicationContext(), "Out Of Memory", Toast.LENGTH_SHORT).show();
     	}
     }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Only this activity's field is cleared; AppGlobals.sourceBitmap still refers to the same
		// photo.
		baseBitmap = null;
		finish();
	}


	@Override
	public void onAdLoaded(Ad ad) {
		// Shows the interstitial only when the field holds an ad that reports itself loaded.
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
	        interstitialAd.show();
	    }
	}


	/**
	 * The remaining listener callbacks take no action.
	 */
	@Override
	public void onAdClicked(Ad ad) {
	}


	@Override
	public void onError(Ad ad, AdError error) {
	}


	@Override
	public void onInterstitialDismissed(Ad ad) {
	}


	@Override
	public void onInterstitialDisplayed(Ad ad) {
	}


	@Override
	public void onLoggingImpression(Ad ad) {
	}

}
