/*
 * Drives CDialog through the AlertDialog it shows, read back through Robolectric's shadow, and
 * checks what the dialog answers afterwards. Each test sets the dialog up with its setters, calls
 * Show, presses a button or cancels the latest AlertDialog, and idles the main looper. It then
 * reads IsClosed, GetPressButtonIndex and GetInputText. Button index 0 maps to the positive button
 * and index 1 to the negative one.
 */
package norveNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CDialogTest extends AppHost {
	@Test
	public void textInputIsCutToItsMaxLengthAndReadOnAButton() {
		final CDialog dialog = new CDialog(act);
		dialog.SetDialogType_Input();
		dialog.SetTitle("Name");
		dialog.SetInputText("abc");
		// A limit of 4 leaves the three-letter start text whole. The seven letters set on the
		// field later come back as "abcd" once the dialog is answered.
		dialog.SetMaxLength(4);
		dialog.SetButtonTitle(0, "OK");
		dialog.SetButtonTitle(1, "Cancel");
		dialog.Show();
		final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Name", shadowOf(shown).getTitle());
		final EditText edit = (EditText) shadowOf(shown).getView();
		assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType());
		assertEquals("abc", edit.getText().toString());
		edit.setText("abcdefg");
		assertFalse(dialog.IsClosed());
		shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click's handling run before the answer is read.
		idle();
		assertTrue(dialog.IsClosed());
		assertEquals(0, dialog.GetPressButtonIndex());
		assertEquals("abcd", dialog.GetInputText());
		// Shown again without a limit, the same field moves to the new dialog, open until answered,
		// and shows the new text whole.
		dialog.SetInputText("abcdefgh");
		dialog.SetMaxLength(0);
		dialog.Show();
		assertFalse(dialog.IsClosed());
		assertSame(edit, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView());
		assertEquals("abcdefgh", edit.getText().toString());
		edit.setText("abcdefg");
		assertEquals("abcdefg", edit.getText().toString());
	}

	@Test
	public void numberInputAnswersTheSecondButton() {
		final CDialog dialog = new CDialog(act);
		dialog.SetDialogType_InputNumber();
		dialog.SetButtonTitle(1, "Back");
		dialog.Show();
		final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// Only the second button has a title, so the positive button is expected to be hidden
		// (GONE), not shown empty.
		assertEquals(View.GONE, shown.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		final EditText edit = (EditText) shadowOf(shown).getView();
		assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
		edit.setText("42");
		shown.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, dialog.GetPressButtonIndex());
		assertEquals("42", dialog.GetInputText());
	}

	@Test
	public void messageHasNoInputAndACancelIsNotThePositiveButton() {
		final CDialog dialog = new CDialog(act);
		dialog.SetMessage("Saved.");
		dialog.SetButtonTitle(0, "OK");
		dialog.Show();
		final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved.", shadowOf(shown).getMessage());
		assertNull(shadowOf(shown).getView());
		shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		dialog.Show();
		// A cancel is expected to close the dialog and to answer index 1, the same index as the
		// second button.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertTrue(dialog.IsClosed());
		assertEquals(1, dialog.GetPressButtonIndex());
	}
}
