/*
 * Adapts the engine monitor screen for idling inspection. It reports activity id 2, keeps its
 * item-index list in Global.mInspectIdlingMonitorDataIndexs through the base class's get and
 * update hooks, and colours each item from its idleThresholdColor.
 */
package com.dalratix.ydis;

import android.graphics.Color;
import android.widget.TextView;

/*
 *      ・敷居値対応(点検アプリ)
 */
public class InspectIdlingActivity extends EngineMonitorActivity 
{
	@Override
	public short GetActivityId()
	{
		return 2;
	}
	
	@Override
	public void GetGlobalEngineDataIndex()
	{
		mEngineDataIndexs = Global.mInspectIdlingMonitorDataIndexs;
	}
	
	@Override
	public void UpdateGlobalEngineDataIndex()
	{
		Global.mInspectIdlingMonitorDataIndexs = mEngineDataIndexs;
	}

	/**
	 * フレームレイアウトの変更
	 * @param data 対象データ
	 * @param item 表示項目
	 */
	@Override
	public void SetFrameLayout(Global.EngineData data, TextView item)
    {
		item.setTextColor(Color.BLACK);
		// Yellow and red each select their own background. Any other colour value falls to the
		// default, whose background depends on whether the Bluetooth link is up.
		switch(data.idleThresholdColor)
		{
		case Color.YELLOW:
			item.setBackgroundResource(R.drawable.custom_decision_text);
			break;
		case Color.RED:
			item.setBackgroundResource(R.drawable.custom_expansion_text);
			break;
		default:
			if (Global.BTConnectionSuccessFlg) {
				item.setBackgroundResource(R.drawable.custom_normal_text);
			}
			else {
	       		item.setBackgroundResource(R.drawable.custom_light_text);
			}
			break;
		}
    }
}
