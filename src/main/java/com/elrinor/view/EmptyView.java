/*
 * Inflates a layout holding a text view and an image view into itself, and lets callers set both
 * by resource id.
 */
package com.elrinor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;

public class EmptyView extends RelativeLayout {

	private TextView mTextView;
	private ImageView mImageView;
	
	public EmptyView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this as the parent adds the layout's views as children, so root is this
		// view and the lookups search its subtree.
		View root = inflater.inflate(R.layout.layout_empty, this);
		mTextView = (TextView) root.findViewById(R.id.text);
		mImageView = (ImageView) root.findViewById(R.id.image);
	}
	
	public EmptyView(Context context, int textRes, int imageRes) {
		this(context);
		mTextView.setText(textRes);
		mImageView.setImageResource(imageRes);
	}	
	
	public void setText(int textRes) {
		mTextView.setText(textRes);
	}
	
	public void setImage(int imageRes) {
		mImageView.setImageResource(imageRes);
	}
}
