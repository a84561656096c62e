package com.liquid.box.message;

/** Account figures changed; code 8 and 9 also refresh the lucky-day list. */
public class PersonRefreshMessageEvent {
    public int code;

    public PersonRefreshMessageEvent(int code) {
        this.code = code;
    }
}
