/*
 * Wraps one BluetoothGatt connection with checked reads, notification enabling and queued
 * characteristic writes. Reads and notification setup run on the caller's thread and turn each
 * failure into a typed exception. Writes are split into packets and posted to a private
 * HandlerThread that sends them one at a time. open() must run before any write, because until
 * then the writer is null and writeCharacteristic throws; close() stops that thread and drops the
 * gatt, after which reads do nothing or throw. A write that fails on the worker thread never
 * reaches its caller: it is logged and, if the app-wide client is connected, that client is
 * disconnected.
 */
package com.yf.gattlib.client;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.HandlerThread;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.exception.GattCharReadException;
import com.yf.gattlib.exception.GattDescriptorNotWrittenException;
import com.yf.gattlib.exception.GattException;
import com.yf.gattlib.exception.GattIsNullException;
import com.yf.gattlib.exception.UnknownGattCharException;
import com.yf.gattlib.exception.UnknownGattServiceException;
import com.yf.gattlib.utils.MyBuffer;
import com.yf.gattlib.utils.MyLog;

import java.util.List;
import java.util.UUID;

public final class GattClientOperator {
    private static final String TAG = "charxx" ;

    /**
     * Set to null by close(). Public methods copy it into a local first, so a close() on another
     * thread cannot swap it out partway through one call.
     */
    private BluetoothGatt mBluetoothGatt ;
    /**
     * Null before open() and after close(); the write methods check it and throw rather than
     * queue.
     */
    private WriteThread mWriter ;

    public GattClientOperator(BluetoothGatt gatt){
        mBluetoothGatt = gatt ;
    }

    /**
     * start() also builds the writer's Handler, so writes can be posted as soon as this returns.
     */
    public void open(){
        mWriter = new WriteThread() ;
        mWriter.start();
    }

    /**
     * quitSafely() lets messages that are already due on the writer still run, so a queued write
     * may execute after this and then find no gatt.
     */
    public void close(){
        if (mWriter != null){
            mWriter.quitSafely();
            mWriter = null ;
        }

        mBluetoothGatt = null ;
    }


    public BluetoothDevice getRemotDevice(){
        return mBluetoothGatt == null ? null : mBluetoothGatt.getDevice();
    }

    public String getRemoteAddress(){
        return mBluetoothGatt == null ? null : mBluetoothGatt.getDevice().getAddress();
    }

    /**
     * Does nothing once closed and ignores whether the platform accepted the request.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic){
        BluetoothGatt gatt = mBluetoothGatt ;
        if(gatt != null){
            gatt.readCharacteristic(characteristic) ;
        }
    }

    /**
     * Only starts the read and returns no value. It fails when closed, when the service or
     * characteristic is missing, or when the platform refuses the request.
     */
    public void readCharacteristic(UUID serviceUuid, UUID charUuid) throws GattCharReadException {
        BluetoothGatt gatt = mBluetoothGatt ;
        if(gatt == null){
            throw new GattCharReadException("gatt is null");
        }

        boolean b ;
        try {
            BluetoothGattCharacteristic characteristic = getChar(serviceUuid, charUuid) ;
            b = gatt.readCharacteristic(characteristic) ;
        }catch (GattException e){
            throw new GattCharReadException(e);
        }if(!b){
            throw new GattCharReadException("readCharacteristic return false");
        }
    }

    /**
     * Needs two steps: setCharacteristicNotification only enables local delivery, while writing
     * ENABLE_NOTIFICATION_VALUE to the CCCD descriptor asks the remote side to send notifications.
     * A characteristic without a CCCD cannot be enabled.
     */
    public void enableNotification(UUID serviceUuid, UUID charUuid) throws GattDescriptorNotWrittenException {
        BluetoothGatt gatt = mBluetoothGatt ;
        if(gatt == null){
            throw new GattDescriptorNotWrittenException("gatt is null");
        }
        boolean b ;

        try {
            BluetoothGattCharacteristic that_char = getChar(serviceUuid, charUuid) ;
            gatt.setCharacteristicNotification(that_char, true);
            BluetoothGattDescriptor descriptor = that_char.getDescriptor(GattUuids.CCCD) ;
            if (descriptor == null){
                throw new GattDescriptorNotWrittenException(charUuid + " CCCD descriptor not found!");
            }

            //启用通知
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            b = gatt.writeDescriptor(descriptor) ;
        }catch (GattException e){
            throw new GattDescriptorNotWrittenException(e) ;
        }if(!b){
            throw new GattDescriptorNotWrittenException("writeDescriptor fail!");
        }
    }

    /**
     * Only enables notification; no read is issued here, and any failure is logged instead of
     * thrown.
     */
    public void enableNotificationAndRead(UUID serviceUuid , UUID charUuid){
        try {
            enableNotification(serviceUuid, charUuid);
        }catch (GattException e){
            MyLog.tr(e);
        }
    }

