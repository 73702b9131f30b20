/*
 * Shows the details of one app-wall entry passed in by WallActivity: its icon, a horizontal strip
 * of cover images, its title, its description and a download button. The entry comes from the
 * "data" Parcelable extra. Without that extra, only the back button is wired and the rest of the
 * layout is left unfilled.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.AppWallBean;
import mobi.ixvaren.app.pedometer.ui.adapters.PhotoAdapter;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class WallDetailActivity extends BaseModeActivity {
    private AppWallBean wall;

    private RecyclerView coverRecycler;
    private PhotoAdapter coverAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_detail);

        TextView tv = findViewById(R.id.back);
        tv.setTypeface(PedoUtils.getIconTypeface());
        tv.setText(R.string.icon_back);
        //返回按钮
        findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        wall = getIntent().getParcelableExtra("data");

        // Returning here skips every view that reads wall, so nothing below dereferences a null
        // entry.
        if(wall==null){
            return;
        }

        SimpleDraweeView simpleDraweeView = findViewById(R.id.icon);
        // The icon URL string is parsed into a Uri for the image view to load.
        simpleDraweeView.setImageURI(Uri.parse(wall.getIcon_url()));

        coverRecycler = findViewById(R.id.photos);
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        coverRecycler.setLayoutManager(layoutManager);
        coverRecycler.setHasFixedSize(true);
        // covers holds comma-separated image addresses; "a.jpg,b.jpg" becomes two items in the
        // strip.
        coverAdapter = new PhotoAdapter(this, wall.getCovers().split(","));
        coverRecycler.setAdapter(coverAdapter);

        ((TextView)findViewById(R.id.title)).setText(wall.getTitle());
        ((TextView)findViewById(R.id.desc)).setText("     "+wall.getDesc());
        ((TextView)findViewById(R.id.title2)).setText(wall.getTitle());
        // The button opens the entry's download URL through PedoUtils.openUrl. wall is read at tap
        // time, and it is non-null here because of the early return above.
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PedoUtils.openUrl(WallDetailActivity.this,wall.getDown_url());
            }
        });

    }
}
