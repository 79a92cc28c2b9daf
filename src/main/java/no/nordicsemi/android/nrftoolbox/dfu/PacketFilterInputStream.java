package no.nordicsemi.android.nrftoolbox.dfu;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class extends the InputStream and allows to filter the packets uploaded to the target device
 *
 */
public abstract class PacketFilterInputStream extends FilterInputStream {

    /**
     * Subclasses wrap the firmware source stream and read their packets from it through the
     * inherited in field.
     */
    protected PacketFilterInputStream(final InputStream in) {
        super(in);
    }

    /**
     * Reads the next packet to the buffer
     * @param buffer the buffer into which the data is read.
     * @return the total number of bytes read into the buffer
     * @throws IOException if an I/O error occurs.
     */
    abstract public int readPacket(final byte[] buffer) throws IOException;
}
