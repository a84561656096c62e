package com.liquid.box.message;

/** Posted when a task reward was taken, so task lists reload. */
public class TaskRefreshMessageEvent {
}
