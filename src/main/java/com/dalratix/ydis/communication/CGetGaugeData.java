/*
 * Holds one gauge reading with its display ranges: engine speed, temperature and battery voltage,
 * each with a current value and a min/max pair, plus total running time and a sticky logic flag.
 * The ranges start at 0–7000, 0–100 and 0–20 and stay until a setter changes them; current values
 * start at 0. The logic flag accumulates by OR across setLogics calls and returns to false only
 * through clearLogic.
 */
package com.dalratix.ydis.communication;

/**
 * GetGaugeのデータ格納用クラス
 */
public final class CGetGaugeData {
	private float engineSpeed = 0;
	/**
	 * Default top of the engine speed range, in rpm per the getter doc; setEngineSpeedMax replaces
	 * it.
	 */
	private float engineSpeedMax = 7000;
	private float engineSpeedMin = 0;
	private float temperature = 0;
	private float temperatureMax = 100;
	private float temperatureMin = 0;
	private float voltage = 0;
	private float voltageMax = 20;
	private float voltageMin = 0;
	/**
	 * Running time has no range pair, unlike the three gauge values above.
	 */
	private float totalTime = 0;
	private boolean logics = false;

	/**
	 * <p>計測したエンジン回転数を取得します。</p>
	 * @return <p>エンジン回転数(rpm)を返します。</p>
	 */
	public float getEngineSpeed() {
		return engineSpeed;
	}

	/**
	 * <p>エンジン回転数のレンジの最大値を取得します。</p>
	 * @return <p>エンジン回転数(rpm)を返します。</p>
	 */
	public float getEngineSpeedMax() {
		return engineSpeedMax;
	}

	/**
	 * <p>エンジン回転数のレンジの最小値を取得します。</p>
	 * @return <p>エンジン回転数(rpm)を返します。</p>
	 */
	public float getEngineSpeedMin() {
		return engineSpeedMin;
	}

	/**
	 * <p>計測した温度を取得します。</p>
	 * @return <p>温度(℃)を返します。</p>
	 */
	public float getTemperature() {
		return temperature;
	}

	/**
	 * <p>温度のレンジの最大値を取得します。</p>
	 * @return <p>温度(℃)を返します。</p>
	 */
	public float getTemperatureMax() {
		return temperatureMax;
	}

	/**
	 * <p>温度のレンジの最小値を取得します。</p>
	 * @return <p>温度(℃)を返します。</p>
	 */
	public float getTemperatureMin() {
		return temperatureMin;
	}

	/**
	 * <p>計測したバッテリー電圧を取得します。</p>
	 * @return <p>バッテリー電圧(V)を返します。</p>
	 */
	public float getVoltage() {
		return voltage;
	}

	/**
	 * <p>バッテリー電圧のレンジの最大値を取得します。</p>
	 * @return <p>バッテリー電圧(V)を返します。</p>
	 */
	public float getVoltageMax() {
		return voltageMax;
	}

	/**
	 * <p>バッテリー電圧のレンジの最小値を取得します。</p>
	 * @return <p>バッテリー電圧(V)を返します。</p>
	 */
	public float getVoltageMin() {
		return voltageMin;
	}

	/**
	 * <p>エンジンの累計稼働時間を取得します。</p>
	 * @return <p>エンジンの累計稼働時間を返します。</p>
	 */
	public float getTotalTime() {
		return totalTime;
	}

	/**
	 * <p>ロジック状態を取得します。</p>
	 * @return <p>一度でもTrueが設定されていればTrue</p>
	 */
	public boolean getLogics() {
		return logics;
	}

	/**
	 * <p>エンジン回転数を設定します。</p>
	 */
	public void setEngineSpeed(float value) {
		this.engineSpeed = value;
	}

	/**
	 * <p>エンジン回転数レンジの最大値を設定します。</p>
	 */
	public void setEngineSpeedMax(float value) {
		// Stored as given, without comparing it to engineSpeedMin.
		this.engineSpeedMax = value;
	}

	/**
	 * <p>エンジン回転数レンジの最小値を設定します。</p>
	 */
	public void setEngineSpeedMin(float value) {
		this.engineSpeedMin = value;
	}

	/**
	 * <p>温度を設定します。</p>
	 */
	public void setTemperature(float value) {
		this.temperature = value;
	}

	/**
	 * <p>温度レンジの最大値を設定します。</p>
	 */
	public void setTemperatureMax(float value) {
		// Stored as given, without comparing it to temperatureMin.
		this.temperatureMax = value;
	}

	/**
	 * <p>温度レンジの最小値を設定します。</p>
	 */
	public void setTemperatureMin(float value) {
		this.temperatureMin = value;
	}

	/**
	 * <p>バッテリー電圧を設定します。</p>
	 */
	public void setVoltage(float value) {
		this.voltage = value;
	}

	/**
	 * <p>バッテリー電圧レンジの最大値を設定します。</p>
	 */
	public void setVoltageMax(float value) {
		this.voltageMax = value;
	}

	/**
	 * <p>バッテリー電圧レンジの最小値を設定します。</p>
	 */
	public void setVoltageMin(float value) {
		this.voltageMin = value;
	}

	/**
	 * <p>累計稼働時間を設定します。</p>
	 */
	public void setTotalTime(float value) {
		this.totalTime = value;
	}

	/**
	 * <p>ロジック状態を論理和で設定します。一度Trueになるとクリアするまで保持されます。</p>
	 */
	public void setLogics(boolean data) {
		// Compound OR: calls with true, then false, then false leave the flag true, because false
		// never lowers it.
		logics |= data;
	}

	/**
	 * <p>ロジック状態をクリアします。</p>
	 */
	public void clearLogic(){
		// The only way back to false; a new instance also starts false.
		logics = false;
	}
	
	/**
	 * コンストラクタ
	 */
	CGetGaugeData(){
		
	}
}
