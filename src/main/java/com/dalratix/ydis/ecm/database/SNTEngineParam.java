/*
 * Holds one engine item's parameters: descriptive and conversion fields reached through plain
 * getters and setters, plus a table of boundary limits with two slots, Stop and Idle. Each
 * Stop/Idle public method calls one private helper with a fixed slot index. Setters create a slot
 * the first time any of its values is written. Readers check that the slot exists and otherwise
 * return 0 or false. Each limit is tested with the comparison named by its Extent string, so a
 * limit and its Extent must both be set before it is tested.
 */
package com.dalratix.ydis.ecm.database;

import java.io.Serializable;

/**
 * <b>エンジン項目固有情報クラス</b><br>
 <table border=0 cellspacing=0 cellpadding=3>
 <tr><td nowrap>Entity Name</td><td> :SNTEngineParam
 </table>
 *
 */
public final class SNTEngineParam implements Serializable {
	/** Item ID */
	private int	ItemID;
	/** Item Name(日本語) */
	private String ItemName;
	/** Item Name(英語) */
	private String ItemNameEng;
	/** Log送信禁止フラグ */
	private boolean IsNotMonitor;
	/** 計測データ要求コード01 */
	private byte OpeCode01;
	/** 計測データ要求コード02 */
	private byte OpeCode02;
	/** 単位ID */
	private int	UnitID;
	private String UnitName;
	private String UnitNameEng;
	private int	FormatID;
	private String Format;
	/**
	 * Assigned only through setConvMode(int), which turns a numeric code into an enum value. It
	 * stays null until that call.
	 */
	private SNTConvMode	ConvMode;
	/** 変換モードに対応するID */
	private int	ConvID;
	private int	Bit;
	private boolean IsJudgment;
	/**
	 * Lower and Upper are stored as plain values, apart from the limits in thresholds. None of the
	 * comparisons in this class reads them.
	 */
	private double Lower;
	private double Upper;
	private double MinValue;
	private double MaxValue;
	/** Increment */
	private double Increment;
	/** IsSwitchReplace */
	private boolean IsSwitchReplace;
	private int ReplaceSwitchIndex;
	/** 論理演算リレーション */
	private byte OpeCodeRelation;
	/** Is Active Low */
	private boolean IsActiveLow;
	
	/**
	 * Fixed slot indices into thresholds. The Stop and Idle wrappers pass these constants, so each
	 * wrapper always reaches the same slot.
	 */
	final int BOUNDARY_INDEX_STOP = 0;

	final int BOUNDARY_INDEX_IDLE = 1;

	final int BOUNDARY_INDEX_SENTRY = 2;
	
	/**
	 * One BoundaryValue per category, created by the first setter that writes to that slot. Until
	 * then the slot is null and readers fall back to 0 or false. With a length of 2, the usable
	 * indices are 0 and 1.
	 */
	private BoundaryValue[] thresholds = new BoundaryValue[2];
	
	/**
	 * Holds the limits of one category. Each Extent string names the comparison used with its
	 * limit: gt, lt, ge or le. The class is non-static, so each instance belongs to its enclosing
	 * SNTEngineParam, and is serialized with it.
	 */
	class BoundaryValue implements Serializable {
		public boolean valid;
		public double expansionMin;
		public String expansionMinExtent;
		public double expansionMax;
		public String expansionMaxExtent;
		public double decisionMin;
		public String decisionMinExtent;
		public double decisionMax;
		public String decisionMaxExtent;
	}
	
	//Getters
	public int getItemID(){ return this.ItemID; }
	public String getItemName(){ return this.ItemName; }
	public String getItemNameEng(){ return this.ItemNameEng; }
	public boolean getIsNotMonitor(){ return this.IsNotMonitor; }
	public byte getOpeCode01(){ return this.OpeCode01; }
	public byte getOpeCode02(){ return this.OpeCode02; }
	public int getUnitID(){ return this.UnitID; }
	public String getUnitName(){ return this.UnitName; }
	public String getUnitNameEng(){ return this.UnitNameEng; }
	public int getFormatID(){ return this.FormatID; }
	public String getFormat(){ return this.Format; }
	public SNTConvMode getConvMode(){ return this.ConvMode; }
	public int getConvID(){ return this.ConvID; }
	public int getBit(){ return this.Bit; }
	public boolean getIsJudgment(){ return this.IsJudgment; }
	public double getLower(){ return this.Lower; }
	public double getUpper(){ return this.Upper; }

