/*
 * Shows a dialog for editing an entry's free-text note. showNewInstance stores the note in a
 * field, shows the dialog and sets the calling dialog as its target fragment; onCreateView copies
 * the note into the text field. Save reads the edited text from the view and passes it to the
 * target EntryDialog's updateEntryNote, then dismisses. Cancel uses the inherited negative
 * listener.
 */
package com.braneren.scaless.main.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.braneren.scaless.R;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.FormDialog;

public class NoteDialog extends FormDialog
{
	public static final String TAG = "noteDialog";
	
	/**
	 * Only the starting text; edits are read from the view when saving, not written back here.
	 */
	public String note;
	
	public static void showNewInstance( DialogFragment dialogFragment, String note )
	{
		FragmentActivity parent = dialogFragment.getActivity();
		NoteDialog inputDialog = new NoteDialog();
		
		inputDialog.note = note;
		inputDialog.show( parent, TAG );
		inputDialog.setTargetFragment( dialogFragment, 0 );
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		final View dialog = inflater.inflate( R.layout.note_dialog, container, false );
		
		UIToolkit.setText( dialog, R.id.entry_note, note );
		initDialogButtons( dialog );
		
		return dialog;
	}
	
	private void initDialogButtons( View dialog )
	{
		Button saveButton = (Button) dialog.findViewById( R.id.button_save );
		// The note is read before dismissing, while the view still exists.
		saveButton.setOnClickListener(
			new View.OnClickListener() { @Override public void onClick( View v ) { saveNoteInput(); dismissDialog(); } }
		);
		
		Button cancelButton = (Button) dialog.findViewById( R.id.button_cancel );
		cancelButton.setOnClickListener( getNegativeOnClickListener() ); 
	}
	
	private void saveNoteInput()
	{
		Fragment targetFragment = getTargetFragment();
		
		// Only an EntryDialog target receives the note; otherwise the edit is dropped.
		if( targetFragment instanceof EntryDialog )
		{
			View dialog = getView();
			String note = UIToolkit.getText( dialog, R.id.entry_note );
			
			EntryDialog entryDialog = (EntryDialog) targetFragment;
			entryDialog.updateEntryNote( note );
		}
	}
}
