/*
 * Handles OK in the title dialog: it reads the edit_title text, stores it in the row's PhotoData,
 * copies it into the matching Photo record's description and saves that record. It then refreshes
 * the adapter, tells its titleListener and dismisses the dialog.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.activeandroid.query.Select;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;

final class PhotoTitleDialogListener implements DialogInterface.OnClickListener {

    final PhotoEditClickListener owner;

    PhotoTitleDialogListener(PhotoEditClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast requires the dialog built by AppUtils to be an AlertDialog.
        AlertDialog alertDialog = (AlertDialog) dialog;
        EditText input = (EditText) alertDialog.findViewById(R.id.edit_title);
        owner.data.title = input.getText().toString();
        Photo photo = new Select().from(Photo.class)
                .where("id=?", owner.data.photoId).executeSingle();
        // When no record matches, the new title stays only in memory, but the list still
        // refreshes.
        if (photo != null) {
            photo.description = owner.data.title;
            SqlColumnMigrator.saveWithRetry(photo, 0);
        }
        owner.adapter.notifyDataSetChanged();
        if (owner.adapter.titleListener != null) {
            owner.adapter.titleListener.onTitleChanged(owner.data.title, owner.position);
        }
        alertDialog.dismiss();
    }
}
