package com.elrinor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Stack;

/**
 * ImageLoader
 * 
 * - Cache images
 * - Use ImageView tag when it loads images to be sure it
 *   load the image at the right place
 * 
 * - If a queued image is not in cache:
 *      - try load local image from assets folder
 *      - try load cache image
 *      - try download image
 * 
 * - Images are loaded by a single background thread working off a queue
 */
public class ImageLoader {
    /**
     * One low-priority thread pops requests from a stack, newest first. Bitmaps go to a
     * soft-reference memory cache. Downloads are also written to cacheDir, named after the URL's
     * last path segment.
     */
    private static final String TAG = "ImageLoader";
    private static final boolean DEBUG = false;

    /**
     * When set, disk lookups read name_thumb.ext and web loads return the thumbnail instead of the
     * full bitmap.
     */
    public boolean useThumbs = false;
    public boolean isMenuLoader = false;

    private static final int MAX_THUMB_SIZE = 120;
    private static final int MAX_IMAGE_SIZE = 320;

    private File cacheDir = null;
    
    private ImageCache cache;
    private final int progressDrawable;
    private Context context;

    // Loader
    PhotosQueue photosQueue = new PhotosQueue();
    PhotosLoader photoLoaderThread = new PhotosLoader();
    
    /**
     * Constructor
     * */ 
    public ImageLoader(Context context) {
        this(context, -1);
    }
    
    public ImageLoader(Context context, int progressDrawable) {
        this.context = context;
        photoLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
        this.progressDrawable = progressDrawable;
        cache = new ImageCache(context);
        
        // Create image cache dir
        if (cacheDir == null) {
            cacheDir = createCacheDir(context);
        }
    }

    //
    // Create image cache dir
    //
    private File createCacheDir(Context context) {
        final File cacheDir;

        // External storage is used only when it is mounted, otherwise the internal files
        // directory. A failed mkdirs is not reported, so later writes fail quietly.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            final String externalPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            final String packagePath = "/Android/data/".concat(context.getPackageName()).concat("/files/");
            final String cacheDirPath = externalPath.concat(packagePath);
            cacheDir = new File(cacheDirPath);
            if (!cacheDir.exists())
            {
                cacheDir.mkdirs();
            }
        } else {
            cacheDir = context.getFilesDir();
        }
        
        // Create .nomedia file
        try {
            // The media scanner skips folders holding a .nomedia file, so cached images stay out
            // of galleries. Only the file's existence matters.
            File nomediaFile = new File(cacheDir, ".nomedia");
            if (!nomediaFile.exists()) {
                FileOutputStream fos = new FileOutputStream(nomediaFile);
                fos.write(0);
                fos.close();
            }
        } catch (IOException e) {
            // ignore that
        }
        
