package com.ralvovo.bean;

/**
 * Stage of the small blackboard: none, being prepared by the teacher, handed out to the students,
 * collected back.
 */
public enum BlackboardState {
    NONE, PREPARE, DISPENSE, RECYCLE
}
