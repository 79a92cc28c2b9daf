/*
 * Serializes GATT operations so that only one read, write or descriptor update is outstanding at a
 * time. Callers add commands with queueCommand. A Poller drives poll(), which sends the head of
 * the queue and holds it as the working command until markCharacteristicCompleted or
 * markDescriptorCompleted clears it, or resends it when it stalls. All queue data lives in one
 * QueueState object, and every access to it is synchronized on that object. queueCommand accepts
 * nothing until enable() has been called, and disable() empties the queue and stops polling.
 */
package com.ralrevio.connector.conn.devices.btle;

import static android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
import static android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.conn.devices.btle.BTLECommand.CommandType;
import com.ralrevio.connector.packets.Packet.Type;
import com.ralrevio.connector.util.WFUtility;
import com.ralrevio.connector.util.threading.Poller;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;

/**
 * GATT command queue
 */
class BTLEGattCommandQueue {

    private final static Logger log = new Logger("BTLEGattCommandQueue");
    // When set, every write is sent without acknowledgement
    public static boolean forceNoAck = false;
    /**
     * Supplies the current BluetoothGatt on each poll, so a null return just skips that poll. It
     * also receives the error from any failed send.
     */
    interface GattProvider {

        public BluetoothGatt getGatt();

        public void onError(SensorConnectionError sensorConnectionError);
    }

    /**
     * Holds all mutable queue data and also serves as the lock. workingCommand is the one command
     * sent but not yet completed, and while it is set no further command leaves the queue.
     */
    private static class QueueState {

        boolean enabled = false; // queue is disabled until first connection

        final Queue<BTLECommand> queue = new LinkedList<>();

        BTLECommand workingCommand;

        /**
         * Keyed by write packet type. markCharacteristicCompleted fills it, and it is cleared each
         * time pollCount reaches 20.
         */
        final Map<Type, RunningAverage> writeTimes = new HashMap<>();

        int pollCount = 0;
    }

    /**
     * Integer mean of elapsed times: samples 100, 120 and 31 give total 251, count 3 and average
     * 83. With no samples, average() returns 0 instead of dividing by zero.
     */
    private static class RunningAverage {

        long total = 0;
        long count = 0;

        void addSample(long sample) {
            total += sample;
            count += 1;
        }

        long average() {
            return count != 0 ? total / count : 0;
        }
    }

    private final GattProvider gattProvider;

    private final QueueState state = new QueueState();

