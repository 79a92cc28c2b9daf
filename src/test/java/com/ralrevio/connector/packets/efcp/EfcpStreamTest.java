package com.ralrevio.connector.packets.efcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadador.magellanactive.host.EchoBandFiles;
import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.EchoFitFileDownload.FileInfo;
import com.ralrevio.connector.capabilities.EchoFitFileDownload.FileType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The EFCP file list and file streams, fed with the band's notifications (as the band
 * stand-in makes them).
 */
@RunWith(RobolectricTestRunner.class)
public class EfcpStreamTest {

    private static EFCP_Packet packet(byte[] value) {
        return EFCP_Packet.create(new Decoder(value));
    }

    @Test
    public void fileListIsDecodedFromItsParts() {
        EFCPR_BeginFileListDownloadPacket begin = (EFCPR_BeginFileListDownloadPacket) packet(
                new byte[] { (byte) 0xFE, 0x29, 0x01, 0x00, 0x02, 0x00 });
        EFCP_FileListStream stream = new EFCP_FileListStream(begin);

        ByteArrayOutputStream list = new ByteArrayOutputStream();
        list.writeBytes(EchoBandFiles.fileInfo("20150505-223000", FileType.FIT.getCode(), 1234));
        list.writeBytes(EchoBandFiles.fileInfo("20150505", FileType.PASSIVE.getCode(), 300));
        for (byte[] part : EchoBandFiles.parts(0x64, list.toByteArray())) {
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

    /** A 4-byte body shares its part with the header's end and the footer. */
    @Test
    public void fileBodyIsWrittenWhenItsCrcMatches() {
        for (int size : new int[] { 40, 4 }) {
            byte[] body = new byte[size];
            for (int i = 0; i < body.length; i++) {
                body[i] = (byte) (i * 7);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            EFCPR_BeginFileDownloadPacket begin = (EFCPR_BeginFileDownloadPacket) packet(
                    new byte[] { (byte) 0xFE, 0x2A, 0x01, (byte) body.length, 0x00, 0x00, 0x00, 0x00 });
            EFCP_FileStream stream = new EFCP_FileStream(begin, out);
            for (byte[] part : EchoBandFiles.fileParts("20150505-2230", FileType.SLEEP.getCode(), body, false)) {
                stream.processPacket((EFCPE_FileDownloadPartPacket) packet(part));
            }
            assertTrue(stream.getStatus() instanceof EFCP_Stream.Status.COMPLETE);
            assertArrayEquals(body, out.toByteArray());
        }
    }
}
