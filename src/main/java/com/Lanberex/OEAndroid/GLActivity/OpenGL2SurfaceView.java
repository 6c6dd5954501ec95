/*
 * Wraps an OpenGL ES 2.0 surface around its own renderer and hands every touch, lifecycle and
 * platform event to that renderer on the GL thread. Each entry point copies its arguments into
 * final locals and posts a Runnable with queueEvent, so renderer methods run on the rendering
 * thread and not on the caller's thread. Touch input is split by action: down and up report only
 * the pointer that changed, while move reports every active pointer. Lifecycle overrides call the
 * superclass first, then queue the renderer's Pause or Resume.
 */
package com.Lanberex.OEAndroid.GLActivity;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.Lanberex.OEAndroid.Utils.GeneralUtils;

// ==========================  ACTIVITY OPENGL SURFACE VIEW CLASS  ==========================
class OpenGL2SurfaceView extends GLSurfaceView {
    // ==========================  PRIVATE MEMBERS  ===========================
    private final OpenGL2Renderer m_Renderer;
    
    // ==========================  PUBLIC METHODS  ===========================
    public OpenGL2SurfaceView( Context context ) {
    	super( context );
    	this.setKeepScreenOn( true );
    	// GLSurfaceView requires the client version to be set before setRenderer, so this call
    	// must stay ahead of it.
    	this.setEGLContextClientVersion( 2 );
    	m_Renderer = new OpenGL2Renderer();
    	// setRenderer starts the rendering thread and may be called only once per view, so the
    	// renderer field is fixed for the view's lifetime.
    	setRenderer( m_Renderer );
    }
    
    @Override
    public void onPause() {
    	// The superclass pauses the rendering thread, and the queued Pause then reaches the
    	// renderer through the GL event queue.
    	super.onPause();
    	queueEvent( new Runnable() {
    		@Override
    		public void run() {
    			m_Renderer.Pause();
    		}
    	});
    }
    
    @Override
    public void onResume() {
    	// The superclass restarts the rendering thread before the renderer's Resume is queued
    	// behind it.
    	super.onResume();
    	queueEvent( new Runnable() {
    		@Override
    		public void run() {
    			m_Renderer.Resume();
    		}
    	});
    }
    
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
    	// The masked action drops the pointer-index bits, so a second finger going down compares
    	// equal to ACTION_POINTER_DOWN whichever index it has.
    	final int Action = event.getActionMasked();
    	final int PointerCount = event.getPointerCount();
    	
