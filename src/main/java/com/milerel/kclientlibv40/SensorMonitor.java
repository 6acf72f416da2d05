/*
 * Starts and stops Android hardware sensors and a Play Services activity recognition feed, and
 * copies their readings into fields of app pages. Each start method stores the target field names,
 * stops any earlier run of the same sensor, fetches the shared SensorManager on first use and
 * registers this single listener. onSensorChanged tells sensors apart by comparing event.sensor
 * with the stored sensor fields. It can throttle the accelerometer, gyroscope, magnetometer and
 * orientation sensor, and average the first two, before writing to the page found by flag and
 * running its event. The read methods write the last stored reading to the current page on demand.
 */
package com.milerel.kclientlibv40;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;

public class SensorMonitor implements SensorEventListener {
  /**
   * Fetched by whichever start method runs first and then shared by all sensors. Stop methods
   * treat null as nothing to stop.
   */
  private SensorManager sensorManager = null;

  private Sensor accelerometer = null;
  /**
   * Holds milliseconds once startAccelerometer sets it. An interval of 2 seconds gives 2000 here
   * and 2000000 microseconds for registerListener. In int arithmetic the microsecond value stays
   * in range only up to 2147 seconds.
   */
  private int accelIntervalMs = 3;
  private String accelXLabel = null;
  private String accelYLabel = null;
  private String accelZLabel = null;
  /**
   * These fields receive the high-pass part of the reading, which is the raw value minus the
   * filtered gravity for that axis.
   */
  private String accelHighPassXLabel = null;
  private String accelHighPassYLabel = null;
  private String accelHighPassZLabel = null;
  /**
   * Low-pass estimate of gravity per axis. It is recreated as zeros on each start and updated on
   * every accelerometer event. readAccelerometer subtracts it from the last stored reading.
   */
  private double[] gravity = null;
  /**
   * The weight kept from the previous gravity estimate. With 0.8 and a steady reading of 9.8,
   * gravity goes from 0 to 1.96, then to 3.528, and approaches 9.8.
   */
  private double gravityFilterAlpha = 0.8;

  private boolean accelAverage = false;
  /**
   * Event time in milliseconds of the last emitted accelerometer sample. It is reset to 0 on
   * start, so the first comparison measures from 0.
   */
  private long accelLastEmitTime = 0l;
  /**
   * After start, -1 marks that no accelerometer event has been seen yet. That value selects the
   * half-interval test in onSensorChanged.
   */
  private long accelPrevTime;
  private double accelSumX = 0.0;
  private double accelSumY = 0.0;
  private double accelSumZ = 0.0;
  private double accelSumHighPassX = 0.0;
  private double accelSumHighPassY = 0.0;
  private double accelSumHighPassZ = 0.0;
  /**
   * Number of samples in the running sums. A count of 0 makes the next event restart the sums
   * instead of adding to them. It is reset after each emit and whenever no page carries the
   * accelerometer flag.
   */
  private double accelSampleCount = 0.0;

  private Sensor gyroscope = null;
  private int gyroIntervalMs = 3;
  private String gyroXLabel = null;
  private String gyroYLabel = null;
  private String gyroZLabel = null;

  /**
   * The same throttling and averaging state as the accelerometer fields above, without a gravity
   * filter.
   */
  private boolean gyroAverage = false;
  private long gyroLastEmitTime = 0l;
  private long gyroPrevTime;
  private double gyroSumX = 0.0;
  private double gyroSumY = 0.0;
  private double gyroSumZ = 0.0;
  private double gyroSampleCount = 0.0;

  private Sensor magnetometer = null;
  private int magneticIntervalMs = 3;
  private String magneticXLabel = null;
  private String magneticYLabel = null;
  private String magneticZLabel = null;

  /**
   * Throttle state only. This sensor keeps no sums, so when throttling is on, only the event that
   * passes the interval is written.
   */
  private boolean magneticAverage = false;
  private long magneticLastEmitTime = 0l;
  private long magneticPrevTime;

  private Sensor orientationSensor = null;
  private int orientationIntervalMs = 3;
  private String orientationPitchLabel = null;
  private String orientationRollLabel = null;
  private String orientationAzimuthLabel = null;

  private boolean orientationAverage = false;
  private long orientationLastEmitTime = 0l;
  private long orientationPrevTime;

  private Sensor proximitySensor = null;
  private int proximityIntervalMs = 3;
  private String proximityLabel = null;

  private Sensor ambientTemperatureSensor = null;
  private int ambientTemperatureIntervalMs = 3;
  private String ambientTemperatureLabel = null;

  private Sensor lightSensor = null;
  private int lightIntervalMs = 3;
  private String lightLabel = null;

  private Sensor pressureSensor = null;
  private int pressureIntervalMs = 3;
  private String pressureLabel = null;

  private Sensor humiditySensor = null;
  private int humidityIntervalMs = 3;
  private String humidityLabel = null;

  private Sensor unusedSensor = null;