	/**
	 * True only when category is within 0..thresholds.length-1 and that slot already holds an
	 * object. Every reader checks this first, so reading an unset slot never throws. For example,
	 * category 1 returns false before any Idle setter has run.
	 */
	private boolean isValidBoundaryIndex(int category) {
		boolean valid = false;
		if ((category >= 0) && (category < thresholds.length)) {
			if (thresholds[category] != null) {
				valid = true;
			}
		}
		return valid;
	}
	
	/**
	 * The slot must exist and its valid flag must be set. A slot created only by a setter such as
	 * setStopExpansionMin keeps the default valid=false, so this returns false.
	 */
	private boolean isValidThreshold(int category) {
		boolean valid = false;
		if (isValidBoundaryIndex(category)) {
			valid = thresholds[category].valid;
		}
		return valid;
	}
	
	/**
	 * Returns whether the Stop slot exists and has been marked valid through
	 * setValidStopThreshold.
	 */
	public boolean isValidStopThreshold(int category) {
		return isValidThreshold(BOUNDARY_INDEX_STOP);
	}
	
	public boolean isValidIdleThreshold(int category) {
		return isValidThreshold(BOUNDARY_INDEX_IDLE);
	}

	/**
	 * Returns 0 for a slot that does not exist yet, so the result alone cannot tell an unset limit
	 * from a limit of 0. Pair it with isValidStopThreshold or isValidIdleThreshold.
	 */
	private double getExpansionMin(int category) {
		double threshold = 0;
		if (isValidBoundaryIndex(category)) {
			threshold = thresholds[category].expansionMin;
		}
		return  threshold;
	}

	public double getStopExpansionMin() {
		return getExpansionMin(BOUNDARY_INDEX_STOP);
	}

	public double getIdleExpansionMin() {
		return getExpansionMin(BOUNDARY_INDEX_IDLE);
	}

	private double getDecisionMin(int category) {
		double threshold = 0;
		if (isValidBoundaryIndex(category)) {
			threshold = thresholds[category].decisionMin;
		}
		return  threshold;
	}

	public double getStopDecisionMin() {
		return getDecisionMin(BOUNDARY_INDEX_STOP);
	}

	public double getIdleDecisionMin() {
		return getDecisionMin(BOUNDARY_INDEX_IDLE);
	}

	/**
	 * Falls back to 0 for a missing slot, in the same way as getExpansionMin.
	 */
	private double getDecisionMax(int category) {
		double threshold = 0;
		if (isValidBoundaryIndex(category)) {
			threshold = thresholds[category].decisionMax;
		}
		return  threshold;
	}

	public double getStopDecisionMax() {
		return getDecisionMax(BOUNDARY_INDEX_STOP);
	}

	public double getIdleDecisionMax() {
		return getDecisionMax(BOUNDARY_INDEX_IDLE);
	}

	private double getExpansionMax(int category) {
		double threshold = 0;
		if (isValidBoundaryIndex(category)) {
			threshold = thresholds[category].expansionMax;
		}
		return  threshold;
	}

	public double getStopExpansionMax() {
		return getExpansionMax(BOUNDARY_INDEX_STOP);
	}

	public double getIdleExpansionMax() {
		return getExpansionMax(BOUNDARY_INDEX_IDLE);
	}
	
	/**
	 * Compares value with extentValue using the operator named by extent, ignoring case. For
	 * example, extent "GE" with value 5.0 and extentValue 5.0 gives true, while "gt" gives false.
	 * Any other text returns false. Because equalsIgnoreCase is called on extent, it must not be
	 * null, and an Extent field that was never set is null.
	 */
	private boolean isExtentRange(String extent, double value, double extentValue) {
		boolean result = false;
		if (extent.equalsIgnoreCase("gt")) {
			if (value > extentValue) {
				result = true;
			} else {
				result = false;
			}
		} else if (extent.equalsIgnoreCase("lt")) {
			if (value < extentValue) {
				result = true;
			} else {
				result = false;
			}
		} else if (extent.equalsIgnoreCase("ge")) {
			if (value >= extentValue) {
				result = true;
			} else {
				result = false;
			}
		} else if (extent.equalsIgnoreCase("le")) {
			if (value <= extentValue) {
				result = true;
			} else {
				result = false;
			}
		}		
		return result;
	}

