/*
 * Carries one event as a type code paired with an untyped body, so a single class serves every
 * event. The nested classes are body shapes that a receiver casts _msg_body to after checking
 * _msg_type. NewMsg only wraps the constructor.
 */
package com.quarotec.androidp2pclientwithlt;

/**
 * The message posted on the EventBus: a type code and its body.
 */
public class EventMsg {
    public int _msg_type;
    public Object _msg_body;

    public EventMsg(int type, Object body) {
        _msg_type = type;
        _msg_body = body;
    }

    public static EventMsg NewMsg(int type, Object body) {
        return new EventMsg(type, body);
    }

    /* 12289: the device's answer to a P2PSystemControl command */
    public static class LanSettingExchangeResult {
        public int cmd;
        public String response;

        public LanSettingExchangeResult(int cmd, String response) {
            this.cmd = cmd;
            this.response = response;
        }
    }

    /* 66048: the end of a device list request */
    public static class SuccessOrNot {
        public boolean result;
        public int reason;

        public SuccessOrNot(boolean result, int reason) {
            this.result = result;
            this.reason = reason;
        }
    }

    /**
     * A generic pair for bodies that need two values; the receiver must know from the type code
     * what each argument holds, and cast it.
     */
    public static class MultiArgument {
        public Object arg0;
        public Object arg1;

        public MultiArgument(Object arg0, Object arg1) {
            this.arg0 = arg0;
            this.arg1 = arg1;
        }
    }
}