  /**
   * Maps codes 1 through 11 in order to the sensor kinds; for example, 7 gives Light. Any other
   * code, including 0 and negatives, gives UNDEFINED. Each code equals the number in the page flag
   * used for that sensor, such as A_(7) for light.
   */
  public static SensorType sensorTypeOf (int typeCode) {
    return
      typeCode == 1 ? SensorType.Accelerometer
        : typeCode == 2 ? SensorType.Gyroscope
        : typeCode == 3 ? SensorType.Magnetic
        : typeCode == 4 ? SensorType.Orientation
        : typeCode == 5 ? SensorType.Proximity
        : typeCode == 6 ? SensorType.AmbientTemperature
        : typeCode == 7 ? SensorType.Light
        : typeCode == 8 ? SensorType.AtmosphericPressure
        : typeCode == 9 ? SensorType.RelativeHumidity
        : typeCode == 10 ? SensorType.Activity
        : typeCode == 11 ? SensorType.Pedometer
        : SensorType.UNDEFINED;
  }

  /**
   * Returns "" on success. Otherwise it returns a fixed error text when the sensor manager or
   * accelerometer is missing, or the exception's message. The label fields and alpha are stored
   * even when it then fails.
   */
  public String startAccelerometer (Context cnt,int intervalSeconds,boolean avg,double alpha,
                            String factorX,String factorY,String factorZ,
                            String recoveryFactorX,String recoveryFactorY,String recoveryFactorZ) {

    // Unregistering any earlier run first means a repeated start replaces the old registration and
    // settings.
    stopAccelerometer ();

    accelXLabel = factorX;
    accelYLabel = factorY;
    accelZLabel = factorZ;
    accelHighPassXLabel = recoveryFactorX;
    accelHighPassYLabel = recoveryFactorY;
    accelHighPassZLabel = recoveryFactorZ;
    gravityFilterAlpha = alpha;

    try {
      String error = "Unable to access sensor manager!";
      if (sensorManager == null)
        sensorManager = (SensorManager)cnt.getSystemService (Context.SENSOR_SERVICE);
      if (sensorManager == null)
        return error;

      error = "Unable to access accelerometer sensor or no accelerometer sensor present!";
      accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      // Returns with the manager cached but nothing registered. accelerometer stays null, so stop
      // and read treat the sensor as not started.
      if (accelerometer == null)
        return error;

      // The same interval is passed to registerListener (in microseconds) and used as the emit
      // threshold in onSensorChanged when averaging is on.
      accelIntervalMs = intervalSeconds * 1000;
      accelAverage = avg;
      // Resetting the throttle, averaging and filter state keeps values from an earlier run out of
      // the new one.
      accelLastEmitTime = 0l;
      accelPrevTime = -1l;
      accelSampleCount = 0.0;
      gravity = new double[3];
      gravity[0] = 0.0;
      gravity[1] = 0.0;
      gravity[2] = 0.0;
      // Registered only after gravity and the counters are set, since onSensorChanged uses them on
      // every accelerometer event.
      sensorManager.registerListener (this,accelerometer,accelIntervalMs * 1000);
    }
    catch (Exception ex) {
      // Any runtime failure becomes the returned text, including one from registerListener. The
      // state set before the failure stays as it is.
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  /**
   * Returns "" also when nothing was started. Nulling the field makes readAccelerometer report
   * that the sensor is not started.
   */
  public String stopAccelerometer () {
    try {
      if (sensorManager == null)
        return "";
      if (accelerometer == null)
        return "";
      sensorManager.unregisterListener(this,accelerometer);
      accelerometer = null;
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  /**
   * Follows the same sequence as startAccelerometer without the filter: stop, store the three
   * field names, get the manager and sensor, reset the throttle and averaging state, and register.
   */
  public String startGyroscope (Context cnt,int intervalSeconds,boolean avg,
                            String velocityX,String velocityY,String velocityZ) {

    stopGyroscope ();

    gyroXLabel = velocityX;
    gyroYLabel = velocityY;
    gyroZLabel = velocityZ;

    try {
      String error = "Unable to access sensor manager!";
      if (sensorManager == null)
        sensorManager = (SensorManager) cnt.getSystemService(Context.SENSOR_SERVICE);
      if (sensorManager == null)
        return error;

      error = "Unable to access gyroscope sensor or no gyroscope sensor present!";
      gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
      if (gyroscope == null)
        return error;

      gyroIntervalMs = intervalSeconds * 1000;
      gyroAverage = avg;
      gyroLastEmitTime = 0l;
      gyroPrevTime = -1l;
      gyroSampleCount = 0.0;
      sensorManager.registerListener(this, gyroscope, gyroIntervalMs * 1000);
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  public String stopGyroscope () {
    try {
      if (sensorManager == null)
        return "";
      if (gyroscope == null)
        return "";
      sensorManager.unregisterListener(this,gyroscope);
      gyroscope = null;
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  /**
   * Works like startGyroscope, except that avg here only turns on throttling, because no sums are
   * kept for this sensor.
   */
  public String startMagnetometer (Context cnt,int intervalSeconds,boolean avg,
                            String magneticFieldX,String magneticFieldY,String magneticFieldZ) {

    stopMagnetometer ();

    magneticXLabel = magneticFieldX;
    magneticYLabel = magneticFieldY;
    magneticZLabel = magneticFieldZ;

    try {
      String error = "Unable to access sensor manager!";
      if (sensorManager == null)
        sensorManager = (SensorManager)cnt.getSystemService (Context.SENSOR_SERVICE);
      if (sensorManager == null)
        return error;

      error = "Unable to access magnetic field sensor or no magnetic field sensor present!";
      magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
      if (magnetometer == null)
        return error;

      magneticIntervalMs = intervalSeconds * 1000;
      magneticAverage = avg;
      magneticLastEmitTime = 0l;
      magneticPrevTime = -1l;
      sensorManager.registerListener (this,magnetometer,magneticIntervalMs * 1000);
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  public String stopMagnetometer () {
    try {
      if (sensorManager == null)
        return "";
      if (magnetometer == null)
        return "";
      sensorManager.unregisterListener(this,magnetometer);
      magnetometer = null;
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  /**
   * Uses TYPE_ORIENTATION, whose values are azimuth, pitch and roll in that order. onSensorChanged
   * and readOrientation reorder them into the pitch, roll and azimuth fields stored here.
   */
  public String startOrientation (Context cnt,int intervalSeconds,boolean avg,
                           String pitch,String roll,String azimuth) {

    stopOrientation ();

    orientationPitchLabel = pitch;
    orientationRollLabel = roll;
    orientationAzimuthLabel = azimuth;

    try {
      String error = "Unable to access sensor manager!";
      if (sensorManager == null)
        sensorManager = (SensorManager)cnt.getSystemService (Context.SENSOR_SERVICE);
      if (sensorManager == null)
        return error;

      error = "Unable to access orientation field sensor or no orientation field sensor present!";
      orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
      if (orientationSensor == null)
        return error;

      orientationIntervalMs = intervalSeconds * 1000;
      orientationAverage = avg;
      orientationLastEmitTime = 0l;
      orientationPrevTime = -1l;
      sensorManager.registerListener (this,orientationSensor,orientationIntervalMs * 1000);
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  public String stopOrientation () {
    try {
      if (sensorManager == null)
        return "";
      if (orientationSensor == null)
        return "";
      sensorManager.unregisterListener(this,orientationSensor);
      orientationSensor = null;
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  /**
   * This sensor has no throttle state: every delivered event is written. The interval only sets
   * the sampling period requested from the system.
   */
  public String startProximity (Context cnt,int intervalSeconds,String toNearby) {

    stopProximity ();

    proximityLabel = toNearby;

    try {
      String error = "Unable to access sensor manager!";
      if (sensorManager == null)
        sensorManager = (SensorManager)cnt.getSystemService (Context.SENSOR_SERVICE);
      if (sensorManager == null)
        return error;

      error = "Unable to access proximity sensor or no proximity sensor present!";
      proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
      if (proximitySensor == null)
        return error;

      proximityIntervalMs = intervalSeconds * 1000;
      sensorManager.registerListener (this,proximitySensor,proximityIntervalMs * 1000);
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  /**
   * Returns "" when the proximity sensor was never started or the manager was never fetched.
   */
  public String stopProximity () {
    try {
      if (sensorManager == null)
        return "";
      if (proximitySensor == null)
        return "";
      sensorManager.unregisterListener(this,proximitySensor);
      proximitySensor = null;
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  /**
   * Same pattern as startProximity, for TYPE_AMBIENT_TEMPERATURE.
   */
  public String startAmbientTemperature (Context cnt,int intervalSeconds,String temp) {

    stopAmbientTemperature ();

    ambientTemperatureLabel = temp;
    try {
      String error = "Unable to access sensor manager!";
      if (sensorManager == null)
        sensorManager = (SensorManager)cnt.getSystemService (Context.SENSOR_SERVICE);
      if (sensorManager == null)
        return error;

      error = "Unable to access ambient temperature sensor or no ambient temperature sensor present!";
      ambientTemperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
      if (ambientTemperatureSensor == null)
        return error;

      ambientTemperatureIntervalMs = intervalSeconds * 1000;
      sensorManager.registerListener (this,ambientTemperatureSensor,ambientTemperatureIntervalMs * 1000);
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  public String stopAmbientTemperature () {
    try {
      if (sensorManager == null)
        return "";
      if (ambientTemperatureSensor == null)
        return "";
      sensorManager.unregisterListener(this,ambientTemperatureSensor);
      ambientTemperatureSensor = null;
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  /**
   * Same pattern as startProximity, for TYPE_LIGHT.
   */
  public String startLight (Context cnt,int intervalSeconds,String ambientLight) {

    stopLight ();

    lightLabel = ambientLight;
    try {
      String error = "Unable to access sensor manager!";
      if (sensorManager == null)
        sensorManager = (SensorManager)cnt.getSystemService (Context.SENSOR_SERVICE);
      if (sensorManager == null)
        return error;

      error = "Unable to access light sensor or no light sensor present!";
      lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
      if (lightSensor == null)
        return error;

      lightIntervalMs = intervalSeconds * 1000;
      sensorManager.registerListener (this,lightSensor,lightIntervalMs * 1000);
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  public String stopLight () {
    try {
      if (sensorManager == null)
        return "";
      if (lightSensor == null)
        return "";
      sensorManager.unregisterListener(this,lightSensor);
      lightSensor = null;
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  /**
   * Same pattern as startProximity, for TYPE_PRESSURE.
   */
  public String startPressure (Context cnt,int intervalSeconds,String pressure) {

    stopPressure ();

    pressureLabel = pressure;
    try {
      String error = "Unable to access sensor manager!";
      if (sensorManager == null)
        sensorManager = (SensorManager)cnt.getSystemService (Context.SENSOR_SERVICE);
      if (sensorManager == null)
        return error;

      error = "Unable to access atmospheric pressure sensor or no atmospheric pressure sensor present!";
      pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
      if (pressureSensor == null)
        return error;

      pressureIntervalMs = intervalSeconds * 1000;
      sensorManager.registerListener (this,pressureSensor,pressureIntervalMs * 1000);
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  public String stopPressure () {
    try {
      if (sensorManager == null)
        return "";
      if (pressureSensor == null)
        return "";
      sensorManager.unregisterListener(this,pressureSensor);
      pressureSensor = null;
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  /**
   * Same pattern as startProximity, for TYPE_RELATIVE_HUMIDITY.
   */
  public String startHumidity (Context cnt,int intervalSeconds,String humidity) {

    stopHumidity ();

    humidityLabel = humidity;
    try {
      String error = "Unable to access sensor manager!";
      if (sensorManager == null)
        sensorManager = (SensorManager)cnt.getSystemService (Context.SENSOR_SERVICE);
      if (sensorManager == null)
        return error;

      error = "Unable to access relative humidity sensor or no relative humidity sensor present!";
      humiditySensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
      if (humiditySensor == null)
        return error;

      humidityIntervalMs = intervalSeconds * 1000;
      sensorManager.registerListener (this,humiditySensor,humidityIntervalMs * 1000);
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  public String stopHumidity () {
    try {
      if (sensorManager == null)
        return "";
      if (humiditySensor == null)
        return "";
      sensorManager.unregisterListener(this,humiditySensor);
      humiditySensor = null;
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  /**
   * True only between a successful receiver registration and the matching unregister. This means
   * stopActivityRecognition never unregisters a receiver that is not registered, which Android
   * rejects with an exception.
   */
  private boolean activityRegistered = false;
  private int activityIntervalMs = 1000;
  /**
   * Package-visible so that ActivityRecognitionReceiver can name the fields it writes.
   */
  String activityTypeLabel = null;
  String activityConfidenceLabel = null;
  PendingIntent activityPendingIntent = null;
  /**
   * A single receiver for the object's lifetime, so unregister gets the same instance that was
   * registered.
   */
  private final BroadcastReceiver activityReceiver = new ActivityRecognitionReceiver (this);

  /**
   * Unlike the sensor start methods, this one takes its interval in milliseconds and passes it
   * unchanged to requestActivityUpdates. Results arrive as broadcasts with an app-specific action
   * and are handled by activityReceiver on the application context.
   */
  public String startActivityRecognition (Context cnt,int intervalMs,
                       String activityType,String confidence) {

    stopActivityRecognition ();

    activityTypeLabel = activityType;
    activityConfidenceLabel = confidence;

    try {
      String error = "Unable to access activity API!";
      // apiClient must exist after this call. Otherwise nothing is requested or registered, and
      // the error text is returned.
      CDadosCarregados.initialize (cnt);
      if (CDadosCarregados.apiClient == null)
        return error;

      // The action is unique to the app package and the intent is limited to that package, so the
      // pending intent's broadcasts are delivered within this app.
      String action = cnt.getPackageName()+".ACTIVITY_RECOGNITION";
      Intent intent = new Intent(action);
      intent.setPackage(cnt.getPackageName());
      // Mutable: the activity API fills the result into the intent (Android 12+ needs the flag).
      activityPendingIntent = PendingIntent.getBroadcast(cnt,13,intent,PendingIntent.FLAG_MUTABLE);

      activityIntervalMs = intervalMs;
      com.google.android.gms.location.ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(CDadosCarregados.apiClient,activityIntervalMs,activityPendingIntent);
      IntentFilter filter = new IntentFilter ();
      filter.addAction(action);
      // From API 33, a receiver registered at run time declares whether it is exported. Not
      // exported means only this app and the system can deliver the action to it.
      if (Build.VERSION.SDK_INT >= 33)
        CDadosCarregados.appContext.registerReceiver (activityReceiver,filter,Context.RECEIVER_NOT_EXPORTED);
      else
        CDadosCarregados.appContext.registerReceiver (activityReceiver,filter);
      // Set only after both the request and the registration succeeded. An exception before this
      // point leaves stop with no receiver to unregister.
      activityRegistered = true;
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  /**
   * Undoes two things independently: it unregisters the receiver when one is registered, and
   * removes the update request when a pending intent exists and the client is still present.
   */
  public String stopActivityRecognition () {
    try {
      if (activityRegistered) {
        CDadosCarregados.appContext.unregisterReceiver(activityReceiver);
        activityRegistered = false;
      }
      if (activityPendingIntent != null && CDadosCarregados.apiClient != null)
        com.google.android.gms.location.ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(CDadosCarregados.apiClient,activityPendingIntent);
      activityPendingIntent = null;
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  private Sensor pedometerSensor = null;
  private int pedometerIntervalMs = 3;
  private String pedometerLabel = null;

  /**
   * The API check runs before stopPedometer, so on older systems an earlier run is left untouched.
   * TYPE_STEP_COUNTER reports steps since the last reboot, and that count is written as it
   * arrives.
   */
  public String startPedometer (Context cnt,int intervalSeconds,String stepCount) {

    if (Build.VERSION.SDK_INT < 19)
      return "Unable to access pedometer sensor or no pedometer sensor present!";

    stopPedometer ();

    pedometerLabel = stepCount;

    try {
      String error = "Unable to access sensor manager!";
      if (sensorManager == null)
        sensorManager = (SensorManager)cnt.getSystemService (Context.SENSOR_SERVICE);
      if (sensorManager == null)
        return error;

      error = "Unable to access pedometer sensor or no pedometer sensor present!";
      pedometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
      if (pedometerSensor == null)
        return error;

      pedometerIntervalMs = intervalSeconds * 1000;
      sensorManager.registerListener (this,pedometerSensor,pedometerIntervalMs * 1000);
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  public String stopPedometer () {
    try {
      if (sensorManager == null)
        return "";
      if (pedometerSensor == null)
        return "";
      sensorManager.unregisterListener(this,pedometerSensor);
      pedometerSensor = null;
    }
    catch (Exception ex) {
      return Utils.exceptionMessage(ex);
    }

    return "";
  }

  /** The last values each sensor sent, and the last activity code and confidence. */
  private final java.util.HashMap<Sensor, float[]> lastValues = new java.util.HashMap<Sensor, float[]>();
  String[] lastActivity = null;

  /**
   * The read methods (action 171) put the sensor's last reading into the fields its start was
   * given, as onSensorChanged writes them, on the page shown, without running its event. They
   * return "" on success and an error text when the sensor is not started or has sent nothing.
   */
  private String read (Sensor sensor, String name, String[] fields, int[] index, double factor) {
    // A null sensor means the sensor was not started. A started sensor with no stored entry has
    // sent no event.
    float[] v = sensor == null ? null : lastValues.get(sensor);
    if (v == null)
      return sensor == null ? name + " not started!" : "No " + name + " reading yet!";
    double[] values = new double[index.length];
    // index picks and orders the stored values for the fields, and factor scales them the same way
    // onSensorChanged does. For example, orientation's {1, 2, 0} writes pitch, roll and azimuth,
    // and proximity multiplies by 1000.
    for (int i = 0; i < index.length; i++)
      values[i] = v[index[i]] * factor;
    return write(fields, values);
  }

  /**
   * Targets CDadosCarregados.currentForm rather than a page found by flag, and runs no page event.
   * fields and values must have equal length.
   */
  private String write (String[] fields, double[] values) {
    CMyFormDlg dlg = CDadosCarregados.currentForm;
    if (dlg == null)
      return "No page shown!";
    for (int i = 0; i < fields.length; i++)
      dlg.setFieldValue(fields[i], Utils.formatNumber(values[i], 12, 3), true, false, null);
    return "";
  }

  public String readAccelerometer () {
    String error = read(accelerometer, "accelerometer", new String[] {accelXLabel, accelYLabel, accelZLabel}, new int[] {0, 1, 2}, 1.0);
    if (!error.equals(""))
      return error;
    // read returned "", so the entry exists. gravity was last updated by onSensorChanged with this
    // same reading, so the high-pass values match what an unthrottled event would write.
    float[] v = lastValues.get(accelerometer);
    return write(new String[] {accelHighPassXLabel, accelHighPassYLabel, accelHighPassZLabel},
        new double[] {v[0] - gravity[0], v[1] - gravity[1], v[2] - gravity[2]});
  }

  public String readGyroscope () {
    return read(gyroscope, "gyroscope", new String[] {gyroXLabel, gyroYLabel, gyroZLabel}, new int[] {0, 1, 2}, 1.0);
  }

  public String readMagnetic () {
    return read(magnetometer, "magnetic", new String[] {magneticXLabel, magneticYLabel, magneticZLabel}, new int[] {0, 1, 2}, 1.0);
  }

  public String readOrientation () {
    return read(orientationSensor, "orientation", new String[] {orientationPitchLabel, orientationRollLabel, orientationAzimuthLabel}, new int[] {1, 2, 0}, 1.0);
  }

  public String readProximity () {
    return read(proximitySensor, "proximity", new String[] {proximityLabel}, new int[] {0}, 1000.0);
  }

  public String readAmbientTemperature () {
    return read(ambientTemperatureSensor, "temperature", new String[] {ambientTemperatureLabel}, new int[] {0}, 1.0);
  }

  public String readLight () {
    return read(lightSensor, "light", new String[] {lightLabel}, new int[] {0}, 1.0);
  }

  public String readAtmosphericPressure () {
    return read(pressureSensor, "pressure", new String[] {pressureLabel}, new int[] {0}, 1.0);
  }

  public String readRelativeHumidity () {
    return read(humiditySensor, "humidity", new String[] {humidityLabel}, new int[] {0}, 1.0);
  }

  public String readPedometer () {
    return read(pedometerSensor, "pedometer", new String[] {pedometerLabel}, new int[] {0}, 1.0);
  }

  /**
   * Writes the last code and confidence kept by ActivityRecognitionReceiver, which stores them
   * only when it found its page.
   */
  public String readActivity () {
    if (!activityRegistered)
      return "Activity recognition not started!";
    if (lastActivity == null)
      return "No activity recognized yet!";
    CMyFormDlg dlg = CDadosCarregados.currentForm;
    if (dlg == null)
      return "No page shown!";
    dlg.setFieldValue(activityTypeLabel, lastActivity[0], true, false, null);
    dlg.setFieldValue(activityConfidenceLabel, lastActivity[1], true, false, null);
    return "";
  }

  /**
   * Required by SensorEventListener; accuracy changes are ignored.
   */
  @Override
  public final void onAccuracyChanged (Sensor sensor,int accuracy) {
  }

  @Override
  public final void onSensorChanged (SensorEvent event) {
    CMyFormDlg dlg;
    // Stored before any throttle or page check, so the read methods see every reading even when
    // nothing is written. The array is cloned so the stored values stay independent of the event's
    // array.
    lastValues.put(event.sensor, event.values.clone());

    // Every throttle comparison uses this value, the event timestamp in milliseconds, against the
    // interval stored at start.
    long curTime = event.timestamp / 1000000;

    if (event.sensor == accelerometer) {
      // Filtered on every event, whether throttled or not, so gravity follows the full delivery
      // rate.
      gravity[0] = gravityFilterAlpha * gravity[0] + (1.0 - gravityFilterAlpha) * event.values[0];
      gravity[1] = gravityFilterAlpha * gravity[1] + (1.0 - gravityFilterAlpha) * event.values[1];
      gravity[2] = gravityFilterAlpha * gravity[2] + (1.0 - gravityFilterAlpha) * event.values[2];
      // average if needed
      if (accelAverage) {
        // The sums restart when the count is 0, which happens after each emit and after a page
        // lookup fails. The average therefore covers the samples since then.
        if (accelSampleCount == 0.0) {
          accelSumX = (double) event.values[0];
          accelSumY = (double) event.values[1];
          accelSumZ = (double) event.values[2];
          accelSumHighPassX = (double) event.values[0] - gravity[0];
          accelSumHighPassY = (double) event.values[1] - gravity[1];
          accelSumHighPassZ = (double) event.values[2] - gravity[2];
          accelSampleCount = 1.0;
        } else {
          accelSumX += (double) event.values[0];
          accelSumY += (double) event.values[1];
          accelSumZ += (double) event.values[2];
          accelSumHighPassX += (double) event.values[0] - gravity[0];
          accelSumHighPassY += (double) event.values[1] - gravity[1];
          accelSumHighPassZ += (double) event.values[2] - gravity[2];
          accelSampleCount += 1.0;
        }
        // do not return sample until need time has passed
        long deltaTime = 0l;
        // Only the first event after start takes this branch, because accelPrevTime is never set
        // to -1 again until the next start. It compares the time since the last emit against half
        // the interval.
        if (accelPrevTime == -1l) {
          accelPrevTime = curTime;
          deltaTime = curTime - accelLastEmitTime;
          if (deltaTime < (accelIntervalMs / 2)) // use 1/2 time since last if no previous time
            return;
        } else {
          // Adds the gap since the previous event to the time since the last emit. With an
          // interval of 1000, an emit at 5000 and events every 200 ms, the sums are 400, 600, 800
          // and then 1000 at 5800, which emits.
          deltaTime = (curTime - accelPrevTime) + (curTime - accelLastEmitTime);
          accelPrevTime = curTime;
          if (deltaTime < accelIntervalMs)
            return;
        }
        // Only an event that passes the test moves the emit time. Rejected events still move
        // accelPrevTime and grow the sums.
        accelLastEmitTime = curTime;
      }
      // until here because of average
      dlg = CMyFormDlg.findFormByFlag("A_(1)");
      if (dlg == null) {
        accelSampleCount = 0.0; // only reset here
        return;
      }
      if (accelAverage) {
        // Each field gets its sum divided by the sample count; for example, x readings of 1, 2 and
        // 3 give 2.
        dlg.setFieldValue(accelXLabel, Utils.formatNumber(accelSumX / accelSampleCount, 12, 3), true, false, null);
        dlg.setFieldValue(accelYLabel, Utils.formatNumber(accelSumY / accelSampleCount, 12, 3), true, false, null);
        dlg.setFieldValue(accelZLabel, Utils.formatNumber(accelSumZ / accelSampleCount, 12, 3), true, false, null);
        dlg.setFieldValue(accelHighPassXLabel, Utils.formatNumber(accelSumHighPassX / accelSampleCount, 12, 3), true, false, null);
        dlg.setFieldValue(accelHighPassYLabel, Utils.formatNumber(accelSumHighPassY / accelSampleCount, 12, 3), true, false, null);
        dlg.setFieldValue(accelHighPassZLabel, Utils.formatNumber(accelSumHighPassZ / accelSampleCount, 12, 3), true, false, null);
        accelSampleCount = 0.0;
      } else {
        dlg.setFieldValue(accelXLabel, Utils.formatNumber((double) event.values[0], 12, 3), true, false, null);
        dlg.setFieldValue(accelYLabel, Utils.formatNumber((double) event.values[1], 12, 3), true, false, null);
        dlg.setFieldValue(accelZLabel, Utils.formatNumber((double) event.values[2], 12, 3), true, false, null);
        dlg.setFieldValue(accelHighPassXLabel, Utils.formatNumber((double) event.values[0] - gravity[0], 12, 3), true, false, null);
        dlg.setFieldValue(accelHighPassYLabel, Utils.formatNumber((double) event.values[1] - gravity[1], 12, 3), true, false, null);
        dlg.setFieldValue(accelHighPassZLabel, Utils.formatNumber((double) event.values[2] - gravity[2], 12, 3), true, false, null);
      }
      // Runs the page event for this flag only after all six fields are set.
      new ActionRunner(new Handler(), dlg).runEvent(dlg.pageId, -2, "A_(1)");
    } else if (event.sensor == gyroscope) {
      // average if needed
      if (gyroAverage) {
        if (gyroSampleCount == 0.0) {
          gyroSumX = (double) event.values[0];
          gyroSumY = (double) event.values[1];
          gyroSumZ = (double) event.values[2];
          gyroSampleCount = 1.0;
        } else {
          gyroSumX += (double) event.values[0];
          gyroSumY += (double) event.values[1];
          gyroSumZ += (double) event.values[2];
          gyroSampleCount += 1.0;
        }
        // do not return sample until need time has passed
        long deltaTime = 0l;
        // Same timing rule as the accelerometer branch, using the gyroscope's own interval and
        // timestamps.
        if (gyroPrevTime == -1l) {
          gyroPrevTime = curTime;
          deltaTime = curTime - gyroLastEmitTime;
          if (deltaTime < (gyroIntervalMs / 2)) // use 1/2 time since last if no previous time
            return;
        } else {
          deltaTime = (curTime - gyroPrevTime) + (curTime - gyroLastEmitTime);
          gyroPrevTime = curTime;
          if (deltaTime < gyroIntervalMs)
            return;
        }
        gyroLastEmitTime = curTime;
      }
      // until here because of average
      dlg = CMyFormDlg.findFormByFlag("A_(2)");
      if (dlg == null) {
        gyroSampleCount = 0.0; // just reset here
        return;
      }
      // The averages cover the samples since the last emit or failed lookup. The count is then
      // cleared so the next event restarts the sums.
      if (gyroAverage) {
        dlg.setFieldValue(gyroXLabel, Utils.formatNumber(gyroSumX / gyroSampleCount, 12, 3), true, false, null);
        dlg.setFieldValue(gyroYLabel, Utils.formatNumber(gyroSumY / gyroSampleCount, 12, 3), true, false, null);
        dlg.setFieldValue(gyroZLabel, Utils.formatNumber(gyroSumZ / gyroSampleCount, 12, 3), true, false, null);
        gyroSampleCount = 0.0;
      } else {
        dlg.setFieldValue(gyroXLabel, Utils.formatNumber((double) event.values[0], 12, 3), true, false, null);
        dlg.setFieldValue(gyroYLabel, Utils.formatNumber((double) event.values[1], 12, 3), true, false, null);
        dlg.setFieldValue(gyroZLabel, Utils.formatNumber((double) event.values[2], 12, 3), true, false, null);
      }
      new ActionRunner(new Handler (), dlg).runEvent(dlg.pageId, -2, "A_(2)");
    } else if (event.sensor == magnetometer) {
      // no averaging, only throttle to the interval
      if (magneticAverage) {
        // do not return sample until need time has passed
        long deltaTime = 0l;
        if (magneticPrevTime == -1l) {
          magneticPrevTime = curTime;
          deltaTime = curTime - magneticLastEmitTime;
          if (deltaTime < (magneticIntervalMs / 2)) // use 1/2 time since last if no previous time
            return;
        } else {
          deltaTime = (curTime - magneticPrevTime) + (curTime - magneticLastEmitTime);
          magneticPrevTime = curTime;
          if (deltaTime < magneticIntervalMs)
            return;
        }
        magneticLastEmitTime = curTime;
      }
      // Without throttling, every magnetometer event is written and runs the page event.
      dlg = CMyFormDlg.findFormByFlag("A_(3)");
      if (dlg == null) {
        return;
      }
      dlg.setFieldValue(magneticXLabel, Utils.formatNumber((double) event.values[0], 12, 3), true, false, null);
      dlg.setFieldValue(magneticYLabel, Utils.formatNumber((double) event.values[1], 12, 3), true, false, null);
      dlg.setFieldValue(magneticZLabel, Utils.formatNumber((double) event.values[2], 12, 3), true, false, null);
      new ActionRunner(new Handler (), dlg).runEvent(dlg.pageId, -2, "A_(3)");
    } else if (event.sensor == orientationSensor) {
      // no averaging, only throttle to the interval
      if (orientationAverage) {
        // do not return sample until need time has passed
        long deltaTime = 0l;
        if (orientationPrevTime == -1l) {
          orientationPrevTime = curTime;
          deltaTime = curTime - orientationLastEmitTime;
          if (deltaTime < (orientationIntervalMs / 2)) // use 1/2 time since last if no previous time
            return;
        } else {
          deltaTime = (curTime - orientationPrevTime) + (curTime - orientationLastEmitTime);
          orientationPrevTime = curTime;
          if (deltaTime < orientationIntervalMs)
            return;
        }
        orientationLastEmitTime = curTime;
      }
      dlg = CMyFormDlg.findFormByFlag("A_(4)");
      if (dlg == null) {
        return;
      }
      // For TYPE_ORIENTATION, values[1] is pitch, values[2] is roll and values[0] is azimuth.
      dlg.setFieldValue(orientationPitchLabel, Utils.formatNumber((double) event.values[1], 12, 3), true, false, null);
      dlg.setFieldValue(orientationRollLabel, Utils.formatNumber((double) event.values[2], 12, 3), true, false, null);
      dlg.setFieldValue(orientationAzimuthLabel, Utils.formatNumber((double) event.values[0], 12, 3), true, false, null);
      new ActionRunner(new Handler (), dlg).runEvent(dlg.pageId, -2, "A_(4)");
    } else if (event.sensor == proximitySensor) {
      dlg = CMyFormDlg.findFormByFlag("A_(5)");
      if (dlg == null) {
        return;
      }
      // Scaled by 1000, the same factor readProximity uses, so both paths write the same number
      // for a reading.
      dlg.setFieldValue(proximityLabel, Utils.formatNumber(event.values[0] * 1000.0, 12, 3), true, false, null);
      new ActionRunner(new Handler (), dlg).runEvent(dlg.pageId, -2, "A_(5)");
    } else if (event.sensor == ambientTemperatureSensor) {
      dlg = CMyFormDlg.findFormByFlag("A_(6)");
      if (dlg == null) {
        return;
      }
      dlg.setFieldValue(ambientTemperatureLabel, Utils.formatNumber((double) event.values[0], 12, 3), true, false, null);
      new ActionRunner(new Handler (), dlg).runEvent(dlg.pageId, -2, "A_(6)");
    } else if (event.sensor == lightSensor) {
      dlg = CMyFormDlg.findFormByFlag("A_(7)");
      if (dlg == null) {
        return;
      }
      dlg.setFieldValue(lightLabel, Utils.formatNumber((double) event.values[0], 12, 3), true, false, null);
      new ActionRunner(new Handler (), dlg).runEvent(dlg.pageId, -2, "A_(7)");
    } else if (event.sensor == pressureSensor) {
      dlg = CMyFormDlg.findFormByFlag("A_(8)");
      if (dlg == null) {
        return;
      }
      dlg.setFieldValue(pressureLabel, Utils.formatNumber((double) event.values[0], 12, 3), true, false, null);
      new ActionRunner(new Handler (), dlg).runEvent(dlg.pageId, -2, "A_(8)");
    } else if (event.sensor == humiditySensor) {
      dlg = CMyFormDlg.findFormByFlag("A_(9)");
      if (dlg == null) {
        return;
      }
      dlg.setFieldValue(humidityLabel, Utils.formatNumber((double) event.values[0], 12, 3), true, false, null);
      new ActionRunner(new Handler (), dlg).runEvent(dlg.pageId, -2, "A_(9)");
    } else if (event.sensor == pedometerSensor) {
      // The pedometer flag is A_(11), matching code 11 in sensorTypeOf.
      dlg = CMyFormDlg.findFormByFlag("A_(11)");
      if (dlg == null) {
        return;
      }
      dlg.setFieldValue(pedometerLabel, Utils.formatNumber((double) event.values[0], 12, 3), true, false, null);
      new ActionRunner(new Handler (), dlg).runEvent(dlg.pageId, -2, "A_(11)");
    }

    return;
  }
}
