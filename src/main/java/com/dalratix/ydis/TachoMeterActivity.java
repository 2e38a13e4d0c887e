/*
 * Shows a gauge screen: an engine-speed needle, a water-temperature needle, and digit images for
 * total hours, trip hours, battery voltage and GPS speed. onCreate binds the views, draws
 * everything at zero and sets default ranges. When both Global connection flags are set, it starts
 * a 100 ms timer that posts to the UI thread. Each tick requests gauge data, reads
 * Global.GetGaugeData and redraws. The trip baseline is shared through Global.preSaveTotalTime, so
 * it survives the screen being reopened. The reset button rewrites that baseline, and onDestroy
 * stops the timer and clears the screen's Global flags.
 */
package com.dalratix.ydis;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalratix.ydis.common.GpsTrack;
import com.dalratix.ydis.communication.CommunicationAlgorithm;

import java.util.Timer;
import java.util.TimerTask;

/**
 * タコメーター画面
 * 
 */
public class TachoMeterActivity extends Activity implements View.OnClickListener{

	// tag
	private static final String TAG = "TachoMeterActivity";

	//数字指針のアルファ値
	private static final int NUM_NEEDLE_ALPHA = 204;

	//メインメーターの回転角度と満タン回転数
	private static final float MAIN_METER_ROTATE_GAIN = (208.0f);
	/**
	 * Full-scale engine-speed value that maps onto the 208 degree sweep; it is also the default
	 * maxSpeed until gauge data supplies one.
	 */
	private static final float MAX_RADIAN = (7000.0f);

	//数字盤の中心座標(相対値)
	private static final float NUM_NEEDLE_PIVOT_X = 0.494f;
	/**
	 * Pivot as a fraction of the needle image's own width and height, as
	 * RotateAnimation.RELATIVE_TO_SELF expects.
	 */
	private static final float NUM_NEEDLE_PIVOT_Y = 0.632f;

	//タコメーターのアベレージ回数
	private static final int TACHO_AVG = 5;

	// ＣＨＥＣＫ ＥＮＧＩＮＥ
	private ImageView mCheckEngine;
	// ＣＨＥＣＫ ＥＮＧＩＮＥ用フラグ
	private boolean checkEngineFlg;
	// リセットボタン
	private ImageButton mImbtnReset;
	/**
	 * Baseline subtracted from the current total time to get the trip value. It is set from the
	 * first sample or from Global.preSaveTotalTime, and again by the reset button.
	 */
	private float mTripCalculateTime = 0.0f;
	/**
	 * Drawable applied to the check-engine image on every tick.
	 */
	private int resIdCheckEngine;

	//指針(数字盤)
	private ImageView mNeedleMainMeter;
	private ImageView mNeedleSubWaterTemp;

	//前回の指針の角度
	private float mOldRadian;
	/**
	 * Last displayed needle values; each new animation starts from the angle of these so the
	 * needle moves on from where it stopped.
	 */
	private float mOldData;

	/**
	 * Latest readings; they keep their last values when a tick gets no new data, and are redrawn
	 * every tick.
	 */
	private float mCurrentRadiation;
	private float mCurrentTemperature;
	private float mCurrentTotalTime;
	private float mCurrentVoltage;

	/**
	 * Clamping ranges; defaults are set in onCreate and replaced by gauge data when it is
	 * available.
	 */
	private float maxSpeed;
	private float minSpeed;
	//設定テーブルから取得した水温の最大値、最小値
	private float maxTemperature;
	private float minTemperature;
	private float maxVoltage;
	private float minVoltage;
	/**
	 * Last five engine-speed samples for a moving average; it starts at zero, so the needle ramps
	 * up over the first five ticks.
	 */
	private float[] mTachoValue = new float[TACHO_AVG];
	/**
	 * Created with true, so the timer thread is a daemon.
	 */
	private Timer mTimer;

	/**
	 * Created on the UI thread in onCreate; the timer thread posts to it so that view updates run
	 * on the main thread.
	 */
	private Handler mHandler;

	/**
	 * Started in onResume and stopped in onPause.
	 */
	GpsTrack gps;

	// 初回起動時Trip記録用条件
	private boolean firstRunFlg;

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		
		// The theme must be set before super.onCreate and setContentView for the inflated layout
		// to use it.
		setTheme(Global.ActivityTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tacho_meter);

