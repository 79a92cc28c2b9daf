/*
 * Stand-in for the Echo band's activity storage, the files the band records and the app syncs: FIT
 * activity files (made with the FIT SDK's encoder), passive day files and sleep files (in the band's
 * little-endian layouts), named by their start as the band names them. Registered on the band
 * stand-in's EchoFit control point: file list (29), file download (2A, streamed in parts with the
 * body's CRC16), delete (33) and abort (FC), answered from this state. The tests make their
 * sample files and streams with the same builders.
 */
package com.quadador.magellanactive.host;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.LapMesg;
import com.garmin.fit.SessionMesg;
import com.ralrevio.common.codecs.Crc16;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class EchoBandFiles {

    /** File types as the band lists them. */
    public static final int FIT = 1, PASSIVE = 2, SLEEP = 3;

    private static final int FILE_LIST = 0x29, FILE = 0x2A, DELETE = 0x33, ABORT = 0xFC;
    private static final int LIST_PART = 0x64, FILE_PART = 0x65;
    /** Data bytes per part: a notification of 20 bytes less {@code FD <evt> <seq>}. */
    private static final int PART_DATA = 17;
    private static final int NAME_LENGTH = 16;

    private static final class BandFile {
        final int type;
        final byte[] body;
        boolean badCrc;

        BandFile(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private final Map<String, BandFile> files = new LinkedHashMap<>();
    private int aborts;
    /** What an abort stops: 1 the file list, 2 a file. */
    private int streaming;

    /** Gives the band its storage (EchoBandStandIn does, at its start): it answers the file requests from now on. */
    public EchoBandFiles(EchoBandStandIn band) {
        band.onEfcp(FILE_LIST, (b, req) -> sendList(b));
        band.onEfcp(FILE, (b, req) -> sendFile(b, req));
        band.onEfcp(DELETE, (b, req) -> delete(b, req));
        band.onEfcp(ABORT, (b, req) -> {
            aborts++;
            b.efcpReply(ABORT, EchoBandStandIn.SUCCESS, (byte) streaming);
        });
    }

    // ---- what the band recorded ----------------------------------------------------------------

    /** An activity from start: laps of 10 min (9:50 timed), each 1000 m, 500 cycles (1000 steps), 50 kcal. Returns its name. */
    public String recordActivity(Date start, int laps) {
        return add(FIT, start, fit(start, laps));
    }

    /** The passive file of date's UTC day: 96 quarter hours of stepsPerQuarter steps, 7 m and 2 kcal each. */
    public String recordPassiveDay(Date date, int stepsPerQuarter) {
        return add(PASSIVE, date, passiveDay(date, stepsPerQuarter));
    }

    /** A night's sleep from start to end (whole minutes), asleep for its second half. */
    public String recordSleep(Date start, Date end) {
        return add(SLEEP, start, sleep(start, end));
    }

    private String add(int type, Date start, byte[] body) {
        String name = stamp(type, start);
        add(name, type, body);
        return name;
    }

    /** A file of any content (e.g. one the app can't parse). */
    public void add(String name, int type, byte[] body) {
        files.put(name, new BandFile(type, body));
    }

    /** From now on this file is streamed with a wrong CRC16. */
    public void spoilCrc(String name) {
        files.get(name).badCrc = true;
    }

    /** The names of the files the band holds. */
    public Set<String> names() {
        return files.keySet();
    }

    /** How many abort requests the band received. */
    public int aborts() {
        return aborts;
    }

    /** The name the band gives a file of this type from start: activities in local time, passive and sleep in UTC. */
    public static String stamp(int type, Date start) {
        SimpleDateFormat format = new SimpleDateFormat(type == FIT ? "yyyyMMdd-HHmmss" : type == PASSIVE ? "yyyyMMdd"
                : "yyyyMMdd-HHmm", Locale.US);
        format.setTimeZone(type == FIT ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC"));
        return format.format(start);
    }

    // ---- EFCP ----------------------------------------------------------------------------------

    /** {@code <name, 16 bytes> <type> <size LE32>} */
    public static byte[] fileInfo(String name, int type, int size) {
        return ByteBuffer.allocate(NAME_LENGTH + 5).order(ByteOrder.LITTLE_ENDIAN)
                .put(Arrays.copyOf(name.getBytes(StandardCharsets.US_ASCII), NAME_LENGTH))
                .put((byte) type).putInt(size).array();
    }

    /** {@code FE 29 01 00 <n LE16>}, then n file infos in parts. */
    private void sendList(EchoBandStandIn band) {
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        for (Map.Entry<String, BandFile> e : files.entrySet()) {
            list.writeBytes(fileInfo(e.getKey(), e.getValue().type, e.getValue().body.length));
        }
        streaming = 1;
        band.efcpReply(FILE_LIST, EchoBandStandIn.SUCCESS, (byte) 0, (byte) files.size(), (byte) (files.size() >> 8));
        for (byte[] part : parts(LIST_PART, list.toByteArray())) {
            band.send(EchoBandStandIn.ECHOFIT_CONTROL_POINT, part);
        }
    }

    /** {@code FE 2A 01 <size LE32> 00}, then {@code 00 <info> <body> <CRC16 LE>} in parts. */
    private void sendFile(EchoBandStandIn band, byte[] request) {
        String name = name(request);
        BandFile file = files.get(name);
        if (file == null || request.length != NAME_LENGTH + 2 || request[NAME_LENGTH + 1] != file.type) {
            band.efcpReply(FILE, EchoBandStandIn.INVALID_PARAMETER);
            return;
        }
        streaming = 2;
        int size = file.body.length;
        band.efcpReply(FILE, EchoBandStandIn.SUCCESS, (byte) size, (byte) (size >> 8), (byte) (size >> 16),
                (byte) (size >> 24), (byte) 0);
        for (byte[] part : fileParts(name, file.type, file.body, file.badCrc)) {
            band.send(EchoBandStandIn.ECHOFIT_CONTROL_POINT, part);
        }
    }

    /** A file streamed: {@code 00 <info> <body> <CRC16 LE>} (a wrong CRC if badCrc) in parts. */
    public static List<byte[]> fileParts(String name, int type, byte[] body, boolean badCrc) {
        int crc = new Crc16().addBytes(body).finish() ^ (badCrc ? 1 : 0);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(0);
        data.writeBytes(fileInfo(name, type, body.length));
        data.writeBytes(body);
        data.write(crc);
        data.write(crc >> 8);
        return parts(FILE_PART, data.toByteArray());
    }

    private void delete(EchoBandStandIn band, byte[] request) {
        BandFile file = files.get(name(request));
        boolean found = file != null && request.length == NAME_LENGTH + 2 && request[NAME_LENGTH + 1] == file.type;
        if (found) {
            files.remove(name(request));
        }
        band.efcpReply(DELETE, found ? EchoBandStandIn.SUCCESS : EchoBandStandIn.INVALID_PARAMETER);
    }

    private static String name(byte[] request) {
        int end = 1;
        while (end < Math.min(request.length, 1 + NAME_LENGTH) && request[end] != 0) {
            end++;
        }
        return new String(request, 1, end - 1, StandardCharsets.US_ASCII);
    }

    /** {@code FD <evt> <seq> <data>} parts, then the end part with no data; seq from 0, mod 256. */
    public static List<byte[]> parts(int event, byte[] data) {
        List<byte[]> parts = new ArrayList<>();
        for (int pos = 0, seq = 0; ; pos += PART_DATA, seq++) {
            int n = Math.max(0, Math.min(PART_DATA, data.length - pos));
            byte[] part = new byte[3 + n];
            part[0] = (byte) EchoBandStandIn.EFCP_EVENT;
            part[1] = (byte) event;
            part[2] = (byte) seq;
            System.arraycopy(data, Math.min(pos, data.length), part, 3, n);
            parts.add(part);
            if (pos >= data.length) {
                return parts;
            }
        }
    }

    // ---- file layouts --------------------------------------------------------------------------

    /** FIT activity: file id, the laps, one session over them, the activity. */
    public static byte[] fit(Date start, int laps) {
        try {
            File file = File.createTempFile("band", ".fit");
            FileEncoder encoder = new FileEncoder(file, Fit.ProtocolVersion.V2_0);
            FileIdMesg id = new FileIdMesg();
            id.setType(com.garmin.fit.File.ACTIVITY);
            id.setTimeCreated(new DateTime(start));
            encoder.write(id);
            for (int i = 0; i < laps; i++) {
                LapMesg lap = new LapMesg();
                lap.setStartTime(new DateTime(new Date(start.getTime() + i * 600000L)));
                lap.setTotalElapsedTime(600f);
                lap.setTotalTimerTime(590f);
                lap.setTotalDistance(1000f);
                lap.setTotalCycles(500L);
                lap.setTotalCalories(50);
                encoder.write(lap);
            }
            SessionMesg session = new SessionMesg();
            session.setStartTime(new DateTime(start));
            session.setTotalElapsedTime(600f * laps);
            session.setTotalTimerTime(590f * laps);
            session.setTotalDistance(1000f * laps);
            session.setTotalCalories(50 * laps);
            session.setNumLaps(laps);
            encoder.write(session);
            ActivityMesg activity = new ActivityMesg();
            activity.setNumSessions(1);
            activity.setTimestamp(new DateTime(new Date(start.getTime() + laps * 600000L)));
            encoder.write(activity);
            encoder.close();
            byte[] bytes = Files.readAllBytes(file.toPath());
            file.delete();
            return bytes;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The passive file of date's UTC day from 00:00: 96 quarter hours of steps, 7 m and 2 kcal each. */
    public static byte[] passiveDay(Date date, int steps) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        int[][] records = new int[96][];
        for (int k = 0; k < 96; k++) {
            records[k] = new int[] {k * steps, k * 7, k * 2};
        }
        return passive(c.getTime(), new int[] {96 * steps, 96 * 7, 96 * 2}, records);
    }

    /** Passive: header (start's UTC day, month, year, second, minute, hour, N, totals), N cumulative records. */
    public static byte[] passive(Date start, int[] totals, int[][] records) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(start);
        ByteBuffer b = ByteBuffer.allocate(24 + 16 * records.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) (c.get(Calendar.MONTH) + 1))
                .putShort((short) c.get(Calendar.YEAR)).put((byte) c.get(Calendar.SECOND))
                .put((byte) c.get(Calendar.MINUTE)).putShort((short) c.get(Calendar.HOUR_OF_DAY));
        b.putInt(records.length).putInt(totals[0]).putInt(totals[1]).putInt(totals[2]);
        for (int[] r : records) {
            b.putInt(r[0]).putInt(r[1]).putInt(r[2]).putInt(0);
        }
        return b.array();
    }

    /** A night's sleep from start to end (whole minutes): one 15-bit group a minute, asleep for its second half. */
    public static byte[] sleep(Date start, Date end) {
        int minutes = (int) ((end.getTime() - start.getTime()) / 60000);
        byte[] bits = new byte[(minutes * 15 + 7) / 8];
        for (int bit = minutes / 2 * 15; bit < minutes * 15; bit++) {
            bits[bit / 8] |= 1 << (bit % 8);
        }
        return sleep(start, end, bits);
    }

    /**
     * Sleep: the level bits, start, end (UTC), the minute totals (in bed, latency 10, 0, asleep, awake), the
     * byte-sum checksum.
     */
    public static byte[] sleep(Date start, Date end, byte[] bits) {
        int minutes = (int) ((end.getTime() - start.getTime()) / 60000);
        ByteBuffer b = ByteBuffer.allocate(bits.length + 46).order(ByteOrder.LITTLE_ENDIAN);
        b.put(bits);
        for (Date d : new Date[] {start, end}) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTime(d);
            b.putInt(c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1)).put((byte) c.get(Calendar.DAY_OF_MONTH))
                    .put((byte) c.get(Calendar.HOUR_OF_DAY)).put((byte) c.get(Calendar.MINUTE)).put((byte) 0);
        }
        b.putFloat(minutes).putFloat(10f).putFloat(0f).putFloat(minutes - 10).putFloat(minutes / 2f).putInt(0);
        long sum = 0;
        for (int i = 0; i < b.position(); i++) {
            sum += b.get(i) & 0xFF;
        }
        b.putInt((int) sum);
        return b.array();
    }
}
