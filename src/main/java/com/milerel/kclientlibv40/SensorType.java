/*
 * Names the sensor kinds that sensorTypeOf maps numeric codes to, with UNDEFINED for unknown
 * codes.
 */
package com.milerel.kclientlibv40;

public enum SensorType {
    UNDEFINED,
    Accelerometer,
    Gyroscope,
    Magnetic,
    Orientation,
    Proximity,
    AmbientTemperature,
    Light,
    AtmosphericPressure,
    RelativeHumidity,
    Activity,
    Pedometer
}
