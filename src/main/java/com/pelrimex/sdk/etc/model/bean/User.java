/*
 * Plain data holder for an account's profile and session fields, all kept as public strings.
 */
package com.pelrimex.sdk.etc.model.bean;

public class User {

    public String username;
    public String realname;
    public String cert_no;
    public String sex;
    public String area;
    public String head_image;
    public String nickname;
    public String token;
    public String is_real;
    public String last_date;
    public String user_id;

    public String last_location;

    @Override
    public String toString() {
        // Prints only seven of the twelve fields; realname, cert_no, area, head_image and user_id
        // are left out.
        return String.format("username:%s,token:%s,nickname:%s,sex:%s,is_real:%s,last_date:%s,last_location:%s",
                username, token, nickname, sex, is_real,last_date,last_location);
    }
}
