/*
 * Declares the callbacks a pick dialog reports: list item clicks and long clicks, left and right
 * buttons, and cancel.
 */
package com.almelix.view;

public interface PickDialogListener {
	/**列表项点击**/
	void onListItemClick(int position, String alarmName);
	/**列表项长按**/
	void onListItemLongClick(int position, String alarmName);
	/**左边按钮点击**/
	void onLeftBtnClick();
	/**右边按钮点击**/
	void onRightBtnClick();
	/**取消**/
	void onCancel();
}
