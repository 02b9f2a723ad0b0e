/*
 * Wraps an Android AlertDialog so that code off the UI thread can configure it, show it and then
 * poll for the result. The setters only store values in fields, and Show copies them into the
 * builder on the UI thread before showing the dialog. Button listeners copy the field's text into
 * m_input_text, record which button was pressed and set m_is_closed. Cancelling records the
 * negative button and sets m_is_closed. IsClosed, GetPressButtonIndex and GetInputText read these
 * fields. The constructor creates the EditText and builder in a posted runnable, and Show's
 * runnable, posted later, relies on those objects.
 */
package norveNor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

public class CDialog {
	/**
	 * 0 shows a message only, 1 a text field and 2 a number field. Any other value adds no field.
	 * It starts at 0.
	 */
	private int m_type;
	private Activity m_activity;
	private AlertDialog.Builder m_builder;
	private EditText m_edit_text;
	private String m_input_text;
	private String m_title;
	private String m_message;
	private boolean m_is_closed;
	private int m_pressbutton;
	/**
	 * Index 0 holds the positive button title and index 1 the negative one. A null entry means
	 * Show does not set that button.
	 */
	private String[] m_buttons = new String[2];
	/**
	 * One slot holding a LengthFilter, or null for no limit.
	 */
	private InputFilter[] m_input_filter =  new InputFilter[1];

	public CDialog( final Object activity_ ) {
		m_activity = (Activity) activity_;
		// These placeholders are shown if SetTitle or SetMessage is never called.
		m_title = "test";
		m_message = "test msg";
		m_is_closed = false;
		m_pressbutton = 0;

		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				m_edit_text = new EditText( m_activity );
				m_builder = new AlertDialog.Builder( m_activity );

				// Cancelling closes without a button press and answers as the negative button, so
				// it never reads as the positive one.
				m_builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel( DialogInterface dialog ) {
						m_pressbutton = 1;
						m_is_closed = true;
					}
				});
			}
		});
	}

	public void Show() {
		// The flag is cleared before posting, so a caller polling IsClosed right after Show sees
		// false even before the dialog appears.
		m_is_closed = false;
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				m_builder.setTitle( m_title );
				m_builder.setMessage( m_message );
				// A dialog shown before still holds the EditText, which can have only one parent.
				if( m_edit_text.getParent() != null ) {
					((ViewGroup) m_edit_text.getParent()).removeView( m_edit_text );
				}
				// No earlier Show's limit may cut the text set below. This Show's limit is set after it.
				m_edit_text.setFilters( new InputFilter[0] );
				if( m_type == 1 ) {
					m_edit_text.setInputType( InputType.TYPE_CLASS_TEXT );
					m_edit_text.setText( m_input_text );

					m_builder.setView( m_edit_text );
				} else if( m_type == 2 ) {
					m_edit_text.setInputType( InputType.TYPE_CLASS_NUMBER );
					m_edit_text.setText( m_input_text );

					m_builder.setView( m_edit_text );
				}
				if( m_buttons[0] != null ) {
					m_builder.setPositiveButton( m_buttons[0], new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int whichButton ) {
							// Both buttons copy the field's text, so GetInputText returns the
							// edited text whichever button closed the dialog.
							m_input_text = m_edit_text.getText().toString();
							m_pressbutton = 0;
							m_is_closed = true;
						}
					});
				}
				if( m_buttons[1] != null ) {
					m_builder.setNegativeButton( m_buttons[1], new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int whichButton ) {
							m_input_text = m_edit_text.getText().toString();
							m_pressbutton = 1;
							m_is_closed = true;
						}
					});
				}
				// The text is set for every type. A message dialog's unattached field therefore
				// also holds m_input_text, and a button press copies it back unchanged.
				m_edit_text.setText( m_input_text );
				// A copy, so a later SetMaxLength does not change the filters of a shown field.
				if( m_input_filter[0] != null ) {
					m_edit_text.setFilters( m_input_filter.clone() );
				} else {
					m_edit_text.setFilters( new InputFilter[0] );
				}

				// Builder.show creates a new dialog each time, so every Show produces a fresh
				// dialog from the builder's current settings.
				m_builder.show();
			}
		});
	}
	public boolean IsClosed() {
		return m_is_closed;
	}
	/**
	 * 0 means positive, and 1 means negative or cancelled. The value keeps its last result until
	 * the next close, so it is only meaningful once IsClosed returns true.
	 */
	public int GetPressButtonIndex() {
		return m_pressbutton;
	}
	public String GetInputText() {
		return m_input_text;
	}
	public void SetInputText( String text ) {
		m_input_text = text;
	}
	public void SetTitle( String title ) {
		m_title = title;
	}
	public void SetMessage( String msg ) {
		m_message = msg;
	}
	public void SetDialogType_Message() {
		m_type = 0;
	}
	public void SetDialogType_Input() {
		m_type = 1;
	}
	public void SetDialogType_InputNumber() {
		m_type = 2;
	}
	/**
	 * Ids other than 0 and 1 are ignored.
	 */
	public void SetButtonTitle( int id, String title ) {
		if( id == 0 ) {
			m_buttons[0] = title;
		} else if( id == 1 ) {
			m_buttons[1] = title;
		}
	}
	/**
	 * The limit applies from the next Show. For example, SetMaxLength(8) caps that field at 8
	 * characters, while 0 or a negative value removes the cap.
	 */
	public void SetMaxLength( int length ) {
		if( length <= 0 ) {
			if( m_input_filter[0] != null ) {
				m_input_filter[0] = null;
			}
		} else {
			m_input_filter[0] = new InputFilter.LengthFilter( length );
		}
	}
}
