/*
 * Shows a splash image that fades in over half a second, then keeps the screen open until
 * Global.DBfileReadSuccessFlg is true and finishes it.
 */
package com.dalratix.ydis;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class YamahaDiagnosticSystemActivity  extends Activity implements Animation.AnimationListener
{
    private final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The theme is applied before super.onCreate so the window is created with it.
    	setTheme(Global.ActivityTheme);
        super.onCreate(savedInstanceState);

		// タイトルバーを無くす
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.split);

		Log.d("splash", "onCreate1 ");
		ImageView imViSplit = (ImageView)findViewById(R.id.imViSplit);
		imViSplit.setImageResource(R.drawable.ydis_top);

		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(500); // 0.5秒
		alpha.setAnimationListener(this);
		imViSplit.startAnimation(alpha);
    }

    /**
     * アニメーション終了後、読み込み完了を待って画面を閉じる<br>
     */
    @Override
	public void onAnimationEnd(final Animation arg0) {
		// Checks again every 100 ms through the UI thread's queue, without blocking it, until the
		// flag is set; the database read must finish elsewhere, since nothing here sets it.
		// 読み込みが完了したらこの処理で抜ける
		Log.d("splash", "loop");
		if (Global.DBfileReadSuccessFlg != true) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					onAnimationEnd(arg0);
				}
			}, 100);
			return;
		}

		Log.d("splash", "End");
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending re-check so no poll runs after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
    
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
