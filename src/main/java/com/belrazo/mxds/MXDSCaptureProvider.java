package com.belrazo.mxds;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Captures frames either from a View hierarchy or from a MediaProjection. A UI timer produces a
 * bitmap in mBmpScreen, and a background thread hands it to the sink about once a second and then
 * clears it.
 */
public class MXDSCaptureProvider implements MXUITimer.OnTimerListener {

    static final String TAG = "MXDSCaptureProvider";

    public interface OnDSCaptureEventListener {
        public void OnScreenCaptured(int w, int h, ByteBuffer buf);
    }

    private MXUITimer mTimer;
    private boolean mStartCapture = false;
    private boolean mCapturePaused = false;
    private List<View> mViews = null;
    private Bitmap mBmpScreen;
    private Thread mCaptureThread;
    private View mSharedView;
    private MediaProjection mMediaProjection  = null;
    private ImageReader mImageReader;
    private VirtualDisplay mVirtualDisplay = null;
    private int mLastWidth = 0;
    private int mLasheight = 0;
    private Context mContext = null;
    private OnDSCaptureEventListener mCaptureSink;
    private List<String> viewClasses;
    private ByteBuffer mByteBuffer = null;
    private Rect bufferRect = new Rect(0, 0, 0, 0);
    private int mNetworkBufferedSize = 0;

