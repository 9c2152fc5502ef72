/*
 * Shows a preview of the image at AppGlobals.sharePath and sends it to other apps. onCreate loads
 * the preview with Glide, turns the same path into a file Uri, and wires the buttons. Three
 * buttons each check that a given package is installed, query the activities that accept an
 * ACTION_SEND intent of their type, and start the first one whose class name contains a keyword.
 * The more button opens the system chooser through shareImage, and back, home and the back key all
 * finish the screen. The targetComponent, targetActivityInfo and shareIntent fields are shared and
 * overwritten by whichever targeted button was tapped last.
 */
package jsn.photoinstamag;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import unnamed.AppGlobals;

public class Share_activity extends Activity
{
	/**
	 * Set only by a targeted share button that found a matching activity, and read within that
	 * same click.
	 */
	ComponentName targetComponent;
	ActivityInfo targetActivityInfo;
	
	ImageView backButton,homeButton;
	ImageView moreButton,facebookButton,twitterButton,instagramButton;
	private Uri imageUri;
	private Bitmap imageBitmap;
	ImageView photoView;
	TextView pathText;
	/**
	 * Shared by the three targeted buttons; each click builds a new intent into it before using
	 * it, so no state carries over between taps.
	 */
	Intent shareIntent;
	
	private void shareImage()
	{
		try {
			Toast.makeText(getApplicationContext(), "Share Image", Toast.LENGTH_SHORT).show();
		    Intent shareIntent = new Intent();
		    shareIntent.setAction(Intent.ACTION_SEND);
		    shareIntent.setType("image/*");
		    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		    Intent chooserIntent = Intent.createChooser(shareIntent, "Share image using");
		    startActivity(chooserIntent);
	    	}
	    	catch (Exception e) {
	    		 
	    		Log.i("Exception",e.getMessage().toString());
			}    
	   }
	    
	/**
	 * getPackageInfo throws when the package is unknown, so reaching the assignment below means
	 * the package is installed. Any exception, not only a missing package, yields false. For
	 * example, a package name absent from the device returns false and leads to the "not
	 * installed" toast.
	 */
	private boolean isAppInstalled(String packageName) {
	    PackageManager pm = getPackageManager();
	    boolean installed = false;
	    try {
	       pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	       installed = true;
	    } catch (Exception e) {
	       installed = false;
	    }
	    return installed;
	}
	    