        return cacheDir;
    }
    
    //
    //
    // Final method to call
    //
    public void displayImage(String url, ImageView imageView, int defaultResId) {
        // Display from cache
        if (cache.containsKey(url))
        {
            // containsKey is true even for a collected or null bitmap, so a null here falls
            // through to a reload.
            Bitmap bmp = cache.get(url);
            if (bmp != null) {
                // The view now shows this URL, so a pending load for its old one must not land.
                photosQueue.clean(imageView);
                imageView.setTag(url);
                imageView.setImageBitmap(bmp);
                return;
            }
        }

        // Queue and Load in background when not in cache
        imageView.setTag(url); // checked by PhotosLoader before the image is displayed
        queuePhoto(url, imageView, defaultResId);
        
        // Place stubImageId
        if (progressDrawable != -1) {
            // The loader posts its result to the UI thread, so the result lands after this
            // placeholder even when loading finishes first.
            imageView.setImageResource(progressDrawable);
        }
    }
    
    //
    //
    // MARK: Private helpers
    //
    // Queue image
    private void queuePhoto(String url, ImageView imageView, int defaultResId) {
        
        // This ImageView might have been used for other images, so we clear
        // the queue of old tasks before starting.
        photosQueue.clean(imageView);
        // clean has just dropped older requests for this view, so a reused view does not wait
        // behind URLs it no longer shows.
        PhotoToLoad p = new PhotoToLoad(url, imageView, defaultResId);
        synchronized (photosQueue.photosToLoad) {
            photosQueue.photosToLoad.push(p);
            photosQueue.photosToLoad.notifyAll();
        }
        
        // Start thread if not started yet
        if (photoLoaderThread.getState() == Thread.State.NEW) {
            // A Thread can be started only once, hence the NEW check.
            photoLoaderThread.start();
        }
    }

    //
    // Get bitmap from where possible
    // - web if not available locally
    private Bitmap getBitmap(String url)
    {
        // Order is assets for non-http paths, then the disk file, then the network. Each step
        // returns null on a miss, so the next one runs.
        Bitmap bmp = null;
        /*
         * Load local image
         */
        if (!url.startsWith("http")) {
            bmp = bitmapFromAssets(url); // load from assets when asset
        }
        if (bmp == null) {
            bmp = bitmapFromCache(url); // Cached
        }
        if (bmp == null) {
            bmp = bitmapFromWeb(url); // from web
        }
        
        return bmp;
    }

    //
    // Get bitmap from Assets
    // - return null if bitmap is not in Assets
    private Bitmap bitmapFromAssets(String path) {
        Bitmap bitmap = null;
        
        try {
            AssetManager assetManager = context.getAssets();
            // The path is relative to the assets root. A missing asset throws IOException and
            // yields null.
            InputStream inputStream = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
        }
        
        return bitmap;
    }
    
    //
    // Get bitmap from cache
    // - photos remote with http in url
    private Bitmap bitmapFromCache(String url)
    {
        Bitmap bmp = null;
        
        // Check and download url if not downloaded yet
        if (url != null) {
            // Compose filename
            String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
            // '.../a/photo.jpg' gives photo.jpg, or photo_thumb.jpg with useThumbs. With no dot,
            // ext becomes the whole name, then the name split throws and resets ext to png:
            // 'photo' gives photo_thumb.png.
            String ext = "png";
            String name = fileName;
            
            // Guess extension
            try {
                ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                name = fileName.substring(0, fileName.lastIndexOf("."));
            }
            catch (Exception ex) {
                ext = "png";
            }
            
            // Use thumb or full
            if (useThumbs) {
                // append thumb word to filename
                fileName = new StringBuilder(name).append("_thumb.").append(ext).toString();
            }
            
            // Load file from cache
            try {                
                File file = new File(cacheDir, fileName);
                FileInputStream fis = new FileInputStream(file);
                bmp = BitmapFactory.decodeStream(fis);
                fis.close();
            }
            catch (Exception ex) {
            }
        }
        
        return bmp;
    }
    
    //
    // Get bitmap from web
    // - retry if not downloaded yet
    private Bitmap bitmapFromWeb(String imageUrl)
    {
        Bitmap bmp = null;
        
        if (imageUrl == null) {
            return bmp;
        }
        
        // Get images if possible
        int i = 0;
        // Up to 10 attempts, each a full two-request download. It stops at the first decoded
        // bitmap.
        while (bmp == null && (i < 10)) {
            // Get image
            bmp = decodeBitmap(imageUrl);
            
            // Check and Cache
            if (bmp != null) {
                // URLs ending in the same file name share one cache file.
                String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.length());
                // Both the full and the thumbnail files are written either way. Only the bitmap
                // returned differs.
                if (useThumbs) {
                    bmp = cacheImage(bmp, fileName);
                } else {
                    cacheImage(bmp, fileName); 
                }
            }
            
            // Inc counter
            ++i;
        }
        
        return bmp;
    }

    
    /**
     * bitmapFromUrl
     */
    private Bitmap bitmapFromUrl(String url) {
        Bitmap bitmap;

        try {
            String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());

            // from web
            InputStream is = new URL(url).openStream();
            File file = new File(cacheDir, fileName);
            OutputStream os = new FileOutputStream(file);
            copyStream(is, os);
            os.close();
            bitmap = decodeFile(file);
        } catch (Exception ex) {
            ex.printStackTrace();
            bitmap = null;
        }
        
        return bitmap;
    }
    
    //
    //
    // Cache full & thumb version
    // - Use this method instead of cacheFull or cacheThumb
    private Bitmap cacheImage(Bitmap bmp, String fileName)
    {
        // Cache files
        cacheFull(bmp, fileName);
        return cacheThumb(bmp, fileName);
    }
    
    // Cache method
    private void cacheFull(Bitmap bmp, String fileName)
    {
        try
        {
            // Cache file
            File file = new File(cacheDir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            
            // Guess extension
            String ext = "png";
            try {
                ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            } catch (Exception ex) {
            }
            
            // File only
            if (ext.equalsIgnoreCase("png")) {
                // 'png' in any case selects PNG, which ignores the quality value. Anything else is
                // written as JPEG, including a dotless name where ext is the whole name.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            } else {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }
            
            fos.close();
        }
        catch (IOException e) {
        }
    }
    
    private Bitmap cacheThumb(Bitmap bmp, String fileName)
    {
        String ext = "png";
        String name = fileName;
        
        // Guess extension
        try {
            // Same name split as bitmapFromCache, so the thumb written here is the file it looks
            // up.
            ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            name = fileName.substring(0, fileName.lastIndexOf("."));
        }
        catch (Exception ex) {
            ext = "png";
        }
        fileName = new StringBuilder(name).append("_thumb.").append(ext).toString();
        
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        
        // Images under 120 on both sides get no thumb file and are returned unchanged, so thumb
        // lookups for them miss on disk.
        if (w >= MAX_THUMB_SIZE || h >= MAX_THUMB_SIZE) {
            int scaledW = MAX_THUMB_SIZE; // Default for w == h
            int scaledH = MAX_THUMB_SIZE;
            // Scales the longer side to 120 and keeps the ratio with integer division: 480x320
            // gives 120x80, and 200x300 gives 80x120.
            if (w > h) {
                // scale height to MAX_THUMB_SIZE
                scaledH = MAX_THUMB_SIZE * h / w;
            } else if (w < h) {
                scaledW = MAX_THUMB_SIZE * w / h;
            }
            
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, scaledW, scaledH, true);
            
            // Write file to cache
            try
            {
                File thumb = new File(cacheDir, fileName);
                FileOutputStream thumbOS = new FileOutputStream(thumb);
                if (ext.equalsIgnoreCase("png")) {
                    thumbBmp.compress(Bitmap.CompressFormat.PNG, 85, thumbOS);
                } else {
                    thumbBmp.compress(Bitmap.CompressFormat.JPEG, 85, thumbOS);
                }
                
                thumbOS.close();
                return thumbBmp;
            } catch (IOException e) {
            }
        }
        
        return bmp;
    }
    
    // Copy stream
    public static void copyStream(InputStream is, OutputStream os) {
        // Copies until end of stream. Errors end the copy silently, so the output can be partial.
        // Neither stream is closed here.
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            while (true) {
                final int count = is.read(bytes, 0, buffer_size);
                if (count == -1) {
                    break;
                }
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * Downloads twice, first for the size only and then for the sampled decode. Returns null on
     * IOException or OutOfMemoryError.
     */
    private Bitmap decodeBitmap(String imgUrl)
    {
        Bitmap bitmap = null;
        InputStream is = null;
        
        try {
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            bfo.inJustDecodeBounds = true;
            
            // Open stream
            URL url = new URL(imgUrl);
            URLConnection conx = url.openConnection();
            is = conx.getInputStream();
            BitmapFactory.decodeStream( is, null, bfo );
            is.close();
            
            // Make sure images are not too big
            int w = bfo.outWidth;
            int h = bfo.outHeight;
            int scale = 1;
            
            // Halves while both sides exceed 320: 1600x1200 gives 800x600, then 400x300, so scale
            // is 4. A failed size read leaves -1 and scale 1.
            while (w > MAX_IMAGE_SIZE && h > MAX_IMAGE_SIZE) {
                w /= 2;
                h /= 2;
                scale *= 2;
            }
            
            // Load image using computed scale
            bfo.inJustDecodeBounds = false;
            bfo.inSampleSize = scale;
            
            is = url.openConnection().getInputStream();
            bitmap = BitmapFactory.decodeStream(is, null, bfo);
            is.close();
        } catch (OutOfMemoryError ome) {
            //
        } catch (IOException exc) {
            //
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
        }
        
        return bitmap;
    }
    
    //
    // Decode stream
    //
    private Bitmap decodeStream(String path)
    {
        Bitmap b = null;
        
        try {
            // Decode image size
            InputStream is;
            if (path.startsWith("http")) {
                is = new URL(path).openStream();
            } else {
                is = new FileInputStream(new File(cacheDir, path));
            }
            
            final BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, o);
            is.close();
            
            // Make sure images are not too big
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            int scale = 1;
            
            while (true) {
                if (width_tmp / 2 < MAX_IMAGE_SIZE || height_tmp / 2 < MAX_IMAGE_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale++;
            }
            
            // Load image using computed scale
            final BitmapFactory.Options o_optim = new BitmapFactory.Options();
            o_optim.inSampleSize = scale;
            
            if (path.startsWith("http")) {
                is = new URL(path).openStream();
            } else {
                is = new FileInputStream(new File(cacheDir, path));
            }
            
            b = BitmapFactory.decodeStream(is, null, o_optim);
        } catch (FileNotFoundException e) {
        } catch (MalformedURLException e1) {
        } catch (IOException e) {
        }
        
        return b;
    }
    
    
    /**
     * decodeFile
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;
        try {
            // Decode image size
            final BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);

            // Find the correct scale value.
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < MAX_IMAGE_SIZE || height_tmp / 2 < MAX_IMAGE_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale++;
            }

            // Load image using computed scale
            final BitmapFactory.Options o_optim = new BitmapFactory.Options();
            o_optim.inSampleSize = scale;
            b = BitmapFactory.decodeStream(new FileInputStream(f), null, o_optim);
        } catch (FileNotFoundException e) {
        }
        
        return b;
    }
    
   private class PhotoToLoad {
        public String url;
        public ImageView imageView;
        public int defaultResId;
        
        public PhotoToLoad(String url, ImageView imageView, int defaultResId) {
            this.url = url;
            this.imageView = imageView;
            this.defaultResId = defaultResId;
        }
    }
    
    class PhotosQueue {
        private Stack<PhotoToLoad> photosToLoad=new Stack<PhotoToLoad>();
        
        public void clean(ImageView image) {
            // j advances only when nothing was removed, because remove shifts later items down
            // into slot j.
            // Under the queue's lock, so the loader can't pop while the loop walks it.
            synchronized (photosToLoad) {
                for (int j=0; j<photosToLoad.size();) {
                    if (photosToLoad.get(j).imageView==image) {
                        photosToLoad.remove(j);
                    } else {
                        ++j;
                    }
                }
            }
        }
    }
    
    class PhotosLoader extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    // Thread waits until there are images to load
                    // The check is made under the lock, so a push and notifyAll can't fall between
                    // it and the wait.
                    synchronized (photosQueue.photosToLoad) {
                        // Sleeps until queuePhoto calls notifyAll. An interrupt here throws and
                        // ends the thread.
                        if (photosQueue.photosToLoad.size() == 0) {
                            photosQueue.photosToLoad.wait();
                        }
                    }
                    if (photosQueue.photosToLoad.size()!=0) {
                        PhotoToLoad photoToLoad;
                        synchronized (photosQueue.photosToLoad) {
                            // clean may have emptied the queue since the size check.
                            if (photosQueue.photosToLoad.size() == 0)
                                continue;
                            photoToLoad = photosQueue.photosToLoad.pop(); // most recent first in
                        }
                        
                        // Load image
                        Bitmap bmp = getBitmap(photoToLoad.url);
                        // A null result is stored too. containsKey then reports it, and
                        // displayImage requeues on the null get.
                        cache.put(photoToLoad.url, bmp); // Store in cache
                        
                        // Prevents loading images for invisible items
                        String tag = (String) photoToLoad.imageView.getTag();
                        // The view may have been bound to another URL during the load, so only a
                        // matching tag gets updated.
                        if (tag.equals(photoToLoad.url)) {
                            // Post on UIThread
                            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView, photoToLoad.defaultResId, photoToLoad.url);
                            // The view's context must be an Activity, because views may only be
                            // changed on the UI thread.
                            Activity a = (Activity)photoToLoad.imageView.getContext();
                            a.runOnUiThread(bd);
                        }
                    }
                    // stopThread's interrupt ends the loop between items. interrupted() also
                    // clears the flag.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
            }
        }
    }
    
    // Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        int defaultResId;
        String url;
        
        public BitmapDisplayer(Bitmap b, ImageView i, int defaultResId, String url) {
            bitmap=b;
            imageView = i;
            this.defaultResId = defaultResId;
            this.url = url;
        }
        
        @Override
        public void run() {
            // Runs on the UI thread. A failed load shows defaultResId unless it is -1, in which
            // case the placeholder stays.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                if (isMenuLoader) {
                    // setImageBitmap wraps the bitmap in a BitmapDrawable, so this cast holds.
                    BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
                    bd.setAntiAlias(true);
                }
            } else if (defaultResId != -1) {
                imageView.setImageResource(defaultResId);
            }
        }
    }
    
    public void stopThread() {
        // Ends the loader after its current item, or at once if it is waiting.
        photoLoaderThread.interrupt();
    }
    
    /**
     * Clears the in-memory bitmap cache
     */
    public void clearCache() {
        cache.clear();
    }
}
