/*
 * Wraps the ANT+ plugin's asynchronous scan for one sensor type, chosen at construction. startScan
 * looks up the static requestAsyncScanController method on the plugin class for that type by
 * reflection. It calls it with the context, the configured proximity threshold and a shared
 * receiver, and keeps the returned controller, which stopScan closes. The receiver forwards each
 * result to the discovery listener tagged with this scanner's type, filtering speed/cadence
 * results by their combo flag. After an unplanned stop it resets the state, so the next startScan
 * requests a new controller.
 */
package com.ralrevio.connector.conn.stacks.ant.discovery;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusStrideSdmPcc;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc.BikeSpdCadAsyncScanResultDeviceInfo;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc.IBikeSpdCadAsyncScanResultReceiver;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController.AsyncScanResultDeviceInfo;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController.IAsyncScanResultReceiver;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams.AntNetworkType;
import com.ralrevio.connector.conn.connections.params.ANTSensorConnectionParams.AntSensorType;
import com.ralrevio.connector.conn.stacks.ant.AntSettings;
import com.ralrevio.connector.conn.stacks.ant.discovery.AntDiscoverer.AntDiscoveryListener;

import java.lang.reflect.Method;

class AntPlusSensorAsyncScanner {
    
    private static final Logger LOG = new Logger("AntPlusSensorAsyncScanner");
    
    private static final AntNetworkType  NETWORK_TYPE = AntNetworkType.ANT_PLUS;
    
    private final AntSensorType sensorType;
    
    /**
     * Null for a type not handled in getScanClass; startScan then throws inside its outer try,
     * logs, and returns false.
     */
    private final Class<?> scanClass;
    
    /**
     * started is true only while a controller is held: startScan sets it from the controller, and
     * each reset clears both together.
     */
    private class ScanState {
        boolean started;
        AsyncScanController<?> controller;
    }

    private final ScanState state;

    /**
     * Declared as the generic receiver interface, but the object also implements the bike
     * speed/cadence interface, so the same instance fits either reflected method signature.
     */
    private final AsyncScanController.IAsyncScanResultReceiver receiver; 
    
    private class ScanResultReceiver implements 
            IBikeSpdCadAsyncScanResultReceiver, 
            IAsyncScanResultReceiver {
        
        private final AntDiscoveryListener listener;

        public ScanResultReceiver(AntDiscoveryListener listener) {
            this.listener = listener;
        }
        
        @Override
        public void onSearchResult(AsyncScanResultDeviceInfo deviceFound) {
            int antDeviceNumber = deviceFound.getAntDeviceNumber();
            boolean alreadyConnected = deviceFound.isAlreadyConnected();
            String deviceDisplayName = deviceFound.getDeviceDisplayName();
            
            // Results go straight to the listener on whichever thread invokes this callback;
            // nothing is posted to a Handler here.
            listener.onDeviceFound(NETWORK_TYPE, getSensorType(), antDeviceNumber, alreadyConnected, deviceDisplayName);
        }
        
        @Override
        public void onSearchStopped(RequestAccessResult reasonStopped) {
            AntSensorType sensorType = getSensorType();
            
            // Planned stops only log; other reasons clear the controller and flag under the lock,
            // so the next startScan requests a fresh controller instead of returning early.
            if ((RequestAccessResult.SUCCESS == reasonStopped) || (RequestAccessResult.USER_CANCELLED == reasonStopped)) {
                // Search intentionally stopped
                LOG.d(sensorType + " scan stopped. Reason=" + reasonStopped);
                
            } else {
                LOG.w(sensorType + " scan stopped. Reason=" + reasonStopped);
                synchronized (state) {
                    state.controller = null;
                    state.started = false;
                }
            }
        }

        /**
         * Keeps a result only when its combo flag agrees with this scanner's type: a scanner for
         * ANTPLUS_BIKE_CADENCE_SENSOR given a combo sensor computes true == false and drops it,
         * while the combined-type scanner computes true == true and keeps it.
         */
        private boolean matchesSensorType(boolean spdAndCadCombo) {
            return  spdAndCadCombo == (AntSensorType.ANTPLUS_COMBINED_BIKE_SPEED_CADENCE_SENSOR == getSensorType());
        }
        
        @Override
        public void onSearchResult(BikeSpdCadAsyncScanResultDeviceInfo deviceFound) {
            // Unwraps the common device info and reuses the generic path, so filtered
            // speed/cadence results are reported the same way as all others.
            if (matchesSensorType(deviceFound.isSpdAndCadComboSensor))
                onSearchResult(deviceFound.resultInfo);
        }
    }
    
