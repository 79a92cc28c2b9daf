/*
 * Describes how to reach one ANT+ sensor: which sensor type it is and which device number it uses,
 * on top of the network and name fields kept by ANTConnectionParams. The parameters round-trip
 * through JSON, with toJson writing the sensor type ID and device number and the protected
 * constructor reading them back. equals, hashCode and getId all combine the parent's fields with
 * sensor type and device number. The nested AntSensorType enum fixes, per sensor kind, its ANT
 * network, the capability types it must report and may report, its shared SensorType and its
 * generic ProductType.
 */
package com.ralrevio.connector.conn.connections.params;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection Parameters for Connections to ANT+ Sensors.
 */
public class ANTSensorConnectionParams extends ANTConnectionParams {

    // ANT Sensor type
    private final AntSensorType antSensorType;

    /**
     * Marks a device number that has not been learned yet.
     */
    public static final int DEVICE_NUMBER_UNKNOWN = -1;

    /**
     * Marks a search that accepts any device number of the given sensor type.
     */
    public static final int DEVICE_NUMBER_WILDCARD = 0;

    private static final Logger logger = new Logger("ANTSensorConnectionParams");

    /**
     * Either a real ANT device number or one of the two marker constants above.
     */
    private final int deviceNumber;

    public ANTSensorConnectionParams(int deviceNumber, String deviceName, AntNetworkType networkType,
                                     AntSensorType antSensorType) {
        // The shared SensorType passed to the parent is derived from the ANT sensor type, so the
        // two never disagree.
        super(antSensorType.getSensorType(), deviceName, networkType, AntConnectionType.SENSOR);
        this.antSensorType = antSensorType;
        this.deviceNumber = deviceNumber;
    }

    /**
     * Construct an ANTSensorConnectionParams from the JSON produced by {@link #toJson()}.
     *
     * @param connectionType the type of ANTConnectionParams subclass
     * @param obj            JSON representation of the ConnectionParams
     */
    protected ANTSensorConnectionParams(AntConnectionType connectionType, JSONObject obj) throws JSONException {
        super(connectionType, obj);
        // Reads back the ID written by toJson; an unknown ID makes fromId throw
        // IllegalArgumentException rather than JSONException.
        antSensorType = AntSensorType.fromId(obj.getString("antSensorTypeSerialized"));
        deviceNumber = obj.getInt("deviceNumber");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!super.equals(obj)) {
            return false;
        }

        // The exact-class check keeps a subclass instance from equalling a plain instance even
        // when all compared fields match.
        if (getClass() != obj.getClass()) {
            return false;
        }

