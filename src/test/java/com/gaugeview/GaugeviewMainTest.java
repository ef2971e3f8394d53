package com.gaugeview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.main.kdtesla.R;
import com.welsano.data.ScSensorInfo;
import com.welsano.data.ScUnitInfo;
import com.welsano.data.SensorBasicinfo;
import com.welsano.data.SensorUnit;
import com.welsano.data.UnitRange;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GaugeviewMainTest
{
	@Test
	public void needleFollowsTheLiveValueOfItsChannelOnTheSensorsScale()
	{
		UnitRange range = new UnitRange();
		range.min = 0;
		range.max = 100;
		range.digit = 1;
		range.unitInfo = new ScUnitInfo();
		range.unitInfo.display_text = "℃";
		SensorUnit unit = new SensorUnit();
		unit.Ranges = new ArrayList<>();
		unit.Ranges.add(range);
		ScSensorInfo sensor = new ScSensorInfo();
		sensor.BasicInfo = new SensorBasicinfo();
		sensor.BasicInfo.UnitList = new ArrayList<>();
		sensor.BasicInfo.UnitList.add(unit);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GaugeviewMain gauge = new GaugeviewMain(sensor, 2);
		gauge.show(activity.getFragmentManager(), "dialog");
		ShadowLooper.idleMainLooper();
		GaugeView view = (GaugeView) gauge.getView().findViewById(R.id.gauge_view1);

		gauge.UpdateSensorvalue(2, new double[] {0});
		assertEquals(-150f, view.getNeedleAngle(), 0.01f);
		gauge.UpdateSensorvalue(2, new double[] {50});
		assertEquals(0f, view.getNeedleAngle(), 0.01f);
		gauge.UpdateSensorvalue(1, new double[] {100});	// another channel's value
		assertEquals(0f, view.getNeedleAngle(), 0.01f);
		gauge.UpdateSensorvalue(2, new double[] {130});	// beyond the scale: stops at its end
		assertEquals(150f, view.getNeedleAngle(), 0.01f);
	}
}