	/**
	 * Reads the slot's limit and its Extent together and passes both to isExtentRange. A missing
	 * slot yields false. A slot that exists but has no expansionMinExtent set makes the call throw
	 * NullPointerException.
	 */
	private boolean isExpansionMin(int category, double value) {
		boolean result = false;
		if (isValidBoundaryIndex(category)) {
			String extent = thresholds[category].expansionMinExtent;
			double extentValue = thresholds[category].expansionMin;
			result = isExtentRange(extent, value, extentValue);
		}
		return result;
	}
	
	/**
	 * Example: with a Stop expansionMin of 100 and an extent of "lt", isStopExpansionMin(80) is
	 * true and isStopExpansionMin(100) is false.
	 */
	public boolean isStopExpansionMin(double value) {
		return isExpansionMin(BOUNDARY_INDEX_STOP, value);
	}

	public boolean isIdleExpansionMin(double value) {
		return isExpansionMin(BOUNDARY_INDEX_IDLE, value);
	}
	
	/**
	 * Same shape as isExpansionMin, using decisionMin with decisionMinExtent. The Extent must have
	 * been set before this is called on an existing slot.
	 */
	private boolean isDecisionMin(int category, double value) {
		boolean result = false;
		if (isValidBoundaryIndex(category)) {
			String extent = thresholds[category].decisionMinExtent;
			double extentValue = thresholds[category].decisionMin;
			result = isExtentRange(extent, value, extentValue);
		}
		return result;
	}
	
	public boolean isStopDecisionMin(double value) {
		return isDecisionMin(BOUNDARY_INDEX_STOP, value);
	}

	public boolean isIdleDecisionMin(double value) {
		return isDecisionMin(BOUNDARY_INDEX_IDLE, value);
	}
	
	/**
	 * Applies decisionMaxExtent to decisionMax. A missing slot gives false.
	 */
	private boolean isDecisionMax(int category, double value) {
		boolean result = false;
		if (isValidBoundaryIndex(category)) {
			String extent = thresholds[category].decisionMaxExtent;
			double extentValue = thresholds[category].decisionMax;
			result = isExtentRange(extent, value, extentValue);
		}
		return result;
	}
	
	public boolean isStopDecisionMax(double value) {
		return isDecisionMax(BOUNDARY_INDEX_STOP, value);
	}

	public boolean isIdleDecisionMax(double value) {
		return isDecisionMax(BOUNDARY_INDEX_IDLE, value);
	}
	
	/**
	 * Applies expansionMaxExtent to expansionMax. A missing slot gives false.
	 */
	private boolean isExpansionMax(int category, double value) {
		boolean result = false;
		if (isValidBoundaryIndex(category)) {
			String extent = thresholds[category].expansionMaxExtent;
			double extentValue = thresholds[category].expansionMax;
			result = isExtentRange(extent, value, extentValue);
		}
		return result;
	}

	public boolean isStopExpansionMax(double value) {
		return isExpansionMax(BOUNDARY_INDEX_STOP, value);
	}

	public boolean isIdleExpansionMax(double value) {
		return isExpansionMax(BOUNDARY_INDEX_IDLE, value);
	}
	
	public double getMinValue(){ return this.MinValue; }
	public double getMaxValue(){ return this.MaxValue; }

	/**
	 * @return the increment
	 */
	public double getIncrement() {
		return Increment;
	}
	/**
	 * @return the isSwitchReplace
	 */
	public boolean getIsSwitchReplace() {
		return IsSwitchReplace;
	}
	/**
	 * @return the replaceSwitchIndex
	 */
	public int getReplaceSwitchIndex() {
		return ReplaceSwitchIndex;
	}
	/**
	 * @return the opeCodeRelation
	 */
	public byte getOpeCodeRelation() {
		return OpeCodeRelation;
	}
	
	/**
	 * @return the isActiveLow
	 */
	public boolean getIsActiveLow() {
		return IsActiveLow;
	}
	