		//メインメーター針
		mNeedleMainMeter = (ImageView)findViewById(R.id.imViNeedleMeter);
		// Alpha is on a 0–255 scale, so 204 draws the needle at about 80% opacity.
		mNeedleMainMeter.setAlpha(NUM_NEEDLE_ALPHA);

		//水温針
		mNeedleSubWaterTemp = (ImageView)findViewById(R.id.imViNeedleWaterTemp);
		mNeedleSubWaterTemp.setAlpha(NUM_NEEDLE_ALPHA);

		//Resetボタン
		mImbtnReset = (ImageButton)findViewById(R.id.imBtnReset);
		// The activity is the click listener, and the reset button is the only view registered
		// with it.
		mImbtnReset.setOnClickListener(this);
		
		//ＣＨＥＣＫ ＥＮＧＩＮＥ
		mCheckEngine = (ImageView)findViewById(R.id.imViCheckEngine);

		// ＣＨＥＣＫ ＥＮＧＩＮＥ用リソースＩＤを設定
		resIdCheckEngine = R.drawable.check_engine;
		mCheckEngine.setImageResource(resIdCheckEngine);

		// Default ranges, used when no gauge data is read.
		maxSpeed = MAX_RADIAN;
		minSpeed = 0.0f;
		maxTemperature = 100.0f;
		minTemperature = 0.0f;
		maxVoltage = 20.0f;
		minVoltage = 0.0f;

		//指針回転
		MainMeterRotate(0);
		// With data at min, the water needle starts at -65 degrees. The zero engine sample also
		// enters the average buffer.
		SubMeterRotate(0, maxTemperature, minTemperature);

		//総稼働時間表示
		setTotalHoursNumImage(0);

		//Trip表示
		setTripHoursNumImage(0);

		//バッテリー電圧表示
		setBatteryVoltageNumImage(0);

		//スピード表示
		setSpeedNumImage(0);
		
		//GPS
		gps = GpsAccessor.Get().Gps();

		//タイマー
		mHandler = new Handler();
		// Zero makes the first animations start from the minimum angle.
		mOldRadian = 0;
		mOldData = 0;
		// 初回起動時フラグ判定
		firstRunFlg = true;

		checkEngineFlg = true;
		// Stays true while this screen exists; onDestroy clears it.
		Global.SwitchTachoMeterFlg = true;
		
