/*
 * Shows a digital dashboard fed by gauge data: engine speed as hundreds digits, a temperature
 * needle, total and trip hours, battery voltage, and GPS speed, all drawn with digit images.
 * onCreate draws every display at zero. If the Bluetooth and database flags in Global are both
 * set, it loads the gauge ranges and starts a 100 ms timer. Each tick posts to the UI thread, asks
 * for fresh gauge data when Global.RunBlockFlg is clear, copies values from Global.GetGaugeData
 * into fields and redraws everything. The trip baseline is shared through Global.preSaveTotalTime,
 * so it carries over to a new instance.
 */
package com.dalratix.ydis;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalratix.ydis.common.GpsTrack;
import com.dalratix.ydis.communication.CommunicationAlgorithm;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Digital Tacho Meter Activity
 *
 */
public class TachoMeterDigitalActivity extends Activity implements View.OnClickListener{
	/** Log tag */
	private static final String TAG = "TachoMeterActivity";

	/** main meter rotate gain */
	private static final float MAIN_METER_ROTATE_GAIN = 208.0f;

	/** max radian */
	private static final float MAX_RADIAN = 7000.0f;
	
	/** alpha value for number needle */
	private static final int NUM_NEEDLE_ALPHA = 204;
	
	/** X-axis of number needle pivot image */
	private static final float NUM_NEEDLE_PIVOT_X = 0.494f;
	/** Y-axis of number needle pivot image */
	private static final float NUM_NEEDLE_PIVOT_Y = 0.632f;
	

	/** Reset buttun */
	private ImageButton mImbtnReset;

	/** Sub-Meter(Tempature) needle */
	private ImageView mNeedleSubWaterTemp;

	/** now radiation */
	private float mCurrentRadiation;
	
	/** now temperature */
	private float mCurrentTemperature;
	
	/** max speed(radiation)*/
	private float maxSpeed;
	
	/** min speed(radiation) */
	private float minSpeed;
	
	/** max Temperature */
	private float maxTemperature;
	
	/** min Temperature */
	private float minTemperature;
	
	/** now total ride time */
	private float mCurrentTotalTime;

	/** now battery voltage */
	private float mCurrentVoltage;

	/** trip around time */
	private float mTripCalculateTime = 0;

	/** MaxVoltage */
	private float maxVoltage;

	/** MinVoltage */
	private float minVoltage;

	/** Check engin Image */
	private ImageView mCheckEngine;

	/**
	 * Drawable applied to mCurrentMeterEngine... on every tick; starts as check_engine and
	 * switches to check_engine_error the first time gauge data is read.
	 */
	private int resIdCheckEngine;

	/** First load timer */
	private Timer mTimer;

	/** First run flag */
	private boolean firstRunFlg;

	/** Check engine flag */
	private boolean checkEngineFlg;

	/** old radian */
	private float mOldRadian;

	/** old data */
	private float mOldData;
	/**
	 * Created on the main thread in onCreate, so Runnables posted from the timer thread run on the
	 * UI thread where the views may be touched.
	 */
	private Handler mHandler;
	
	/**
	 * Started in onResume and stopped in onPause; its speed is read on every timer tick.
	 */
	GpsTrack gps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		// tacho-meter activity view
		setTheme(Global.ActivityTheme);
		// The theme from Global is applied just before this call so it takes effect for the layout
		// inflated next.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tacho_meter_digital);

		// Sub-Meter(Tempature) needle
		mNeedleSubWaterTemp = (ImageView) findViewById(R.id.imViNeedleWaterTemp);
		// Alpha is on a 0 to 255 scale, so 204 draws the needle at 80% opacity.
		mNeedleSubWaterTemp.setAlpha(NUM_NEEDLE_ALPHA);

		// Reset button
		mImbtnReset = (ImageButton) findViewById(R.id.imBtnReset);
		mImbtnReset.setOnClickListener(this);

		// Check engine
		mCheckEngine = (ImageView) findViewById(R.id.imViCheckEngine);
		resIdCheckEngine = R.drawable.check_engine;
		mCheckEngine.setImageResource(resIdCheckEngine);

		/** Init (normal) Battery Voltage */
		maxVoltage = 20.0f;
		minVoltage = 0.0f;
		
		/** Init Radiation */
		maxSpeed = MAX_RADIAN;
		minSpeed = 0.0f;
		
		maxTemperature = 100.0f;
		minTemperature = 0.0f;

		/** Init Main Main-Meter (Radiation) needle */
		MainMeterRotate(0);

		/** Sub-Meter(Tempature) needle default dregrees */
		SubMeterRotate(0, maxTemperature, minTemperature);