    /**
     * Scans only the commands still waiting, not the working command, so a write of writeType that
     * has been sent but not completed reports false.
     */
    public boolean isWriteQueued(Type writeType) {
        synchronized (state) {
            for (BTLECommand cmd : state.queue) {
                if (cmd instanceof BTLEWriteCommand) {
                    if (((BTLEWriteCommand) cmd).getPacketType() == writeType) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    BTLEGattCommandQueue(GattProvider gattProvider) {
        this.gattProvider = gattProvider;
    }

    private BluetoothGatt getGatt() {
        return gattProvider.getGatt();
    }

    /**
     * Calls poll() on each tick of the Poller built with 150. updatePoll starts it, and poll()
     * stops it once the queue and the working command are both empty.
     */
    private final Poller poller = new Poller(150) {

        @Override
        protected void onPoll() {
            poll();
        }
    };
    
    /**
     * Runs one step. With a working command it only checks for a stall; otherwise it sends the
     * next queued command. The statistics block takes the lock again after the send logic has
     * released it.
     */
    private void poll() {
        synchronized (state) {
            final BluetoothGatt bluetoothGatt = getGatt();

            // With no gatt yet, the tick is skipped and the poller keeps running, so commands wait
            // until a gatt is available.
            if (bluetoothGatt == null) {
                log.e("onPoll bluetoothGatt is null");
            } else if (state.workingCommand != null) {
                // A command still not completed after an elapsed value of 5000 is resent while its
                // attempt count is at most 3. Past that it is dropped without calling onError, and
                // the next tick moves on to the queue.
                if (state.workingCommand.getElapsedMs() >= 5000) {
                    int attempt = state.workingCommand.getAttemptCount();
                    if (attempt <= 3) {
                        log.e("onPoll retrying attempt", attempt, state.workingCommand);
                        SensorConnectionError error = sendCommand(bluetoothGatt, state.workingCommand);
                        state.workingCommand.onSent();
                        // A failed resend is reported, but the command stays as the working
                        // command, so later ticks keep timing it out.
                        if (error != null) {
                            log.e("onPoll", error);
                            gattProvider.onError(error);
                        }
                    } else {
                        log.e("onPoll retries exceeded, goodbye", state.workingCommand);
                        state.workingCommand = null;
                    }
                }
            } else {
                // Only a command whose send call succeeded becomes the working command. One that
                // fails is reported through onError and discarded, and the next tick tries the
                // following command.
                BTLECommand nextCommand = state.queue.poll();
                if (nextCommand != null) {
                    log.v("onPoll sending next command");
                    SensorConnectionError error = sendCommand(bluetoothGatt, nextCommand);
                    nextCommand.onSent();
                    if (error == null) {
                        state.workingCommand = nextCommand;
                    } else {
                        log.e("onPoll", error);
                        gattProvider.onError(error);
                    }
                } else {
                    log.v("onPoll no more commands, stop poll");
                    // With the queue empty and nothing outstanding, polling stays off until
                    // updatePoll restarts it.
                    poller.stop();
                }
            }
        }

        synchronized (state) {
            // Every 20th tick logs the count and average per packet type, then resets both, so
            // each report covers only writes completed since the previous one.
            if (++state.pollCount >= 20) {
                for (Entry<Type, RunningAverage> entry : state.writeTimes.entrySet()) {
                    RunningAverage ra = entry.getValue();
                    log.i("WRITE_TIMES", entry.getKey(), ra.count, ra.average());
                }
                state.writeTimes.clear();
                state.pollCount = 0;
            }
        }
    }

    /**
     * Disables the queue for instance following a disconnection
     */
    void disable() {
        // Drops the working command and every queued command, so completions that arrive
        // afterwards take the null-working-command branch and return null.
        synchronized (state) {
            if (state.enabled)
                log.v("disable");

            state.enabled = false;
            state.workingCommand = null;
            state.queue.clear();
            poller.stop();
        }
    }

    /**
     * Enables the queue for instance following a connection
     */
    void enable() {
        // Polling restarts only if commands are already pending; otherwise it starts at the first
        // updatePoll call after something is queued.
        synchronized (state) {
            if (!state.enabled)
                log.v("enable");

            state.enabled = true;
            updatePoll();
        }
    }

    /**
     * Updates the poller - called following any change to the queue
     */
    void updatePoll() {
        // restart(true) is called whenever work is pending, even if the poller is already running.
        synchronized (state) {
            if (!state.queue.isEmpty() || state.workingCommand != null) {
                poller.restart(true); // send first command immediately
            } else {
                poller.stop();
            }
        }
    }

    /**
     * Marks a characteristic complete, frees up the queue and returns the previous command
     *
     * @return the command that just completed, null if a different command was expected
     */
    BTLECommand markCharacteristicCompleted(BTLECharacteristic characteristic, CommandType commandType) {
        // A completion counts only when both the command type and the characteristic equal the
        // working command's. Otherwise the working command stays in place, null is returned, and
        // the command can still time out and be resent.
        BTLECommand fromCommand = null;
        synchronized (state) {
            if (state.workingCommand != null) {
                if (state.workingCommand.getCommandType() == commandType && state.workingCommand.getCharacteristic().equals(characteristic)) {
                    fromCommand = state.workingCommand;
                    state.workingCommand = null;

                    long elapsed = fromCommand.getElapsedMs();
                    log.v("markCompleted", elapsed, fromCommand);
                    // Only writes feed the statistics. The cast relies on every WRITE command
                    // being a BTLEWriteCommand, the same assumption sendCommand makes.
                    if (fromCommand.getCommandType() == CommandType.WRITE) {
                        Type key = ((BTLEWriteCommand) fromCommand).getPacketType();
                        RunningAverage ra = state.writeTimes.get(key);
                        if (ra == null) {
                            ra = new RunningAverage();
                            state.writeTimes.put(key, ra);
                        }
                        ra.addSample(elapsed);
                    }
                } else {
                    log.e("markCompleted exected", state.workingCommand, "received", characteristic, commandType);
                }
            } else {
                log.e("markCompleted workingCommand is null", characteristic, commandType);
            }

            // Called on every path, mismatches included, so the poller is restarted whenever
            // anything is still pending.
            updatePoll(); // start next command immediately
            return fromCommand;
        }
    }

    /**
     * Marks a Descriptor complete, frees up the queue and returns the previous command
     *
     * @return the command that completed, otherwise null
     */
    BTLECommand markDescriptorCompleted(BTLEDescriptor descriptor) {
        BTLECommand fromCommand = null;
        synchronized (state) {
            if (state.workingCommand != null) {
                // Only descriptor commands can complete here. A descriptor command for a different
                // descriptor is left running, and null is returned without a log line.
                if (state.workingCommand instanceof BTLEDescriptorCommand) {
                    if (((BTLEDescriptorCommand) state.workingCommand).getDescriptor().equals(descriptor)) {
                        fromCommand = state.workingCommand;
                        state.workingCommand = null;
                        log.v("markCompleted", fromCommand.getElapsedMs(), fromCommand);
                    }
                } else {
                    log.e("markCompleted expected", state.workingCommand, "received", descriptor);
                }
            } else {
                log.e("markCompleted workingCommand is null", descriptor);
            }
            updatePoll(); // start next command immediately
            return fromCommand;
        }
    }

    /**
     * Adds to the end of the queue, replacing an identical command that is still queued
     */
    BTLEQueueResult queueCommand(final BTLECommand command) {
        // A null command is rejected with AssertionError before the lock is taken.
        if (command == null) {
            throw new AssertionError();
        }

        synchronized (state) {
            BTLEQueueResult result;
            if (state.enabled) {
                // remove uses equals, so an equal command still waiting is taken out and the new
                // one goes to the tail. With queue [A, B], queuing A again leaves [B, A] and
                // returns QUEUE_COMMAND_REPLACED. The working command is not in the queue, so
                // queuing an equal command adds a second send. Queuing does not start the poller;
                // updatePoll does that.
                boolean removed = state.queue.remove(command);
                state.queue.add(command);

                if (removed) {
                    // This happens when the same command has been queued again before it reaches the 
                    //  front of the queue i.e. before it has been sent
                    log.w("queueCommand identical command replaced", command);
                    result = BTLEQueueResult.QUEUE_COMMAND_REPLACED;
                } else {
                    result = BTLEQueueResult.QUEUE_COMMAND_OK;
                }
            } else {
                log.e("queueCommand queue is disabled", command);
                result = BTLEQueueResult.QUEUE_DISABLED;
            }
            return result;
        }
    }

    /**
     * Dispatches on the command type to the matching sender and returns its error, or null when
     * the GATT call was accepted. Each cast assumes the type is backed by the matching command
     * class.
     */
    private static SensorConnectionError sendCommand(BluetoothGatt bluetoothGatt, BTLECommand bleCommand) {
        SensorConnectionError sensorConnectionError = null;

        CommandType commandType = bleCommand.getCommandType();
        switch (commandType) {
        case SET_INDIC:
            sensorConnectionError = sendIndication(bluetoothGatt, (BTLEIndicateCommand) bleCommand);
            break;
        case SET_NOTIF:
            sensorConnectionError = sendNotification(bluetoothGatt, (BTLENotifyCommand) bleCommand);
            break;
        case READ:
            sensorConnectionError = sendRead(bluetoothGatt, (BTLEReadCommand) bleCommand);
            break;
        case WRITE:
            sensorConnectionError = sendWrite(bluetoothGatt, (BTLEWriteCommand) bleCommand);
            break;
        default:
            // A command type not listed here throws, so the command is never left unsent without
            // notice.
            throw new AssertionError("Unexpected enum constant " + commandType);
        }

        return sensorConnectionError;
    }

    /**
     * Reports only whether the read request was accepted. A false return maps to
     * BTLE_READ_CHARACTERISTICS_ERROR.
     */
    private static SensorConnectionError sendRead(BluetoothGatt bluetoothGatt, BTLEReadCommand readCommand) {
        SensorConnectionError sensorConnectionError = null;

        if (bluetoothGatt.readCharacteristic(readCommand.getBluetoothGattCharacteristic())) {
            log.v(">> GATT readCharacteristic OK", readCommand.getCharacteristic());
        } else {
            log.e(">> GATT readCharacteristic FAILED", readCommand.getCharacteristic());
            sensorConnectionError = SensorConnectionError.BTLE_READ_CHARACTERISTICS_ERROR;
        }

        return sensorConnectionError;
    }

    private static SensorConnectionError sendIndication(BluetoothGatt bluetoothGatt, BTLEIndicateCommand indicateCommand) {
        SensorConnectionError sensorConnectionError = null;

        // Enable indications on the descriptor
        BluetoothGattDescriptor bluetoothGattDescriptor = indicateCommand.getBluetoothGattDescriptor();

        // Merge the existing value at the descriptor with the new flags
        byte[] descriptorValue = bluetoothGattDescriptor.getValue(); // can be null
        // The command's bytes are combined with whatever the descriptor currently caches. When
        // nothing is cached, the command's bytes are written as they are.
        byte[] newBytes = indicateCommand.getDescriptorValue();
        if (descriptorValue != null)
            newBytes = WFUtility.mergeByteArray(descriptorValue, newBytes);
        
        // setValue is checked before writeDescriptor, and each failure maps to its own error code,
        // so onError can tell them apart.
        if (bluetoothGattDescriptor.setValue(newBytes)) {
            if (bluetoothGatt.writeDescriptor(bluetoothGattDescriptor)) {
                log.v(">> GATT writeDescriptor OK", indicateCommand.getCharacteristic(), WFUtility.getHexString(newBytes));
            } else {
                log.e(">> GATT writeDescriptor FAILED", indicateCommand.getCharacteristic(), WFUtility.getHexString(newBytes));
                sensorConnectionError = SensorConnectionError.BTLE_WRITE_DESCRIPTOR_ERROR;
            }
        } else {
            log.e("sendIndic descriptor.setValue() FAILED");
            sensorConnectionError = SensorConnectionError.BTLE_DESCRIPTOR_SET_VALUE_ERROR;
        }

        return sensorConnectionError;
    }

    private static SensorConnectionError sendNotification(BluetoothGatt bluetoothGatt, BTLENotifyCommand notifyCommand) {
        SensorConnectionError sensorConnectionError = null;
        
        BluetoothGattDescriptor bluetoothGattDescriptor = notifyCommand.getBluetoothGattDescriptor();
        
        byte[] notifyFlag = notifyCommand.getDescriptorValue();
        // Notifications are enabled when either of the first two bytes of the command's value is
        // positive. The value needs at least two bytes, or this index goes out of range.
        boolean enable = notifyFlag[0] > 0 || notifyFlag[1] > 0;
        
        // Merge the existing value at the descriptor with the new flags
        byte[] descriptorValue = bluetoothGattDescriptor.getValue(); // can be null
        byte[] newBytes = notifyCommand.getDescriptorValue();
        if (descriptorValue != null)
            newBytes = WFUtility.mergeByteArray(descriptorValue, newBytes);

        if (bluetoothGattDescriptor.setValue(newBytes)) {
            if (bluetoothGatt.writeDescriptor(bluetoothGattDescriptor)) {
                log.v(">> GATT writeDescriptor OK", notifyCommand.getCharacteristic(), WFUtility.getHexString(newBytes));

                // Notification routing is switched only after the descriptor write has been
                // accepted. If that write fails, setCharacteristicNotification is never called.
                if (bluetoothGatt.setCharacteristicNotification(notifyCommand.getBluetoothGattCharacteristic(), enable)) {
                    log.v(">> GATT setCharacteristicNotification OK", enable, notifyCommand.getCharacteristic());
                } else {
                    log.e(">> GATT setCharacteristicNotification FAILED", enable, notifyCommand.getCharacteristic());
                    sensorConnectionError = SensorConnectionError.BTLE_SET_CHARACTERISTIC_NOTIFICATION_ERROR;
                }
            } else {
                log.e(">> GATT writeDescriptor FAILED", notifyCommand.getCharacteristic(), WFUtility.getHexString(newBytes));
                sensorConnectionError = SensorConnectionError.BTLE_WRITE_DESCRIPTOR_ERROR;
            }
        } else {
            log.e("sendNotif descriptor.setValue() FAILED");
            sensorConnectionError = SensorConnectionError.BTLE_DESCRIPTOR_SET_VALUE_ERROR;
        }     
        
        return sensorConnectionError;
    }

    private static SensorConnectionError sendWrite(final BluetoothGatt bluetoothGatt,
            final BTLEWriteCommand writeCommand) {
        SensorConnectionError sensorConnectionError = null;
        final BluetoothGattCharacteristic bluetoothGattCharacteristic = writeCommand.getBluetoothGattCharacteristic();

        // Set write type based on properties of characteristic
        String writeTypeStr = null;
        int props = bluetoothGattCharacteristic.getProperties();
        // PROPERTY_WRITE wins when both bits are set, giving an acknowledged write. With neither
        // bit set, the write type is left as it was, "err" is logged, and the write is still
        // attempted.
        if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
            bluetoothGattCharacteristic.setWriteType(WRITE_TYPE_DEFAULT);
            writeTypeStr = "ack";
        } else if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
            bluetoothGattCharacteristic.setWriteType(WRITE_TYPE_NO_RESPONSE);
            writeTypeStr = "noack";
        } else {
            log.e("sendWrite unable to set write type for property mask", props);
            writeTypeStr = "err";
        }

        // forceNoAck is applied after the property check, so while it is set it overrides the
        // acknowledged write type on every write.
        if (bluetoothGattCharacteristic.setValue(writeCommand.getData())) {
            
            //To set up the unconditional no-ack characteristic flag
            if(forceNoAck)
            {
            	log.e("True");
            	bluetoothGattCharacteristic.setWriteType(WRITE_TYPE_NO_RESPONSE);
            }
            
        	log.e("Time1:"+System.currentTimeMillis());
            
            // Only acceptance of the request is checked here. Completion of a write reaches the
            // queue separately, through markCharacteristicCompleted.
            if (bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic)) {
                log.v(">> GATT writeCharacteristic OK", writeTypeStr, writeCommand, WFUtility
                        .getHexString(writeCommand.getData()));
            } else {
                log.e(">> GATT writeCharacteristic FAILED", writeCommand, WFUtility.getHexString(writeCommand
                        .getData()));
                sensorConnectionError = SensorConnectionError.BTLE_WRITE_CHARACTERISTICS_ERROR;
            }
        } else {
            log.e("sendWrite characteristic.setValue() FAILED");
            sensorConnectionError = SensorConnectionError.BTLE_CHARACTERISTIC_SET_VALUE_ERROR;
        }

        return sensorConnectionError;
    }

  
}
