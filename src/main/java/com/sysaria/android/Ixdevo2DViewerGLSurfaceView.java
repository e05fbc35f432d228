/*
 * Forwards a GL surface's touch input and lifecycle calls to an Ixdevo2DViewerRenderer, which it
 * creates and installs as the surface's renderer. Touch events are reduced to a pointer id, a
 * basic action code and integer coordinates before the renderer queues them.
 */
package com.sysaria.android;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class Ixdevo2DViewerGLSurfaceView extends Ixdevo2DGLSurfaceView implements SurfaceHolder.Callback {
	private Ixdevo2DViewerRenderer mRenderer;
	public Ixdevo2DViewerGLSurfaceView(Context context) {
		super(context);
		// If building the renderer throws, the exception is only printed, setRenderer is skipped
		// and mRenderer stays null.
		try {
			mRenderer = new Ixdevo2DViewerRenderer(context); 
			setRenderer( mRenderer );
		} catch ( Exception e) {
			e.printStackTrace();
		}
	}
	public void SetPaths(String inPath, String deviceName, String secretName, Context context) {
		try {
			mRenderer.SetPaths(inPath, deviceName, secretName, context);
		} catch ( Exception e) {
			e.printStackTrace();
		}		
	}
	@Override 
	public boolean onTouchEvent( MotionEvent event)
	{
		try {
			int action = event.getAction();
			int actionCode = action & MotionEvent.ACTION_MASK;
			// pointer actions are mapped onto the basic ones, other actions are passed through unmasked
			int newAction = actionCode >= MotionEvent.ACTION_POINTER_DOWN ? actionCode - MotionEvent.ACTION_POINTER_DOWN : action;
			// For ACTION_MOVE the action index is 0, so only the first pointer's position is sent
			// for moves.
			mRenderer.touch(event.getPointerId(getActionIndex(event)), newAction, (int)event.getX(getActionIndex(event)), (int)event.getY(getActionIndex(event)));
			return true;
		} catch( Exception e) {
			e.printStackTrace();
			return true;
		}
	}
    public int getActionIndex( MotionEvent event) {
    	// Above ECLAIR_MR1 the platform method is used; otherwise the index is read from the
    	// pointer-index bits of the raw action.
    	if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
    		return event.getActionIndex();
    	else {
    		return( (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)>> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    	}
    }

	public void quit()
	{
		mRenderer.quit();
	}
	public void pause()
	{
		mRenderer.pause();
	}
	public void resume()
	{
		mRenderer.resume();
	}
	public void javatocppevent(int iJavaToCpp, String strJavaToCpp) {
		mRenderer.javatocpp(iJavaToCpp, strJavaToCpp);
	}
}
