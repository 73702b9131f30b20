package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/** Stand-in for MPAndroidChart's IBarDataSet (the library is not served here): a data set of bars. */
public interface IBarDataSet extends IDataSet<BarEntry> {
}
