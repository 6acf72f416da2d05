package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

/** Sensor readings reach the fields a sensor action started the sensor with. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest
{
	DevicePage page;
	SensorManager sensors;

	@After
	public void close()
	{
		page.close();
		CDadosCarregados.sensorMonitor = null;
		GoogleApiAvailability.setAvailable(false);
	}

	/** Opens a page with fields 2 to 7 whose draw control's click runs the actions, adds the sensors, clicks. */
	void start(String flags, int[] types, String... actions) throws Exception
	{
		String[] rows = new String[actions.length + 8];
		for (int i = 2; i <= 6; i++)
			rows[i - 2] = DevicePage.control(i == 2 ? 2 : 10 + i, 2, "F" + i, 10 + 60 * i, 200, 50);
		rows[5] = DevicePage.control(7, 7, "Draw", 500, 100, 100, "X1");
		rows[6] = "UPDATE MFPAG SET PAGEVN = '" + flags + "'";
		rows[7] = DevicePage.control(17, 2, "F7", 450, 200, 50);
		System.arraycopy(actions, 0, rows, 8, actions.length);
		page = DevicePage.open(rows);
		sensors = (SensorManager) page.form.getSystemService(Context.SENSOR_SERVICE);
		for (int type : types)
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
		page.form.controlList.findItemById(7).view.performClick();
		page.await(() -> CDadosCarregados.sensorMonitor != null && (types.length == 0 || shadowOf(sensors).getListeners().size() > 0));
	}

	void feed(int type, float... values)
	{
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(type)).setValues(values).setTimestamp(System.nanoTime()).build());
	}

	@Test
	public void aLightReadingReachesTheField() throws Exception
	{
		// action 170: sensor 7 (light), period 0, no averaging, into CTRL(2)
		start("A_(7)", new int[] { Sensor.TYPE_LIGHT }, DevicePage.act(7, "X1", 170, "7", "0", "0", "CTRL(2)"));
		feed(Sensor.TYPE_LIGHT, 321.5f);
		assertEquals("321.500", page.value(2).trim());
	}

	@Test
	public void eachSensorFillsItsOwnFieldsAndIsReadBack() throws Exception
	{
		start("A_(1)" + CDadosCarregados.separator + "A_(3)" + CDadosCarregados.separator + "A_(5)",
				new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_PROXIMITY },
				// accelerometer, gravity filter 0.8: raw x, y, z into 2, 14, 15, high-pass into 16, 17, 17
				DevicePage.act(7, "X1", 170, "1", "0", "0", "0.8", "CTRL(2)", "CTRL(14)", "CTRL(15)", "CTRL(16)", "CTRL(17)", "CTRL(17)"),
				DevicePage.act(7, "X1", 170, "3", "0", "0", "CTRL(14)", "CTRL(15)", "CTRL(16)"),
				DevicePage.act(7, "X1", 170, "5", "0", "0", "CTRL(17)"));
		page.await(() -> shadowOf(sensors).getListeners().size() > 0
				&& shadowOf(sensors).hasListener(CDadosCarregados.sensorMonitor, sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY)));

		feed(Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, -1f);
		// the first reading: gravity 0.2 * 9.8 = 1.96, so the high-pass part is 7.84
		assertEquals("9.800", page.value(2).trim());
		assertEquals("7.840", page.value(16).trim());

		feed(Sensor.TYPE_MAGNETIC_FIELD, 10f, 20f, 30f);
		assertEquals("10.000", page.value(14).trim());
		assertEquals("20.000", page.value(15).trim());
		assertEquals("30.000", page.value(16).trim());

		// proximity reaches its field scaled by 1000
		feed(Sensor.TYPE_PROXIMITY, 5f);
		assertEquals("5000.000", page.value(17).trim());

		// action 171 reads the magnetometer's last reading back into its fields, here over the
		// accelerometer's newer values; a sensor not started is an error
		feed(Sensor.TYPE_ACCELEROMETER, 1f, 2f, 3f);
		assertEquals("2.000", page.value(14).trim());
		ActionParams read = page.action("3");
		page.form.getSensorValue(read);
		assertEquals(0, read.callback.cursor.errorCode);
		assertEquals("10.000", page.value(14).trim());
		ActionParams light = page.action("7");
		page.form.getSensorValue(light);
		assertEquals("light not started!", light.callback.cursor.message);
	}

	@Test
	public void withAveragingOnAReadingSoonerThanThePeriodIsHeldBack() throws Exception
	{
		// action 170: sensor 3 (magnetic field), period 1 s, averaging on, into 2, 14, 15
		start("A_(3)", new int[] { Sensor.TYPE_MAGNETIC_FIELD },
				DevicePage.act(7, "X1", 170, "3", "1", "1", "CTRL(2)", "CTRL(14)", "CTRL(15)"));
		Sensor magnetometer = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
				.setValues(new float[] { 10f, 20f, 30f }).setTimestamp(10_000_000_000L).build());
		assertEquals("10.000", page.value(2).trim());

		// a tenth of a second later
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
				.setValues(new float[] { 40f, 50f, 60f }).setTimestamp(10_100_000_000L).build());
		assertEquals("10.000", page.value(2).trim());
	}

	@Test
	public void theMostConfidentActivityBesidesOnFootReachesTheFields() throws Exception
	{
		// a device with Play services, whose client has connected
		GoogleApiAvailability.setAvailable(true);
		CDadosCarregados.initialize(RuntimeEnvironment.getApplication());
		CDadosCarregados.apiClient.connect();
		// action 170: activity recognition (10) into 2 (activity code) and 14 (confidence)
		start("A_(10)", new int[0], DevicePage.act(7, "X1", 170, "10", "0", "0", "CTRL(2)", "CTRL(14)"));
		page.await(() -> ActivityRecognition.ActivityRecognitionApi.deliver(page.form, new ActivityRecognitionResult(
				Arrays.asList(new DetectedActivity(DetectedActivity.ON_FOOT, 90), new DetectedActivity(DetectedActivity.WALKING, 70),
						new DetectedActivity(DetectedActivity.STILL, 20)), 0)) > 0);
		page.await(() -> page.value(2).length() > 0);
		assertEquals("4", page.value(2));
		assertEquals("70", page.value(14));
	}
}