		/** Init total ride time */
		setTotalHoursNumImage(0.0f);

		/** Init trip around time */
		setTripHoursNumImage(0.0f);

		/** Init Battery Voltage */
		setBatteryVoltageNumImage(0.0f);

		/** Init setSpeedNumImage */
		setSpeedNumImage(0.0f);

		// Must be set here because onResume, which always follows onCreate, calls startGPS on it.
		gps = GpsAccessor.Get().Gps();

		/** timer handler */
		mHandler = new Handler();

		/** Init old data */
		mOldRadian = 0.0f;
		mOldData = 0.0f;

		/** Init first running flag */
		firstRunFlg = true;

		/** Init check engine flag */
		checkEngineFlg = true;

		// Set true for the life of this screen and cleared in onDestroy.
		Global.SwitchTachoMeterFlg = true;
		// Bluetooth Connection
		if(Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg)
		{
			// load gauge range parameters
			Global.mCommunicationAlgorithm.SetGaugeSendData();
			// With no gauge data yet, the defaults above stay: 0 to 7000 engine speed, 0 to 100
			// temperature, 0 to 20 volts.
			if (Global.GetGaugeData != null) {
				maxSpeed = Global.GetGaugeData.getEngineSpeedMax();
				minSpeed = Global.GetGaugeData.getEngineSpeedMin();
				maxTemperature = Global.GetGaugeData.getTemperatureMax();
				minTemperature = Global.GetGaugeData.getTemperatureMin();
				maxVoltage = Global.GetGaugeData.getVoltageMax();
				minVoltage = Global.GetGaugeData.getVoltageMin();
			}
			
			// GetGaugeSend
			mTimer = new Timer(true);
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg)
							{
								// This tick only requests data when the flag is clear, and sets it
								// before sending. A tick that finds it set skips the request and
								// data read but still redraws the last values below.
								if(Global.RunBlockFlg == false)
								{
									Global.RunBlockFlg = true;
									Global.comProcFlg = CommunicationAlgorithm.PROC_GET_GAUGE_DATA;
									Global.mCommunicationAlgorithm.GetGaugeSend(Global.mBTService);
									Log.d("com", "TachoMeterStart");

									if (Global.GetGaugeData != null) {
										mCurrentRadiation = Global.GetGaugeData.getEngineSpeed();
										mCurrentTemperature = Global.GetGaugeData.getTemperature();
										mCurrentTotalTime = Global.GetGaugeData.getTotalTime();

										// The trip baseline is fixed on the first ticks. With no
										// saved baseline, e.g. total 123.4, the baseline becomes
										// 123.4 and is saved, and the flag stays set. On the next
										// tick the saved 123.4 is found, reused and the flag
										// cleared. If a prior session saved 100.0, trip is total
										// minus 100.0 from the first tick.
										if (firstRunFlg) {
											if(Global.preSaveTotalTime == 0){
												mTripCalculateTime = mCurrentTotalTime;
												Global.preSaveTotalTime = mTripCalculateTime;
											}else{
												mTripCalculateTime = Global.preSaveTotalTime;
												firstRunFlg = false;
											}
										}

										// A negative difference makes setTripHoursNumImage return
										// without changing its digits.
										float trip = mCurrentTotalTime
												- mTripCalculateTime;
										setTripHoursNumImage(trip);

										mCurrentVoltage = Global.GetGaugeData.getVoltage();
										// The check-engine image is shown when getLogics is true
										// and hidden otherwise.
										checkEngineFlg = Global.GetGaugeData.getLogics();
										resIdCheckEngine = R.drawable.check_engine_error;
										mCheckEngine.setVisibility(checkEngineFlg ? View.VISIBLE : View.INVISIBLE);
									}
								}
							}
							else
							{
								// Closes the screen once either the Bluetooth or database flag is
								// cleared.
								finish();
							}
							/** Main-Meter (Radiation) needle */
							MainMeterRotate(mCurrentRadiation);

							/** Sub-Meter (Temperature) needle */
							SubMeterRotate(mCurrentTemperature, maxTemperature, minTemperature);

							/** total ride time */
							setTotalHoursNumImage(mCurrentTotalTime);

							/** battery voltage */
							setBatteryVoltageNumImage(mCurrentVoltage);
	
							/**setSpeedNumImage */
							setSpeedNumImage(gps.getSpeed());
							