        ANTSensorConnectionParams other = (ANTSensorConnectionParams) obj;
        if (antSensorType != other.antSensorType) {
            return false;
        } else {
            return deviceNumber == other.deviceNumber;
        }
    }

    /**
     * Get the type of this Sensor.
     *
     * @return ANT Sensor Type
     */
    public AntSensorType getAntSensorType() {
        return antSensorType;
    }

    @Override
    protected Collection<CapabilityType> getExpectedCapabilities() {
        // Returns a fresh copy of the sensor type's required set, so callers may change it freely.
        return antSensorType.getRequiredCapabilityTypes();
    }

    /**
     * @return the ANT device number, {@link ANTSensorConnectionParams#DEVICE_NUMBER_WILDCARD} or
     * {@link ANTSensorConnectionParams#DEVICE_NUMBER_UNKNOWN}
     */
    public int getDeviceNumber() {
        return deviceNumber;
    }

    @Override
    public String getId() {
        // Joins network ID, sensor type ID and device number with dashes, for example a heart rate
        // sensor numbered 12345 gives the network ID followed by
        // "-ANTPLUS_HEART_RATE_SENSOR-12345"; wildcard and unknown numbers appear as 0 and -1.
        return getNetworkType().getId() + "-" + antSensorType.getId() + "-" + getDeviceNumber();
    }

    @Override
    public ProductType getProductType() {
        // Tries a specific product from the manufacturer and model; with no match it falls back to
        // the generic type, for example GENERIC_HEARTRATE for a heart rate sensor.
        ProductType productType = ProductType.fromAntDeviceDetails(antSensorType, getManufacturer(), getModelNumber());

        if (productType == null) {
            productType = antSensorType.getGenericProductType();
        }

        return productType;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Uses the same fields as equals. Example: parent hash 1, sensor type hash 7, device
        // number 5 gives 31*1+7 = 38, then 31*38+5 = 1183.
        result = prime * result + ((antSensorType == null) ? 0 : antSensorType.hashCode());
        result = prime * result + this.deviceNumber;
        return result;
    }

    @Override
    public String toString() {
        String namePart = " " + super.toString();
        String typePart = " [type=" + antSensorType;
        String deviceNumberPart = ", number=" + deviceNumber;

        return "ANT Sensor Connection Params" + namePart + typePart + deviceNumberPart +
                "]";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        // Stores the enum's sensor ID, not its ordinal, so reordering the constants keeps stored
        // JSON readable.
        obj.put("antSensorTypeSerialized", antSensorType.getId());
        obj.put("deviceNumber", deviceNumber);

        return obj;
    }

    /**
     * Each constant lists its required capability types first and its optional ones second.
     */
    public enum AntSensorType {
        // ANT+ Bike Cadence Sensor
        ANTPLUS_BIKE_CADENCE_SENSOR("ANTPLUS_BIKE_CADENCE_SENSOR", AntNetworkType.ANT_PLUS,
                new CapabilityType[]{CapabilityType.CrankRevs, CapabilityType.DeviceInfo},
                // Required
                new CapabilityType[]{}), // Optional
        // ANT+ Bike Power Sensor
        ANTPLUS_BIKE_POWER_SENSOR("ANTPLUS_BIKE_POWER_SENSOR", AntNetworkType.ANT_PLUS, new CapabilityType[]{
                // Required
                CapabilityType.BikePower, CapabilityType.CyclePowerMeterControl, CapabilityType.DeviceInfo
        }, new CapabilityType[]{
                // Optional
                CapabilityType.CrankRevs, CapabilityType.WheelRevs, CapabilityType.BikeTorque, CapabilityType.BikePedalPowerBalance,
                CapabilityType.BikePedalPowerContribution, CapabilityType.Battery
        }),
        // ANT+ Bike Speed Sensor
        ANTPLUS_BIKE_SPEED_SENSOR("ANTPLUS_BIKE_SPEED_SENSOR", AntNetworkType.ANT_PLUS,
                new CapabilityType[]{CapabilityType.WheelRevs, CapabilityType.DeviceInfo}, // Required
                new CapabilityType[]{}), // Optional
        // ANT+ Combined Bike Speed and Cadence Sensor
        ANTPLUS_COMBINED_BIKE_SPEED_CADENCE_SENSOR("ANTPLUS_COMBINED_BIKE_SPEED_CADENCE_SENSOR",
                AntNetworkType.ANT_PLUS, new CapabilityType[]{CapabilityType.WheelRevs, CapabilityType.CrankRevs
                // Required
        }, new CapabilityType[]{}), // Optional
        // ANT+ Heart Rate Sensor
        ANTPLUS_HEART_RATE_SENSOR("ANTPLUS_HEART_RATE_SENSOR", AntNetworkType.ANT_PLUS,
                new CapabilityType[]{CapabilityType.Heartrate, CapabilityType.DeviceInfo}, // Required
                new CapabilityType[]{}), // Optional
        // ANT+ Stride Based Speed and Distance Monitor
        ANTPLUS_STRIDE_SPEED_DISTANCE_MONITOR("ANTPLUS_STRIDE_SPEED_DISTANCE_MONITOR",
                AntNetworkType.ANT_PLUS,
                new CapabilityType[]{CapabilityType.DeviceInfo, CapabilityType.RunSteps}, // Required
                new CapabilityType[]{CapabilityType.Battery}); // Optional

        /**
         * Look up the sensor type by its serialized ID.
         */
        public static AntSensorType fromId(String id) {
            // Linear scan over the six constants; each ID matches its constant name.
            for (AntSensorType antSensorType : values()) {
                if (antSensorType.getId().equals(id)) {
                    return antSensorType;
                }
            }

            throw new IllegalArgumentException("Not a known ID");
        }

        /**
         * True only for the cadence, speed and combined speed-cadence sensors; null gives false.
         */
        public static boolean isBikeSpeedOrCadenceSensor(AntSensorType ant) {
            return ANTPLUS_BIKE_CADENCE_SENSOR == ant ||
                    ANTPLUS_BIKE_SPEED_SENSOR == ant ||
                    ANTPLUS_COMBINED_BIKE_SPEED_CADENCE_SENSOR == ant;
        }

        private final String sensorId;

        private final AntNetworkType networkType;

        private final Set<CapabilityType> requiredCapabilityTypes;

        private final Set<CapabilityType> optionalCapabilityTypes;

        AntSensorType(String id, AntNetworkType netType, CapabilityType[] requiredCapTypes,
                      CapabilityType[] optionalCapTypes) {
            this.sensorId = id;
            this.networkType = netType;
            // Arrays are copied into sets, so duplicate entries collapse and the enum's sets are
            // never shared with callers.
            this.requiredCapabilityTypes = new HashSet<>(Arrays.asList(requiredCapTypes));
            this.optionalCapabilityTypes = new HashSet<>(Arrays.asList(optionalCapTypes));
        }

        /**
         * @return the type of ANT network
         */
        public AntNetworkType getAntNetworkType() {
            return networkType;
        }

        /**
         * @return the generic ProductType of this ANT Sensor Type
         */
        public ProductType getGenericProductType() {
            switch (this) {
                case ANTPLUS_BIKE_CADENCE_SENSOR:
                    return ProductType.GENERIC_BIKE_CADENCE;

                case ANTPLUS_BIKE_POWER_SENSOR:
                    return ProductType.GENERIC_BIKE_POWER;

                case ANTPLUS_BIKE_SPEED_SENSOR:
                    return ProductType.GENERIC_BIKE_SPEED;

                case ANTPLUS_COMBINED_BIKE_SPEED_CADENCE_SENSOR:
                    return ProductType.GENERIC_BIKE_SPEED_CADENCE;

                case ANTPLUS_HEART_RATE_SENSOR:
                    return ProductType.GENERIC_HEARTRATE;

                case ANTPLUS_STRIDE_SPEED_DISTANCE_MONITOR:
                    return ProductType.GENERIC_FOOTPOD;

                default:
                    throw new AssertionError("Unsupported ANT Sensor Type");
            }
        }

        /**
         * @return the ANT sensor id used in the unique device id
         */
        public String getId() {
            return sensorId;
        }

        /**
         * @return the optional capabilities of this ANT Sensor
         */
        public Set<CapabilityType> getOptionalCapabilityTypes() {
            // Returns a copy, so changes by the caller do not alter the constant's own set.
            return new HashSet<>(optionalCapabilityTypes);
        }

        /**
         * @return all capabilities that this ANT Sensor can provide
         */
        public Set<CapabilityType> getPossibleCapabilityTypes() {
            // Capacity is the sum of both sizes; for the bike power sensor that is 3 required plus
            // 6 optional, 9 entries, since the two sets share no type.
            Set<CapabilityType> capabilities = new HashSet<>(requiredCapabilityTypes.size()
                    + optionalCapabilityTypes.size());
            capabilities.addAll(requiredCapabilityTypes);
            capabilities.addAll(optionalCapabilityTypes);
            return capabilities;
        }

        /**
         * @return all capabilities that this ANT Sensor must report
         */
        public Set<CapabilityType> getRequiredCapabilityTypes() {
            return new HashSet<>(requiredCapabilityTypes);
        }

        /**
         * @return the shared SensorType enum supported by this enum
         */
        public SensorType getSensorType() {
            // Each of the six constants has a case here, so the null default is reached by none of
            // them; the constructor passes this result to the parent.
            switch (this) {
                case ANTPLUS_BIKE_CADENCE_SENSOR:
                    return SensorType.BIKE_CADENCE;

                case ANTPLUS_BIKE_POWER_SENSOR:
                    return SensorType.BIKE_POWER;

                case ANTPLUS_BIKE_SPEED_SENSOR:
                    return SensorType.BIKE_SPEED;

                case ANTPLUS_COMBINED_BIKE_SPEED_CADENCE_SENSOR:
                    return SensorType.BIKE_SPEED_CADENCE;

                case ANTPLUS_HEART_RATE_SENSOR:
                    return SensorType.HEARTRATE;

                case ANTPLUS_STRIDE_SPEED_DISTANCE_MONITOR:
                    return SensorType.FOOTPOD;

                default:
                    return null;
            }
        }

        /**
         * @return true if this is a bike speed, cadence or combined speed cadence
         */
        public boolean isBikeSpeedOrCadenceSensor() {
            return isBikeSpeedOrCadenceSensor(this);
        }

        /**
         * @return true if this is an optional capability for this Sensor
         */
        public boolean isOptionalCapability(CapabilityType capability) {
            return optionalCapabilityTypes.contains(capability);
        }

        /**
         * @return true if this is a possible capability for this Sensor
         */
        public boolean isPossibleCapability(CapabilityType capability) {
            return requiredCapabilityTypes.contains(capability) ||
                    optionalCapabilityTypes.contains(capability);
        }

        /**
         * @return true if this is a required capability for this Sensor
         */
        public boolean isRequiredCapability(CapabilityType capability) {
            return requiredCapabilityTypes.contains(capability);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            // Gives a readable label for each constant; the default leaves the builder empty,
            // giving an empty string.
            switch (this) {
                case ANTPLUS_BIKE_CADENCE_SENSOR:
                    sb.append("ANT+ Bike Cadence Sensor");
                    break;

                case ANTPLUS_BIKE_POWER_SENSOR:
                    sb.append("ANT+ Bike Power Sensor");
                    break;

                case ANTPLUS_BIKE_SPEED_SENSOR:
                    sb.append("ANT+ Bike Speed Sensor");
                    break;

                case ANTPLUS_COMBINED_BIKE_SPEED_CADENCE_SENSOR:
                    sb.append("ANT+ Combined Bike Speed and Cadence Sensor");
                    break;

                case ANTPLUS_HEART_RATE_SENSOR:
                    sb.append("ANT+ Heart Rate Sensor");
                    break;

                case ANTPLUS_STRIDE_SPEED_DISTANCE_MONITOR:
                    sb.append("ANT+ Stride Based Speed and Distance Monitor");
                    break;

                default:
                    break;
            }

            return sb.toString();
        }
    }
}
