/*
 * Drives a native 2D viewer from the GL render thread and scales Android touches into the viewer's
 * fixed coordinate space. The constructor records the display size and preallocates ten touch
 * slots. onSurfaceCreated sizes and initialises the native side, and only after that does init let
 * touch, pause, resume and javatocpp reach native code. touch() queues events under a lock on
 * touchInfo, and onDrawFrame drains them before each native render, so native touch handling
 * happens on the render thread. onSurfaceChanged letterboxes the viewport for some display shapes,
 * and touch() scales coordinates with the resulting realwidth, realheight and hoffset.
 */
package com.sysaria.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.sysaria.android.util.TouchInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class Ixdevo2DViewerRenderer implements Ixdevo2DGLSurfaceView.Renderer {
	Context context = null;
	/**
	 * Surface size reported by onSurfaceChanged; the 480x320 defaults are replaced on its first
	 * call.
	 */
	int width = 480;
	int height = 320;
	int woffset = 0;
    int hoffset = 0;
    int htouchoffset = 0;
    /**
     * Viewport size computed in onSurfaceChanged; touch() also scales coordinates by these values.
     */
    int realwidth = 0;
    int realheight = 0;
    Boolean pause = false;
    Boolean init = false;
    Point displaySize;
    /**
     * Count of queued entries in touchInfo. It is read and written only under the touchInfo lock
     * and reset to 0 after each frame drains the queue.
     */
    public int touchidx = 0;
    public TouchInfo[] touchInfo;
    public Ixdevo2DViewerRenderer(Context context) {
    	
    	this.context = context;
    	displaySize = new Point();
    	touchInfo = new TouchInfo[10];
    	// From JELLY_BEAN_MR1 on, getRealSize gives the full physical display; earlier versions
    	// fall back to getMetrics, which can report a smaller area.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
        	((Activity) context).getWindowManager().getDefaultDisplay().getRealSize( displaySize);
		}
		else
		{
			DisplayMetrics dm = new DisplayMetrics();
        	((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        	displaySize.x = dm.widthPixels;
        	displaySize.y = dm.heightPixels;
		}
    	for(int i =0; i < touchInfo.length; i++)
    	{
	    	TouchInfo touch = new TouchInfo();
	    	touchInfo[i] = touch;
    	}
    	touchidx = 0;
    }
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		try {
			// Blocks the render thread for two seconds before native setup starts.
			Thread.sleep(2000);
		} catch (Exception e )
		{
			e.printStackTrace();
		}
		// The native side is sized to the whole display, not to the surface size that
		// onSurfaceChanged receives later.
		T2DMViewerResize( displaySize.x,displaySize.y);
		Ixdevo2DActivity.notifyEvent( String.valueOf(NotifyEvent.HIDESPLASH), "");
		T2DViewerInit();
		// Set last, so input and lifecycle calls are ignored until native init has returned.
		init = true;
	}
	public void SetPaths( String inPath, String deviceName, String secretName, Context context) {
		try {
			T2DViewerSetPath( inPath, deviceName, secretName, context.getAssets(), context);
		} catch ( Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height){
		try {
			this.width  = width;
			this.height = height;
			Log.d("onSurfaceChanged", "width : " + this.width);
			Log.d("onSurfaceChanged", "height : " + this.height);
			woffset = 0;
			hoffset = 0;
			htouchoffset = 0;
			realheight = height;
			realwidth = width;
			
			// Exact float comparison: only displays whose ratio is exactly 16:10 or 4:3 are
			// letterboxed. For 1280x800, realheight = 1280*9/16 = 720 and hoffset = (800-720)/2 =
			// 40. For 1024x768, realheight = 682 and hoffset = 43.
			if ( ((float)displaySize.x)/displaySize.y == 16.0f/10.0f) {
				realheight = (int)(realwidth * 9/16.0f);
				hoffset  = (height - realheight)/2;
			} else if ( ((float)displaySize.x)/displaySize.y == 4.0f/3.0f) {
				realheight = (int)(realwidth * 2/3.0f);
				hoffset  = (height - realheight)/2;
			}
			
			
			gl.glViewport( woffset, hoffset, realwidth, realheight);
			
		} catch( Exception e) {
			e.printStackTrace();
		}
	}	
	public void onDrawFrame(GL10 gl) 	{
		try {
			// Replays the events queued by touch() in arrival order before rendering. Holding the
			// lock keeps touch() from adding entries while the queue is drained and reset.
			synchronized( touchInfo)
			{
				for(int i=0; i < touchidx; i++)
					T2DViewerTouch(touchInfo[i].pid, touchInfo[i].action, touchInfo[i].x, touchInfo[i].y);
				touchidx = 0;
			}
			T2DViewerRender();
				
		} catch ( Exception e) {
			e.printStackTrace();
		}
	}
	

	public void quit() {
		try {
			T2DViewerDone();
		} catch( Exception e)
		{
			e.printStackTrace();
		}
	}
	public void touch(int pid, int action, int x, int y) {
		if(!init)
			return;
		int newAction = action;
		// Android codes are remapped to native ones: DOWN stays 0, MOVE (2) becomes 1 and UP (1)
		// becomes 2. Any other value passes through unchanged.
		if(newAction == MotionEvent.ACTION_MOVE)	{
			newAction = 1;
		}	else if(newAction == MotionEvent.ACTION_UP) {
			newAction = 2;
		}	
		int rx = 0;
		int ry = 0;
		// Viewports wider than 3:2 map x onto a 568-unit width and the rest onto 480; y maps onto
		// 320 after hoffset is removed. For a 1280x720 viewport, 1280*320/720 = 568 > 480, so a
		// touch at (640, 360) becomes (284, 160).
		if ( realwidth*320/realheight > 480) {
			if (((float)displaySize.x)/displaySize.y == 16.0f/9.0f)
			{
				rx = (int)(((float)x/realwidth * 568));
				ry = (int)(((float)y-hoffset)/realheight*320.0f);
			}
			else
			{
				rx = (int)(((float)x/realwidth * 568));
				ry = (int)(((float)y-hoffset)/realheight*320.0f);
			}
		} else { 
			if ( ((float)displaySize.x)/displaySize.y == 4.0f/3.0f) {
				rx = (int)(((float)x/realwidth * 480));
				ry = (int)(((float)y-hoffset)/realheight*320.0f);
			} else {
				rx = (int)(((float)x/realwidth * 480));
				ry = (int)(((float)y-hoffset)/realheight*320.0f);
				
			}
		}
        //save touch info in array
		synchronized( touchInfo)
		{
			// At most ten touches are kept between frames; further events that arrive before the
			// next onDrawFrame are dropped.
			if(touchidx < touchInfo.length)
			{
				touchInfo[touchidx].pid = pid;
				touchInfo[touchidx].action = newAction;
				touchInfo[touchidx].x = rx;
				touchInfo[touchidx].y = ry;
				touchidx++;
			}
		}
	}
	public void pause() {
		if(!init)
			return;
		T2DViewerPause();
		// The flag makes resume call native resume only after a native pause, and only once per
		// pause.
		pause =  true;
	}
	public void resume() {
		if(!init)
			return;
		if(pause)
		{
		 	T2DViewerResume();
		 	pause = false;
		}
	}
	public void javatocpp( int iJavaToCpp, String strJavaToCpp) {
			if(!init)
				return;
			Log.e("", "javatocpp  " + iJavaToCpp + "  param:" + strJavaToCpp);
			T2DJavaToCppEvent( iJavaToCpp, strJavaToCpp);
	}
	
	/**
	 * Extracts a zip stored in the app's assets into outPath, creating directory entries and
	 * missing parent folders. Existing files are overwritten. A failure on one entry is swallowed,
	 * and extraction continues with the next entry.
	 */
	private void unzipFile(String outPath, String inpath, Context context) {
	     ZipInputStream zipinputstream = null;
	     ZipEntry zipentry;
	     String destinationname;
	     try {
	     	InputStream raw = context.getResources().getAssets().open(inpath);
	     	zipinputstream = new ZipInputStream(raw);
	     	while ( true ) {
	     		zipentry = zipinputstream.getNextEntry();
	     		// The zipentry will be equal to null when we reach the end of the file
	     		if (zipentry == null)
	     			break;
	     		destinationname = zipentry.getName();
				try	{
					if (zipentry.isDirectory()) {
						File F = new File( outPath + File.separator + destinationname);
						if ( !F.exists())
							F.mkdirs();
					} 	else {					
						File f = new File( outPath + File.separator + destinationname);
						if ( !f.exists()) {
	                		f.getParentFile().mkdirs();
							f.createNewFile();
		                }
	                    FileOutputStream fileoutputstream = new FileOutputStream( f);
	                    int currentbyte = 0;
	                    // Copies the current entry byte by byte; read() returns -1 at the end of
	                    // this entry, not at the end of the archive.
	                    while((currentbyte = zipinputstream.read()) != -1) {
	                    	fileoutputstream.write(currentbyte);
	                    }
	                    fileoutputstream.close();
				    }
				}
				catch(Exception ioe)
				{
				}
			}
			zipinputstream.close();
			raw.close();
		}
     	catch(Exception ioe) {
     		ioe.printStackTrace();
     	}
	 }
     /**
      * AssetManager.list returns an empty array for a plain file, so that case is copied directly.
      * Otherwise the folder is created under the app's data directory and each child is copied
      * recursively; an IOException ends the copy silently.
      */
     private void copyFileOrDir(String path, Context con) {
     AssetManager assetManager = con.getAssets();
     String assets[] = null;
     try {
         assets = assetManager.list(path);
         if (assets.length == 0) {
             copyFile(path, con);
         } else {
             String fullPath = "/data/data/" + con.getPackageName() + "/" + path;
             File dir = new File(fullPath);
             if (!dir.exists())
                 dir.mkdir();
             for (int i = 0; i < assets.length; ++i) {
                 copyFileOrDir(path + "/" + assets[i], con);
             }
         }
     } catch (IOException ex) {
         
     }
 	}
     private void copyFile(String filename, Context con) {
     AssetManager assetmanager = con.getAssets();
     InputStream in = null;
     OutputStream out = null;
     try {
       in = assetmanager.open(filename);
       String newFileName = "/data/data/" + con.getPackageName() + "/" + filename;
       // Writes to the same relative path under the app data directory. The parent folder must
       // already exist, and copyFileOrDir creates it before it recurses into that folder.
       out = new FileOutputStream(newFileName);
       byte[] buffer = new byte[1024];
       int read;
       while ((read = in.read(buffer)) != -1) {
           out.write(buffer, 0, read);
       }
       in.close();
       in = null;
       out.flush();
       out.close();
       out = null;
     	} catch (Exception e) {
         
     	}

 	}
	 
     /**
      * JNI entry points into the native viewer; the GL callbacks above call resize, init, touch
      * and render through them.
      */
     private static native void T2DMViewerResize( int w, int h);
     private static native void T2DViewerInit();
     private static native void T2DViewerDone();
     private static native void T2DViewerRender();
     private static native void T2DViewerPause();
     private static native void T2DViewerResume();
     private static native void T2DViewerSetPath( String szPath, String szDeviceName, String szSecretName, AssetManager mgr, Context con  );
     private static native void T2DViewerTouch(int pid, int action, int x, int y);
     private static native void T2DJavaToCppEvent( int iJava, String strJava);
}
