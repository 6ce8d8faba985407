/*
 * Children of rootLayout stack in the order they are added: the CameraView first, then any black
 * bars, then a transparent layout inset by px and py that holds one ImageView per overlay, so bars
 * and overlays draw over the preview. Frame rectangles and bitmaps are scaled by the same ratio,
 * so the art fills its frame. OverlayClickListener reaches the activity through the activity
 * field.
 */
package com.fennenia.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Shows a camera preview with image overlays placed from frames, plus black bars of size px and py
 * around the visible area. Overlays with a non-negative callback id are clickable.
 */
public final class CameraOverlay{

	DDMActivity activity;
    CameraView cameraView;
    AbsoluteLayout rootLayout, overlayLayout;
	
	public CameraOverlay(Context context, boolean rear, int[] overlays, String[] images, int[] frames, int[] callbackIds, float ratio, int px, int py){
        AbsoluteLayout.LayoutParams layoutParams;
		android.view.View overlay;
		
		// The context must be a DDMActivity, or this cast throws ClassCastException.
		activity = (DDMActivity)context;
		
        rootLayout = new AbsoluteLayout(context);
        rootLayout.setBackgroundColor(Color.BLACK);
        overlayLayout = new AbsoluteLayout(context);
        overlayLayout.setBackgroundColor(Color.TRANSPARENT);
        
        cameraView = new CameraView(context, rear);
        // Places the camera surface above other surface views but still behind the window's
        // ordinary views, so the bars and overlay images stay visible over the preview.
        cameraView.setZOrderMediaOverlay(true);
        layoutParams = new AbsoluteLayout.LayoutParams(
        		AbsoluteLayout.LayoutParams.FILL_PARENT, AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0);
        rootLayout.addView(cameraView, layoutParams);
        
        //overlays
        AssetManager manager = context.getAssets();
        InputStream stream = null;
        Bitmap bmp;
        BitmapFactory.Options options = new BitmapFactory.Options();
        DisplayMetrics metrics = new DisplayMetrics();
        // Whole-display size in pixels, used for the bar lengths and for the inset container.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // ARGB_8888 keeps the alpha channel, so transparent parts of the overlay art let the
        // preview show through.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        
        // images, frames (4 ints each: x, y, width, height) and callbackIds need at least
        // overlays.length entries.
        int count = overlays.length;

        // One matrix is shared by every overlay view; it scales bitmap pixels by the same ratio
        // that is applied to the frame rectangles below.
        Matrix mtx = new Matrix();
		mtx.postScale(ratio, ratio);
        
        for(int i = 0; i < count; i++){
        	stream = null;
        	//layout
            int left = (int)(frames[i*4] * ratio + 0.5);
            int top = (int)(frames[i*4+1] * ratio + 0.5);
            int right = (int)((frames[i*4] + frames[i*4+2]) * ratio + 0.5);
            int bottom = (int)((frames[i*4+1] + frames[i*4+3]) * ratio + 0.5);
            
            // The position is relative to overlayLayout, which itself sits at (px, py), so frames
            // are measured from the corner of the visible area.
            layoutParams = new AbsoluteLayout.LayoutParams(
            		right - left
            		, bottom - top
            		, left
            		, top);
            
            // Bad image data makes decodeStream return null, and a failed open is caught, so bmp
            // ends up null; the view is still added, sized and, if it has an id, clickable.
            try{
            	stream = manager.open(images[i]);
                bmp = BitmapFactory.decodeStream(stream, null, options);
                stream.close();
            }
            catch(Exception e){
            	bmp = null;
            }
            
            // A negative callback id means display only. Otherwise the id goes to the click
            // listener.
            if(callbackIds[i] < 0){
            	ImageView imageView = new ImageView(context);
            	imageView.setImageBitmap(bmp);
            	imageView.setScaleType(ImageView.ScaleType.MATRIX);
            	imageView.setImageMatrix(mtx);
            	overlay = imageView;
            }
            else{
            	ImageView imageView = new ImageView(context);
            	imageView.setImageBitmap(bmp);
            	imageView.setAdjustViewBounds(true);
            	// Each listener keeps its own id for the click.
            	imageView.setOnClickListener(new OverlayClickListener(this, callbackIds[i]));
            	imageView.setScaleType(ImageView.ScaleType.MATRIX);
            	imageView.setImageMatrix(mtx);
            	overlay = imageView;
            }
            overlay.setBackgroundDrawable(null);
        	overlayLayout.addView(overlay, layoutParams);
        }
        
        //visible area
        if (px > 0){
            layoutParams = new AbsoluteLayout.LayoutParams(
            		px
            		, metrics.heightPixels
            		, 0
            		, 0);
            
            overlay = new View(context);
            overlay.setBackgroundColor(Color.BLACK);
            rootLayout.addView(overlay, layoutParams);

            layoutParams = new AbsoluteLayout.LayoutParams(
            		px
            		, metrics.heightPixels
            		, metrics.widthPixels - px
            		, 0);
            overlay = new View(context);
            overlay.setBackgroundColor(Color.BLACK);
            rootLayout.addView(overlay, layoutParams);
            
        }
        // Top and bottom bars, each py tall and spanning the full width.
        if (py > 0){

            layoutParams = new AbsoluteLayout.LayoutParams(
            		metrics.widthPixels
            		, py
            		, 0
            		, 0);
            overlay = new View(context);
            overlay.setBackgroundColor(Color.BLACK);
            rootLayout.addView(overlay, layoutParams);

            layoutParams = new AbsoluteLayout.LayoutParams(
            		metrics.widthPixels
            		, py
            		, 0
            		, metrics.heightPixels - py);
            overlay = new View(context);
            overlay.setBackgroundColor(Color.BLACK);
            rootLayout.addView(overlay, layoutParams);
            
        }

        //overlay container inside the visible area
        layoutParams = new AbsoluteLayout.LayoutParams(
        		metrics.widthPixels - px * 2, metrics.heightPixels - py * 2, px, py);
        // Added last, so it draws above the camera and the bars; a 1080x1920 display with px 0 and
        // py 120 gives a 1080x1680 container at (0, 120).
        rootLayout.addView(overlayLayout, layoutParams);
	}


}