    public MXDSCaptureProvider(final Context context, OnDSCaptureEventListener sink)
    {
        mContext = context;
        mCaptureSink = sink;
    }
    private Bitmap captureSingle(){

        if (mSharedView == null)
            return null;
        if (Build.VERSION.SDK_INT < 14)
            return mSharedView.getDrawingCache();

        WindowManager wm = (WindowManager)mSharedView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // mViews is rebuilt on every capture. It stays null when the reflection fails, and the
        // capture then falls back to the shared view's own drawing cache.
        mViews = null;
        try {
            //for API 17 and above, the views are held by the mGlobal field of the window manager
            if (Build.VERSION.SDK_INT >= 17) {

                //amazon wraps the window manager, so unwrap its delegate first
                Class<?> windowManagerClass = wm.getClass();
                // For this wrapper class, the real window manager held in mDelegate is read first,
                // because mGlobal lives on the delegate.
                if (windowManagerClass.getName().equals("amazon.view.AmazonWindowManagerImpl"))
                {
                    Field delegateField = windowManagerClass.getDeclaredField("mDelegate");
                    delegateField.setAccessible(true);

                    wm = (WindowManager)delegateField.get(wm);
                    windowManagerClass = wm.getClass();
                }

                Field globalField = windowManagerClass.getDeclaredField("mGlobal");
                globalField.setAccessible(true);
                Object global = globalField.get(wm);
                Field viewField = global.getClass().getDeclaredField("mViews");
                viewField.setAccessible(true);
                //for API 19 and above, mViews is a List<View>
                if (Build.VERSION.SDK_INT >= 19) {
                    // Assigns the window manager's own list directly, without a copy, so it may
                    // change while the views are sorted and drawn.
                    mViews = (List<View>) viewField.get(global);
                }else {
                    mViews = Arrays.asList((View[]) viewField.get(global));
                }
            }
            else{
                Field viewField = wm.getClass().getDeclaredField("mViews");
                viewField.setAccessible(true);
                mViews = Arrays.asList((View[])viewField.get(wm));
            }
        } catch (NoSuchFieldException e) {
            Log.w(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.w(TAG, e.getMessage());
        }

        //mViews!=Null, support capture all views
        Bitmap bitmap=null;
        if (mViews != null)
        {
            int[] referedLoc = new int[2];
            Canvas canvas=null;
            List<Integer> indecisOrder = new ArrayList<Integer>(mViews.size());
            for (int i=0; i<mViews.size(); ++i)
            {
                indecisOrder.add(i);
            }

            // Only pairs of DecorViews are reordered. The one with the higher mDefaultOpacity
            // comes first, and on a tie the MainActivity window wins. Every other pair compares as
            // equal, and the sort is stable, so they keep their window order.
            Collections.sort(indecisOrder, new Comparator<Integer>() {
                @Override
                public int compare(Integer lv, Integer rv) {
                    int ret = 0;

                    View lvView = mViews.get(lv);
                    View rvView = mViews.get(rv);
                    if (( lvView.getClass().getName().contains("DecorView"))
                            && ( rvView.getClass().getName().contains("DecorView")) )
                    {
                        try {
                            Field declaredField = lvView.getClass().getDeclaredField("mDefaultOpacity");
                            declaredField.setAccessible(true);
                            int lopacity = (Integer)declaredField.get(lvView);
                            int ropacity = (Integer)declaredField.get(rvView);
                            if (lopacity == ropacity)
                            {
                                if (lvView.getContext().getClass().getName().equals("com.belrazo.binder.tabs.MainActivity"))
                                    return -1;
                                if (rvView.getContext().getClass().getName().equals("com.belrazo.binder.tabs.MainActivity"))
                                    return +1;
                                return 0;
                            }
                            return (lopacity<ropacity)? 1:-1;
                        } catch (NoSuchFieldException e) {
                            Log.w(TAG, e.getMessage());
                        } catch (IllegalArgumentException e) {
                            Log.w(TAG, e.getMessage());
                        } catch (IllegalAccessException e) {
                            Log.w(TAG, e.getMessage());
                        }
                    }
                    return ret;
                }
            });
            for (int idx: indecisOrder)
            {
                View v = mViews.get(idx);
                if ((viewClasses != null && viewClasses.contains(v.getClass().getSimpleName())) || (v == null))
                    continue;

                // The first view drawn sets the origin. The bitmap is screen-sized, that view is
                // drawn at its screen location, and later views are drawn relative to referedLoc.
                if (canvas == null)
                {
                    bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bitmap);

                    // The cache is switched off and then on again so that getDrawingCache rebuilds
                    // it from the current content instead of returning a stale snapshot.
                    if(v.isDrawingCacheEnabled())
                        v.setDrawingCacheEnabled(false);
                    v.setDrawingCacheEnabled(true);
                    Bitmap snapshot = v.getDrawingCache();
                    v.getLocationOnScreen(referedLoc);
                    canvas.drawBitmap(snapshot, referedLoc[0], referedLoc[1], new Paint());
                    continue;
                }
                int[] loc = new int[2];
                v.getLocationOnScreen(loc);
                if (v.isDrawingCacheEnabled())
                    v.setDrawingCacheEnabled(false);
                v.setDrawingCacheEnabled(true);
                Bitmap snapshot = v.getDrawingCache();
                // A view with no drawing cache, for example one with zero size, is skipped and not
                // drawn.
                if (snapshot != null)
                    canvas.drawBitmap(snapshot, loc[0]-referedLoc[0], loc[1]-referedLoc[1], new Paint());

            }
        }
        else{
            bitmap = mSharedView.getDrawingCache();
        }

        return bitmap;
    }
    private void checkAndRestartMediaCapture(){


        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int dpi = metrics.densityDpi;
        int width;
        int height;
        if (Build.VERSION.SDK_INT >= 13) {

            Point size = new Point();
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealSize(size);
                width = size.x;
                height = size.y;
            }
            else {
                display.getSize(size);
                width = size.x;
                height = size.y;
            }
        }
        else
        {
            width = display.getWidth();
            height = display.getHeight();
        }
        // The virtual display is rebuilt only when none exists or the real screen size has
        // changed. A rotation changes the size and so triggers a rebuild.
        if (mVirtualDisplay!=null && mLastWidth == width && mLasheight == height)
            return;
        else{

            mLastWidth = width;
            mLasheight = height;
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
            // Drops any pending frame, which may have been captured at the old size.
            mBmpScreen = null;


            int scaledWidth = width;
            int scaledHeight = height;
            // The longer side is capped at 1800 while keeping the aspect ratio. For example,
            // 2560x1600 becomes 1800x1125, and 1440x2560 becomes 1012x1800.
            int expectSize = 1800 ;
            if(scaledWidth>expectSize)
            {
                scaledHeight = (int)(scaledHeight * ((float)expectSize / scaledWidth));
                scaledWidth = expectSize;
            }

            if(scaledHeight>expectSize)
            {
                scaledWidth = (int)(scaledWidth * ((float)expectSize / scaledHeight));
                scaledHeight = expectSize;
            }

            Log.d(TAG, "--- * * * ---> media projection width:" + mLastWidth + " height:" + mLasheight + " scaled:(" + scaledWidth + "," + scaledHeight + ") dpi:" + dpi);

            restartCaptureDisplay(scaledWidth, scaledHeight, dpi);
        }
    }
    private void createCaptureThread(){
        Log.d(TAG, "createCaptureThread");
        mCaptureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Pushes at most one frame per second while mStartCapture is true. Clearing the
                // flag ends the loop after the current sleep.
                while(mStartCapture){
                    refresh();
                    // The lock is created fresh on each pass and is local to that pass, so it
                    // never excludes another thread.
                    Lock lock = new ReentrantLock();
                    lock.lock();
                    try {
                        Thread.sleep(1000);
                    }catch (InterruptedException e){}
                    lock.unlock();
                }
                mStartCapture = false;

            }
        });
        Log.w(TAG, "createCaptureThread end");
    }
    private void disableDrawCache(){
        if (mSharedView == null)
            return;
        if (mSharedView.isDrawingCacheEnabled())
        {
            mSharedView.setDrawingCacheEnabled(false);
        }
    }

    private void enableDrawCache(){
        if (mSharedView == null)
            return;
        if (!mSharedView.isDrawingCacheEnabled())
        {
            mSharedView.setDrawingCacheEnabled(true);
        }
    }

    public boolean isCapturePaused() {
        return mCapturePaused;
    }

    private void refresh(){

        if (mMediaProjection != null)
        {
            if (mImageReader == null || mVirtualDisplay == null)
                return;
        }
        else if (mSharedView == null)
            return;

        if (mBmpScreen == null || mCapturePaused)
            return;

        // Frames are skipped while the sink reports more than 16000 bytes still buffered on the
        // network.
        if(mNetworkBufferedSize > 16000){
            Log.w(TAG, "Stop capture, because of buffered size:"+mNetworkBufferedSize);
            return;
        }

        if(!mBmpScreen.isRecycled() && mCaptureSink != null)
        {
            int w,h;
            w = mBmpScreen.getWidth();
            h = mBmpScreen.getHeight();
            // The direct buffer is reallocated only when the frame size changes. It holds 4 bytes
            // per pixel, so a 1800x1125 frame needs 8,100,000 bytes.
            if(bufferRect.width() != w || bufferRect.height() != h)
            {
                mByteBuffer = null;
                mByteBuffer = ByteBuffer.allocateDirect( w * h * 4);
                bufferRect.right = w;
                bufferRect.bottom = h;
            }
            if(mByteBuffer == null)
                return;
            // The buffer is rewound before the copy and again before handing it over, so the sink
            // reads from the start.
            mByteBuffer.position(0);
            mBmpScreen.copyPixelsToBuffer(mByteBuffer);
            mByteBuffer.position(0);
            mCaptureSink.OnScreenCaptured(w, h, mByteBuffer);
        }

        // Clearing the frame lets onTimer or the image listener supply the next one. A frame is
        // also discarded here when the sink is null.
        mBmpScreen = null;
    }

    /**
     * Timer handler. Checks the media projection display size, or captures the shared view.
     */
    @Override
    public void onTimer() {

        // In projection mode, frames come from the ImageReader listener. The timer only checks for
        // a change in display size.
        if (mMediaProjection != null)
        {
            checkAndRestartMediaCapture();
            return;
        }

        if (mSharedView == null)
            return;

        if (isCapturePaused())
            return;

        // The cache is reset before capturing so that captureSingle sees fresh drawing.
        disableDrawCache();

        if(mBmpScreen == null)
        {
            enableDrawCache();

            long start = System.currentTimeMillis();
            mBmpScreen = captureSingle();
            long timeCost = System.currentTimeMillis()-start;
            Log.w(TAG, "Screen Capture took time=" + timeCost);
            if(mBmpScreen == null) {
                disableDrawCache();
            }
        }
    }

    /**
     * This method is called when target view hierarchy is changed
     */
    public void onViewChanged(View content) {
        // A newly supplied view takes over capture, and the cache of the old view is turned off
        // first.
        if (content != mSharedView) {
            disableDrawCache();
            mSharedView = content;
        }
    }

    public void setCapturePaused(boolean setPause){
        mCapturePaused = setPause;
    }

    public void setIgnoredViews(List<String> views){
        viewClasses = views;
    }

    public void setNetworkBufferedSize(int size)
    {
        mNetworkBufferedSize = size;
    }

    public boolean startCaptureView(View content){
        Log.e(TAG, "--- * * * --->: start capture: to ....");

        Log.d(TAG, "startCapture sharedView=" + content);

        mStartCapture = true;

        mSharedView = content;

        if (mCaptureThread == null)
            createCaptureThread();

        // A stopped thread is set to null by stopCapture, so start is reached only for a newly
        // created thread.
        if (!mCaptureThread.isAlive())
            mCaptureThread.start();

        //start timer to capture screen every one second.
        if(mTimer == null)
            mTimer = new MXUITimer();

        mTimer.startTimer(this, 1000);

        return true;
    }

    @TargetApi(19)
    private void restartCaptureDisplay(int width, int height, int density){
        if (mMediaProjection == null)
            return;

        // Uses two buffers, and acquireLatestImage keeps only the newest frame, so older frames
        // are dropped rather than queued.
        mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener(){
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                final Image image = imageReader.acquireLatestImage();
                if (image != null) {
                    int imageWidth = image.getWidth();
                    Image.Plane[] planes = image.getPlanes();

                    Image.Plane plane = planes[0];
                    int pixelStride = plane.getPixelStride();
                    int rowStride = plane.getRowStride();
                    // Rows can be padded past the image width. The bitmap is made wide enough to
                    // hold the full row stride, and is then cropped back to width. For example, a
                    // 4-byte pixel with rowStride 4352 and width 1080 gives a padding of 32
                    // pixels.
                    int rowPadding = rowStride - pixelStride * imageWidth;

                    Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(plane.getBuffer());
                    Bitmap next = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                    mBmpScreen = next;

                    // The image must be closed, or the reader runs out of its two buffers and
                    // stops delivering frames.
                    image.close();
                }
            }
        }, null);
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("DSMediaProjection",
                width, height, density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);

        if (mMediaProjection == null || mImageReader == null || mVirtualDisplay == null) {
            Log.e(TAG, "--- * * * ---> 2: media projection width:" + width + " height:" + height + " dpi:" + density);
        }
    }

    @TargetApi(19)
    public boolean startMediaProjection(MediaProjection mediaProjection){

        Log.d(TAG, "--- * * * --->: start media projection ....");

        // Stored before the null check, so passing null also clears any earlier projection.
        mMediaProjection = mediaProjection;

        if (mMediaProjection == null)
            return false;

        // Builds the reader and virtual display at once, so frames arrive before the first timer
        // tick.
        checkAndRestartMediaCapture();

        mStartCapture = true;
        if (mCaptureThread == null)
            createCaptureThread();

        if (!mCaptureThread.isAlive())
            mCaptureThread.start();

        //start timer to capture screen every one second.
        if(mTimer == null)
            mTimer = new MXUITimer();

        mTimer.startTimer(this, 1000);

        Log.d(TAG, "--- * * * ---> 3: media projection finished");

        return true;
    }

    public boolean stopCapture()
    {
        Log.w(TAG, "stopCapture");
        // The order of teardown matters. The flag is cleared before the interrupt, so a thread
        // that was sleeping leaves its loop instead of capturing again.
        mByteBuffer = null;
        if(mTimer != null)
            mTimer.stopTimer();
        mTimer = null;

        disableDrawCache();

        Log.w(TAG, "stopCapture clear mStartCapture");
        mStartCapture = false;

        mSharedView = null;

        if (mCaptureThread != null){
            Log.w(TAG, "stopCapture interrupt");
            mCaptureThread.interrupt();

            if (!mCaptureThread.isInterrupted() && mCaptureThread.isAlive())
            {
                Log.w(TAG, "stopCapture thread isAlive");
            }
            mCaptureThread = null;
        }

        if (mMediaProjection  != null)
        {
            // The projection is stopped before the virtual display it feeds is released, and the
            // reader that backs its surface is closed after both.
            mMediaProjection.stop();
            mMediaProjection = null;
        }

        if(mVirtualDisplay != null)
        {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }

        if (mImageReader != null)
        {
            mImageReader.close();
            mImageReader = null;
        }

        Log.d(TAG, "stopCapture thread stopped");

        return true;
    }
}
