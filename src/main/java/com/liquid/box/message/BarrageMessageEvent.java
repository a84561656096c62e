package com.liquid.box.message;

/** Code 1 adds msg (html text) to the running barrage. */
public class BarrageMessageEvent {
    public int code;
    public String msg;

    public BarrageMessageEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
