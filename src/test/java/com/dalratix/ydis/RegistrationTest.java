/*
 * Fills the registration form of ValidityCheckActivity on a first start and checks each refused
 * click: only the failing field's label turns red, the failed-authentication toast shows, and
 * nothing is started. Cancel finishes the screen.
 */
package com.dalratix.ydis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J1: the launcher's registration form. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/**
	 * Writes straight into the EditText with the given id.
	 */
	private static void type(ValidityCheckActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Label colour is the pass or fail signal: red for a refused field, black for one that passed.
	 */
	private static int colour(ValidityCheckActivity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void firstRunShowsTheFormAndRefusesBadFields() {
		ValidityCheckActivity a = Robolectric.buildActivity(ValidityCheckActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.VALIDITY_CHECK_LAYOUT).getVisibility());

		// an empty device name is refused first
		a.findViewById(R.id.EXECUTE_BUTTON).performClick();
		assertEquals(Color.RED, colour(a, R.id.txtViDeviceName));
		assertEquals(a.getString(R.string.initial_setteing_failed_authentication), ShadowToast.getTextOfLatestToast());

		// good fields but a key of the wrong form: only the key label turns red
		type(a, R.id.DEVICE_NAME, "123456");
		type(a, R.id.COUNTRY_ID_EDIT, "JP");
		type(a, R.id.SHOP_ID_EDIT, "SHOP1");
		type(a, R.id.INSTALL_KEY_EDIT_A, "X1A02");
		type(a, R.id.INSTALL_KEY_EDIT_B, "020");
		type(a, R.id.INSTALL_KEY_EDIT_C, "12345A1");
		type(a, R.id.INSTALL_KEY_EDIT_D, "ABCDE");
		// Reset so the toast checked below can only come from this second click.
		ShadowToast.reset();
		a.findViewById(R.id.EXECUTE_BUTTON).performClick();
		// Labels that pass go back to black, so the device name's red from the first click does
		// not stick.
		assertEquals(Color.BLACK, colour(a, R.id.txtViDeviceName));
		assertEquals(Color.BLACK, colour(a, R.id.txtViShopID));
		assertEquals(Color.RED, colour(a, R.id.txtViInstallkey));
		assertEquals(a.getString(R.string.initial_setteing_failed_authentication), ShadowToast.getTextOfLatestToast());
		// Nothing started: a refused key keeps the user on the form.
		assertTrue(shadowOf(a).getNextStartedActivity() == null);

		a.findViewById(R.id.CANCEL_BUTTON).performClick();
		assertTrue(a.isFinishing());
	}
}
