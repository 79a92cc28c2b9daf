/*
 * The states the machine switches between; each maps to one registered handler.
 */
package com.yf.gattlib.client.state;

public enum ClientState
{
    IdleState, PassiveState, ActiveState
}