							/** check engine */
							mCheckEngine.setImageResource(resIdCheckEngine);
						}
					});
				}
			}, 100, 100);
		}
	}


	
	/**
	 * onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	/**
	 * onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		// Paired with stopGPS in onPause, so location updates run only while the screen is in
		// front.
		gps.startGPS();
	}

	/**
	 * onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		gps.stopGPS();
	}

	/**
	 * onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	/**
	 * onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");

		// mTimer is null when the connection flags were not set in onCreate. Cancelling stops
		// ticks from redrawing views of a destroyed activity.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		Global.SwitchTachoMeterFlg = false;
		// Cleared so gauge ranges are handled again the next time this screen calls
		// SetGaugeSendData.
		Global.mCommunicationAlgorithm.GaugeSendDataSetFlg = false;
	}

	/**
	 * methods of reset button click
	 */
	@Override
	public void onClick(View v) {
		/** integrate ride time summary */
		mTripCalculateTime = mCurrentTotalTime;
		// Makes the current total the new trip baseline, so the next tick shows a trip of 0.0.
		// Saving it globally keeps the reset for a later instance of this screen. Only the reset
		// button registers this listener, so v is not checked.
		Global.preSaveTotalTime = mTripCalculateTime;
	}

	/**
	 * Main-Meter (RPM) rotate degrees
	 * 
	 * %param radian
	 *            now radian
	 */
	private void MainMeterRotate(float radian) {
		// No rotation is done: the value is rounded to the nearest hundred and shown as a
		// thousands and a hundreds digit. Example: 3456 gives revo 34, and 56 >= 50 makes it 35,
		// so thousand 3 and hundred 5. 749 gives revo 7 with the thousands digit hidden. From 9950
		// up, thousand is 10 or more and shows the 0 image.
		int revo = 0;
		int val = (int) radian;

		if (val != 0) {
			revo = val / 100;
			if (val % 100 >= 50)
				revo += 1;
		}

		int thousand = 0;
		int handred = 0;
		if (revo != 0) {
			thousand = revo / 10;
			handred = revo - (thousand * 10);
		}

		ImageView placeImage = (ImageView) findViewById(R.id.imViThousandNum);
		// A zero thousands digit is hidden rather than drawn as 0.
		if (thousand != 0)
			placeImage.setVisibility(View.VISIBLE);
		else
			placeImage.setVisibility(View.INVISIBLE);
		placeImage.setImageResource(getRevoNumImageResources(thousand));

		placeImage = (ImageView) findViewById(R.id.imViHoundredNum);
		placeImage.setImageResource(getRevoNumImageResources(handred));
	}

	/**
	 * Sub-Meter (Temperature) needle rotate degrees
	 * 
	 * %param data
	 *            now temperature
	 * %param max
	 *            max temperature
	 * %param min
	 *            min temperature
	 */
	private void SubMeterRotate(float data, float max, float min) {
		// Readings are clamped to the gauge range. A NaN reading fails every comparison, including
		// the check below, so it is ignored.
		if (data > max)
			data = max;
		else if (data < min)
			data = min;

		if (data <= max && data >= min) {
			// Animates from the last drawn value to the new one. The pivot is at 80% of the
			// needle's width and half its height.
			RotateAnimation rotate = new RotateAnimation(
					HighLowToSubDegrees(mOldData, max, min),
					HighLowToSubDegrees(data, max, min),
					RotateAnimation.RELATIVE_TO_SELF, 0.8f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate.setInterpolator(new LinearInterpolator());
			// 100 ms matches the timer period, so each move ends as the next tick arrives.
			// setFillAfter keeps the needle at its end angle.
			rotate.setDuration(100);
			rotate.setFillAfter(true);
			mNeedleSubWaterTemp.setAnimation(rotate);

			// Remembered so the next animation starts where this one stopped.
			mOldData = data;
		}
	}

	/**
	 * calculate the rotate value
	 * 
	 * %param num
	 *            now retadian
	 * @param max
	 *            max radian
	 * @param min
	 *            min radian
	 * @return degrees
	 */
	private float HighLowToSubDegrees(float num, float max, float min) {
		// Maps min..max linearly onto -65..+65 degrees, a 130 degree sweep. Example: range 0 to
		// 100 and value 50 gives 50 * 1.3 - 65 = 0, the middle of the sweep.
		final float GAIN = 130.0f / (max - min);
		float offset = 65.0f;

		return (num - min) * GAIN - offset;
	}

	/**
	 * Set Trip distance value
	 * 
	 * @param tripHours
	 *            trip hours value
	 */
	private void setTripHoursNumImage(float tripHours) {
		// Negative values leave the previously drawn digits as they were.
		if (tripHours < 0)
			return;

		ImageView[] palceImage = {
				(ImageView) findViewById(R.id.imViTripDecimalOnePalce),
				(ImageView) findViewById(R.id.imViTripOnePalce),
				(ImageView) findViewById(R.id.imViTripTenPalce),
				(ImageView) findViewById(R.id.imViTripHundredPalce),
				(ImageView) findViewById(R.id.imViTripThousandPalce) };

		// Values are rounded to tenths, e.g. 12.34 gives "123", so slot 0 gets a white 3 and slots 1
		// and 2 get 2 and 1. Slots past the digits get the blank image. More than five digits
		// shows only the lowest five.
		int nomalNum = Math.round(tripHours * 10.0f);
		String strNum = Integer.toString(nomalNum);
		int strNumLen = strNum.length();

		for (int i = 0; i < palceImage.length; i++) {
			int resId;
			if (i < strNumLen) {
				String strPalceNum = strNum.substring(strNumLen - 1 - i,
						strNumLen - i);
				int palceNum = Integer.valueOf(strPalceNum);
				if (i == 0)
					resId = getSlotNumImageResource(palceNum, true);
				else
					resId = getSlotNumImageResource(palceNum, false);

				palceImage[i].setImageResource(resId);
			} else {
				// A value below 1.0, e.g. 0.4, gives the single digit "4", so the ones slot gets a
				// black 0 and reads 0.4.
				if (strNumLen == 1 && i == 1)
					palceImage[i].setImageResource(getSlotNumImageResource(0,
							false));
				else {
					// Integer.MAX_VALUE falls to the default case and gets the blank black image.
					resId = getSlotNumImageResource(
							Integer.MAX_VALUE, false);
					palceImage[i].setImageResource(resId);
				}
			}
		}
	}

	/**
	 * Set total distance value
	 * 
	 * @param totalHours
	 *            total hours value
	 */
	private void setTotalHoursNumImage(float totalHours) {
		if (totalHours < 0)
			return;

		ImageView[] palceImage = {
				(ImageView) findViewById(R.id.imViTotalDecimalOnePalce),
				(ImageView) findViewById(R.id.imViTotalOnePalce),
				(ImageView) findViewById(R.id.imViTotalTenPalce),
				(ImageView) findViewById(R.id.imViTotalHundredPalce),
				(ImageView) findViewById(R.id.imViTotalThousandPalce) };

		// Unlike the trip display this truncates: 12.37 gives 123.7, cast to 123, shown as 12.3.
		// Negative input was returned early above.
		int nomalNum = (int) (totalHours * 10.0f);
		String strNum = Integer.toString(nomalNum);
		int strNumLen = strNum.length();

		for (int i = 0; i < palceImage.length; i++) {
			int resId;
			if (i < strNumLen) {
				String strPalceNum = strNum.substring(strNumLen - 1 - i,
						strNumLen - i);
				int palceNum = Integer.valueOf(strPalceNum);
				if (i == 0)
					resId = getSlotNumImageResource(palceNum, true);
				else
					resId = getSlotNumImageResource(palceNum, false);

				palceImage[i].setImageResource(resId);
			} else {
				// A total below 1.0 still shows a 0 in the ones slot, as on the trip display.
				if (strNumLen == 1 && i == 1)
					palceImage[i].setImageResource(getSlotNumImageResource(0,
							false));
				else {

					resId = getSlotNumImageResource(
							Integer.MAX_VALUE, false);
					palceImage[i].setImageResource(resId);
				}
			}
		}
	}

	/**
	 * Set Main-Meter voltage value
	 * 
	 * @param vol
	 *            Voltage value
	 */
	private void setBatteryVoltageNumImage(float vol) {

		// Clamped to the gauge voltage range, 0 to 20 by default or as loaded from gauge data.
		if (vol > maxVoltage)
			vol = maxVoltage;
		else if (vol < minVoltage)
			vol = minVoltage;

		if (vol <= maxVoltage && vol >= minVoltage) {
			ImageView[] numPlaceImage = {
					(ImageView) findViewById(R.id.imViBatteryDecimalOnePalce),
					(ImageView) findViewById(R.id.imViBatteryNumOnePalce),
					(ImageView) findViewById(R.id.imViBatteryNumTenPalce) };

			// Tenths are truncated into three slots: 12.67 gives 126, drawn as a small 6 for
			// tenths, then big 2 and 1. Values needing four digits show only the lowest three.
			int nomalNum = (int) (vol * 10.0f);
			String strNum = Integer.toString(nomalNum);
			int strNumLen = strNum.length();

			for (int i = 0; i < numPlaceImage.length; i++) {
				int resId;
				if (i < strNumLen) {
					String strPalceNum = strNum.substring(strNumLen - 1 - i,
							strNumLen - i);
					int palceNum = Integer.valueOf(strPalceNum);
					if (i == 0)
						resId = getNumImageResource(palceNum, true);
					else
						resId = getNumImageResource(palceNum, false);

					numPlaceImage[i].setImageResource(resId);
				} else {
					// Below 1.0 volt, e.g. 0.5, the ones slot gets a big 0 and the tens slot the
					// blank image.
					if (strNumLen == 1 && i == 1)
						numPlaceImage[i].setImageResource(getNumImageResource(0,
								false));
					else {
						resId = getNumImageResource(Integer.MAX_VALUE,
								false);
						numPlaceImage[i].setImageResource(resId);

					}
				}
			}
		}
	}

	private void setSpeedNumImage(float spd) {
		// Any unit other than "mph", including null, falls to km/h.
		String unit = Global.speedoMemeterUnit;
		int speed;
        ImageView[] img = { (ImageView) findViewById(R.id.speed_unit) };
		
		if ("mph".equals(unit)) {
			img[0].setImageResource(R.drawable.speedometer_mph);
			// Factors 2.2369 and 3.6 convert metres per second to mph and km/h. The cast
			// truncates: 15.9 m/s gives 57.24, shown as 57 km/h.
			speed = (int) (spd * 2.23693629);

		} else {
			img[0].setImageResource(R.drawable.speedometer_kmh);
			speed = (int) (spd * 3.6);
		}
			
			// treat very low speeds as standing still
			if(speed<=6){
			speed=0;
			}
			int len = Integer.toString(speed).length();
		// Speeds of 1000 or more leave the digits unchanged, though the unit image above is
		// already updated.
		if (speed < 0 || len > 3)
			return;

		 ImageView[] placeImage = {
		 (ImageView) findViewById(R.id.imViSpeedOnePalce),
		 (ImageView) findViewById(R.id.imViSpeedTenPalce),
		 (ImageView) findViewById(R.id.imViSpeedHundredPalce) };
		 
		 int j = 10;
			int digit = 0, i;
			// Digits are taken from the lowest place up, dividing by 10 each pass. Slot 0 always
			// gets a digit, and higher slots go blank once the remaining value is 0. Example: 57
			// gives 7, 5, blank. 100 gives 0, 0, 1.
			for (i = 0; i < placeImage.length; i++) {
				int resId;
				if ((i >= 1) && speed == 0) {
					resId = getNumImageResource(Integer.MAX_VALUE, false);
					placeImage[i].setImageResource(resId);
				} else {
					digit = speed % j;
					resId = getNumImageResource(digit, false);
					placeImage[i].setImageResource(resId);
				}

				speed /= 10;
			}
	}

	/**
	 * Get Number Static Image Id
	 * 
	 * @param num
	 *            num value
	 * @param isWhite
	 *            is white image flg
	 * @return number image id
	 */
	private int getSlotNumImageResource(int num, boolean isWhite) {
		// White images are used for the tenths slot. Out-of-range numbers give white 0 when white
		// and the blank black image otherwise, which is how empty slots are drawn.
		int resId;

		if (isWhite) {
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
		} else {
			switch (num) {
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
	 * Get Number Static Image Id
	 * 
	 * @param num
	 *            number value
	 * @param isSmall
	 *            true small/false big
	 * @return number image id
	 */
	private int getNumImageResource(int num, boolean isSmall) {
		// Out-of-range numbers give the small 0 image when small, and the blank image num_bl when
		// big. Callers pass Integer.MAX_VALUE to get the blank.
		int resId;

		if (isSmall) {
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
		} else {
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

	/**
	 * Get Revolution Number Static Image Id
	 * 
	 * @param num
	 *            revolution number
	 * @return revolution number image id
	 */
	private int getRevoNumImageResources(int num) {
		// Digits 1 to 9 get their own images. 0 and every out-of-range value share tacho_num_0.
		int resId;

		switch (num) {
		case 1:
			resId = R.drawable.tacho_num_1;
			break;
		case 2:
			resId = R.drawable.tacho_num_2;
			break;
		case 3:
			resId = R.drawable.tacho_num_3;
			break;
		case 4:
			resId = R.drawable.tacho_num_4;
			break;
		case 5:
			resId = R.drawable.tacho_num_5;
			break;
		case 6:
			resId = R.drawable.tacho_num_6;
			break;
		case 7:
			resId = R.drawable.tacho_num_7;
			break;
		case 8:
			resId = R.drawable.tacho_num_8;
			break;
		case 9:
			resId = R.drawable.tacho_num_9;
			break;
		default:
			resId = R.drawable.tacho_num_0;
			break;
		}

		return resId;
	}
}
