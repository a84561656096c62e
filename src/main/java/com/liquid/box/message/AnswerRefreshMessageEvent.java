package com.liquid.box.message;

/** Code 1 reloads the question of the feed; code 2 replays the day reward animation. */
public class AnswerRefreshMessageEvent {
    public int code;

    public AnswerRefreshMessageEvent(int code) {
        this.code = code;
    }
}