    private static Class<?> getScanClass(AntSensorType sensorType) {
        Class<?> scanClass = null;
        
        switch (sensorType) {
        case ANTPLUS_BIKE_CADENCE_SENSOR:
            scanClass = AntPlusBikeCadencePcc.class;
            break;
        case ANTPLUS_BIKE_POWER_SENSOR:
            scanClass = AntPlusBikePowerPcc.class;
            break;
        case ANTPLUS_BIKE_SPEED_SENSOR:
            scanClass = AntPlusBikeSpeedDistancePcc.class;
            break;
        // The combined speed/cadence type scans through the cadence plugin class;
        // matchesSensorType then separates combo sensors from cadence-only ones.
        case ANTPLUS_COMBINED_BIKE_SPEED_CADENCE_SENSOR:
            scanClass = AntPlusBikeCadencePcc.class;
            break;
        case ANTPLUS_HEART_RATE_SENSOR:
            scanClass = AntPlusHeartRatePcc.class;
            break;
        case ANTPLUS_STRIDE_SPEED_DISTANCE_MONITOR:
            scanClass = AntPlusStrideSdmPcc.class;
            break;
        // Unmapped types leave the result null.
        default:
        }
        return scanClass;
    }
    
    AntPlusSensorAsyncScanner(AntSensorType sensorType, AntDiscoveryListener listener) {
        this.sensorType = sensorType;
        receiver = new ScanResultReceiver(listener);
        scanClass = getScanClass(sensorType);
        state = new ScanState();
        state.started = false;
        state.controller = null;
    }

    AntSensorType getSensorType() {
        return sensorType;
    }
    
    boolean startScan(Context context) {
        synchronized (state) {
            // Returns early while a controller is held, so repeated calls do not open a second
            // scan.
            if (state.started)
                return true;
            try {
                LOG.d("Attempting requestAsyncScanController on " + scanClass.getSimpleName());
                
                final Method method;

                // Types that report themselves as bike speed or cadence use the signature with the
                // speed/cadence receiver, the rest the generic one; getMethod throws on a
                // mismatch, which the outer catch logs, leaving the result false.
                if (sensorType.isBikeSpeedOrCadenceSensor()) {
                    // static requestAsyncScanController(Context context, int searchProximityThreshold,
                    //      AntPlusBikeSpdCadCommonPcc.IBikeSpdCadAsyncScanResultReceiver callback)
                    method = scanClass.getMethod("requestAsyncScanController", 
                            Context.class, int.class, IBikeSpdCadAsyncScanResultReceiver.class);
                } else {
                    method = scanClass.getMethod("requestAsyncScanController", 
                            Context.class, int.class, IAsyncScanResultReceiver.class);
                }

                try {
                    LOG.d("Requesting start scan for " + sensorType);
                    // The method is static, so the target is null; the proximity threshold is read
                    // from AntSettings on each call.
                    Object controllerObj = method.invoke(null, context, 
                            AntSettings.getSearchProximityThreshold(context), 
                            receiver);

                    // A null or unexpected return leaves the controller null, so started stays
                    // false and the method reports failure.
                    if (controllerObj instanceof AsyncScanController)
                        state.controller = (AsyncScanController<?>) controllerObj;
                    
                    state.started = state.controller != null;

                } catch (Exception e) {
                    // Exceptions from the invoked method or the invoke call land here and leave
                    // started false.
                    LOG.e("Could not process 'request scan' in ANT+ API, " + e.getMessage());
                }
            } catch (Exception e) {
                LOG.e("Could not find 'request scan' in ANT+ API, " + e.getMessage());
            }
            
            return state.started;
        }
    }

    void stopScan() {
        synchronized (state) {
            if (state.controller != null) {
                LOG.d("Stopping scan for " + sensorType);
                state.controller.closeScanController();
                state.controller = null;
            }
            // Cleared even when no controller was held, so after this call startScan always makes
            // a new request.
            state.started = false;
        }
    }
}
