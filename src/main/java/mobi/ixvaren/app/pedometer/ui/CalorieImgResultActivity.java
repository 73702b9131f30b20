/*
 * Displays food recognition results: reads the title, an image file path and a parcelable list of
 * CalorieItem from the launching intent, shows the image through Fresco when a path is given, and
 * lists the items with FoodAdapter. The two boolean extras decide which extra parts each row of
 * the adapter shows.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.CalorieItem;
import mobi.ixvaren.app.pedometer.ui.adapters.FoodAdapter;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.greenrobot.eventbus.EventBus;

public class CalorieImgResultActivity extends BaseModeActivity {
    private RecyclerView recyclerView;
    private FoodAdapter adapter;
    private String imagePath;
    private SimpleDraweeView imageView;
    private List<CalorieItem> items=new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panel_calorie_result);
        new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create();



        TextView indicator=(TextView)findViewById(R.id.homeIndicator);
        indicator.setTypeface(PedoUtils.getIconTypeface());
        indicator.setText(getString(R.string.home));

        // The back indicator closes this screen.
        findViewById(R.id.backIndicator).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalorieImgResultActivity.this.finish();
            }
        }));

        ((TextView)findViewById(R.id.modeTitle)).setText(getIntent().getStringExtra("title"));
        // With no image path the image view is hidden, so the same screen can show results that
        // have no photo.
        imagePath=getIntent().getStringExtra("img");
        items= getIntent().getParcelableArrayListExtra("result");
        imageView=(SimpleDraweeView)findViewById(R.id.resultImage);
        if(imagePath==null){
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageURI("file://" + imagePath);
        }
        recyclerView = (RecyclerView) findViewById(R.id.resultList);
        LinearLayoutManager listManager = new LinearLayoutManager(this);
        listManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(listManager);
        recyclerView.setHasFixedSize(true);
        // Both flags default to true when the launching intent leaves them out.
        adapter = new FoodAdapter(this, items,getIntent().getBooleanExtra("showRecepesBtn",true),getIntent().getBooleanExtra("showProbality",true));
        recyclerView.setAdapter(adapter);
    }
}
