/*
 * Shows saved heart-rate test records both as a paged list and as a line chart whose x positions
 * equal list indices. loadPage queries one page of HealthTest rows, newest first, and appends them
 * to the shared records list the adapter shows; it adds one chart point for each record whose
 * value parses as an integer. Refresh clears the list and chart and reloads page 1, while
 * load-more fetches the next page. Scrolling the list pans the chart to the first visible row, and
 * the x-axis formatter turns an index back into that record's date. A DataChangedEvent or any item
 * click triggers a full refresh.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.tool.camera;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.jobs.MoveViewJob;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.events.DataChangedEvent;
import mobi.ixvaren.app.pedometer.sqlite.HealthTest;
import mobi.ixvaren.app.pedometer.ui.adapters.HealthTestAdapter;
import mobi.ixvaren.app.pedometer.ui.adapters.ItemClickListener;
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HeartRateHistoryFragment extends BaseFragment {


    private View rootView;
    private XRecyclerView recyclerView;
    private LineChart chart;
    /**
     * Shared by the adapter, loadPage and the axis formatter; index i here is x = i on the chart,
     * so it is only appended to or cleared completely.
     */
    private List<HealthTest> records = new ArrayList<>();
    private HealthTestAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Pages are 1-based: page n starts at row (n-1)*pageSize.
     */
    private int currentPage = 1;
    private int pageSize = 30;
    private int axisColor = Color.GRAY;
    private int dataColor = Color.BLACK;
    private int valueColor = Color.BLACK;

    /**
     * The new point goes at the given x, which callers keep equal to the records index even when
     * some loaded record produced no entry.
     */
    private void addChartEntry(int x, int value) {
        LineData data = chart.getData();

        ILineDataSet set = data.getDataSetByIndex(0);
        // The first point after setupChart or clearValues finds no data set, so one is created on
        // demand.
        if (set == null) {
            set = createDataSet();
            data.addDataSet(set);
        }
        data.addEntry(new Entry(x, (float) (value)), 0);
        data.notifyDataChanged();

        chart.notifyDataSetChanged();
        // Shows at most 7 x units and puts the left edge at x-6, so the new point is the
        // rightmost; for x = 10, indices 4 to 10 are in view.
        chart.setVisibleXRangeMaximum(7);
        chart.moveViewTo(x - 6, 50f, YAxis.AxisDependency.LEFT);
    }


    private LineDataSet createDataSet() {

        LineDataSet set = new LineDataSet(null, "DataSet 1");
        set.setLineWidth(1.5f);
        set.setCircleRadius(4.5f);

        set.setColor(dataColor);
        set.setCircleColor(dataColor);
        set.setHighLightColor(axisColor);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setValueTextSize(10f);
        set.disableDashedLine();
        set.disableDashedHighlightLine();
        set.setValueTextColor(valueColor);
        set.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Point labels are truncated to whole numbers.
                return (int) (value) + "";
            }
        });
        return set;
    }

    private void setupChart() {
        chart = rootView.findViewById(R.id.chart);
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);

        LineData data = new LineData();
        chart.setData(data);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDoubleTapToZoomEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(axisColor);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisLineColor(axisColor);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setCenterAxisLabels(false);
        xAxis.setGranularity(1);


        // Formats month and day without leading zeros; for example, the fifth of March becomes
        // "3-5".
        final SimpleDateFormat dateFormat = new SimpleDateFormat("M-d");
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                float range = axis.mAxisRange;
                int index = (int) value;

                // Any x with no matching record, such as a position beyond either end, gets an
                // empty label; granularity 1 keeps the labels on whole indices.
                if (index >= 0 && index < records.size()) {
                    return dateFormat.format(new Date(records.get(index).logDate));
                }

                return "";
            }

        });


    }

    private void setupRecyclerView() {


        recyclerView = rootView.findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);


        adapter = new HealthTestAdapter(getActivity(), records);

        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(Object target, int position) {
                // Any item click reloads everything from page 1 through the refresh listener
                // below.
                recyclerView.refresh();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(2);


        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The list and chart are emptied before page 1 loads, so indices and x positions
                // restart at 0 together.
                records.clear();
                chart.clearValues();
                adapter.notifyDataSetChanged();
                loadPage(1, 0);
            }

            @Override
            public void onLoadMore() {
                // currentPage is updated inside loadPage after the query, so a second load-more
                // continues from the page that was actually loaded.
                loadPage(currentPage + 1, 1);
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Pans the chart so its left edge sits at the first visible row's index, keeping
                // the chart in step with the list.
                chart.moveViewTo(firstVisibleItem, 0, YAxis.AxisDependency.LEFT);
            }
        });

    }


    /**
     * type 0 means refresh and resets the page counter; any other value means load-more. The
     * database query runs synchronously on the calling thread.
     */
    private void loadPage(int page, int type) {
        List<HealthTest> results = new Select()
                .from(HealthTest.class)
                .where("test_type=?", HealthTest.TEST_HEARTRATE)
                .orderBy("log_date desc")
                .offset((page - 1) * pageSize)
                .limit(pageSize)
                .execute();

        if (type == 0) {
            currentPage = 1;
        } else {
            currentPage = page;
        }
        records.addAll(results);
        adapter.notifyDataSetChanged();
        // Example: after a second page of 30 rows, records holds 60, so x starts at 30 and each
        // new record's x equals its index in records.
        int x = records.size() - results.size();
        for (HealthTest record : results) {
            try {
                int value = Integer.parseInt(record.value);
                addChartEntry(x, value);
            } catch (Exception ignored) {
            }
            x++;
        }
        // Ends the list's refresh or load-more state once the page is in place.
        recyclerView.reset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.health_test_history, container, false);
        axisColor = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.md_blue_grey_200);
        dataColor = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.md_grey_800);
        solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.md_brown_200);
        solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.green600);
        valueColor = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.deep_orange300);

        // The chart and list must exist before refresh, because onRefresh touches the chart, the
        // adapter and loadPage.
        setupChart();
        setupRecyclerView();
        recyclerView.refresh();
        // Registration here is paired with unregistering in onDestroyView, so events reach the
        // fragment only while its view exists.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(DataChangedEvent event) {
        recyclerView.refresh();
    }

    @Override
    public void onPause() {
        MoveViewJob.getInstance(null, 0, 0, null, null);
        super.onPause();
    }
}