	@Override
	public void onBackPressed() 
	{
		// Back only ends this screen, returning to the previous activity in the task.
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		
		facebookButton=(ImageView)findViewById(R.id.img_fb);
		twitterButton=(ImageView)findViewById(R.id.img_twitter);
		instagramButton=(ImageView)findViewById(R.id.img_instagram);
		
		moreButton=(ImageView)findViewById(R.id.img_more);
		backButton=(ImageView)findViewById(R.id.imgback_share);
		homeButton=(ImageView)findViewById(R.id.img_home);
		
		photoView=(ImageView)findViewById(R.id.imgphoto);
		pathText=(TextView)findViewById(R.id.text_path);
		
	   // The preview and imageUri both come from AppGlobals.sharePath, which must already be
	   // set before this screen starts.
	   Glide.with(Share_activity.this).load(AppGlobals.sharePath).into(photoView);	
	   // The same file path as the preview, as a file Uri; every share route attaches it as
	   // EXTRA_STREAM.
	   imageUri=Uri.fromFile(new File(AppGlobals.sharePath));
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The package check comes first, so a missing app gets its own toast instead of an
				// empty query that starts nothing.
				if(isAppInstalled("com.facebook.katana"))
                {
					try 
                    {
					    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					    // queryIntentActivities below matches installed activities against this
					    // action and type.
					    shareIntent.setType("image/png/*");
					    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
					    PackageManager pm = view.getContext().getPackageManager();
				
					    // If no class name matches, nothing starts and no message is shown. Any
					    // exception in this block shows "Share Failed".
					    List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
					    for(final ResolveInfo app:activityList)
					    {
					        // The match is a substring of the activity class name, not of the
					        // package name, so any activity whose class name contains the keyword
					        // qualifies.
					        if( app.activityInfo.name.contains("facebook"))
					        {
					           targetActivityInfo = app.activityInfo;
					           targetComponent = new ComponentName(targetActivityInfo.applicationInfo.packageName, targetActivityInfo.name);
					       
					           // setComponent below makes this an explicit intent, so the system
					           // opens that one activity directly and no chooser appears.
					           shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					           shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					           shareIntent.setComponent(targetComponent);
					           
					           Toast.makeText(getApplicationContext(), "Share With Facebook", Toast.LENGTH_SHORT).show();
					            view.getContext().startActivity(shareIntent);
					            // Stops at the first match so each tap starts at most one
					            // activity.
					            break;
					         }
					     }
                    } 
                    catch (Exception e1)
                    {
                    	Toast.makeText(getApplicationContext(), "Share Failed", Toast.LENGTH_SHORT).show();
                    }
                    }
                    else
                    {
                    	Toast.makeText(getApplicationContext(), "Facebook is not installed...", Toast.LENGTH_SHORT).show();
                    }
			}
		});
		
		twitterButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// Same flow as the first button, with a different package and keyword; the flags
				// here also include RESET_TASK_IF_NEEDED.
				if(isAppInstalled("com.twitter.android"))
                {
					   try 
					   {
						    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						    shareIntent.setType("image/png/*");
						    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
						    PackageManager pm = view.getContext().getPackageManager();
						
						    List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
						    for(final ResolveInfo app:activityList)
						    {
						        if( app.activityInfo.name.contains("twitter"))
						        {
						            targetActivityInfo = app.activityInfo;
						            targetComponent = new ComponentName(targetActivityInfo.applicationInfo.packageName, targetActivityInfo.name);
						            
						            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						            shareIntent.setComponent(targetComponent);
						            
						            Toast.makeText(getApplicationContext(), "Share With Twitter", Toast.LENGTH_SHORT).show();
						            view.getContext().startActivity(shareIntent);
						            break;
						         }
						    }
				     } 
				     catch (Exception e1)
				     {
				     	Toast.makeText(getApplicationContext(), "Share Failed", Toast.LENGTH_SHORT).show();
				     }
                 }
                 else
                 {
                        Toast.makeText(getApplicationContext(), "Twitter is not installed...", Toast.LENGTH_SHORT).show();
                 }
				
			}
		});
		
		instagramButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				// Same flow again; the three targeted handlers differ only in package, class-name
				// keyword, flags and toast text.
				if(isAppInstalled("com.instagram.android"))
                {
					try 
                    {
					    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					    shareIntent.setType("image/png/*");
					    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
					    PackageManager pm = view.getContext().getPackageManager();
						       
					    List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
					    for(final ResolveInfo app:activityList)
					    {
					        if( app.activityInfo.name.contains("instagram"))
					        {
					            targetActivityInfo = app.activityInfo;
					            targetComponent = new ComponentName(targetActivityInfo.applicationInfo.packageName, targetActivityInfo.name);
						            
					            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					            shareIntent.setComponent(targetComponent);
						          
					            Toast.makeText(getApplicationContext(), "Share With Instagram", Toast.LENGTH_SHORT).show();
					            view.getContext().startActivity(shareIntent);
					            break;
					        }
					    }
                    } 
                    catch (Exception e1)
                    {
                    	Toast.makeText(getApplicationContext(), "Share Failed", Toast.LENGTH_SHORT).show();
                    }
                 }
                 else
                 {
                       Toast.makeText(getApplicationContext(), "Instagram is not installed...", Toast.LENGTH_SHORT).show();
                }
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Back and home behave alike here: both only finish this screen and neither starts
			// another activity.
			finish();
			}
		});
		
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // The more button covers every app that accepts the image, through the system
				 // chooser.
				 shareImage();
			}
		});
	}
	@Override
	protected void onDestroy() 
	{
		// Clearing the static image here lets it be collected once this screen is gone. Any screen
		// reached afterwards that reads AppGlobals.finalImage will find null.
		AppGlobals.finalImage = null;
		imageBitmap = null;
		super.onDestroy();
	}
}
