package com.dalratix.ydis;

import static org.junit.Assert.assertEquals;

import com.dalratix.ydis.common.StringConversion;
import com.dalratix.ydis.common.UnsignedTypeCast;
import com.dalratix.ydis.ecm.database.SNTConvEquation;

import org.junit.Test;

/** The conversions every shown engine value goes through. */
public class ConversionTest {

	@Test
	public void calcEquationsTurnRawBytesIntoValues() {
		SNTConvEquation eq = new SNTConvEquation();
		assertEquals(25 * 40, eq.Calc(1, 40), 1e-9);        // rpm: 25 per count
		assertEquals(80.0, eq.Calc(24, 120), 1e-9);         // temperature: v - 40
		assertEquals(12.5, eq.Calc(8, 125), 1e-9);          // voltage: v / 10
		assertEquals(0.0, eq.Calc(26, 100), 1e-9);          // unused index
	}

	@Test
	public void replyBytesReadUnsignedAndWideTextNarrowed() {
		assertEquals(200, UnsignedTypeCast.TypeCastUByteToInt((byte) 0xC8));
		assertEquals(0x8123, UnsignedTypeCast.TypeCastUShortToInt((short) 0x8123));
		assertEquals("ON (A1)", StringConversion.ConversionNarrow("ＯＮ\u3000(Ａ１)"));
	}
}
