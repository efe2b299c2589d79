/*
 * Bundles an ImageView and an untyped object in two public fields.
 */
package com.welvolio.domain;

import android.widget.ImageView;

public class DragItemInfo {
	public ImageView dragImgView; // DragGridView item被拖拽时显示的ImageView
	public Object obj; // 拖拽另一个GridView点中的Item
}
