package com.torroria.manager;

/** Declared as a field by the homework screens; nothing of it is used. */
public class DBManager {
}