	//////////////////////////////////// setter ////////////////////////////////	
	public void setItemID(int ItemID) { this.ItemID = ItemID; }
	public void setItemName(String ItemName) { this.ItemName = ItemName; }
	public void setItemNameEng(String ItemNameEng) { this.ItemNameEng = ItemNameEng; }
	public void setIsNotMonitor(boolean IsNotMonitor) { this.IsNotMonitor = IsNotMonitor; }
	public void setOpeCode01(byte OpeCode01) { this.OpeCode01 = OpeCode01; }
	public void setOpeCode02(byte OpeCode02) { this.OpeCode02 = OpeCode02; }
	public void setUnitID(int UnitID) { this.UnitID = UnitID; }
	public void setUnitName(String UnitName) { this.UnitName = UnitName; }
	public void setUnitNameEng(String UnitNameEng) { this.UnitNameEng = UnitNameEng; }
	public void setFormatID(int FormatID) { this.FormatID = FormatID; }
	public void setFormat(String Format) { this.Format = Format; }
	
	/**
	 * Maps a single code to an enum value: 0x02 gives Map, 0x04 Switch, 0x10 Pat and 0x80 Special.
	 * 0x01, 0x20 and every other code, including combined bits such as 0x03, give Calc, so the
	 * field is never null after this call.
	 */
	public void setConvMode(int ConvMode) { 
		switch (ConvMode) {
		case 0x01:
			this.ConvMode = SNTConvMode.Calc;
			break;
		case 0x02:
			this.ConvMode = SNTConvMode.Map;
			break;
		case 0x04:
			this.ConvMode = SNTConvMode.Switch;
			break;
		case 0x10:
			this.ConvMode = SNTConvMode.Pat;
			break;
		case 0x20:
			this.ConvMode = SNTConvMode.Calc;
			break;
		case 0x80:
			this.ConvMode = SNTConvMode.Special;
			break;
		default:
			this.ConvMode = SNTConvMode.Calc;
			break;
		}
	}
	public void setConvID(int ConvID) { this.ConvID = ConvID; }
	public void setBit(int Bit) { this.Bit = Bit; }
	public void setIsJudgment(boolean IsJudgment) { this.IsJudgment = IsJudgment; }
	public void setLower(double Lower) { this.Lower = Lower; }
	public void setUpper(double Upper) { this.Upper = Upper; }
	/**
	 * Creates the slot if needed, then sets only the flag, keeping any limits and extents already
	 * stored there. Every private setter below uses the same create-then-assign step, so the order
	 * in which limits, extents and the flag are set makes no difference.
	 */
	private void setValidThreshold(int category, boolean valid) {
		if (!isValidBoundaryIndex(category)) {
			thresholds[category] = new BoundaryValue();
		}
		thresholds[category].valid = valid;
	}	
	public void setValidStopThreshold(boolean valid) {
		setValidThreshold(BOUNDARY_INDEX_STOP, valid);
	}
	
	public void setValidIdleThreshold(boolean valid) {
		setValidThreshold(BOUNDARY_INDEX_IDLE, valid);
	}

	/**
	 * Writing a limit does not mark the slot valid; that takes a separate setValid call.
	 */
	private void setExpansionMin(int category, double expansionMin) {
		if (!isValidBoundaryIndex(category)) {
			thresholds[category] = new BoundaryValue();
		}
		thresholds[category].expansionMin = expansionMin;
	}
	public void setStopExpansionMin(double expansionMin) {
		setExpansionMin(BOUNDARY_INDEX_STOP, expansionMin);
	}

	public void setIdleExpansionMin(double expansionMin) {
		setExpansionMin(BOUNDARY_INDEX_IDLE, expansionMin);
	}

	private void setDecisionMin(int category, double decisionMin) {
		if (!isValidBoundaryIndex(category)) {
			thresholds[category] = new BoundaryValue();
		}
		thresholds[category].decisionMin = decisionMin;
	}
	public void setStopDecisionMin(double decisionMin) {
		setDecisionMin(BOUNDARY_INDEX_STOP, decisionMin);
	}

	public void setIdleDecisionMin(double decisionMin) {
		setDecisionMin(BOUNDARY_INDEX_IDLE, decisionMin);
	}

	private void setDecisionMax(int category, double decisionMax) {
		if (!isValidBoundaryIndex(category)) {
			thresholds[category] = new BoundaryValue();
		}
		thresholds[category].decisionMax = decisionMax;
	}
	public void setStopDecisionMax(double decisionMax) {
		setDecisionMax(BOUNDARY_INDEX_STOP, decisionMax);
	}

	public void setIdleDecisionMax(double decisionMax) {
		setDecisionMax(BOUNDARY_INDEX_IDLE, decisionMax);
	}

