/*
 * A state handler that also keeps one handler per ClientState and chooses which one receives
 * calls.
 */
package com.yf.gattlib.client.state;

public interface ClientStateMachine extends StateHandler
{
    public void addState(ClientState state, StateHandler handler);
    
    public StateHandler getStateHandler(ClientState state);
    
    public void toState(ClientState state);
    
    public void reset();
}
