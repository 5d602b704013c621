package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Utility methods to assist server-side drawn markups
 *
 */
class DrawingUtils {

    /**
     * A method to determine how to scale an image to best fit the screen dimensions
     *
     * @param iw image width
     * @param ih image height
     * @param sw screen width
     * @param sh screen height
     * @return ScaleType enumeration indicating whether the image should scale on height or width
     */
    public static ScaleType getScaleType( int iw, int ih, int sw, int sh ){
        // Scaling is skipped only when the screen is strictly larger in both dimensions. An equal
        // dimension falls through to the ratio test.
        if( sw > iw && sh > ih ){
            // just don't scale
            return ScaleType.NONE;
        }
        float screen_ratio = 0;
        // A zero or negative height leaves the ratio at 0 instead of dividing by zero, which would
        // give Infinity or NaN.
        if (sh > 0) {
            screen_ratio = (float)sw/sh;
        }

        float image_ratio = 0;
        if (ih > 0) {
            image_ratio = (float)iw/ih;
        }
        // For example, a 600x300 image (ratio 2.0) on a 480x800 screen (0.6) gives WIDTH. Equal
        // ratios, such as 320x480 on 320x480, give HEIGHT.
        if( image_ratio > screen_ratio ){
            return ScaleType.WIDTH;
        } else {
            return ScaleType.HEIGHT;
        }
    }

    /**
     * An ENUM to represent a scaling strategy with respect to the BannerAdSize of the ad
     */
    public enum ScaleType{
        WIDTH, HEIGHT, NONE;
    }

    /**
     * @return the current screen size
     */
    @SuppressLint("NewApi")
    public static Point getScreenSize( Context context ){
        int w = 0;
        int h = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            // getSize only exists in SDK version 13 and above
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            w = size.x;
            h = size.y;
        } else {
            // Older releases only offer the deprecated getWidth and getHeight.
            Display d = wm.getDefaultDisplay();
            w = d.getWidth();
            h = d.getHeight();
        }

        ObderenLogger.v(TAG, String.format("Screen size: width=%d height=%d", w, h));
        return new Point(w, h);
    }
    
    /**
     * @param activity the activity to get density for
     * @param drawableResource the name of the drawable resource to retrieve
     * @return the URL of the density-specific resource, or null if it cannot be found
     */
    private static URL urlForDrawableResource(Activity activity, String drawableResource) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        String densityPath = "/drawable/";
        // Any density other than these three uses the plain /drawable/ folder.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                densityPath = "/drawable-hdpi/";
                break;
            
            case DisplayMetrics.DENSITY_XHIGH:
                densityPath = "/drawable-xhdpi/";
                break;
    
            case DisplayMetrics.DENSITY_XXHIGH:
                densityPath = "/drawable-xxhdpi/";
                break;
    
            default:
                //nothing to do
        }
        // For example, on an xhdpi screen this is
        // "/com/obderen/res/drawable-xhdpi/close_active.png".
        String resourcePath = RESOURCE_PATH + densityPath + drawableResource;
        // The file is looked up as a classpath resource from the library jar, not through Android
        // resources. A missing file gives null.
        URL result = DisplayBannerActivity.class.getResource(resourcePath);
        if (result == null) {
            ObderenLogger.e(TAG, "Cannot find resource " + drawableResource + " at path: " + resourcePath);
        }

        return result;
    }

    /**
     * Returns a drawable close button appropriate for the given activity.  The 
     * close button is basically an 'X'. 
     * 
     * @param activity The activity needing a close button.
     * @return a drawable close button
     */
    public static Bitmap getCloseButton(Activity activity) {
        Bitmap bm = null;
        InputStream is = null;
        try {
            URL url = urlForDrawableResource(activity, DRAWABLE_RESOURCE_CLOSE_BUTTON);
            // A missing image gives no bitmap, as a read error does.
            if (url == null) {
                return null;
            }
            ObderenLogger.d(TAG, String.format("Use high res close button: %s", url.toString()));
            is = url.openStream();
            // decodeStream returns null for data it cannot decode, so callers may get a null
            // bitmap as well as after an IOException.
            bm = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            ObderenLogger.e(TAG, "Error loading close button resource: " + e.getMessage());
        } finally {
            // Closing in finally releases the stream even when decoding fails.
            if (is != null) {
                try { is.close(); } 
                catch (IOException e) { 
                    ObderenLogger.w(TAG, "Error closing input stream. " + e.getMessage()); 
                }
            }
        }
        
        return bm;
    }

    /**
     * Returns a Drawable border outline with the specified color.
     *
     * @param color - Integer representing an android.graphics.Color value.
     * @return a layered drawable with a transparent background and a border outline
     */
    public static LayerDrawable getBorder(int color) {
        // Create a Rectangle
        RectShape rect = new RectShape();
        ShapeDrawable border = new ShapeDrawable(rect);
        // Customize Paint
        border.getPaint().setColor(color);
        border.getPaint().setStyle(Paint.Style.STROKE);
        // The width is in pixels and centred on the shape's edge, so one pixel falls inside the
        // bounds.
        border.getPaint().setStrokeWidth(2);

        // Combine into LayerDrawable
        return new LayerDrawable(new Drawable[] { border });
    }

    private static final String TAG = "obderen.DrawingUtils";
    
    private static final String RESOURCE_PATH = "/com/obderen/res";
    private static final String DRAWABLE_RESOURCE_CLOSE_BUTTON = "close_active.png";
    // Border color used when the cache indicator is enabled
    public static int SHADE_OF_YELLOW = Color.parseColor("#FFBB33");
}
