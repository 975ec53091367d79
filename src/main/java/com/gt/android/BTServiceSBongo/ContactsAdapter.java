/*
 * List adapter for the locally saved contacts. SimpleCursorAdapter fills the mapped columns, and
 * bindView adds a 1-based index and a delete button to each row. After a yes/no dialog, the button
 * removes the row through ContactsDBAdapter and reloads the cursor.
 */
package com.gt.android.BTServiceSBongo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class ContactsAdapter extends SimpleCursorAdapter {
	public ContactsAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}
	@Override
	public void bindView(View view, final Context context, final Cursor cursor) {
		super.bindView(view, context, cursor);
		final long rowid = cursor.getLong(cursor.getColumnIndex(ContactsDBAdapter.KEY_ID));
		TextView tv = (TextView) view.findViewById(R.id.textIndex);
		// The cursor position is 0-based, so the first row shows 1.
		tv.setText("" + (cursor.getPosition() + 1));

		ImageButton btnDelete = (ImageButton) view.findViewById(R.id.btnDelete);
		// The row id is stored on the button because views are recycled; the listener reads it
		// back from the tag at click time.
		btnDelete.setTag(rowid);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final long rowid = (Long) v.getTag();
				new AlertDialog.Builder(context)
	    		.setMessage(R.string.q_delete)
	    		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
						ContactsDBAdapter lDBAdapter = new ContactsDBAdapter(context);
						lDBAdapter.open();
						lDBAdapter.deleteContact(rowid);
						lDBAdapter.close();
						// requery reloads the changed table into this same cursor before the list
						// is told to redraw.
						cursor.requery();

						notifyDataSetChanged();
					}
	    		})
	    		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    			}
	    		}).show();
			}
		});
	}
}