	private void setExpansionMax(int category, double expansionMax) {
		if (!isValidBoundaryIndex(category)) {
			thresholds[category] = new BoundaryValue();
		}
		thresholds[category].expansionMax = expansionMax;
	}
	public void setStopExpansionMax(double expansionMax) {
		setExpansionMax(BOUNDARY_INDEX_STOP, expansionMax);
	}
	
	public void setIdleExpansionMax(double expansionMax) {
		setExpansionMax(BOUNDARY_INDEX_IDLE, expansionMax);
	}
	
	/**
	 * The Extent is stored as given. Text other than gt, lt, ge or le (in any case) makes every
	 * later comparison on this limit return false.
	 */
	private void setExpansionMinExtent(int category, String expansionMinExtent) {
		if (!isValidBoundaryIndex(category)) {
			thresholds[category] = new BoundaryValue();
		}
		thresholds[category].expansionMinExtent = expansionMinExtent;
	}
	public void setStopExpansionMinExtent(String expansionMinExtent) {
		setExpansionMinExtent(BOUNDARY_INDEX_STOP, expansionMinExtent);
	}

	public void setIdleExpansionMinExtent(String expansionMinExtent) {
		setExpansionMinExtent(BOUNDARY_INDEX_IDLE, expansionMinExtent);
	}

	private void setDecisionMinExtent(int category, String decisionMinExtent) {
		if (!isValidBoundaryIndex(category)) {
			thresholds[category] = new BoundaryValue();
		}
		thresholds[category].decisionMinExtent = decisionMinExtent;
	}

	public void setStopDecisionMinExtent(String decisionMinExtent) {
		setDecisionMinExtent(BOUNDARY_INDEX_STOP, decisionMinExtent);
	}

	public void setIdleDecisionMinExtent(String decisionMinExtent) {
		setDecisionMinExtent(BOUNDARY_INDEX_IDLE, decisionMinExtent);
	}

	private void setDecisionMaxExtent(int category, String decisionMaxExtent) {
		if (!isValidBoundaryIndex(category)) {
			thresholds[category] = new BoundaryValue();
		}
		thresholds[category].decisionMaxExtent = decisionMaxExtent;
	}
	public void setStopDecisionMaxExtent(String decisionMaxExtent) {
		setDecisionMaxExtent(BOUNDARY_INDEX_STOP, decisionMaxExtent);
	}

	public void setIdleDecisionMaxExtent(String decisionMaxExtent) {
		setDecisionMaxExtent(BOUNDARY_INDEX_IDLE, decisionMaxExtent);
	}

	private void setExpansionMaxExtent(int category, String expansionMaxExtent) {
		if (!isValidBoundaryIndex(category)) {
			thresholds[category] = new BoundaryValue();
		}
		thresholds[category].expansionMaxExtent = expansionMaxExtent;
	}
	public void setStopExpansionMaxExtent(String expansionMaxExtent) {
		setExpansionMaxExtent(BOUNDARY_INDEX_STOP, expansionMaxExtent);
	}
	
	public void setIdleExpansionMaxExtent(String expansionMaxExtent) {
		setExpansionMaxExtent(BOUNDARY_INDEX_IDLE, expansionMaxExtent);
	}
	
	/**
	 * MinValue and MaxValue are stored independently of each other and of the threshold limits,
	 * with no check on their order.
	 */
	public void setMinValue(double MinValue) { this.MinValue = MinValue; }
	public void setMaxValue(double MaxValue) { this.MaxValue = MaxValue; }
	/**
	 * @param increment the increment to set
	 */
	public void setIncrement(double increment) {
		Increment = increment;
	}
	/**
	 * @param isSwitchReplace the isSwitchReplace to set
	 */
	public void setIsSwitchReplace(boolean isSwitchReplace) {
		IsSwitchReplace = isSwitchReplace;
	}
	/**
	 * @param replaceSwitchIndex the replaceSwitchIndex to set
	 */
	public void setReplaceSwitchIndex(int replaceSwitchIndex) {
		ReplaceSwitchIndex = replaceSwitchIndex;
	}
	/**
	 * @param opeCodeRelation the opeCodeRelation to set
	 */
	public void setOpeCodeRelation(byte opeCodeRelation) {
		OpeCodeRelation = opeCodeRelation;
	}
	
	/**
	 * @param isActiveLow the isActiveLow to set
	 */
	public void setIsActiveLow(boolean isActiveLow) {
		IsActiveLow = isActiveLow;
	}
	
	
}
