/*
 * Builds a popup menu in code. Each ActionItem added becomes a tappable TextView in one
 * LinearLayout, which a PopupWindow holds, and show() drops that window below an anchor view. A
 * tap reads the listener field at the moment it happens, so the listener can be set before or
 * after items are added.
 */
package com.selbedor.whitewayweb.free.sms.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup at an anchor view that lists its ActionItems. A tap on an item calls the
 * OnActionItemClickListener and dismisses the popup.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context mContext;
	private final PopupWindow mWindow;
	private final LinearLayout mTrack;
	/**
	 * Kept in the order items are added, so getActionItem(i) is the item whose pos is i.
	 */
	private final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;

	/** orientation is LinearLayout's: HORIZONTAL (0) or VERTICAL (1). */
	public QuickAction(Context context, int orientation) {
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation);
		mTrack.setBackgroundColor(Color.parseColor("#37474f"));
		// The last argument makes the window focusable. Together with the background drawable and
		// outside-touchable below, a tap outside or Back closes it.
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		// Read before the add, so the first item gets 0 and the second gets 1.
		final int pos = actionItems.size();
		final int actionId = action.getActionId();
		actionItems.add(action);

		TextView item = new TextView(mContext);
		item.setText(action.getTitle());
		item.setTextColor(Color.WHITE);
		item.setPadding(24, 16, 24, 16);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no listener set, a tap still closes the popup.
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				mWindow.dismiss();
			}
		});
		mTrack.addView(item);
	}

	public ActionItem getActionItem(int index) {
		// An index outside 0 to size-1 throws IndexOutOfBoundsException.
		return actionItems.get(index);
	}

	public void show(View anchor) {
		// Places the popup's top-left corner at the anchor's bottom-left corner, and shifts it
		// when it doesn't fit.
		mWindow.showAsDropDown(anchor);
	}

	/** Any style asked for gives the popup the platform's dialog animation as it shows and hides. */
	public void setAnimStyle(int animStyle) {
		mWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(final OnDismissListener listener) {
		// Set on the window, so it also fires when an item tap closes the popup, not only on
		// outside taps.
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				listener.onDismiss();
			}
		});
	}
}
