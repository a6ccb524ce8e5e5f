package com.torroria.manager;

import android.content.Context;

import java.util.List;

/** The submitted recordings on the homework detail: the same cells as ExampleAdapter. */
public class ExampleDetailAdapter extends ExampleAdapter {
    public ExampleDetailAdapter(Context context, List<Record> records) {
        super(context, records);
    }
}
