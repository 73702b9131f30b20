/*
 * Opens a dialog for editing one photo's title: the OK and cancel buttons are made visible,
 * photo_title_dialog is inflated through AppUtils, and its edit_title field is pre-filled with the
 * current title. OK is handled by PhotoTitleDialogListener, which reads back this object's
 * adapter, data and position.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.view.View;
import android.widget.EditText;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.PhotoData;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

class PhotoEditClickListener implements View.OnClickListener {
    final PhotoAdapter2 adapter;
    final PhotoData data;
    final int position;
    PhotoEditClickListener(PhotoAdapter2 photoAdapter2, PhotoData data, int position) {
        this.adapter = photoAdapter2;
        this.data = data;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        DialogVariable dialog = new DialogVariable();
        dialog.title = R.string.edit_photo;
        dialog.cancelBtnVisible =  View.VISIBLE;
        dialog.okBtnVisible = View.VISIBLE;
        // Only OK gets a listener; cancel is passed as null.
        final EditText input = (EditText) AppUtils.buildDialogWithLayout(adapter.activity,
                R.layout.photo_title_dialog, new PhotoTitleDialogListener(this), null, dialog)
                .findViewById(R.id.edit_title);
        input.setHint("请输入照片随手记");
        input.setText(data.title);
        input.requestFocus();

        // Posting with a zero delay runs the keyboard toggle on a later pass of the message queue,
        // after this click handler has returned.
        input.postDelayed(new Runnable() {
            @Override
            public void run() {
                PedoUtils.toggleKeyboard(input, true);
            }
        }, 0);
    }
}
