/*
 * Stand-in for the Echo band's settings and its display: the user profile, goals, distance system,
 * alarms and phone-alerts preference it keeps, the display's configuration, options and inverted
 * colours, and the phone alerts it shows. Registered on the band stand-in's EchoFit control point
 * (profile 01/02, goals 0B/0C, distance system 3D/3E, alerts preference 15/16, alarms 1F/20, the
 * alert exchange C8) and its display control point (the app's display protocol, answered
 * FE <op> <result> [payload]), answered from this state.
 */
package com.quadador.magellanactive.host;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EchoBandSettings {

    /** Alarms the band holds at most. */
    public static final int MAX_ALARMS = 4;

    private static final int GET_PROFILE = 0x01, SET_PROFILE = 0x02, GET_GOALS = 0x0B, SET_GOALS = 0x0C,
            GET_ALERTS = 0x15, SET_ALERTS = 0x16, GET_ALARMS = 0x1F, SET_ALARMS = 0x20,
            GET_DISTANCE = 0x3D, SET_DISTANCE = 0x3E, ALERT = 0xC8;
    /** Display control point opcodes. */
    private static final int BEGIN_CONFIG = 0x01, CONFIG_PART = 0x02, END_CONFIG = 0x03, GET_OPTIONS = 0x04,
            SET_OPTIONS = 0x05, GET_INVERTED = 0x06, SET_INVERTED = 0x07;
    /** Alert attributes the band asks for, in its order: app id, title, message size, message. */
    private static final int[] ALERT_ATTRIBUTES = {0, 1, 4, 3};

    /** A phone alert as the band received it. */
    public static final class Alert {
        public String appId, title, size, message;

        @Override
        public String toString() {
            return appId + "|" + title + "|" + size + "|" + message;
        }
    }

    // The band's state; profile and goals are their request bodies (after the opcode), null until set.
    private byte[] profile;
    private byte[] goals;
    private int distanceSystem;
    private boolean alertsOn;
    private byte[] alarms = new byte[0];
    private byte[] displayOptions = {1, 0, 1, 1}; // MM_DD_YYYY, TWELVE_HOUR, SHOWN, DIGITAL
    private boolean inverted;
    private byte[] configuration;
    private ByteArrayOutputStream configIn;
    private int configLength;
    private final List<Alert> alerts = new ArrayList<>();

    // The alert being shown: the attribute asked for, the bytes still expected for it.
    private Alert pending;
    private int attribute;
    private int expected;
    private ByteArrayOutputStream value;
    private int alertSeq;

    /** Gives the band its settings: it answers these requests from now on. */
    public EchoBandSettings(EchoBandStandIn band) {
        band.onEfcp(GET_PROFILE, (b, req) -> replyStored(b, GET_PROFILE, profile));
        band.onEfcp(SET_PROFILE, (b, req) -> profile = store(b, req, 9, profile));
        band.onEfcp(GET_GOALS, (b, req) -> replyStored(b, GET_GOALS, goals));
        band.onEfcp(SET_GOALS, (b, req) -> goals = store(b, req, 9, goals));
        band.onEfcp(GET_DISTANCE, (b, req) -> b.efcpReply(GET_DISTANCE, EchoBandStandIn.SUCCESS, (byte) distanceSystem));
        band.onEfcp(SET_DISTANCE, (b, req) -> {
            if (req.length != 2) {
                b.efcpReply(SET_DISTANCE, EchoBandStandIn.INVALID_PARAMETER);
                return;
            }
            distanceSystem = req[1];
            b.efcpReply(SET_DISTANCE, EchoBandStandIn.SUCCESS);
        });
        band.onEfcp(GET_ALERTS, (b, req) -> b.efcpReply(GET_ALERTS, EchoBandStandIn.SUCCESS, (byte) 1,
                (byte) (alertsOn ? 1 : 0)));
        band.onEfcp(SET_ALERTS, (b, req) -> {
            alertsOn = req[1] == 1;
            b.efcpReply(SET_ALERTS, EchoBandStandIn.SUCCESS);
        });
        band.onEfcp(GET_ALARMS, (b, req) -> {
            byte[] payload = new byte[3 + alarms.length];
            payload[0] = MAX_ALARMS;
            payload[1] = (byte) (alarms.length / 3);
            System.arraycopy(alarms, 0, payload, 3, alarms.length);
            b.efcpReply(GET_ALARMS, EchoBandStandIn.SUCCESS, payload);
        });
        band.onEfcp(SET_ALARMS, this::setAlarms);
        band.onEfcp(EchoBandStandIn.EFCP_EMPTY_WRITE, (b, req) -> onAlertSetOrDelete(b));
        band.onEfcp(ALERT, this::onAlertData);
        band.onWrite(EchoBandStandIn.DISPLAY_CONTROL_POINT, this::onDisplay);
    }

    // ---- what the band holds -------------------------------------------------------------------

    /** The profile as last set: {@code <cm-100> <kg*10 LE16> <day> <month> <year-1900> <sex>}, or null. */
    public byte[] profile() {
        return profile == null ? null : Arrays.copyOfRange(profile, 1, profile.length);
    }

    /** The goals as last set: {@code <steps LE16> <m/100 LE16> <kcal LE16> <h*10>}, or null. */
    public byte[] goals() {
        return goals == null ? null : Arrays.copyOfRange(goals, 1, goals.length);
    }

    /** 0 metric, 1 imperial. */
    public int distanceSystem() {
        return distanceSystem;
    }

    public boolean alertsOn() {
        return alertsOn;
    }

    /** The alarms, three bytes each: {@code [hour|enabled<<7][minute][days Mon..Sun|repeat<<7]}. */
    public byte[] alarms() {
        return alarms.clone();
    }

    /** Date format, time format, day of week, face style (each an ordinal). */
    public byte[] displayOptions() {
        return displayOptions.clone();
    }

    public boolean inverted() {
        return inverted;
    }

    /** The display configuration last loaded completely, or null. */
    public byte[] configuration() {
        return configuration;
    }

    /** The phone alerts the band has shown. */
    public List<Alert> alerts() {
        return alerts;
    }

    // ---- EFCP ----------------------------------------------------------------------------------

    private static void replyStored(EchoBandStandIn b, int opcode, byte[] stored) {
        if (stored == null) {
            b.efcpReply(opcode, EchoBandStandIn.OPERATION_FAILED);
        } else {
            b.efcpReply(opcode, EchoBandStandIn.SUCCESS, stored);
        }
    }

    /** Keeps the body after the opcode ({@code 00 <data>}) if the request has its length; a refused one keeps what was stored. */
    private static byte[] store(EchoBandStandIn b, byte[] req, int length, byte[] stored) {
        int opcode = req[0] & 0xFF;
        if (req.length != length) {
            b.efcpReply(opcode, EchoBandStandIn.INVALID_PARAMETER);
            return stored;
        }
        b.efcpReply(opcode, EchoBandStandIn.SUCCESS);
        return Arrays.copyOfRange(req, 1, req.length);
    }

    /** {@code 20 <n> 00 <3n bytes>}: more than the band holds is refused. */
    private void setAlarms(EchoBandStandIn b, byte[] req) {
        int n = req.length > 1 ? req[1] & 0xFF : -1;
        if (n < 0 || n > MAX_ALARMS || req.length != 3 + 3 * n) {
            b.efcpReply(SET_ALARMS, EchoBandStandIn.INVALID_PARAMETER);
            return;
        }
        alarms = Arrays.copyOfRange(req, 3, req.length);
        b.efcpReply(SET_ALARMS, EchoBandStandIn.SUCCESS);
    }

    // ---- phone alerts --------------------------------------------------------------------------

    /** An empty write: a new alert (shown only with alerts on), or, while one is pending, its end. */
    private void onAlertSetOrDelete(EchoBandStandIn b) {
        if (pending != null) {
            if (attribute == ALERT_ATTRIBUTES.length) {
                alerts.add(pending);
            }
            pending = null;
        } else if (alertsOn) {
            pending = new Alert();
            attribute = 0;
            askAttribute(b);
        }
    }

    /** {@code FD C8 <seq> <cmd> <uid LE32> <att>}: asks the app for the next attribute. */
    private void askAttribute(EchoBandStandIn b) {
        expected = -1;
        value = new ByteArrayOutputStream();
        b.efcpSend(EchoBandStandIn.EFCP_EVENT, ALERT, alertSeq++ & 0xFF, 1, 0, 0, 0, 0, ALERT_ATTRIBUTES[attribute]);
    }

    /** {@code C8 01 00 <uid BE32> <att> <len LE16> <data>}, then {@code C8 01 <data>} parts. */
    private void onAlertData(EchoBandStandIn b, byte[] req) {
        if (pending == null || attribute == ALERT_ATTRIBUTES.length) {
            return;
        }
        int from = 2;
        if (expected < 0) {
            expected = (req[8] & 0xFF) | (req[9] & 0xFF) << 8;
            from = 10;
        }
        value.write(req, from, req.length - from);
        if (value.size() < expected) {
            return;
        }
        String text = new String(value.toByteArray(), StandardCharsets.UTF_8);
        switch (ALERT_ATTRIBUTES[attribute]) {
            case 0: pending.appId = text; break;
            case 1: pending.title = text; break;
            case 4: pending.size = text; break;
            default: pending.message = text; break;
        }
        if (++attribute < ALERT_ATTRIBUTES.length) {
            askAttribute(b);
        }
    }

    // ---- display -------------------------------------------------------------------------------

    private void onDisplay(EchoBandStandIn b, byte[] req) {
        int opcode = req.length > 0 ? req[0] & 0xFF : -1;
        switch (opcode) {
            case BEGIN_CONFIG:
                configLength = (req[1] & 0xFF) | (req[2] & 0xFF) << 8;
                configIn = new ByteArrayOutputStream();
                displayReply(b, opcode, EchoBandStandIn.SUCCESS);
                break;
            case CONFIG_PART:
                if (configIn == null || configIn.size() + req.length - 1 > configLength) {
                    displayReply(b, opcode, EchoBandStandIn.INVALID_PARAMETER);
                    break;
                }
                configIn.write(req, 1, req.length - 1);
                displayReply(b, opcode, EchoBandStandIn.SUCCESS);
                break;
            case END_CONFIG:
                boolean complete = configIn != null && configIn.size() == configLength;
                if (complete) {
                    configuration = configIn.toByteArray();
                }
                configIn = null;
                displayReply(b, opcode, complete ? EchoBandStandIn.SUCCESS : EchoBandStandIn.OPERATION_FAILED);
                break;
            case SET_OPTIONS:
                displayOptions = Arrays.copyOfRange(req, 1, 5);
                // fall through: the band answers with the options it now has
            case GET_OPTIONS:
                displayReply(b, opcode, EchoBandStandIn.SUCCESS, displayOptions);
                break;
            case SET_INVERTED:
                inverted = req[1] != 0;
                // fall through
            case GET_INVERTED:
                displayReply(b, opcode, EchoBandStandIn.SUCCESS, (byte) (inverted ? 1 : 0));
                break;
            default:
                displayReply(b, opcode, EchoBandStandIn.OPCODE_NOT_SUPPORTED);
                break;
        }
    }

    private static void displayReply(EchoBandStandIn b, int opcode, int result, byte... payload) {
        byte[] value = new byte[3 + payload.length];
        value[0] = (byte) EchoBandStandIn.EFCP_RESPONSE;
        value[1] = (byte) opcode;
        value[2] = (byte) result;
        System.arraycopy(payload, 0, value, 3, payload.length);
        b.send(EchoBandStandIn.DISPLAY_CONTROL_POINT, value);
    }
}
