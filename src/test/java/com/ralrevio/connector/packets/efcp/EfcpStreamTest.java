package com.ralrevio.connector.packets.efcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralrevio.common.codecs.Crc16;
import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.EchoFitFileDownload.FileInfo;
import com.ralrevio.connector.capabilities.EchoFitFileDownload.FileType;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The file list and file streams of gaps/ralrevio.md §4.2, fed with the band's notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class EfcpStreamTest {

    private static EFCP_Packet packet(byte[] value) {
        return EFCP_Packet.create(new Decoder(value));
    }

    /** [name16][type][size LE32] */
    private static byte[] fileInfo(String name, FileType type, int size) {
        ByteBuffer b = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        b.put(Arrays.copyOf(name.getBytes(StandardCharsets.US_ASCII), 16)).put(type.getCode()).putInt(size);
        return b.array();
    }

    /** Splits data into FD <evt> <seq> parts of at most chunk bytes, then the empty end part. */
    private static List<byte[]> parts(int evt, byte[] data, int chunk) {
        List<byte[]> parts = new ArrayList<>();
        int seq = 0;
        for (int pos = 0; pos < data.length; pos += chunk, seq++) {
            byte[] header = { (byte) 0xFD, (byte) evt, (byte) seq };
            parts.add(concat(header, Arrays.copyOfRange(data, pos, Math.min(pos + chunk, data.length))));
        }
        parts.add(new byte[] { (byte) 0xFD, (byte) evt, (byte) seq });
        return parts;
    }

    private static byte[] concat(byte[]... arrays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] a : arrays) {
            out.write(a, 0, a.length);
        }
        return out.toByteArray();
    }

    @Test
    public void fileListIsDecodedFromItsParts() {
        EFCPR_BeginFileListDownloadPacket begin = (EFCPR_BeginFileListDownloadPacket) packet(
                new byte[] { (byte) 0xFE, 0x29, 0x01, 0x00, 0x02, 0x00 });
        EFCP_FileListStream stream = new EFCP_FileListStream(begin);

        byte[] list = concat(fileInfo("20150505-223000", FileType.FIT, 1234),
                fileInfo("20150505", FileType.PASSIVE, 300));
        for (byte[] part : parts(0x64, list, 17)) {
            stream.processPacket((EFCPE_FileListDownloadPartPacket) packet(part));
        }

        assertTrue(stream.getStatus() instanceof EFCP_Stream.Status.COMPLETE);
        List<FileInfo> files = new ArrayList<>(stream.getFileList());
        assertEquals(2, files.size());
        assertEquals("20150505-223000", files.get(0).getFileName());
        assertEquals(FileType.FIT, files.get(0).getFileType());
        assertEquals(1234, files.get(0).getFileSize());
        assertEquals("20150505", files.get(1).getFileName());
        assertEquals(FileType.PASSIVE, files.get(1).getFileType());
        assertEquals(300, files.get(1).getFileSize());
    }

    /** Streams a 40-byte body in 19-byte parts, with the body's CRC16 plus crcDelta as footer. */
    private static EFCP_FileStream streamFile(ByteArrayOutputStream out, byte[] body, int crcDelta) {
        EFCPR_BeginFileDownloadPacket begin = (EFCPR_BeginFileDownloadPacket) packet(
                new byte[] { (byte) 0xFE, 0x2A, 0x01, (byte) body.length, 0x00, 0x00, 0x00, 0x00 });
        EFCP_FileStream stream = new EFCP_FileStream(begin, out);

        int crc = (new Crc16().addBytes(body).finish() + crcDelta) & 0xFFFF;
        byte[] data = concat(new byte[] { 0x00 }, fileInfo("20150505-2230", FileType.SLEEP, body.length), body,
                new byte[] { (byte) crc, (byte) (crc >> 8) });
        for (byte[] part : parts(0x65, data, 19)) {
            stream.processPacket((EFCPE_FileDownloadPartPacket) packet(part));
        }
        return stream;
    }

    @Test
    public void fileBodyIsWrittenWhenItsCrcMatches() {
        byte[] body = new byte[40];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EFCP_FileStream stream = streamFile(out, body, 0);

        assertTrue(stream.getStatus() instanceof EFCP_Stream.Status.COMPLETE);
        assertArrayEquals(body, out.toByteArray());
    }

    @Test
    public void fileWithBadCrcFails() {
        EFCP_FileStream stream = streamFile(new ByteArrayOutputStream(), new byte[40], 1);

        EFCP_Stream.Status status = stream.getStatus();
        assertTrue(status instanceof EFCP_Stream.Status.ERROR);
        assertSame(EFCP_Stream.Error.INVALID_DATA, ((EFCP_Stream.Status.ERROR) status).error);
    }
}
