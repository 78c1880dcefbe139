/*
 * Runs an animated live wallpaper: a background photo chosen in shared preferences, a looping cd
 * animation above a diya image at the bottom centre, and a short fire animation, with optional
 * sound, wherever a finger is lifted. The service reads the display size on creation and starts
 * threads that decode the cd and fire frame lists, while the engine draws from those lists on the
 * main thread as they fill. The frameTicker runnable advances both frame indexes and redraws, and
 * drawFrame re-posts it every 18 ms while the wallpaper is visible. Preference changes pick the
 * background, which is decoded on a new thread and swapped in whole.
 */
package zallavel.livewallpaper.diwali;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("deprecation")
public class ShubhLiveWall extends WallpaperService{
/**
 * Null until a decode succeeds; drawFrame paints plain yellow while it is null.
 */
private Bitmap background;
private final Handler handler = new Handler();

private int screenHeight;
private int screenWidth;
private Bitmap diyaBitmap;
/**
 * Chooses raw resources k0 to k6 in loadBackground; any other value leaves the current background
 * in place.
 */
private int bgImageIndex = 0;
/**
 * Wrapped back to 0 by frameTicker once it passes the last frame, using the list size at that
 * moment.
 */
int cdIndex=0;
int fireIndex=0;
/**
 * Position of the last ACTION_UP; the fire frame is drawn centred on this point.
 */
int touchX=0;
int touchY=0;
// The loader threads fill these while the main thread draws from them.
CopyOnWriteArrayList<Bitmap> cdFrames = new CopyOnWriteArrayList<Bitmap>();
CopyOnWriteArrayList<Bitmap> fireFrames = new CopyOnWriteArrayList<Bitmap>();

/**
 * Set by onTouchEvent and cleared by resetFireIfDone when fireIndex wraps to 0, so one touch plays
 * the fire list once.
 */
private boolean fireActive = false;
private boolean soundEnabled = true;

/**
 * Decodes in two passes: the first reads only the image bounds into options.outWidth and
 * outHeight, then calculateInSampleSize picks a power of subsampling and the second pass decodes
 * the pixels. For example, a 2160x3840 image requested at 1080x1920 decodes with inSampleSize 2,
 * giving 1080x1920.
 */
private Bitmap decodeScaledResource(final int resourceID,
        final int requestedWidth, final int requestedHeight) {
    final Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
     BitmapFactory.decodeResource(getResources(), resourceID,
            options);

    options.inSampleSize = calculateInSampleSize(options, requestedWidth,
            requestedHeight);

    options.inPurgeable = true;
    options.inInputShareable = true;
    options.inJustDecodeBounds = false;
    options.inPreferredConfig = Config.ARGB_8888;

    return BitmapFactory.decodeResource(getResources(), resourceID,
            options);

}
private Bitmap decodeResourceBitmap(final int resourceID)
{
	return BitmapFactory.decodeResource(getResources(), resourceID);
}

/**
 * Clears and refills the list on a new thread, so drawFrame may see anywhere from 0 to 12 frames;
 * it only draws when the list is non-empty.
 */
void loadCdFrames()
{
	Thread t = new Thread()
	{
		public void run()
		{
			cdFrames.clear();
			cdFrames.add(decodeResourceBitmap( R.drawable.cd1));
			cdFrames.add(decodeResourceBitmap( R.drawable.cd2));
			cdFrames.add(decodeResourceBitmap( R.drawable.cd3));
			cdFrames.add(decodeResourceBitmap( R.drawable.cd4));
			cdFrames.add(decodeResourceBitmap( R.drawable.cd5));
			cdFrames.add(decodeResourceBitmap( R.drawable.cd6));
			cdFrames.add(decodeResourceBitmap( R.drawable.cd7));
			cdFrames.add(decodeResourceBitmap( R.drawable.cd8));
			cdFrames.add(decodeResourceBitmap( R.drawable.cd9));
			cdFrames.add(decodeResourceBitmap( R.drawable.cd10));
			cdFrames.add(decodeResourceBitmap( R.drawable.cd11));
			cdFrames.add(decodeResourceBitmap( R.drawable.cd12));
		}
	};
	t.start();
}

/**
 * Builds 27 entries from 9 images, so one pass of the fire animation takes 27 ticks. Each entry is
 * a separate decode, not a shared bitmap. The scale uses screenWidth and screenHeight as they are
 * when the thread runs, which is why onCreate sets them first.
 */
void loadFireFrames()
{
	Thread t = new Thread()
	{
		public void run()
		{
			// each fire image is added three times so it stays on screen for three ticks
			fireFrames.clear();
			fireFrames.add(decodeScaledResource( R.drawable.fire1, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire1, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire1, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire2, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire2, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire2, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire3, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire3, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire3, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire4, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire4, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire4, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire5, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire5, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire5, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire6, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire6, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire6, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire7, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire7, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire7, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire8, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire8, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire8, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire9, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire9, screenWidth,screenHeight));
			fireFrames.add(decodeScaledResource( R.drawable.fire9, screenWidth,screenHeight));
			
		}
	};
	t.start();
}

public ShubhLiveWall() {
        super();
 }

/**
 * The display size must be read before the loaders start, since loadFireFrames scales to it.
 */
@Override
public void onCreate() 
{
	super.onCreate();
	Context context = ShubhLiveWall.this.getApplicationContext();
	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	screenHeight = metrics.heightPixels;
	screenWidth = metrics.widthPixels;	
	loadCdFrames();
	loadFireFrames();
}

@Override
public void onDestroy() 
{	
	super.onDestroy();
}

@Override
public Engine onCreateEngine() {
        return new WallpaperEngine();
}

/**
 * Each call starts its own thread; if two overlap, whichever finishes last sets the background.
 */
void loadBackground()
{
	Thread t = new Thread()
	{
		public void run()
		{
			if(bgImageIndex==0)
        		background = decodeStreamScaled(getResources().openRawResource(R.raw.k0), screenWidth, screenHeight);
        	else if(bgImageIndex==1)
        		background = decodeStreamScaled(getResources().openRawResource(R.raw.k1), screenWidth, screenHeight);
        	else if(bgImageIndex==2)
        		background = decodeStreamScaled(getResources().openRawResource(R.raw.k2), screenWidth, screenHeight);
        	else if(bgImageIndex==3)
        		background = decodeStreamScaled(getResources().openRawResource(R.raw.k3), screenWidth, screenHeight);
        	else if(bgImageIndex==4) 
        		background = decodeStreamScaled(getResources().openRawResource(R.raw.k4), screenWidth, screenHeight);
        	else if(bgImageIndex==5)
        		background = decodeStreamScaled(getResources().openRawResource(R.raw.k5), screenWidth, screenHeight);
        	else if(bgImageIndex==6)
        		background = decodeStreamScaled(getResources().openRawResource(R.raw.k6), screenWidth, screenHeight);
		}
	};
	t.start();		
}
/**
 * Buffers the whole stream because the bytes are decoded twice, once for bounds and once for
 * pixels, and a stream can be read only once. Closes the stream. Returns null if reading or
 * decoding throws, or if the data cannot be decoded.
 */
public Bitmap decodeStreamScaled(InputStream is, final int requestedWidth,
    final int requestedHeight) 
{
	// Starts empty so the first chunk always triggers a grow; only the first offset bytes are
	// valid, and offset is passed as the length to both decodes.
	byte[] buffer = new byte[]{};
	Bitmap bitmap = null;
    try
    {
        byte[] chunk = new byte[1024];
        int readBytes = -1;
        int offset = 0;
        while((readBytes = is.read(chunk)) > -1)
        {
            if(readBytes == 0)
            {
                continue;
            }
            // Grows to twice the needed size, so copies stay rare: with 1024-byte chunks the
            // buffer becomes 2048, the second chunk fits exactly, and the third grows it to 6144.
            if(offset + readBytes > buffer.length)
            {
                byte[] newBuffer = new byte[(offset + readBytes) * 2];
                System.arraycopy(buffer, 0, newBuffer, 0, offset);
                buffer = newBuffer;
            }
            System.arraycopy(chunk, 0, buffer, offset, readBytes);
            offset += readBytes;
        }
        Options options = new Options();      
        options.inJustDecodeBounds = true;
     // Bounds-only pass; no pixels are allocated, only outWidth and outHeight are filled in.
     BitmapFactory.decodeByteArray(buffer, 0, offset,
                options);


        options.inSampleSize = calculateInSampleSize(options, requestedWidth,
                requestedHeight);

        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Config.ARGB_8888;

        bitmap = BitmapFactory.decodeByteArray(buffer, 0, offset,
                options);

    }catch(Exception e)
    {
        e.printStackTrace();
    }
    finally
    {
        try
        {
            is.close();
        }catch(Exception e)
        {
        }
    }
    // Null when the bytes are not a decodable image or an exception was caught above.
    return bitmap;
}

/**
 * Returns 1 when the image already fits in both directions; otherwise it rounds each side's ratio
 * and keeps the smaller, so the decoded image stays about as large as requested on at least one
 * side. Example: a 3000x4000 source for 1080x1920 gives a height ratio of 2.08, rounded to 2, and
 * a width ratio of 2.78, rounded to 3, so the result is 2. A side much smaller than requested can
 * round to 0, which the decoder treats as 1.
 */
public static int calculateInSampleSize(final BitmapFactory.Options options,
        final int requestedWidth, final int requestedHeight)
{
    final int originalHeight = options.outHeight;
    final int originalWidth = options.outWidth;
    int inSampleSize = 1;

    if (originalHeight <= requestedHeight && originalWidth <= requestedWidth) {
        return inSampleSize;
    }

    final float heightRatio = (float) originalHeight / requestedHeight;
    final float widthRatio = (float) originalWidth / requestedWidth;

    inSampleSize = Math.round(heightRatio);

    final int widthSampleSize = Math.round(widthRatio);

    // use the smaller of the two ratios
    if (inSampleSize >= widthSampleSize) {
        inSampleSize = widthSampleSize;
    }

    return inSampleSize;
}

class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private final Paint paint;
	/**
	 * Runs on the main thread through handler. While a list is still empty, size()-1 is -1, so its
	 * index is reset to 0 each tick.
	 */
	private final Runnable frameTicker = new Runnable() 
	{
        public void run() 
        {
            cdIndex++;
            if(cdIndex>cdFrames.size()-1)
            	cdIndex=0;
            fireIndex++;
            if(fireIndex>fireFrames.size()-1)
            	fireIndex=0;
            drawFrame();
        }
	};
	private boolean visible;
	private SharedPreferences prefs = null;
	/**
	 * Decodes k1 synchronously as the first background, then onSharedPreferenceChanged with a null
	 * key reads every setting and starts loadBackground, which replaces it with the chosen image.
	 */
	WallpaperEngine()
	{
		super();
		background = decodeStreamScaled(getResources().openRawResource(R.raw.k1), screenWidth, screenHeight);
		diyaBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.diya);
		prefs = ShubhLiveWall.this.getSharedPreferences(SplashActivity.prefsName, Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(WallpaperEngine.this);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// Called after paint is set up and the listener is registered, so saved settings take
		// effect before the first frame.
		onSharedPreferenceChanged(prefs, null);
		Context context = ShubhLiveWall.this.getApplicationContext();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;		
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder)
	{
	    super.onCreate(surfaceHolder);
	    setTouchEventsEnabled(true);
	}

	
	/**
	 * Draws background, cd frame and diya under the holder lock, then the fire frame if a touch is
	 * active, posts the canvas and schedules the next tick. Example: on a 1080x1920 screen with a
	 * 200x150 diya, the diya sits at x 440, y 1770, and the cd frame is centred horizontally with
	 * its bottom 5 px below the diya's top, so the diya, drawn afterwards, covers that overlap.
	 */
	void drawFrame() 
	{
        final SurfaceHolder holder = getSurfaceHolder();
        Canvas c = null;
        try {
            c = holder.lockCanvas(null);
            if (c != null) {
                synchronized (holder) {
                	// Runs before drawing, so the tick on which fireIndex wraps to 0 already hides
                	// the fire.
                	resetFireIfDone();
                	if(background!=null)
                		c.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()), new Rect(0, 0, c.getWidth(), c.getHeight()), paint);
                	else
                	{
                		c.drawColor(Color.YELLOW);
                	}                	
                	int diyaX = (screenWidth - diyaBitmap.getWidth())/2; 
                	int diyaY = screenHeight - diyaBitmap.getHeight();
                	if(cdFrames.size()>0)
                	{
                	int cdY =  (diyaY - cdFrames.get(cdIndex).getHeight()) ;
                	int cdX = (screenWidth -cdFrames.get(cdIndex).getWidth())/2;
                	
                	c.drawBitmap(cdFrames.get(cdIndex), cdX, cdY+5, null);
                	}
                	c.drawBitmap(diyaBitmap, diyaX, diyaY, null);
                }
                if(fireActive && fireFrames.size()>0)
                {
                int fireX = touchX - (fireFrames.get(fireIndex).getWidth()/2);
                int fireY = touchY - (fireFrames.get(fireIndex).getHeight()/2);
                c.drawBitmap(fireFrames.get(fireIndex), fireX, fireY, null);
                }
                	                
            }
         } 
        finally 
        {
            if (c != null) 
            {
            	try
            	{
                holder.unlockCanvasAndPost(c);
            	}catch (Throwable t) 
            	{
                    Log.e("draw", "unlockCanvasAndPost", t);
                }
            }
        }

        // Do it again
        handler.removeCallbacks(frameTicker);
        if (visible) 
        {
            handler.postDelayed(frameTicker, 18);
        }
    }



	/**
	 * Becoming visible draws at once and restarts the tick loop; becoming hidden cancels the
	 * pending tick, and drawFrame then stops re-posting because visible is false.
	 */
	public void onVisibilityChanged(boolean visible)
	{
        this.visible = visible;
        if (visible)
        {
            drawFrame();
        }
        else
        {
            handler.removeCallbacks(frameTicker);
        }
    }

    /**
     * Layout in drawFrame uses these surface dimensions until onOffsetsChanged resets them to the
     * display metrics.
     */
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) 
    {
        super.onSurfaceChanged(holder, format, width, height);
        screenWidth = width;
        screenHeight = height;
        drawFrame();
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) 
    {
        super.onSurfaceCreated(holder);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) 
    {
        super.onSurfaceDestroyed(holder);
        // Clearing visible stops drawFrame from re-posting a tick after the surface is gone.
        this.visible = false;
        handler.removeCallbacks(frameTicker);
    }
    void resetFireIfDone()
    {
    	if(fireIndex==0)
    		fireActive=false;
    }
    /**
     * Ignores the offsets and only restores the display size, overwriting what onSurfaceChanged
     * stored.
     */
    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) 
    {
    	Context context = ShubhLiveWall.this.getApplicationContext();
    	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    	screenHeight = metrics.heightPixels;
    	screenWidth = metrics.widthPixels;
    }
    
    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Only a finger lift counts; a touch during an active fire moves it to the new point
        // without restarting it from frame 0.
        if (event.getAction() == MotionEvent.ACTION_UP) 
        {
        		if(soundEnabled)
        			MusicPlayer.playSound(ShubhLiveWall.this.getApplicationContext(),R.raw.explotion);
               touchX = (int)event.getX();
               touchY = (int)event.getY();            	 
        	   if(fireActive==false)
        	   {
        		   fireIndex=0; 
        		   fireActive=true;
        	   }        	
        }
    }

	/**
	 * A null key, as passed by the constructor, reloads every setting; otherwise only the changed
	 * key is applied. The background choice is stored as a string and parsed, so a non-numeric
	 * value throws NumberFormatException.
	 */
	public void onSharedPreferenceChanged(
            SharedPreferences prefs, String key) {
        Resources res = getResources();
        if (key == null) {
            bgImageIndex = Integer.valueOf(prefs.getString(res.getString(R.string.preferences_bgimage_key),
                    res.getString(R.string.preferences_bgimage_default)));
            loadBackground();
            soundEnabled =prefs.getBoolean(res.getString(R.string.preferences_effect_key),Boolean.parseBoolean(getString(R.string.preferences_effect_default)));
            
        } else if (key.equals(res.getString(R.string.preferences_bgimage_key))) 
        {
            bgImageIndex = Integer.parseInt(prefs.getString(key, res.getString(R.string.preferences_bgimage_default)));           
            loadBackground();
        }
        else if (key.equals(res.getString(R.string.preferences_effect_key))) 
        {
            soundEnabled = prefs.getBoolean(res.getString(R.string.preferences_effect_key),Boolean.parseBoolean(getString(R.string.preferences_effect_default)));
        }
        
    }	
}
}
