package com.torroria.user.bean;

import java.io.Serializable;

/** One "Pic" item of the server's replies, filled by Gson. */
public class Pic implements Serializable {
    private String pic;

    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
}
