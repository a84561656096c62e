package com.liquid.box.message;

/** Carries a script call for a web page (e.g. "window.countTime()" after a video reward). */
public class FhVideoMessage {
    public int code;
    public String script;

    public FhVideoMessage(int code, String script) {
        this.code = code;
        this.script = script;
    }
}
