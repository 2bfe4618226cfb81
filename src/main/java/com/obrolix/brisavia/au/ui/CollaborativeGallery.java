/*
 * A Gallery that keeps a shared list of peer galleries in step by replaying each touch event and
 * fling it receives on every other gallery in the list. Peers get these events through sneakyTouch
 * and sneakyFling, which call the base Gallery behaviour directly so the replay does not bounce
 * back. setGalleries must be called before any touch arrives, because both loops iterate the list
 * directly.
 */
package com.obrolix.brisavia.au.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

import java.util.List;

public class CollaborativeGallery extends Gallery 
{		
	private List<CollaborativeGallery> galleries;

	private float originX;

	private float originY;

	private boolean isTap;

	private int touchSlopSquared;	
	
	public CollaborativeGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		touchSlopSquared = ViewConfiguration.get(context).getScaledTouchSlop();
		touchSlopSquared *= touchSlopSquared;
	}

	public CollaborativeGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CollaborativeGallery(Context context)
	{
		super(context);
	}

	public List<CollaborativeGallery> getGalleries()
	{
		return galleries;
	}

	public void setGalleries(List<CollaborativeGallery> galleries)
	{
		this.galleries = galleries;		
	}
	
	/**
	 * Does nothing while the gallery is detached from a parent, so a peer that is off the view
	 * tree does not scroll.
	 */
	public boolean sneakyTouch(MotionEvent event) {
		if(getParent() != null){
			return super.onTouchEvent(event);
		}else{
			return false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("-->" + event.getAction());
		for (CollaborativeGallery gallery : galleries) {
			if (gallery != this) {
				gallery.sneakyTouch(event);
			}
		}
		return super.onTouchEvent(event);
	}
	
	public void sneakyFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
		super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		int vx;
		
		// The fling speed is fixed at twice the view width and takes the sign of the gesture. A
		// width of 480 gives 960 or -960, so every peer moves the same amount whatever the finger
		// speed.
		int MULTIPLIER = 2;
		vx = getWidth() * MULTIPLIER; 
		
		for (CollaborativeGallery gallery : galleries) { 
		            if (gallery != this) {     
		                    gallery.sneakyFling(e1, e2, velocityX >= 0 ? vx : -vx, velocityY);     
		            } 
		    }
		
		return super.onFling(e1, e2, velocityX >= 0 ? vx : -vx, velocityY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// This gallery intercepts only once a move passes the threshold. Until then children keep
		// the events, and this gallery is fed a copy through onTouchEvent.
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			originX = ev.getX();
			originY = ev.getY();
			isTap = true;
			onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (ev.getX() - originX);
			int dy = (int) (ev.getY() - originY);

			// Comparing squared distance avoids a square root: dx 10 and dy 11 give 221, which is
			// over 200, so the gesture stops counting as a tap.
			int distance = (dx * dx) + (dy * dy);
			
			if(distance > 200) {
				isTap = false;
				return true;
			}
			
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			onTouchEvent(ev);
			break;
		}

		// Once a move has broken the tap, later events that reach this method are also passed to
		// onTouchEvent.
		if (!isTap)
		{
			onTouchEvent(ev);
		}
		
		return false;
	}
}
