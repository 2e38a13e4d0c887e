/*
 * Converts a raw value with one fixed arithmetic formula chosen by idx.
 * SNTCalcExternal.LoadAssembly creates this object, and ExternalExpressionInvoke passes each (idx,
 * value) pair to Calc. Many formulas scale across a 256, 1023/1024 or 4096 count range and some
 * then subtract an offset. The class keeps no state, so one instance serves every call.
 */
package com.dalratix.ydis.ecm.database;

/**
 * 
 * コンバート計算式クラス
 *
 */
public final class SNTConvEquation implements ISNTExtCalc
{
	
	/**
	 * 計算式コード
	 * @param idx		コンバートインデックス
	 * @param value		計算対象値
	 * @return			計算後の値を返却します
	 */
	public double Calc(int idx, double value)
	{
		// Stays 0 when idx matches no case, so 26 through 32, negative values and anything above
		// 83 return 0.0 without an error.
		double Ret_value = 0;
		// Every case ends in break, so exactly one formula runs per call.
		switch (idx)
		{
			// Cases 0 and 79 both return the input unchanged.
			case 0:
			{
				Ret_value = value;
				break;
			}
			case 1:
			{
				Ret_value = value*25.0;
				break;
			}
			case 2:
			{
				// Example: value 128 gives 5*128/256 = 2.5, minus 0.5 = 2.0, times 7.84 = 15.68,
				// divided by 4 = 3.92.
				Ret_value = (5.0*value/256.0-0.5)*7.84/4.0;
				break;
			}
			case 3:
			{
				// Example: value 128 gives 2.5*760 = 1900, times 1.33 = 2527, divided by 4 =
				// 631.75.
				Ret_value = (5.0*value/256.0*760.0)*1.33/4.0;
				break;
			}
			case 4:
			{
				Ret_value = value-30.0;
				break;
			}
			case 5:
			{
				Ret_value = 5.0*value/256.0*3.75;
				break;
			}
			case 6:
			{
				Ret_value = 5.0*value/256.0;
				break;
			}
			case 7:
			{
				Ret_value = 4.0*value/1000.0;
				break;
			}
			case 8:
			{
				Ret_value = value/10.0;
				break;
			}
			case 9:
			{
				Ret_value = (5.0*value/256.0*760.0)/4.0/25.4;
				break;
			}
			case 10:
			{
				// Cases 10 and 83 are identical. Case 19 divides by 1023 instead, so input 1023
				// gives exactly 5.0 there but about 4.995 here.
				Ret_value = 5.0*value/1024.0;
				break;
			}
			case 11:
			{
				Ret_value = value*50.0;
				break;
			}
			case 12:
			{
				Ret_value = value*1.33;
				break;
			}
			case 13:
			{
				Ret_value = value/25.4;
				break;
			}
			case 14:
			{
				Ret_value = value/10.0-50.0;
				break;
			}
			case 15:
			{
				Ret_value = value/1000.0;
				break;
			}
			case 16:
			{
				// Cases 16, 51 and 53 use this same formula: value 0 gives -10.5 and value 1024
				// gives 94.5.
				Ret_value = 105.0*value/1024.0-10.5;
				break;
			}
			case 17:
			{
				Ret_value = 1.33*value/10.0;
				break;
			}
			case 18:
			{
				Ret_value = value/254.0;
				break;
			}
			case 19:
			{
				Ret_value = 5.0*value/1023.0;
				break;
			}
			case 20:
			{
				Ret_value = 125.0*value/1023.0-17.5;
				break;
			}
			case 21:
			{
				Ret_value = (950.0*value/256.0)*1.33/10.0;
				break;
			}
			case 22:
			{
				Ret_value = value*10.0;
				break;
			}
			case 23:
			{
				Ret_value = 125.0*value/1024.0-17.5;
				break;
			}
			case 24:
			{
				Ret_value = value-40.0;
				break;
			}
			case 25:
			{
				// Example: value 0 gives -40, and value 100 gives 180-40 = 140.
				Ret_value = 1.8*value-40.0;
				break;
			}
			case 33:
			{
				Ret_value = 0.5*value+8.5;
				break;
			}
			case 34:
			{
				Ret_value = 5.0*value;
				break;
			}
			case 35:
			{
				Ret_value = 100.0*value/120.0;
				break;
			}
			case 36:
			{
				Ret_value = value/100.0;
				break;
			}
			case 37:
			{
				Ret_value = 126.635*value/1024.0;
				break;
			}
			case 38:
			{
				Ret_value = (950.0*value/1024.0)/25.4;
				break;
			}
			case 39:
			{
				Ret_value = 18.75*value/1024.0;
				break;
			}
			case 40:
			{
				Ret_value = 125.0*value/1024.0;
				break;
			}
			case 41:
			{
				Ret_value = 18.75*value/256.0;
				break;
			}
			case 42:
			{
				Ret_value = 126.635*value/256.0;
				break;
			}
			case 43:
			{
				Ret_value = 1266.35*value/1024.0;
				break;
			}
			case 44:
			{
				Ret_value = value*6.0;
				break;
			}
			case 45:
			{
				Ret_value = 125.0*value/1024.0-16.5;
				break;
			}
			case 46:
			{
				// Inputs below 102 give negative results, and value 1126 gives 1024*980/1024 =
				// 980. Case 47 is this result times 0.145, so 1126 gives 142.1.
				Ret_value = (value-102.0)*980.0/1024.0;
				break;
			}
			case 47:
			{
				Ret_value = ((value-102.0)*980.0*0.145)/1024.0;
				break;
			}
			case 48:
			{
				Ret_value = 1000.0*value/256.0;
				break;
			}
			case 49:
			{
				Ret_value = 126.6*value/256.0;
				break;
			}
			case 50:
			{
				Ret_value = value/10.0-40.0;
				break;
			}
			case 51:
			{
				Ret_value = 105.0*value/1024.0-10.5;
				break;
			}
			case 52:
			{
				Ret_value = 5.0*value/4096.0;
				break;
			}
			case 53:
			{
				Ret_value = 105.0*value/1024.0-10.5;
				break;
			}
			case 54:
			{
				Ret_value = value/10.0-20.0;
				break;
			}
			case 55:
			{
				// This uses the same shape as case 46, on a 256 range with offset 26: value 282
				// gives 980. Case 57 multiplies this by 0.145, as case 47 does.
				Ret_value = (value-26.0)*980.0/256.0;
				break;
			}
			case 56:
			{
				Ret_value = value-20.0;
				break;
			}
			case 57:
			{
				Ret_value = ((value-26.0)*980.0*0.145)/256.0;
				break;
			}
			case 58:
			{
				// Maps the range 0 to 65536 evenly onto -80 to 80, so value 32768 gives 0.
				Ret_value = 160.0*value/65536.0-80.0;
				break;
			}
			case 59:
			{
				Ret_value = value-128.0;
				break;
			}
			case 60:
			{
				Ret_value = 10.0*value*0.133;
				break;
			}
			case 61:
			{
				// Example: value 1023 gives 1.0673/0.007833, about 136.26. Case 65 divides by a
				// constant ten times smaller and so gives ten times the result. Case 64 uses 255
				// in place of 1023.
				Ret_value = (value/1023.0+0.0673)/0.007833;
				break;
			}
			case 62:
			{
				Ret_value = 125.0*value/1023.0-15.0;
				break;
			}
			case 63:
			{
				Ret_value = 5.0*value/255.0*6.0;
				break;
			}
			case 64:
			{
				Ret_value = (value/255.0+0.0673)/0.007833;
				break;
			}
			case 65:
			{
				Ret_value = (value/1023.0+0.0673)/0.0007833;
				break;
			}
			case 66:
			{
				Ret_value = 5.0*value/255.0;
				break;
			}
			case 67:
			{
				Ret_value = value/10.0*0.145;
				break;
			}
			case 68:
			{
				Ret_value = value/100.0*3.6;
				break;
			}
			case 69:
			{
				Ret_value = value/100.0*2.237;
				break;
			}
			case 70:
			{
				Ret_value = value*31.25;
				break;
			}
			case 71:
			{
				Ret_value = 100.0*value/128.0;
				break;
			}
			case 72:
			{
				Ret_value = 125.0*value/1024.0-15.0;
				break;
			}
			case 73:
			{
				Ret_value = value/10.0/3.7854;
				break;
			}
			case 74:
			{
				// Subtracts 40 first and then applies *9/5+32, so value 140 gives 100*9/5+32 =
				// 212.
				Ret_value = (((value-40.0)*9.0)/5.0)+32.0;
				break;
			}
			case 75:
			{
				Ret_value = 950.0*value/256.0/25.4;
				break;
			}
			case 76:
			{
				Ret_value = 18.75*value/256.0;
				break;
			}
			case 77:
			{
				Ret_value = value/5.0;
				break;
			}
			case 78:
			{
				Ret_value = value/0.1;
				break;
			}
			case 79:
			{
				Ret_value = value;
				break;
			}
			case 80:
			{
				Ret_value = 0.1*value/3.6*2.237;
				break;
			}
			case 81:
			{
				Ret_value = 125.0*value/1024.0-25.0;
				break;
			}
			case 82:
			{
				Ret_value = 125.0*value/1024.0-17.0;
				break;
			}
			case 83:
			{
				Ret_value = 5.0*value/1024.0;
				break;
			}
			
		}
		
		return Ret_value;
	}
}
