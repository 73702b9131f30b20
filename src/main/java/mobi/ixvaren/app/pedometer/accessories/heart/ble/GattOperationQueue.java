/*
 * Serializes GATT operations so only one is outstanding at a time. Profiles supply the operations;
 * processNext runs them in order, moving on at once when one returns true and waiting when one
 * returns false until a read, write or descriptor-write callback clears currentOperation and
 * resumes. A disconnect drops everything queued. Subclasses that override these callbacks must
 * call super to keep the queue moving.
 */
package mobi.ixvaren.app.pedometer.accessories.heart.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import java.util.LinkedList;

import mobi.ixvaren.app.pedometer.accessories.heart.ble.profile.BleProfile;

public class GattOperationQueue extends BluetoothGattCallback {

    public interface GattOperation {
        /**
         * Completes immediately, so processNext moves past it without waiting for a callback.
         */
        GattOperation NO_OP = new GattOperation() {
            @Override
            public boolean execute(BluetoothGatt gatt) {
                return true;
            }
        };

        boolean execute(BluetoothGatt gatt);
    }


    private volatile GattOperation currentOperation;
    private final LinkedList<GattOperation> pendingOperations = new LinkedList<>();

    public GattOperationQueue() {
        super();
    }

    public void enqueueNotifications(BleProfile<?> handler,
                                     boolean enabled) {
        for (GattOperation op : handler.enableOperations(enabled)) {
            pendingOperations.add(op);
        }
    }

    /**
     * With a queue of A returning true, B returning false, then C: A runs and is cleared, B runs
     * and stays current, and C waits until B's callback calls processNext again.
     */
    public void processNext(BluetoothGatt gatt) {
        if (currentOperation != null) {
            // currently processing an operation
            return;
        }

        // an operation returning true is finished at once; otherwise wait for its callback
        boolean empty = pendingOperations.isEmpty();
        while (!empty) {
            currentOperation = pendingOperations.pop();
            if (currentOperation.execute(gatt)) {
                currentOperation = null;
                empty = pendingOperations.isEmpty();
            } else {
                break;
            }
        }
    }

    public void enqueueRead(BleProfile<?> handler) {
        pendingOperations.add(handler.getNextOperation());
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        currentOperation = null;
        processNext(gatt);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        currentOperation = null;
        processNext(gatt);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Only a full disconnect flushes the queue; other state changes leave pending operations
        // untouched.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // flush queue
            pendingOperations.clear();
            currentOperation = null;
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        currentOperation = null;
        processNext(gatt);
    }
}