    	if( (Action == MotionEvent.ACTION_DOWN) || (Action == MotionEvent.ACTION_POINTER_DOWN) ) {
    		// The action index points at the pointer that changed, and getPointerId turns it into
    		// the ID that stays stable across events; the renderer receives that ID.
    		final int  index = event.getActionIndex();
    		final int  PtrIndex = event.getPointerId( index );
    		// Coordinates are read now because the framework may recycle the MotionEvent after
    		// onTouchEvent returns, so the Runnable must never touch the event itself.
    		final float X = event.getX( index );
    		final float Y = event.getY( index );
    		queueEvent( new Runnable() {
    			@Override
    			public void run() {
    				m_Renderer.TouchAdd( PtrIndex, X, Y );
    			}
    		});
    	} else if( (Action == MotionEvent.ACTION_UP)
				   || (Action == MotionEvent.ACTION_POINTER_UP)
				   || (Action == MotionEvent.ACTION_CANCEL) ) {
   			// Cancel is treated like a lift, so the pointer at the action index is reported as
   			// removed.
   			final int  index = event.getActionIndex();
   			final int  PtrIndex = event.getPointerId( index );
   			final float X = event.getX( index );
   			final float Y = event.getY( index );
   			queueEvent( new Runnable() {
   				@Override
   				public void run() {
   					m_Renderer.TouchRemove( PtrIndex, X, Y );
   				}
   			});
    	} else if( Action == MotionEvent.ACTION_MOVE ) {
    		// Notify the engine of all pointer events
    		for( int i = 0; i < PointerCount; i++ ) {
    			// A move event carries no action index, so one TouchMove is queued per pointer;
    			// with two fingers down, two Runnables are posted in pointer-index order, using
    			// only the latest positions and not the batched historical samples.
    			final int  PtrIndex = event.getPointerId( i );
    			final float X = event.getX( i );
    			final float Y = event.getY( i );
    			queueEvent( new Runnable() {
    				@Override
    				public void run() {
    					m_Renderer.TouchMove( PtrIndex, X, Y );
    				}
    			});
    		}
    	} else {
    		// Other actions, such as hover, are logged but still consumed by the return below.
    		GeneralUtils.Log( "Unhandled Motion Event!" );
    	}
    	// Returning true for every action claims the gesture, which keeps later move and up events
    	// coming to this view.
    	return( true );
    }
    
    /**
     * The back key is routed through the GL queue like touches, so the renderer handles it on its
     * own thread.
     */
    public void TouchHardwareBackPressed() {
    	queueEvent( new Runnable() {
    		@Override
    		public void run() {
    			m_Renderer.TouchHardwareBackPressed();
    		}
    	});
    }
    
	public void ExpansionChangedState( int State, long CurrentSize, long TotalSize ) {
	    // These final copies are what the anonymous Runnable captures, and they keep the values
	    // from the moment of the call.
	    final int  state = State;
	    final long size = CurrentSize;
	    final long totalSize = TotalSize;
	    queueEvent( new Runnable() {
		    @Override
		    public void run() {
			    m_Renderer.ExpansionChangedState( state, size, totalSize );
		    }
	    });
	}
    
    /**
     * Product strings are passed through unchanged; the Amazon listener sends an empty currency
     * code.
     */
    public void IAPSetProductPortalData( String Product, String Title, String Desc, String Price, String CurrencyCode ) {
    	final String in_Product = Product;
    	final String in_Title = Title;
    	final String in_Desc = Desc;
    	final String in_Price = Price;
    	final String in_CurrencyCode = CurrencyCode;
    	queueEvent( new Runnable() {
    		@Override
    		public void run() {
    			m_Renderer.IAPSetProductPortalData( in_Product, in_Title, in_Desc, in_Price, in_CurrencyCode );
    		}
    	});
    }
    
    /**
     * The event and error types arrive as enum ordinals from IAPManager.SendEvent.
     */
    public void IAPSendEvent( int EvtType, int ErrType, String ProductID ) {
    	final int  in_EvtType = EvtType;
    	final int  in_ErrType = ErrType;
    	final String in_ProductID = ProductID;
    	queueEvent( new Runnable() {
    		@Override
    		public void run() {
    			m_Renderer.IAPSendEvent( in_EvtType, in_ErrType, in_ProductID );
    		}
    	});
    }
    
	public void SocialSendEvent( int EventType ) {
	    final int  evt_type = EventType;
	    queueEvent( new Runnable() {
		    @Override
		    public void run() {
			    m_Renderer.SocialSendEvent( evt_type );
		    }
	    });
	}
	
	public void SocialPlayerChanged( String PlayerName, String PlayerID ) {
	    final String in_PlayerName = PlayerName;
	    final String in_PlayerID = PlayerID;
	    queueEvent( new Runnable() {
		    @Override
		    public void run() {
			    m_Renderer.SocialPlayerChanged( in_PlayerName, in_PlayerID );
		    }
	    });
	}

	/**
	 * All five values are captured together, so the renderer sees them as one event.
	 */
	public void CommsSendEvent( int EventType, int ErrorType, String Response, String ProtocolID, int ContentIndex ) {
		final int  evt_type = EventType;
		final int  err_type = ErrorType;
		final String response = Response;
		final String protocolID = ProtocolID;
		final int contentIndex = ContentIndex;
		queueEvent( new Runnable() {
			@Override
			public void run() {
				m_Renderer.CommsSendEvent( evt_type, err_type, response, protocolID, contentIndex );
			}
		});
	}

	/**
	 * Cloud events are queued like every other event, in the order they arrive.
	 */
	public void CloudSendEvent( int Event ) {
    	final int the_Event = Event;
    	queueEvent( new Runnable() {
    		@Override
    		public void run() {
    			m_Renderer.CloudSendEvent( the_Event );
    		}
    	});
    }
}