    /**
     * Looks up the service first, then the characteristic inside it, and gives each failed lookup
     * its own exception so callers can rewrap it under their operation's type.
     */
    private BluetoothGattCharacteristic getChar(UUID serviceUuid, UUID charUuid) throws GattException {
        if(mBluetoothGatt == null){
            throw new GattIsNullException("mBluetoothGatt is null") ;
        }

        BluetoothGattService service ;

        try {
            service = mBluetoothGatt.getService(serviceUuid) ;

        }catch (Exception e){
            throw new GattException(e) ;
        }if(service == null){
            throw new UnknownGattServiceException(serviceUuid + " service not found!");
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(charUuid) ;


        if (characteristic == null){
            throw new UnknownGattCharException(charUuid + " charateristic not found!");
        }
        return characteristic ;
    }

    /**
     * Returns once the packets are queued on the writer, not when they are sent. It is
     * synchronized so that concurrent callers queue whole writes in call order.
     */
    public synchronized void writeCharacteristic(UUID serviceUuid, UUID charUuid, byte[] value) throws GattCharNotWrittenException {
        WriteThread writer = mWriter ;
        if (writer == null){
            throw new GattCharNotWrittenException("writer is null");
        }

        writer.write(serviceUuid, charUuid, value);
    }

    /**
     * Same as the simple form, but the caller chooses the packet size and the pause in
     * milliseconds before each packet.
     */
    public synchronized void writeCharacteristic(
            UUID serviceUuid, UUID charUuid,
            byte[] value,
            int packetSize,
            int packetIntervalTime) throws GattCharNotWrittenException {
        WriteThread writer = mWriter ;
        if (writer == null){
            throw new GattCharNotWrittenException("writer is null");
        }

        writer.write(serviceUuid, charUuid, value, packetSize, packetIntervalTime);
    }

    /**
     * One looper thread runs every write in turn, so packets of two values are never interleaved
     * on the characteristic.
     */
    private class WriteThread extends HandlerThread{
        private Handler mHandler ;

        public WriteThread() {
            super("write", -1);
        }

        @Override
        public synchronized void start() {
            super.start();
            // getLooper() waits until the thread's looper exists, so the handler is ready by the
            // time start() returns.
            mHandler = new Handler(getLooper()) ;
        }

        public void write(
                final UUID serviceUuid ,
                final UUID charUuid ,
                byte[] value
        ) throws GattCharNotWrittenException {

            // The split into 20-byte packets happens here on the caller's thread; only the
            // resulting list is handed to the worker.
            final List<byte[]> values = MyBuffer.splitByteArray(value, 20);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        WriteThread.this.writeCharByDefaultConfig(serviceUuid, charUuid, values);
                    }catch (GattCharNotWrittenException e){
                        // A failure cannot reach the original caller from here, so the connection
                        // is dropped instead.
                        MyLog.tr(e);
                        if(GattAppInstance.instance().getGattInstance().isConnected()){
                            GattAppInstance.instance().getGattInstance().getGattClientManager().disconnect();
                        }
                    }
                }
            });
        }

        public void write(
                final UUID serviceUuid,
                final UUID charUuid,
                byte[] value,
                final int packetSize,
                final int packetIntervalTime
        )throws GattCharNotWrittenException {
            final List<byte[]> values = MyBuffer.splitByteArray(value, packetSize);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        WriteThread.this.writeChar(serviceUuid, charUuid, values, packetIntervalTime);
                    }catch (GattCharNotWrittenException e){
                        MyLog.tr(e);
                        if(GattAppInstance.instance().getGattInstance().isConnected()){
                            GattAppInstance.instance().getGattInstance().getGattClientManager().disconnect();
                        }
                    }
                }
            });
        }

        private void writeCharByDefaultConfig(UUID serviceUuid, UUID charUuid, List<byte[]> values) throws GattCharNotWrittenException {
            // Default pause of 2 ms before each packet.
            writeChar(serviceUuid, charUuid, values, 2);
        }

        /**
         * Looks up the characteristic once. Then, for each packet in order, it sleeps, loads the
         * packet into the characteristic and writes it. The first rejected packet stops the loop,
         * and the earlier packets stay sent.
         */
        private void writeChar(UUID serviceUuid, UUID charUuid, List<byte[]> values, int packetIntervalTime) throws GattCharNotWrittenException {
            BluetoothGattCharacteristic RxChar ;
            try {
                RxChar = getChar(serviceUuid, charUuid) ;
            }catch (GattException e){
                throw new GattCharNotWrittenException(e) ;
            }

            @SuppressWarnings("unused")
            int [] counts = {0 , 0 , 0 , 0} ;
            for (byte[] value : values){
                // The pause comes before every packet, including the first. An interrupt is only
                // logged, and the packet is still written.
                if(packetIntervalTime > 0){
                    try {
                        Thread.sleep(packetIntervalTime);
                    }catch (InterruptedException ie){
                        MyLog.d("writeChar","InterruptedException");
                    }
                }

                // writeCharacteristic sends the characteristic's current value, so each packet
                // must be loaded into the shared object just before its write.
                RxChar.setValue(value);

                // Checked again for each packet, so a close() during a long write stops it at the
                // next packet.
                BluetoothGatt gatt = mBluetoothGatt ;
                if (gatt == null){
                    throw new GattCharNotWrittenException("gatt is null");
                }

                boolean b = gatt.writeCharacteristic(RxChar);

                // Logged for every packet, accepted or not; on failure the same text becomes the
                // exception message.
                String log = "write TXchar - status=" + b + ", value=" + MyLog.byteArrayToHex(value) ;
                MyLog.getDumper().dump(log);

                if (!b){
                    throw new GattCharNotWrittenException(log);
                }
            }

        }
    }

}
