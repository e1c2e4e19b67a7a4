/*
 * Shows the app's own dialogs on a bare Robolectric activity. It checks that the PIN dialog uses
 * the number keyboard and caps its field at six characters, and that the Bluetooth/GPS hint closes
 * from its cancel button.
 */
package com.aliyun.iot.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import alterio.myView.AreaWIFIBLEGPSWindow;
import alterio.myView.CustomNameWindowDialog;

/** The app's own input and hint dialogs, as a screen shows them. */
@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void pinDialogKeepsNumberKeyboardAndSixDigits() {
        // With the last argument true, the dialog switches its field to the number keyboard and
        // limits it to six characters.
        CustomNameWindowDialog pin = new CustomNameWindowDialog(screen, R.style.ASlideDialog, "PIN", null, "", true);
        pin.show();
        EditText field = pin.findViewById(R.id.areaName);
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
        // The length limit also applies to setText, so eight digits come back as their first six.
        field.setText("12345678");
        assertEquals("123456", field.getText().toString());
    }

    @Test
    public void bluetoothGpsHintClosesWithItsButton() {
        AreaWIFIBLEGPSWindow hint = new AreaWIFIBLEGPSWindow(screen);
        hint.show();
        // isShowing turns false only once the dialog is really dismissed, so the cancel button
        // must close it and not just react.
        hint.findViewById(R.id.cancel_btn).performClick();
        assertFalse(hint.isShowing());
    }
}
