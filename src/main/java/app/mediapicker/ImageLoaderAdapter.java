/*
 * Implements ImageLoaderCallback by forwarding to the shared ImageLoader instance, choosing
 * between loader overloads that take the view's Context or not, with or without a placeholder
 * drawable. Any exception from the loader is logged through Utilities and swallowed inside each
 * method.
 */
package app.mediapicker;

import android.widget.ImageView;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.util.Utilities;

import imagecallbacks.ImageLoaderCallback;

import imaging.ImageLoader;

import app.helpers.DrawableRes;

public class ImageLoaderAdapter implements ImageLoaderCallback
{
    /**
     * Display image with a placeholder
     */
    @Override
    public void displayImage (ImageView image,String url)
    {
        try
        {
            ImageLoader.getInstance().loadImage(image,url, DrawableRes.ic_content_placeholder);
        }
        catch (Exception ex)
        {
            Utilities.Log(ex);
        }
    }

    /**
     * Display image of an album file from its path
     */
    @Override
    public void displayAlbumFile (ImageView image,AlbumFile albumFile)
    {
        // No placeholder is used here; a null albumFile throws NullPointerException before the
        // guarded call, so that one is not caught.
        displayImageUrl(image,albumFile.getPath());
    }

    /**
     * Display image through the view's context, with a placeholder
     */
    @Override
    public void displayImageWithContext (ImageView image,String url)
    {
        try
        {
            ImageLoader.getInstance().loadImage(image.getContext(),url,image, DrawableRes.ic_content_placeholder);
        }
        catch (Exception ex)
        {
            Utilities.Log(ex);
        }
    }

    /**
     * Load image simple
     */
    @Override
    public void displayImageDirect (ImageView image,String url)
    {
        try
        {
            // The only variant that passes neither a Context nor a placeholder.
            ImageLoader.getInstance().loadImage(image,url);
        }
        catch (Exception ex)
        {
            Utilities.Log(ex);
        }
    }

    /**
     * Display image through the view's context
     */
    @Override
    public void displayImageUrl (ImageView image,String url)
    {
        try
        {
            // Same as displayImageWithContext minus the placeholder.
            ImageLoader.getInstance().loadImage(image.getContext(),url,image);
        }
        catch (Exception ex)
        {
            Utilities.Log(ex);
        }
    }
}