		// Without both flags no timer is started, and the screen keeps its zero values.
		if(Global.BTConnectionSuccessFlg == true && Global.DBfileReadSuccessFlg == true){
			// SetGaugeSendData runs before Global.GetGaugeData is read for the ranges.
			Global.mCommunicationAlgorithm.SetGaugeSendData();
			if(Global.GetGaugeData != null){
				maxSpeed = Global.GetGaugeData.getEngineSpeedMax();
				minSpeed = Global.GetGaugeData.getEngineSpeedMin();
				maxTemperature = Global.GetGaugeData.getTemperatureMax();
				minTemperature = Global.GetGaugeData.getTemperatureMin();
				maxVoltage = Global.GetGaugeData.getVoltageMax();
				minVoltage = Global.GetGaugeData.getVoltageMin();
			}
			// The first run is after 100 ms, then every 100 ms.
			mTimer = new Timer(true);
			mTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// TimerTask.run executes on the timer thread, so the drawing is handed to the
					// UI-thread Handler.
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// The flags are checked again on each tick. If either is lost the
							// activity finishes, and onDestroy cancels the timer; this tick still
							// redraws.
							if(Global.BTConnectionSuccessFlg == true && Global.DBfileReadSuccessFlg == true){
								// RunBlockFlg gates the request. While it is true, the tick skips
								// the send and only redraws the last readings.
								if (Global.RunBlockFlg == false) {
									Global.RunBlockFlg = true;
									Global.comProcFlg = CommunicationAlgorithm.PROC_GET_GAUGE_DATA;
									Global.mCommunicationAlgorithm.GetGaugeSend(Global.mBTService);
									Log.d("com","TachoMeterStart");

									// Reads whatever Global.GetGaugeData holds after the send.
									if(Global.GetGaugeData != null){
										//回転数取得
										mCurrentRadiation = Global.GetGaugeData.getEngineSpeed();

										//水温
										mCurrentTemperature = Global.GetGaugeData.getTemperature();

										//Totalタイムの取得
										mCurrentTotalTime = Global.GetGaugeData.getTotalTime();
										
										// 初回起動時表示Trip記録
										if (firstRunFlg == true) {
											// With no saved baseline (0.0), the current total
											// becomes the baseline and is saved, and the flag
											// stays true. The next tick takes the else branch,
											// copies the saved value back and clears the flag. For
											// example, a total of 120.5 gives a trip of 0; a later
											// total of 121.3 gives 0.8.
											if (Global.preSaveTotalTime == 0.0f) {
												mTripCalculateTime = mCurrentTotalTime;
												Global.preSaveTotalTime = mTripCalculateTime;
											} else {
												mTripCalculateTime = Global.preSaveTotalTime;
												firstRunFlg = false;
											}
										}
										
										// Tripの計算
										float trip = mCurrentTotalTime - mTripCalculateTime;
										//Trip表示
										setTripHoursNumImage(trip);

										//電圧
										mCurrentVoltage = Global.GetGaugeData.getVoltage();
										// getLogics() decides the check-engine image's visibility:
										// true shows it, false hides it.
										checkEngineFlg = Global.GetGaugeData.getLogics(); 
										// ＣＨＥＣＫ　ＥＮＧＩＮＥ用
										resIdCheckEngine = R.drawable.check_engine_error;
										mCheckEngine.setVisibility(checkEngineFlg ? View.VISIBLE : View.INVISIBLE);
									}
								}
							} else {
								finish();
							}
							// Redrawing happens on every tick even when no request was sent, so
							// the average buffer keeps receiving the last reading.
							MainMeterRotate(mCurrentRadiation);
							SubMeterRotate(mCurrentTemperature, maxTemperature, minTemperature);
							setTotalHoursNumImage(mCurrentTotalTime);
							setBatteryVoltageNumImage(mCurrentVoltage);
							// The conversion factors in setSpeedNumImage treat this speed as
							// metres per second.
							setSpeedNumImage(gps.getSpeed());
							mCheckEngine.setImageResource(resIdCheckEngine);
						}
					});
				}
			}, 100, 100);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		gps.startGPS();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		gps.stopGPS();		
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// The timer exists only if the connection flags were set in onCreate. Cancelling it stops
		// ticks from posting to a destroyed activity.
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		Global.SwitchTachoMeterFlg = false;
		// Cleared so the gauge send setup is redone when the screen is opened again.
		Global.mCommunicationAlgorithm.GaugeSendDataSetFlg = false;
	}

	@Override
	public void onClick(View v) {
		// The trip reads 0 from the next tick on. It is saved in Global so a reopened screen keeps
		// it; a total of 0 here stores 0.0, which the first-run logic treats as no saved baseline.
		mTripCalculateTime = mCurrentTotalTime;
		Global.preSaveTotalTime = mTripCalculateTime;
	}

    /**
     * MainMeterRotate
     * メインメーター表示
	 * @param radian
     */
    @SuppressWarnings("deprecation")
	private void MainMeterRotate(float radian){
    	// The loop shifts the buffer left and sums the four kept samples; the new sample is
    	// appended and all five are averaged. For example, from all zeros an input of 1000 gives
    	// 200, and a second 1000 gives 400.
    	float sum = 0;

    	for(int ii = 0; ii < TACHO_AVG - 1; ii++)
    	{
    		mTachoValue[ii] = mTachoValue[ii + 1];
    		sum += mTachoValue[ii];
    	}
    	mTachoValue[TACHO_AVG - 1] = radian;
    	radian = (sum + radian) / TACHO_AVG;

    	// Clamp to [minSpeed, maxSpeed].
    	if(radian > maxSpeed){
    		radian = maxSpeed;
    	}
    	else if(radian < minSpeed){
    		radian = minSpeed;
    	}

    	if(radian > maxSpeed || radian < minSpeed)
    		return;

    	// Rotates from the previous angle to the new one about the needle pivot.
    	RotateAnimation rotate = new RotateAnimation(RadianToDegrees(mOldRadian), RadianToDegrees(radian), Animation.RELATIVE_TO_SELF, NUM_NEEDLE_PIVOT_X, Animation.RELATIVE_TO_SELF, NUM_NEEDLE_PIVOT_Y);
    	rotate.setInterpolator(new LinearInterpolator());
		// 100 ms matches the timer period, so each animation ends about when the next one starts.
		rotate.setDuration(100);
        // fillAfter keeps the needle at the end angle once the animation finishes.
        rotate.setFillAfter(true);

        mNeedleMainMeter.setAnimation(rotate);
        mOldRadian = radian;

    }
    /**
     * SubMeterRotate
     * サブメーター表示
	 * @param max
     * @param min 
     */
    @SuppressWarnings("deprecation")
	private void SubMeterRotate(float data, float max, float min){
    	// Clamp to [min, max].
    	if(data > max){
    		data = max;
    	}
    	else if(data < min){
    		data = min;
    	}

    	if(data > max || data < min)
    		return;

    	// This needle pivots at 80% of its width and half its height.
    	RotateAnimation rotate = new RotateAnimation(HighLowToSubDegrees(mOldData, max, min), HighLowToSubDegrees(data, max, min), Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f);
    	rotate.setInterpolator(new LinearInterpolator());
		// Each move takes 3 seconds; a new animation starts from the mOldData angle.
		rotate.setDuration(3000);
        rotate.setFillAfter(true);

        mNeedleSubWaterTemp.setAnimation(rotate);
        mOldData = data;

    }

	/**
	 * メインメーター回転角度取得
	 * @param radian
	 */
    private float RadianToDegrees(float radian){
    	//208度 / 7000
    	float degrees  = (MAIN_METER_ROTATE_GAIN / MAX_RADIAN);
    	// Value times 208/7000 minus 208: 0 gives -208°, 3500 gives -104°, and 7000 gives 0°.
    	return (radian * degrees - MAIN_METER_ROTATE_GAIN);
    }

	/**
	 * サブメーター回転角度取得
	 * @param num
	 * @param max
     * @param min 
	 */
    private float HighLowToSubDegrees(float num, float max, float min){
    	//130度
    	float degree = 130f / (max - min);

    	// Maps min..max onto -65..+65 degrees. For the range 0 to 100, that is 1.3° per unit, so
    	// 50 gives 0° and 100 gives +65°.
    	return ((num - min) * degree - 65f);
    }
	/**
	 * スロットマシン数字表示
	 * @param  tripHours
	 */
    private void setTripHoursNumImage(float tripHours){
    	// A negative trip (total below the baseline) leaves the digits as they were.
    	if (tripHours < 0)
		{
    		return;
		}

		// Index 0 is the tenths place, rising to the thousands place at index 4.
		ImageView palceImage[] = {
				(ImageView)findViewById(R.id.imViTripDecimalOnePalce),
				(ImageView)findViewById(R.id.imViTripOnePalce),
				(ImageView)findViewById(R.id.imViTripTenPalce),
				(ImageView)findViewById(R.id.imViTripHundredPalce),
				(ImageView)findViewById(R.id.imViTripThousandPalce)
			};

		// The value is rounded to tenths (a float difference such as 90.4 - 87.3 falls just
		// below 3.1) and shown one digit per image, starting at the tenths place: 12.3 hours
		// gives "123". From 10000 hours up only the lowest five digits are shown.
		int nomalNum = Math.round(tripHours * 10);
		String strNum = Integer.toString(nomalNum);
		int strNumLen = strNum.length();
		String strPalceNum;
		int palceNum;
		int resId;
		for(int i = 0; i < palceImage.length; i++)
		{
			// Digits are taken from the right end of the string. The tenths digit uses the white
			// (decimal) set, and the others use the black set.
			if(i < strNumLen) {
				strPalceNum = strNum.substring(strNumLen - 1 - i, strNumLen - i);
				palceNum = Integer.valueOf(strPalceNum);
				if (i == 0) {
					resId = getSlotNumImageResource(palceNum, true);
				} else {
					resId = getSlotNumImageResource(palceNum, false);
				}
				palceImage[i].setImageResource(resId);
			}
			else if(strNumLen == 1 && i == 1){
				palceImage[i].setImageResource(getSlotNumImageResource(0, false));	
			}
			else{
				// Integer.MAX_VALUE falls to the default case, which gives a blank black image.
				resId = getSlotNumImageResource(Integer.MAX_VALUE, false);
				palceImage[i].setImageResource(resId);
			}
		}
    }
    
	/**
	 * スロットマシン数字表示
	 * @param  totalHours
	 */
    private void setTotalHoursNumImage(float totalHours){
    	if (totalHours < 0)
		{
    		return;
		}

		ImageView palceImage[] = {
				(ImageView)findViewById(R.id.imViTotalDecimalOnePalce),
				(ImageView)findViewById(R.id.imViTotalOnePalce),
				(ImageView)findViewById(R.id.imViTotalTenPalce),
				(ImageView)findViewById(R.id.imViTotalHundredPalce),
				(ImageView)findViewById(R.id.imViTotalThousandPalce)
			};

		// Truncated, not rounded: 12.39 hours gives 123. From 10000 hours up, only the lowest five
		// digits are shown.
		int nomalNum = (int)(totalHours * 10);
		String strNum = Integer.toString(nomalNum);
		int strNumLen = strNum.length();
		String strPalceNum;
		int palceNum;
		int resId;
		for(int i = 0; i < palceImage.length; i++)
		{
			if(i < strNumLen) {
				strPalceNum = strNum.substring(strNumLen - 1 - i, strNumLen - i);
				palceNum = Integer.valueOf(strPalceNum);
				if (i == 0) {
					resId = getSlotNumImageResource(palceNum, true);
				} else {
					resId = getSlotNumImageResource(palceNum, false);
				}
				palceImage[i].setImageResource(resId);
			}
			else if(strNumLen == 1 && i == 1){
				palceImage[i].setImageResource(getSlotNumImageResource(0, false));	
			}
			else{
				resId = getSlotNumImageResource(Integer.MAX_VALUE, false);
				palceImage[i].setImageResource(resId);
			}
		}
    }

	/**
	 * バッテリー数字表示
	 * @param vol
	 */
    private void setBatteryVoltageNumImage(float vol){
    	// Voltage is clamped to the configured range.
    	if(vol > maxVoltage){
    		vol = maxVoltage;
    	}
    	else if(vol < minVoltage){
    		vol = minVoltage;
    	}

    	if(vol > maxVoltage || vol < minVoltage)
    		return;

		ImageView palceImage[] = {
				(ImageView)findViewById(R.id.imViBatteryDecimalOnePalce),
				(ImageView)findViewById(R.id.imViBatteryNumOnePalce),
				(ImageView)findViewById(R.id.imViBatteryNumTenPalce)
			};

		// Truncated to tenths: 12.6 V gives "126", which shows tens 1, ones 2 and a small tenths
		// 6. The 20 V default maximum still fits in three digits.
		int nomalNum = (int)(vol * 10);
		String strNum = Integer.toString(nomalNum);
		int strNumLen = strNum.length();
		String strPalceNum;
		int palceNum;
		int resId;
		for(int i = 0; i < palceImage.length; i++)
		{
			if(i < strNumLen) {
				strPalceNum = strNum.substring(strNumLen - 1 - i, strNumLen - i);
				palceNum = Integer.valueOf(strPalceNum);
				if (i == 0) {
					resId = getNumImageResource(palceNum, true);
				} else {
					resId = getNumImageResource(palceNum, false);
				}
				palceImage[i].setImageResource(resId);
			}
			else if(strNumLen == 1 && i == 1){
				// Below 1.0 V, the ones place shows 0.
				palceImage[i].setImageResource(getNumImageResource(0, false));	
			}
			else{
				// MAX_VALUE with decimal false gives the blank num_bl image.
				resId = getNumImageResource(Integer.MAX_VALUE, false);
				palceImage[i].setImageResource(resId);
			}
		}
    }

    /**
	 * スピード表示
	 * @param spd
	 */
    private void setSpeedNumImage(float spd){
    	int speed;
    	// Only "mph" selects miles per hour; any other value, including null, shows km/h.
    	String unit = Global.speedoMemeterUnit;
    	ImageView img[] = {
    			(ImageView)findViewById(R.id.speed_unit)
    	};
    	
    	if ("mph".equals(unit)) {
    		img[0].setImageResource(R.drawable.speedometer_mph);
    		// Converts metres per second: 10 m/s becomes 22 mph here, or 36 km/h below.
    		speed = (int)(spd * 2.23693629);
    	} else {
    		img[0].setImageResource(R.drawable.speedometer_kmh);
    		speed = (int)(spd * 3.60);
    	}
    	// Speeds of 6 or less are displayed as 0.
    	if (speed > 6){
    	} else {
    		speed = 0;
    	}
    	int len = Integer.toString(speed).length(); 
    	// Negative speeds or those with more than three digits (1000 and up) leave the digits
    	// unchanged.
    	if(speed < 0 || len > 3){
    		return;
    	}

		ImageView placeImage[] = {
				(ImageView)findViewById(R.id.imViSpeedOnePalce),
				(ImageView)findViewById(R.id.imViSpeedTenPalce),
				(ImageView)findViewById(R.id.imViSpeedHundredPalce)
			};

		int j = 10;
		int resId;
		for(int i=0;i<placeImage.length;i++){
			// After the ones place, a quotient of zero blanks the higher places, while inner zeros
			// still show. For example, 45 shows blank, 4, 5, and 105 shows 1, 0, 5.
			if(i >= 1 && speed == 0){
				resId = getNumImageResource(Integer.MAX_VALUE, false);
				placeImage[i].setImageResource(resId);
			}else{
				resId = getNumImageResource(speed % j, false);
				placeImage[i].setImageResource(resId);	    	    	
			}
			speed /= 10;
		}
    }

	/**
	 * スロットマシン数字リソースＩＤ取得
	 * @param num
	 * @return num drawable.xmlリソースID
	 */
	private int getSlotNumImageResource(int num, boolean decimal)
	{
		// decimal selects the white digit set used for tenths. Values outside 0–9 give a white 0
		// in that set and a blank in the black set.
		int resId = 0;
		if(decimal) {
			switch (num) {
			case 0:
				resId = R.drawable.slot_white_0;
				break;

			case 1:
				resId = R.drawable.slot_white_1;
				break;

			case 2:
				resId = R.drawable.slot_white_2;
				break;

			case 3:
				resId = R.drawable.slot_white_3;
				break;

			case 4:
				resId = R.drawable.slot_white_4;
				break;

			case 5:
				resId = R.drawable.slot_white_5;
				break;

			case 6:
				resId = R.drawable.slot_white_6;
				break;

			case 7:
				resId = R.drawable.slot_white_7;
				break;

			case 8:
				resId = R.drawable.slot_white_8;
				break;

			case 9:
				resId = R.drawable.slot_white_9;
				break;

			default:
				resId = R.drawable.slot_white_0;
				break;
			}
		}else{
			switch(num)
			{
			case 0:
				resId = R.drawable.slot_black_0;
				break;

			case 1:
				resId = R.drawable.slot_black_1;
				break;

			case 2:
				resId = R.drawable.slot_black_2;
				break;

			case 3:
				resId = R.drawable.slot_black_3;
				break;

			case 4:
				resId = R.drawable.slot_black_4;
				break;

			case 5:
				resId = R.drawable.slot_black_5;
				break;

			case 6:
				resId = R.drawable.slot_black_6;
				break;

			case 7:
				resId = R.drawable.slot_black_7;
				break;

			case 8:
				resId = R.drawable.slot_black_8;
				break;

			case 9:
				resId = R.drawable.slot_black_9;
				break;

			default:
				resId = R.drawable.slot_black_bl;
				break;
			}
		}

		return resId;
	}

	/**
	 * 数字リソースＩＤ取得
	 * @param num
	 * @return num drawable.xmlリソースID
	 */
	private int getNumImageResource(int num, boolean decimal)
	{
		// decimal selects the small digit set. Values outside 0–9 give a small 0 in that set and
		// num_bl otherwise.
		int resId = 0;
		if(decimal) {
			switch (num) {
			case 0:
				resId = R.drawable.num_0_small;
				break;

			case 1:
				resId = R.drawable.num_1_small;
				break;

			case 2:
				resId = R.drawable.num_2_small;
				break;

			case 3:
				resId = R.drawable.num_3_small;
				break;

			case 4:
				resId = R.drawable.num_4_small;
				break;

			case 5:
				resId = R.drawable.num_5_small;
				break;

			case 6:
				resId = R.drawable.num_6_small;
				break;

			case 7:
				resId = R.drawable.num_7_small;
				break;

			case 8:
				resId = R.drawable.num_8_small;
				break;

			case 9:
				resId = R.drawable.num_9_small;
				break;

			default:
				resId = R.drawable.num_0_small;
				break;
			}
		}else{
			switch (num) {
			case 0:
				resId = R.drawable.num_0;
				break;

			case 1:
				resId = R.drawable.num_1;
				break;

			case 2:
				resId = R.drawable.num_2;
				break;

			case 3:
				resId = R.drawable.num_3;
				break;

			case 4:
				resId = R.drawable.num_4;
				break;

			case 5:
				resId = R.drawable.num_5;
				break;

			case 6:
				resId = R.drawable.num_6;
				break;

			case 7:
				resId = R.drawable.num_7;
				break;

			case 8:
				resId = R.drawable.num_8;
				break;

			case 9:
				resId = R.drawable.num_9;
				break;

			default:
				resId = R.drawable.num_bl;
				break;
			}
		}

		return resId;
	}
}
