/*
 * Keeps the header hidden above the first row with a negative top padding and reveals it as the
 * finger drags down from the top of the list. onTouchEvent measures the drag, and setState
 * switches the header's arrow, spinner, tip and padding between the four states. Releasing past
 * the header's full height moves to REFRESHING and calls the listener. The header stays open until
 * the owner calls onRefreshComplete, which returns it to DONE.
 */
package com.beltalin.easytask.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltalin.easytask.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-to-refresh header (pulllist_head). Pulling the top of the list down far
 * enough and letting go calls the OnRefreshListener; the owner calls onRefreshComplete when done.
 */
public class RTPullListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves by a third of the finger's travel. */
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView, lastUpdatedTextView;
	private int headContentHeight;
	/**
	 * One of DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. Only setState changes it,
	 * so the header's views always match it.
	 */
	private int state = DONE;
	private int startY;
	/**
	 * Whether startY marks the drag's origin at the top of the list. A drag that begins lower in
	 * the list is not measured until the first row comes into view.
	 */
	private boolean isRecorded;
	private OnRefreshListener refreshListener;

	public RTPullListView(Context context) {
		super(context);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.pulllist_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured without constraints so its natural height is known before any layout pass. That
		// height is both how far the header is hidden and how far it must be pulled to refresh.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Not selectable, so taps on the header do nothing.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Hides the header again and notes the time of the refresh. */
	public void onRefreshComplete() {
		lastUpdatedTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		setState(DONE);
	}

	/** Scrolls to the end of the list, where the "load more" footer is. */
	public void setSelectionfoot() {
		setSelection(getCount() - 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isRecorded = getFirstVisiblePosition() == 0;
			startY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that started mid-list is counted from the point where the first row scrolls
			// into view.
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = y;
			}
			if (isRecorded && state != REFRESHING) {
				// With a header 60 pixels tall, a 150-pixel drag gives offset 50, PULL_TO_REFRESH
				// and top padding -10. A 200-pixel drag gives offset 66, RELEASE_TO_REFRESH and
				// padding 6. Dragging back up gives an offset of 0 or less, which means DONE and
				// hides the header again.
				int offset = (y - startY) / RATIO;
				setState(offset >= headContentHeight ? RELEASE_TO_REFRESH : offset > 0 ? PULL_TO_REFRESH : DONE);
				if (offset > 0) {
					headView.setPadding(0, offset - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecorded = false;
			// A release short of the full height just hides the header, and a release while
			// REFRESHING leaves it open.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * REFRESHING pins the header fully open and DONE puts it back above the list. The two pull
	 * states leave the padding to onTouchEvent.
	 */
	private void setState(int newState) {
		state = newState;
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		switch (state) {
		case PULL_TO_REFRESH:
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			tipsTextView.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			tipsTextView.setText(R.string.refreshing);
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			tipsTextView.setText(R.string.pull_to_refresh);
			headView.setPadding(0, -headContentHeight, 0, 0);
			break;
		}
	}
}
