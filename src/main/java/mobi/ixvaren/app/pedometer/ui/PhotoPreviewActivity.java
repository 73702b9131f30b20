/*
 * Previews one saved photo with an editable description and hands the edits back to the caller.
 * onCreate reads the photo file name, track id, photo id and description from the intent, then
 * decodes the photo from the photo directory. It shows a toast and finishes if the name is missing
 * or decoding gives null. Both the back key and the start button call buildResult, which returns
 * desc, photoFile, trackid and photoid with result code 2. onDestroy recycles the decoded bitmap
 * and clears the image cache.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.image2.ImageCache;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class PhotoPreviewActivity extends BaseModeActivity {
    ImageView photoView;
    EditText descInput;
    Bitmap photoBitmap;
    String photoFile;
    /**
     * -1 stands for an id the intent did not supply, and it is passed back unchanged.
     */
    long trackId=-1,photoId=-1;

    private void buildResult(){
        Intent intent=new Intent();
        intent.putExtra("desc",descInput.getText().toString());
        intent.putExtra("photoFile",photoFile);
        intent.putExtra("trackid",trackId);
        intent.putExtra("photoid",photoId);
        // The result code is 2 rather than RESULT_OK, so the caller has to test for 2.
        setResult(2,intent);
    }

    @Override
    public void onBackPressed() {
        // Back also returns the edited description instead of cancelling.
        buildResult();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        Intent intent=getIntent();
        photoFile=intent.getStringExtra("photo");
        trackId=intent.getLongExtra("trackid",-1);
        photoId=intent.getLongExtra("photoid",-1);
        String photoDesc=intent.getStringExtra("desc");
        descInput=(EditText)findViewById(R.id.wpp_desc);
        if (photoDesc!=null){
            descInput.setText(photoDesc);
        }
        // finish() does not stop onCreate, so the steps below still run with a null file name.
        if (photoFile==null){
            PedoUtils.showToast(this, "找不到照片", Toast.LENGTH_LONG);
            finish();
        }
        photoView=(ImageView)findViewById(R.id.wpp_photo);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PedoUtils.toggleKeyboard(descInput, false);
            }
        });
        // The file name is joined to the photo directory with File.separator. For example, a.jpg
        // is read from the photo directory's a.jpg.
        photoBitmap=PedoUtils.decodeSampledBitmap(AppUtils.getPhotoDir() + File.separator+photoFile, 30);
        if(photoBitmap!=null){
            photoView.setImageBitmap(photoBitmap);
        }else{
            PedoUtils.showToast(this, "找不到照片", Toast.LENGTH_LONG);
            finish();
        }
        ((TextView)findViewById(R.id.wpp_start)).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildResult();
                PhotoPreviewActivity.this.finish();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (photoBitmap!=null&&!photoBitmap.isRecycled()){
            photoBitmap.recycle();
        }
        // The bitmap the ImageView holds is reached through its drawable and recycled as well.
        if(photoView!=null){
            BitmapDrawable drawable=(BitmapDrawable)photoView.getDrawable();
            if(drawable!=null){
                Bitmap bitmap=drawable.getBitmap();
                bitmap.recycle();
            }
        }
        ImageCache.clearAll();
    }
}
