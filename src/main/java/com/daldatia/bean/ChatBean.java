package com.daldatia.bean;

/**
 * One entry of the private chat recipient list: a user (or "everyone") and whether it is chosen.
 */
public class ChatBean {
    private String name;
    private boolean selected;
    private String id;

    public ChatBean(String name, boolean selected, String id) {
        this.name = name;
        this.selected = selected;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
