package com.obrolix.brisavia.au.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brisavia.tvguide.au.free.R;

/**
 * A list whose rows can be dragged to a new place by their grabber icon (R.id.grabberID).
 */
public class DraggableListViewFromIcon extends ListView
{
	public interface DropListener
	{
		void drop(int from, int to);
	}

	private DropListener dropListener;

	// the row being dragged, its position and where the finger went down
	private View dragView;
	private int dragFrom;
	private float dragStartY;

	public DraggableListViewFromIcon(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDropListener(DropListener dropListener)
	{
		this.dropListener = dropListener;
	}

	/**
	 * A drag starts only on a down press inside a row's grabber, and only once a drop listener is
	 * set. Returning true routes the rest of the gesture to onTouchEvent instead of the list's own
	 * scrolling.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN && dropListener != null)
		{
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION)
			{
				// Children are counted from the first visible row, e.g. position 12 with row 10 at
				// the top is child 2.
				View row = getChildAt(position - getFirstVisiblePosition());
				View grabber = row.findViewById(R.id.grabberID);
				if (grabber != null)
				{
					Rect grabberRect = new Rect();
					grabber.getDrawingRect(grabberRect);
					// The drawing rect is in the grabber's own coordinates; this moves it into the
					// list's so it can be compared with the touch.
					offsetDescendantRectToMyCoords(grabber, grabberRect);
					if (grabberRect.contains(x, y))
					{
						dragView = row;
						dragFrom = position;
						dragStartY = ev.getY();
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (dragView == null)
			return super.onTouchEvent(ev);

		switch (ev.getAction())
		{
		case MotionEvent.ACTION_MOVE:
			// the row follows the finger
			dragView.setTranslationY(ev.getY() - dragStartY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The row is put back before the listener is called; a cancel ends the drag with no
			// drop.
			dragView.setTranslationY(0);
			dragView = null;
			if (ev.getAction() == MotionEvent.ACTION_UP)
			{
				// the new place is the last visible row whose top is above the finger
				int to = getFirstVisiblePosition();
				for (int i = 0; i < getChildCount(); i++)
				{
					if (getChildAt(i).getTop() <= ev.getY())
						to = getFirstVisiblePosition() + i;
				}
				// Both values are adapter positions and may be equal.
				dropListener.drop(dragFrom, to);
			}
			break;
		}
		return true;
	}
}
